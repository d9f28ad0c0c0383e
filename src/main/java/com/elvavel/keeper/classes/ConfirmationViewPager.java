/*
 * A ViewPager whose swipe paging can be switched off. While pagingEnabled is false, both touch
 * hooks return false before the superclass runs, so drags neither intercept child touches nor
 * change pages.
 */
package com.elvavel.keeper.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ConfirmationViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public ConfirmationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Takes effect on the next touch event. Page changes made from code still work.
     */
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

}
