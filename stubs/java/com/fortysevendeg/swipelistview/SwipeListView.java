/*
 * Small working replacement for the SwipeListView library's
 * com.fortysevendeg.swipelistview.SwipeListView (no registry serves it), with the members the app
 * calls. A ListView whose rows hold a front view (id "front", looked up by name in the app's
 * resources) over a back view. A horizontal swipe on a row slides its front aside to show the back
 * (swipe mode 3, left: the front slides left until offsetLeft pixels of it stay in view; 2, right;
 * 1, both; 0, none); a swipe the other way, closeAnimate or closeOpenedItems closes it. A tap on a
 * closed row's front calls onClickFrontView. The open rows are forgotten when the adapter's data
 * change, as in the library.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_MODE_LEFT = 3;
	private static final int SWIPE_ACTION_REVEAL = 0;

	private final int frontViewId;
	private final int touchSlop;
	private final long animationTime;

	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft;
	/**
	 * Nothing here sets this value, so it stays 0 and a row opened to the right slides its front
	 * the full row width; the library lets callers and layouts set a right offset.
	 */
	private float offsetRight;
	private BaseSwipeListViewListener swipeListViewListener;
	private ListAdapter observedAdapter;

	/** Open rows by position; the value tells whether the row is open to the right. */
	private final Map<Integer, Boolean> opened = new HashMap<Integer, Boolean>();

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View swipingFront;
	private float swipeStartTranslation;
	private boolean swiping;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			opened.clear();
		}

		@Override
		public void onInvalidated() {
			opened.clear();
		}
	};

	private final OnClickListener frontClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = getPositionForView(view);
			if (position != INVALID_POSITION && !opened.containsKey(position)
					&& swipeListViewListener != null)
				swipeListViewListener.onClickFrontView(position);
		}
	};

	/**
	 * The AttributeSet goes only to ListView. The library reads swipe mode, offsets and front view
	 * from the layout's swipe attributes, but this stub finds the front id by the name front and
	 * takes the rest from setters.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontViewId = getResources().getIdentifier("front", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		opened.clear();
		observedAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataSetObserver);
		super.setAdapter(adapter);
	}

	public boolean isOpened(int position) {
		return opened.containsKey(position);
	}

	/** Opens the row at the position to the left, showing its back. */
	public void openAnimate(int position) {
		if (!opened.containsKey(position))
			setOpened(position, true, false);
	}

	public void closeAnimate(int position) {
		if (opened.containsKey(position))
			setOpened(position, false, false);
	}

	public void closeOpenedItems() {
		for (Integer position : new ArrayList<Integer>(opened.keySet()))
			closeAnimate(position);
	}

	// ---- row state

	private void setOpened(int position, boolean open, boolean right) {
		if (open)
			opened.put(position, right);
		else
			opened.remove(position);
		View row = getChildAt(position - getFirstVisiblePosition());
		View front = row == null ? null : row.findViewById(frontViewId);
		if (front != null) {
			front.setClickable(!open);
			front.animate().translationX(targetTranslation(position, row)).setDuration(animationTime);
		}
	}

	/** Where the front of the row sits: 0 closed, slid aside when open. */
	private float targetTranslation(int position, View row) {
		Boolean right = opened.get(position);
		if (right == null)
			return 0;
		return right ? rowWidth(row) - offsetRight : -(rowWidth(row) - offsetLeft);
	}

	private int rowWidth(View row) {
		return row.getWidth() > 0 ? row.getWidth() : getWidth();
	}

	/** Puts each shown row's front where its position's state says (rows are recycled). */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(frontViewId);
			if (front == null || front == swipingFront)
				continue;
			int position = first + i;
			front.setOnClickListener(frontClickListener);
			front.setClickable(!opened.containsKey(position));
			front.animate().cancel();
			front.setTranslationX(targetTranslation(position, row));
		}
	}

	// ---- touch

	/** Whether a swipe in this direction may move the row at the position. */
	private boolean swipeAllowed(int position, boolean toRight) {
		Boolean openRight = opened.get(position);
		if (openRight != null)
			return openRight != toRight;
		switch (swipeMode) {
			case SWIPE_MODE_BOTH:
				return true;
			case SWIPE_MODE_RIGHT:
				return toRight;
			case SWIPE_MODE_LEFT:
				return !toRight;
			default:
				return false;
		}
	}

	/** Follows the touch; true when a swipe of a row starts with this event. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				return false;
			case MotionEvent.ACTION_MOVE:
				if (swiping || downPosition == INVALID_POSITION || swipeMode == SWIPE_MODE_NONE)
					return false;
				float dx = ev.getX() - downX, dy = ev.getY() - downY;
				if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !swipeAllowed(downPosition, dx > 0))
					return false;
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				View front = row == null ? null : row.findViewById(frontViewId);
				if (front == null)
					return false;
				if (!opened.containsKey(downPosition) && swipeListViewListener != null)
					swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
				front.animate().cancel();
				swipingFront = front;
				swipeStartTranslation = front.getTranslationX();
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			stopListTouch(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The swipe takes the touch: the list stops its own handling of it (tap, long press, scroll). */
	private void stopListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping) {
			if (!track(ev))
				return super.onTouchEvent(ev);
			stopListTouch(ev);
		}
		View row = getChildAt(downPosition - getFirstVisiblePosition());
		int width = row == null ? getWidth() : rowWidth(row);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				Boolean openRight = opened.get(downPosition);
				float min = -(width - offsetLeft), max = width - offsetRight;
				if (openRight != null) {
					if (openRight) min = 0; else max = 0;
				} else if (swipeMode == SWIPE_MODE_LEFT) {
					max = 0;
				} else if (swipeMode == SWIPE_MODE_RIGHT) {
					min = 0;
				}
				float translation = swipeStartTranslation + ev.getX() - downX;
				swipingFront.setTranslationX(Math.max(min, Math.min(max, translation)));
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float translation = swipingFront.getTranslationX();
				swiping = false;
				swipingFront = null;
				boolean toRight = translation > 0;
				float openDistance = toRight ? width - offsetRight : width - offsetLeft;
				boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
						? Math.abs(translation) > openDistance / 2 : opened.containsKey(downPosition);
				if (open)
					setOpened(downPosition, true, opened.containsKey(downPosition) ? opened.get(downPosition) : toRight);
				else
					setOpened(downPosition, false, false);
				return true;
			}
			default:
				return true;
		}
	}
}
