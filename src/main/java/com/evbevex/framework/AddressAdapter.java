package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evbevex.user.R;

import java.util.HashMap;
import java.util.List;

/**
 * The place list of the map picker: from[i] of each map fills the TextView to[i] of the row
 * layout; the selected row (the chosen place) is drawn in the highlight colour. The list is the
 * caller's; rows keep the order of the caller's parallel position list.
 */
public class AddressAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int mSelectedPosition;

	public AddressAdapter(Context context, List<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, resource, data);
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	/**
	 * Only records the position; rows change colour on the next notifyDataSetChanged or rebind.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	/**
	 * Index comes first here, the reverse of insert(item, index).
	 */
	public void add(int index, HashMap<String, Object> item) {
		insert(item, index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		HashMap<String, Object> item = getItem(position);
		// Chosen on every bind so a recycled row loses an old highlight.
		int color = getContext().getResources().getColor(
				position == mSelectedPosition ? R.color.text_highlight_red : R.color.text_color_black);
		// mTo needs at least mFrom.length entries, matched by index.
		for (int i = 0; i < mFrom.length; i++) {
			TextView text = (TextView) convertView.findViewById(mTo[i]);
			Object value = item.get(mFrom[i]);
			// A missing key clears the text instead of leaving a recycled row's old value.
			text.setText(value == null ? "" : String.valueOf(value));
			text.setTextColor(color);
		}
		return convertView;
	}
}
