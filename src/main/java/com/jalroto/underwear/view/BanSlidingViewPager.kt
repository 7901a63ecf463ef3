/*
 * Lets swipe paging of a ViewPager be switched off at run time: while the flag is false, both
 * touch hooks return false without calling the ViewPager handlers.
 */
package com.jalroto.underwear.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class BanSlidingViewPager : ViewPager {


    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    //为false时禁止滑动切换页面
    private var isCanScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onTouchEvent(ev) else false
    }

    /**
     * The flag defaults to true, so swiping works until this is called with false.
     */
    fun setScanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }

}
