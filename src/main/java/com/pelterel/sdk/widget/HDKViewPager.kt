package com.pelterel.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HDKViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var touchEnabled = true

    /**
     * While touch is disabled, every event is intercepted and consumed, so child views never
     * receive gestures.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (touchEnabled) {
            super.onInterceptTouchEvent(ev)
        }
        // Returning false when enabled means the pager intercepts nothing, whatever super decided.
        return touchEnabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (touchEnabled) {
            super.onTouchEvent(ev)
        }
        // The result of super is ignored. When touch is enabled, every event is reported as
        // handled.
        return touchEnabled
    }

    fun setTouch(enable: Boolean) {
        touchEnabled = enable
    }
}
