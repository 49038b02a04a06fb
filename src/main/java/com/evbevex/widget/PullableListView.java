package com.evbevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a PullToRefreshLayout: it can be pulled down when it shows its first row from
 * the top, and pulled up when it shows its last row to the bottom (an empty list both ways).
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// An empty list counts as pullable both ways, so refresh and load-more still work on it.
		if (getCount() == 0) {
			return true;
		}
		// The child count is checked because before layout there is no child 0. A top >= 0 means
		// the first row is not cut off.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// The last row must be on screen with its bottom edge inside the list.
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
