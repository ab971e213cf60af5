package com.pelterel.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HDKViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var touchEnabled = true

    /**
     * While touch is disabled, nothing is intercepted or handled here, so the pager never swipes
     * and child views receive every gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (touchEnabled) {
            return super.onInterceptTouchEvent(ev)
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (touchEnabled) {
            return super.onTouchEvent(ev)
        }
        return false
    }

    fun setTouch(enable: Boolean) {
        touchEnabled = enable
    }
}
