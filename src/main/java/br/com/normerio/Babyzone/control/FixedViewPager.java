/*
 * Turns off touch paging by refusing both to intercept and to handle touches, so only code can
 * change the page.
 */
package br.com.normerio.Babyzone.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose page changes only through setCurrentItem (the tab buttons), never by a swipe.
 */
public class FixedViewPager extends ViewPager {

	public FixedViewPager(Context oContext) {
		super(oContext);
	}

	public FixedViewPager(Context oContext, AttributeSet oAttrs) {
		super(oContext, oAttrs);
	}

	/**
	 * Returning false leaves touches to the page's children, such as list rows and buttons.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent oEvent) {
		return false;
	}

	/**
	 * Because this is false, a drag never starts a swipe between pages.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent oEvent) {
		return false;
	}
}
