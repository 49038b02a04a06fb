/*
 * A full-screen popup that wraps a content view supplied by the caller and makes that view
 * focusable; it adds no listeners or state of its own.
 */
package com.evbevex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PortraitSelector extends PopupWindow {

    private View mContentView;

    public PortraitSelector(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView = contentView;
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
    }
}
