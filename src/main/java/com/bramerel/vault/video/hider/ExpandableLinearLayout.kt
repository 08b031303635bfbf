/*
 * Lays out children like a LinearLayout and can animate its own height open or shut, with an
 * optional expandDuration attribute read from XML. toggle runs the expand animation when expanded
 * is true and the hide animation otherwise. The class itself never changes expanded (its setter
 * only logs), so callers set it before calling toggle. Each animation reports its end to
 * expandListener through a non-null assertion, so a listener must be set before toggle runs.
 */
package com.bramerel.vault.video.hider

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout

class ExpandableLinearLayout: LinearLayout {
    /**
     * Stays 0 when the one-argument constructor is used, because init is not called there. A 0 is
     * applied as-is, not as the height-based default.
     */
    private var duration: Int = 0
    var expandListener: ExpandListener? = null
    var expanded: Boolean = false
        set(value) {
            Log.e("layout",""+value)
            field = value
        }

    constructor(context: Context?): super(context)
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Measures the view at its parent's inner width with unbounded height to find its natural
     * height. It then grows from 1px to that height and ends at WRAP_CONTENT, so later content
     * changes can still resize it.
     */
    private fun expandView(view: View) {
        val parent = view.parent as View
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = view.measuredHeight

        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val animation = object : Animation() {
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                // Scales the height with the animation's progress: for targetHeight 300px at
                // interpolatedTime 0.5 the height is 150px.
                view.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                expandListener!!.onExpandComplete()
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })

        // Without a set duration, take 1.5ms per dp of height
        if(duration == -1) {
            // For example, 300px at density 2.0 is 150dp, which gives 225ms.
            animation.duration =
                ((targetHeight / view.context.resources.displayMetrics.density) * 1.5).toInt()
                    .toLong()
        } else
            animation.duration = duration.toLong()

        view.startAnimation(animation)
    }

    private fun hideView(view: View) {
        // Starts from the current measured height. At interpolatedTime 0.25 a 200px view is 150px
        // tall.
        val initialHeight = view.measuredHeight
        val animation = object : Animation() {
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                if (interpolatedTime == 1f) {
                    // On the last frame only the visibility changes, so layoutParams.height keeps
                    // the value from the frame before.
                    view.visibility = View.GONE
                } else {
                    view.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
        }

        // Without a set duration, take 1.5ms per dp of height
        if(duration == -1) {
            animation.duration =
                ((initialHeight / view.context.resources.displayMetrics.density) * 1.5).toInt()
                    .toLong()
        } else
            animation.duration = duration.toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                expandListener!!.onCollapseComplete()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

        })

        view.startAnimation(animation)
    }

    private fun init(attrs: AttributeSet?) {
        // The styled attributes must be recycled after reading, which the next lines do.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLinearLayout)
        // When expandDuration is absent, -1 selects the height-based duration.
        duration = typedArray.getInt(R.styleable.ExpandableLinearLayout_expandDuration, -1)
        typedArray.recycle()
    }

    fun toggle() {
        if (expanded)
            expandView(this)
        else
            hideView(this)
    }

    /**
     * Returns the same value as the expanded property.
     */
    fun isExpanded(): Boolean {
        return expanded
    }

}
