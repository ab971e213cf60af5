/*
 * onDraw paints eight rounded bars around the centre. While the view is shown, it advances step
 * and schedules the next frame 100 ms later. The spin therefore stops once the view is hidden and
 * resumes on the next draw.
 */
package com.pelterel.sdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A spinner of eight petals, the newest darkest, turning while shown. */
class HdkLoadingView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private var step = 0

    fun setPetalColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height) / 2f
        val color = paint.color
        for (i in 0 until 8) {
            canvas.save()
            canvas.rotate(i * 45f, width / 2f, height / 2f)
            // The bar at index step is the faintest and the one before it is fully opaque: with
            // step 0, bar 0 gets 255*1/8 = 31 and bar 7 gets 255*8/8 = 255.
            paint.alpha = 255 * (1 + (i + 8 - step) % 8) / 8
            canvas.drawRoundRect(width / 2f - size / 8, height / 2f - size, width / 2f + size / 8,
                height / 2f - size / 3, size / 8, size / 8, paint)
            canvas.restore()
        }
        // Setting alpha changed the paint's colour, so the saved colour is put back.
        paint.color = color
        if (isShown) {
            step = (step + 1) % 8
            postInvalidateDelayed(100)
        }
    }
}
