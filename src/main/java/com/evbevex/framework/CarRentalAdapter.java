package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevex.user.R;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter over main_menu_list_item rows (row type 1, the account menu's). The value of
 * from[i] fills the view to[i]: an Integer on an ImageView is a drawable id, anything else is shown
 * as text; a view whose key the row lacks is hidden.
 */
public class CarRentalAdapter extends BaseAdapter {
	private Context mContext;
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;

	public CarRentalAdapter(Context context, List<? extends Map<String, ?>> data, int[] rowTypes,
			String[] from, int[] to) {
		mContext = context;
		mData = data;
		mFrom = from;
		mTo = to;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Every row uses this one layout, so any convertView can be reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_menu_list_item, parent, false);
		}
		Map<String, ?> row = mData.get(position);
		for (int i = 0; i < mFrom.length; i++) {
			View view = convertView.findViewById(mTo[i]);
			Object value = row.get(mFrom[i]);
			// Hidden rather than left showing a recycled row's old content.
			if (value == null) {
				view.setVisibility(View.GONE);
				continue;
			}
			// Shown again because a recycled row may have hidden it.
			view.setVisibility(View.VISIBLE);
			// Any other pairing needs the view to be a TextView, else the cast throws.
			if (view instanceof ImageView && value instanceof Integer) {
				((ImageView) view).setImageResource((Integer) value);
			} else {
				((TextView) view).setText(String.valueOf(value));
			}
		}
		return convertView;
	}
}
