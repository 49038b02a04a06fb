// Stand-in for the merrickfm wheel widget's WheelView: a column of the visible items from its adapter,
// the current item in the middle, not cyclic (slots before the first or after the last item are empty).
// Dragging moves the current item one item per item height. Every change of the current item, by drag
// or by setCurrentItem, is reported at once to the changing listeners. The foreground drawable marks
// the middle slot; no shadows are drawn.
package merrickfm.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import merrickfm.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private AbstractWheelTextAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	private Drawable mForeground;
	private float mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		invalidateWheel(false);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		mForeground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setShadowColor(int start, int middle, int end) {
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Ignored without an adapter, for an index outside the adapter's items and for the current one. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mListeners))
			l.onChanged(this, old, index);
		invalidateWheel(false);
	}

	/** Rebuilds the visible items from the adapter, reusing the old item views unless clearCaches. */
	public void invalidateWheel(boolean clearCaches) {
		List<View> cache = new ArrayList<View>();
		for (int i = 0; !clearCaches && i < getChildCount(); i++)
			cache.add(getChildAt(i));
		removeAllViews();
		if (mAdapter == null)
			return;
		int first = mCurrentItem - mVisibleItems / 2;
		for (int i = 0; i < mVisibleItems; i++) {
			View convert = i < cache.size() ? cache.get(i) : null;
			View item = mAdapter.getItem(first + i, convert, this);
			addView(item != null ? item : mAdapter.getEmptyItem(convert, this));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(mVisibleItems / 2);
		if (mForeground != null && middle != null) {
			mForeground.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
			mForeground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View item = getChildAt(0);
		int step = item == null ? 0 : item.getHeight();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && step > 0) {
			// Dragging down brings the earlier items to the middle.
			for (; event.getY() - mLastY >= step; mLastY += step)
				setCurrentItem(mCurrentItem - 1);
			for (; mLastY - event.getY() >= step; mLastY -= step)
				setCurrentItem(mCurrentItem + 1);
		}
		return true;
	}
}
