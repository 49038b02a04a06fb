/*
 * Backs a list of string maps with one of two row layouts, chosen by the type given at
 * construction. Each row shows two text fields and a delete control, and a tap on that control
 * goes to the registered listener with the row's position.
 */
package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.evbevex.user.R;
import com.evbevex.widget.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteAdapter extends BaseAdapter{
	public static final int TYPE_ADDRESS = 0;
	public static final int TYPE_CONTACTS = TYPE_ADDRESS + 1;
	
	private Context mContext;
	/**
	 * Kept by reference, not copied, so getCount and getView reflect whatever the caller's list
	 * holds when they run.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private int mType;
	
	private boolean delete = false;
	private OnDeleteListioner mOnDeleteListioner;
	
	public DeleteAdapter(Context context, ArrayList<HashMap<String, String>> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
	}
	
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	
	public boolean isDelete() {
		return delete;
	}
	
	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
		mOnDeleteListioner = onDeleteListioner;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// only when a new row is inflated; mType never changes, so recycled rows always match the
		// layout.
		if (convertView == null) {
			holder = new ViewHolder();
			if (mType == TYPE_ADDRESS) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_common_address, null);
				holder.textView1 = (TextView)convertView.findViewById(R.id.tv_text1);
				holder.textView2 = (TextView)convertView.findViewById(R.id.tv_text2);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_common_contacts, null);
				holder.textView1 = (TextView)convertView.findViewById(R.id.tv_text1);
				holder.textView2 = (TextView)convertView.findViewById(R.id.tv_text2);
			}
			holder.deleteAction = (TextView)convertView.findViewById(R.id.delete_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A new listener is attached on every bind because a recycled row may now show another
		// position; the final pos makes a click report the index this row currently shows.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(pos);
				}
			}
		};
		holder.deleteAction.setOnClickListener(onClickListener);
		
		HashMap<String, String> map = mList.get(pos);
		Log.i("list", "" + mList);
		// Address rows read the keys remark and address, contacts rows read name and phone; any
		// other type value gets the contacts layout but no text set here.
		if (mType == TYPE_ADDRESS) {
			holder.textView1.setText(map.get("remark"));
			holder.textView2.setText(map.get("address"));
		} else if (mType == TYPE_CONTACTS) {
			holder.textView1.setText(map.get("name"));
			Log.i("yyyy", map.get("name"));
			holder.textView2.setText(map.get("phone"));
			Log.i("yyyy", map.get("phone"));
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView deleteAction;
	}
}
