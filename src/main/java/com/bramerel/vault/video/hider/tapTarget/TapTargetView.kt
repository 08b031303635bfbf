/*
 * Covers the window with a view that finds the target's position again on every draw and touch. It
 * paints two circles centred on the target, plus the text. Each finger lift is sorted by its
 * distance from the target's centre. It consumes every touch, so nothing beneath it responds while
 * it is shown. dismiss removes it and informs the listener exactly once.
 */
package com.bramerel.vault.video.hider.tapTarget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/**
 * A one-time hint laid over the whole window: a circle round the target view, a larger circle
 * holding the title and the description. A tap on the target, on the outer circle or (when the
 * target is cancelable) outside reaches the listener.
 */
@SuppressLint("ViewConstructor")
class TapTargetView(context: Context, private val target: TapTarget, private val listener: Listener) : View(context) {

    open class Listener {
        /** By default a tap on the target dismisses the hint. */
        open fun onTargetClick(view: TapTargetView) {
            view.dismiss(true)
        }

        open fun onOuterCircleClick(view: TapTargetView) {}

        open fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {}
    }

    private val targetBounds = Rect()
    private val ownLocation = IntArray(2)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Makes dismiss run only once, however many taps or calls arrive.
     */
    private var dismissed = false

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    private fun locateTarget() {
        val location = IntArray(2)
        target.view.getLocationInWindow(location)
        getLocationInWindow(ownLocation)
        targetBounds.set(0, 0, target.view.width, target.view.height)
        // Subtracts this view's own window position to turn the target's window position into this
        // view's coordinates.
        targetBounds.offset(location[0] - ownLocation[0], location[1] - ownLocation[1])
    }

    /**
     * Half the target's larger side plus 16 px: a 96 by 48 px view gives 64.
     */
    private fun targetRadius() = Math.max(targetBounds.width(), targetBounds.height()) / 2f + 16f

    /**
     * Half the overlay's larger side, measured from the target's centre: 960 on a 1080 by 1920 px
     * window.
     */
    private fun outerRadius() = Math.max(width, height) / 2f

    private fun distance(x: Float, y: Float) =
        Math.hypot((x - targetBounds.exactCenterX()).toDouble(), (y - targetBounds.exactCenterY()).toDouble())

    override fun onDraw(canvas: Canvas) {
        locateTarget()
        val cx = targetBounds.exactCenterX()
        val cy = targetBounds.exactCenterY()
        paint.color = color(target.outerCircleColor)
        if (target.drawShadow) paint.setShadowLayer(12f, 0f, 6f, Color.argb(100, 0, 0, 0)) else paint.clearShadowLayer()
        canvas.drawCircle(cx, cy, outerRadius(), paint)
        paint.clearShadowLayer()
        paint.color = color(target.targetCircleColor)
        paint.alpha = if (target.tintTarget) 255 else 120
        canvas.drawCircle(cx, cy, targetRadius(), paint)
        paint.alpha = 255
        val textX = 48f
        // The text goes above the target circle when the target sits in the lower half, otherwise
        // below it, so it is not drawn over the target.
        var textY = if (cy > height / 2f) cy - targetRadius() - 160f else cy + targetRadius() + 80f
        paint.color = color(target.titleTextColor)
        paint.textSize = if (target.titleTextDimen != 0) resources.getDimension(target.titleTextDimen) else 60f
        canvas.drawText(target.title.toString(), textX, textY, paint)
        target.description?.let {
            // The description sits one and a half title sizes lower at 70% of the title's size: a
            // 60 px title gives a 42 px description 90 px below.
            textY += paint.textSize * 1.5f
            paint.color = color(target.descriptionTextColor)
            paint.textSize *= 0.7f
            canvas.drawText(it.toString(), textX, textY, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Down and move events are consumed but ignored; only the lift is acted on.
        if (event.actionMasked != MotionEvent.ACTION_UP) return true
        locateTarget()
        val distance = distance(event.x, event.y)
        when {
            // Tested innermost first, so a lift on the target never counts as an outer-circle tap.
            // A lift outside the outer circle does nothing when the target is not cancelable.
            distance <= targetRadius() -> listener.onTargetClick(this)
            distance <= outerRadius() -> listener.onOuterCircleClick(this)
            target.cancelable -> dismiss(false)
        }
        return true
    }

    fun dismiss(tappedTarget: Boolean) {
        if (dismissed) return
        dismissed = true
        (parent as? ViewGroup)?.removeView(this)
        listener.onTargetDismissed(this, tappedTarget)
    }

    companion object {
        @JvmStatic
        fun showFor(activity: Activity, target: TapTarget, listener: Listener): TapTargetView {
            val view = TapTargetView(activity, target, listener)
            (activity.window.decorView as ViewGroup).addView(
                view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            return view
        }
    }
}
