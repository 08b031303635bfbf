/*
 * Replaces TabLayout's built-in selection mark with an optional LineMoveIndicator drawn after the
 * tabs.
 */
package com.bramerel.vault.video.hider.dachshundtablayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.bramerel.vault.video.hider.dachshundtablayout.indicators.LineMoveIndicator
import com.google.android.material.tabs.TabLayout

/** Tabs whose selection mark is drawn by an indicator of its own instead of TabLayout's. */
class DachshundTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    private var indicator: LineMoveIndicator? = null

    fun setAnimatedIndicator(indicator: LineMoveIndicator) {
        this.indicator = indicator
        // Zero height hides the built-in mark, so only the custom indicator is visible.
        setSelectedTabIndicatorHeight(0)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The tabs are drawn first, so the indicator paints over them.
        super.dispatchDraw(canvas)
        indicator?.draw(canvas)
    }
}
