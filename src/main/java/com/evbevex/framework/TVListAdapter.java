/*
 * Lists plain strings and marks one index as selected. getView colours each row by comparing its
 * position with mSelectedPosition, and setSelectedPosition moves that mark and asks the list to
 * redraw.
 */
package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevex.user.R;

import java.util.List;

/**
 * One text row per string (textview_list_item); the selected row is drawn in the highlight colour.
 */
public class TVListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mItems;
	/**
	 * Index of the highlighted row; a value outside 0..size-1, such as -1, matches no position, so
	 * no row is highlighted.
	 */
	private int mSelectedPosition;

	public TVListAdapter(Context context, List<String> items, int selectedPosition) {
		mContext = context;
		mItems = items;
		mSelectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		// Without this redraw, the row that was selected before would keep the highlight colour
		// until it is next bound.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.list_name);
		name.setText(mItems.get(position));
		// The colour is set in both cases on every bind, because a recycled row may still carry
		// the highlight of the position it showed before.
		name.setTextColor(mContext.getResources().getColor(
				position == mSelectedPosition ? R.color.text_highlight_red : R.color.text_color_black));
		return convertView;
	}
}
