/*
 * Options holder built only through forView. Each setter changes a field and returns the same
 * object, so calls can be chained. TapTargetView reads these fields on every draw and touch, so a
 * change takes effect at the next redraw.
 */
package com.bramerel.vault.video.hider.tapTarget

import android.view.View

/** What a one-time hint points at and says; colours and the title size are resource ids. */
class TapTarget private constructor(val view: View, val title: CharSequence, val description: CharSequence?) {
    var cancelable = true
    var drawShadow = false
    var tintTarget = true
    /**
     * Colour resource ids, resolved through ContextCompat.getColor when drawing.
     */
    var targetCircleColor = android.R.color.white
    var outerCircleColor = android.R.color.holo_blue_dark
    var titleTextColor = android.R.color.white
    var descriptionTextColor = android.R.color.white
    /**
     * 0 means no dimension resource, and TapTargetView then uses 60 px.
     */
    var titleTextDimen = 0

    fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    fun drawShadow(draw: Boolean) = apply { drawShadow = draw }
    fun tintTarget(tint: Boolean) = apply { tintTarget = tint }
    fun targetCircleColor(color: Int) = apply { targetCircleColor = color }
    fun outerCircleColor(color: Int) = apply { outerCircleColor = color }
    fun titleTextColor(color: Int) = apply { titleTextColor = color }
    fun titleTextDimen(dimen: Int) = apply { titleTextDimen = dimen }

    /** Colours both the title and the description. */
    fun textColor(color: Int) = apply {
        titleTextColor = color
        descriptionTextColor = color
    }

    companion object {
        @JvmStatic
        fun forView(view: View, title: CharSequence, description: CharSequence?) = TapTarget(view, title, description)
    }
}
