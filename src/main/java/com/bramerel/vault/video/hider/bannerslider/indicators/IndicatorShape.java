/*
 * A square ImageView sized to a given width, with an optional margin on each side. The slider
 * turns the view's selected state on or off through onCheckedChange.
 */
package com.bramerel.vault.video.hider.bannerslider.indicators;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.jetbrains.annotations.Nullable;

/** One square indicator of a slider, a given width wide; it marks the slide shown now. */
public class IndicatorShape extends ImageView {

    public IndicatorShape(@Nullable Context context, int indicatorWidth, boolean adjustMargins) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
        if (adjustMargins) {
            // Each margin is half the width. For example, a 16 px indicator gets 8 px on each
            // side, so neighbours sit 16 px apart.
            params.setMargins(indicatorWidth / 2, indicatorWidth / 2, indicatorWidth / 2, indicatorWidth / 2);
        }
        setLayoutParams(params);
    }

    public void onCheckedChange(boolean checked) {
        // This sets the view's selected state, which its drawable state follows.
        setSelected(checked);
    }
}
