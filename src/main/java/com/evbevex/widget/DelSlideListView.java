package com.evbevex.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows (ScrollLinerLayout) slide left under the finger to show their delete
 * action; the adapter wires that action to the OnDeleteListioner. One row is open at a time: the
 * next touch outside its action, or any change of the data, closes it.
 */
public class DelSlideListView extends ListView {
	private OnDeleteListioner mDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;
	private int mTouchSlop;

	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;
	private int mOpenPosition = INVALID_POSITION;
	private ScrollLinerLayout mSlidingRow;
	// Set while the rest of a gesture is used up here (sliding a row or closing the open one).
	private boolean mConsuming;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// After the data changes, positions no longer name the same rows, so no row counts as
			// open; layoutChildren then slides them all shut.
			mOpenPosition = INVALID_POSITION;
		}

		@Override
		public void onInvalidated() {
			mOpenPosition = INVALID_POSITION;
		}
	};

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(OnDeleteListioner listioner) {
		mDeleteListioner = listioner;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listenner) {
		mSingleTapUpListenner = listenner;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	/**
	 * Closes every shown row but the open one, so recycled rows never come back slid.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// A child's list position is the first visible position plus its index.
			if (row instanceof ScrollLinerLayout && getFirstVisiblePosition() + i != mOpenPosition) {
				row.scrollTo(0, 0);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSlidingRow = null;
			mConsuming = false;
			if (mOpenPosition != INVALID_POSITION) {
				// getChildAt gives null when the open row has scrolled off screen; the row is
				// still closed.
				View open = getChildAt(mOpenPosition - getFirstVisiblePosition());
				// A touch on the open row's action goes on to the action; any other closes the row.
				if (mDownPosition != mOpenPosition || open == null
						|| mDownX < open.getWidth() - open.getScrollX()) {
					mOpenPosition = INVALID_POSITION;
					if (open != null) {
						open.scrollTo(0, 0);
					}
					// The list never sees this DOWN; moves and the UP are swallowed too, so
					// closing a row does not also click or scroll.
					mConsuming = true;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mConsuming && mSlidingRow == null) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			if (mSlidingRow == null) {
				View row = getChildAt(mDownPosition - getFirstVisiblePosition());
				// A slide starts only when no row is open, the touch began on a ScrollLinerLayout
				// row and the finger moved at least the slop to the left, more across than up or
				// down, and the listener allows deleting that row.
				if (mOpenPosition != INVALID_POSITION || mDownPosition == INVALID_POSITION
						|| !(row instanceof ScrollLinerLayout) || -dx < mTouchSlop
						|| Math.abs(dx) < Math.abs(ev.getY() - mDownY)
						|| (mDeleteListioner != null && !mDeleteListioner.isCandelete(mDownPosition))) {
					break;
				}
				mSlidingRow = (ScrollLinerLayout) row;
				mConsuming = true;
				// The list stops its own scroll or click; the rest of the gesture slides the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Moving the finger left gives a positive scroll; slideTo keeps it within the action's
			// width.
			mSlidingRow.slideTo((int) -dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mConsuming) {
				// A tap needs a gesture that was not consumed and moved less than the slop on both
				// axes.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSingleTapUpListenner != null
						&& Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
					mSingleTapUpListenner.onSingleTapUp();
				}
				break;
			}
			mConsuming = false;
			if (mSlidingRow != null) {
				// Past half the action it stays open, else it slides back.
				boolean open = mSlidingRow.getScrollX() * 2 >= mSlidingRow.getActionWidth();
				mSlidingRow.slideTo(open ? mSlidingRow.getActionWidth() : 0);
				mOpenPosition = open ? mDownPosition : INVALID_POSITION;
				mSlidingRow = null;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
