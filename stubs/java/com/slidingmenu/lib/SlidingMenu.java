/*
 * Small working replacement for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (no
 * registry serves it), with the members the app calls. A ViewGroup holding the menu (behind) and
 * the content (above). Open, the content slides aside so that the behind offset of it stays in
 * view and the menu shows beside it; closed, the menu is hidden. A tap on the content while open
 * closes it; a horizontal drag opens or closes it as the touch mode allows (TOUCHMODE_MARGIN: from
 * the screen edge on the menu's side, TOUCHMODE_FULLSCREEN: anywhere, TOUCHMODE_NONE: never).
 * There is no secondary (right) menu: no caller sets one.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int marginWidth;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	private boolean tracking, dragging;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		updateViews();
	}

	/** The content, shown above the menu. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu, shown behind the content. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Any value is stored here, where the library rejects modes other than LEFT, RIGHT and
		// LEFT_RIGHT; LEFT_RIGHT and unknown values act as LEFT, since side() only tests for
		// RIGHT.
		this.mode = mode;
		requestLayout();
		updateViews();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		if (menuShowing) {
			updateViews();
			return;
		}
		// The library animates showMenu and showContent; here updateViews moves the content to its
		// open or closed place at once.
		menuShowing = true;
		updateViews();
		if (onOpenListener != null)
			onOpenListener.onOpen();
	}

	public void showContent() {
		if (!menuShowing) {
			updateViews();
			return;
		}
		menuShowing = false;
		updateViews();
		if (onCloseListener != null)
			onCloseListener.onClose();
	}

	/** There is no secondary menu (none is ever set), as in the library before setSecondaryMenu. */
	public View getSecondaryMenu() {
		return null;
	}

	/** Shows the secondary menu; with none set there is nothing to show. */
	public void showSecondaryMenu(boolean animate) {
	}

	// ---- layout and drawing

	/** 1 when the menu is on the left (content slides right), -1 when on the right. */
	private int side() {
		return mode == RIGHT ? -1 : 1;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Places the content for the open/closed state and shows or hides the menu. */
	private void updateViews() {
		if (dragging)
			return;
		above.setTranslationX(menuShowing ? side() * menuWidth() : 0);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		behind.setAlpha(1f);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		above.layout(0, 0, width, height);
		int menuWidth = Math.max(0, width - behindOffset);
		if (mode == RIGHT)
			behind.layout(width - menuWidth, 0, width, height);
		else
			behind.layout(0, 0, menuWidth, height);
		updateViews();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && behind.getVisibility() == VISIBLE) {
			int edge = (int) above.getTranslationX() + (mode == RIGHT ? getWidth() : 0);
			if (mode == RIGHT)
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			else
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	// ---- touch

	/** Whether the point is on the part of the content still in view beside the open menu. */
	private boolean onVisibleContent(float x) {
		float left = above.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	private boolean dragAllowedFrom(float x) {
		if (menuShowing)
			return onVisibleContent(x);
		switch (touchModeAbove) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				return mode == RIGHT ? x >= getWidth() - marginWidth : x <= marginWidth;
			default:
				return false;
		}
	}

	/** Starts a drag once the finger moved far enough sideways in the direction that opens or closes. */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		boolean opening = dx * side() > 0;
		if (tracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && opening != menuShowing) {
			dragging = true;
			behind.setVisibility(VISIBLE);
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		dragging = false;
		tracking = dragAllowedFrom(downX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				// While open, the content does not get touches: they close the menu.
				return menuShowing && tracking;
			case MotionEvent.ACTION_MOVE:
				return !dragging && startDrag(ev);
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				return tracking;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && !startDrag(ev))
					return tracking;
				float start = menuShowing ? side() * menuWidth() : 0;
				float offset = start + ev.getX() - downX;
				offset = mode == RIGHT ? Math.max(-menuWidth(), Math.min(0, offset))
						: Math.max(0, Math.min(menuWidth(), offset));
				above.setTranslationX(offset);
				float openFraction = menuWidth() == 0 ? 1 : Math.abs(offset) / menuWidth();
				behind.setAlpha(1 - fadeDegree * (1 - openFraction));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				boolean wasDragging = dragging;
				dragging = false;
				if (wasDragging) {
					if (Math.abs(above.getTranslationX()) > menuWidth() / 2f)
						showMenu();
					else
						showContent();
				} else if (menuShowing && tracking) {
					showContent();
				}
				tracking = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				tracking = false;
				updateViews();
				return true;
			default:
				return tracking;
		}
	}
}
