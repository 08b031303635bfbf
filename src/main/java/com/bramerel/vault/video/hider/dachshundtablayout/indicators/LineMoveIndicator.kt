/*
 * Draws an accent-colored bar along the bottom of the selected tab's view. A selection listener
 * invalidates the layout so the bar is redrawn under the new tab.
 */
package com.bramerel.vault.video.hider.dachshundtablayout.indicators

import android.graphics.Canvas
import android.graphics.Paint
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.dachshundtablayout.DachshundTabLayout
import com.google.android.material.tabs.TabLayout

/** A line under the selected tab that moves to the tab selected next. */
class LineMoveIndicator(private val tabLayout: DachshundTabLayout) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = tabLayout.resources.getColor(R.color.colorAccent, null) }
    /**
     * Three density-independent pixels in pixels. For example, at density 3.0 that is 9 px.
     */
    private val height = 3 * tabLayout.resources.displayMetrics.density

    init {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = tabLayout.invalidate()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    fun draw(canvas: Canvas) {
        // When no tab is selected or the tab has no view, nothing is drawn.
        val tab = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.view ?: return
        val left = tab.left.toFloat()
        // The bar spans the tab's left edge to left plus width, over the bottom height pixels of
        // the whole layout.
        canvas.drawRect(left, tabLayout.height - height, left + tab.width, tabLayout.height.toFloat(), paint)
    }
}
