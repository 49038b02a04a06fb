package com.evbevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a DelSlideListView: a horizontal LinearLayout whose first child fills the row and whose
 * last child (the delete action) lies just past its right edge. Sliding the row scrolls that
 * action into view.
 */
public class ScrollLinerLayout extends LinearLayout {

	public ScrollLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Width of the hidden action, the furthest the row slides. */
	public int getActionWidth() {
		// The last child's width is 0 before layout, so slideTo then always gives 0.
		return getChildAt(getChildCount() - 1).getWidth();
	}

	/** Slides the row so that x pixels of the action show, within 0 and the action's width. */
	public void slideTo(int x) {
		// For example, with a 160 px action, slideTo(200) scrolls 160 and slideTo(-30) scrolls 0.
		scrollTo(Math.max(0, Math.min(x, getActionWidth())), 0);
	}
}
