/*
 * Backs a list view with the caller's contact maps: the count and items come straight from that
 * list, and getView reuses a recycled row when one is given, otherwise inflates a new one, and
 * then writes the contact's name and phone into the row's two text views.
 */
package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevex.user.R;

import java.util.HashMap;
import java.util.List;

/**
 * The common contacts (maps with "name" and "phone"), one list_item_contacts row each. Keeps the
 * caller's list, so its changes show after notifyDataSetChanged.
 */
public class ContactsAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mContacts;

	public ContactsAdapter(Context context, List<HashMap<String, String>> contacts) {
		mContext = context;
		mContacts = contacts;
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row already holds both TextViews, so it is only inflated when none is
			// passed in; both texts are set on every bind, so no value from the row's earlier
			// position stays on screen.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contacts, parent, false);
		}
		HashMap<String, String> contact = mContacts.get(position);
		((TextView) convertView.findViewById(R.id.tv_text1)).setText(contact.get("name"));
		((TextView) convertView.findViewById(R.id.tv_text2)).setText(contact.get("phone"));
		return convertView;
	}
}
