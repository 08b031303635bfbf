/*
 * Slider indicator drawn as a rounded square, swapping between selected and unselected drawables
 * whenever its checked state changes.
 */
package com.bramerel.vault.video.hider.bannerslider.indicators;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

import com.bramerel.vault.video.hider.R;

import org.jetbrains.annotations.Nullable;

public final class RoundSquareIndicator extends IndicatorShape {

    /**
     * Starts with the unselected drawable, so the indicator looks unchecked until onCheckedChange
     * is called with true.
     */
    public RoundSquareIndicator(@Nullable Context context, int indicatorWidth, boolean adjustMargins) {
        super(context, indicatorWidth, adjustMargins);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.indicator_round_square_unselected, null));
    }

    @Override
    public void onCheckedChange(boolean checked) {
        // Lets the base class handle the change before the background is swapped.
        super.onCheckedChange(checked);

        setBackground(checked ?
                ResourcesCompat.getDrawable(getResources(), R.drawable.indicator_round_square_selected, null) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.indicator_round_square_unselected, null));
    }
}
