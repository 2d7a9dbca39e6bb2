/*
 * Small working replacement for the SlidingMenu library's
 * com.slidingmenu.lib.app.SlidingFragmentActivity (no registry serves it), with the members the
 * app calls. An ActionBarSherlock fragment activity whose window content is a SlidingMenu:
 * setBehindContentView puts the menu in it, setContentView puts the content above the menu.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingMenuInWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	private void putSlidingMenuInWindow() {
		if (!slidingMenuInWindow) {
			slidingMenuInWindow = true;
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The library throws when onCreate has not called both setContentView and
		// setBehindContentView; this stub does no such check.
		putSlidingMenuInWindow();
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(int layoutResID) {
		putSlidingMenuInWindow();
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
