/*
 * Lists Driver entries, each row giving name and car type plus a head icon that depends on whether
 * the adapter was built for favorites or the blacklist. getView inflates or recycles a row with
 * its tag holder, then _initView looks up the views and binds the item at that position.
 */
package com.evbevex.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevex.model.Driver;
import com.evbevex.user.R;

import java.util.ArrayList;

/**
 * 司机列表（收藏 / 黑名单）
 */
public class DriverInfoAdapter extends BaseAdapter {
	public static final int TYPE_FAVORITE = 1;
	public static final int TYPE_BLACKLIST = TYPE_FAVORITE + 1;
	
	private ArrayList<Driver> mList;
	private Context mContext;
	private int type;
	
	public DriverInfoAdapter(Context context, ArrayList<Driver> arrayList, int type) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (null != arrayList) {
			mList = arrayList;
		}else{
			mList = new ArrayList<Driver>();
		}
		mContext = context;
		this.type = type;
	}
	
	public void setList(ArrayList<Driver> arrayList){
		mList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Driver getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row, which the list does itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_driver_list_item, parent,
					false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		_initView(holder, convertView, position);
		return convertView;

	}

	private void _initView(ViewHolder holder, View v, int position) {
		// These lookups run on every bind, new or recycled, because getView leaves the holder's
		// fields unset.
		holder.tvDriverName = (TextView) v.findViewById(R.id.tv_driver_name);
		holder.imgHeadPic = (ImageView) v.findViewById(R.id.iv_headPic);
		holder.tvCarType = (TextView) v.findViewById(R.id.tv_car_type);
		
		holder.tvDriverName.setText(mList.get(position).getName());
		holder.tvCarType.setText(mList.get(position).getCarType());
		// Any type other than TYPE_FAVORITE, including TYPE_BLACKLIST, gets the blacklist icon.
		if (type == TYPE_FAVORITE) {
			holder.imgHeadPic.setImageResource(R.drawable.icon_driver_favorite);
		} else {
			holder.imgHeadPic.setImageResource(R.drawable.icon_driver_black);
		}
		
	}

	class ViewHolder {
		TextView tvDriverName, tvCarType, tvDriverNumber;
		ImageView imgHeadPic;
	}

}
