/*
 * Shows six yes/no driving preferences as a grid of check boxes, loads the user's saved states at
 * start and saves the whole set on confirm. mFonds holds the six states; updateView rebuilds mData
 * from it in a fixed order (music, slow driving, front seat, no chat, air conditioning off, no
 * scent), and HabitAdapter draws mData. The grid stays empty until a successful CMD_GET_USER_FOND
 * reply reaches getUserFond. Both requests share one MyHandler, which dismisses the waiting dialog
 * and either fills the grid or finishes after a successful save.
 */
package com.evbevex.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.DensityUtil;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车习惯
 *
 */
public class UseCarHabitActivity extends Activity implements OnClickListener {

	private WaitingDialog mDialog;
	private GridView mGridView;
	private HabitAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> mData;
	private NetWorkUtil mNetworkUtil;
	/**
	 * Index i holds the state of the server entry with Id i+1; its six slots match the six entries
	 * updateView builds, and the whole array is sent on save.
	 */
	private boolean[] mFonds = new boolean[6];
	/**
	 * Screen width in pixels, used to size each square tile.
	 */
	private int screenWisth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_car_habit);
		_initViews();
	}

	private void _initViews() {
		RelativeLayout mHeadView = (RelativeLayout) findViewById(R.id.title);
		TextView btnTitleLeft = (TextView) mHeadView.findViewById(R.id.btn_title_left);
		btnTitleLeft.setOnClickListener(this);
		TextView btnTitleRight = (TextView) mHeadView.findViewById(R.id.btn_title_right);
		btnTitleRight.setText(getResources().getString(R.string.text_confirm));
		btnTitleRight.setOnClickListener(this);
		TextView tvTitleBarText = (TextView) mHeadView.findViewById(R.id.title_bar_text);
		tvTitleBarText.setText(R.string.title_use_car_habit);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWisth = dm.widthPixels ;
		mGridView = (GridView) findViewById(R.id.gridView_habit);
		mData = new ArrayList<HashMap<String, Object>>();
		mAdapter = new HabitAdapter();
		mGridView.setAdapter(mAdapter);
		
		// One NetWorkUtil serves both the load and the save, so both replies arrive at the same
		// handler.
		mNetworkUtil = new NetWorkUtil(new MyHandler());
		mDialog = WaitingDialog.getInstance(this);
		// Shown before the load request; the handler dismisses it when the reply arrives.
		mDialog.show();
		mNetworkUtil.getuserFond(CarRentalApplication.getInstance().getUserID());

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// Positions beyond mFonds are ignored; a valid click flips that preference and
				// rebuilds every tile from mFonds.
				if(position < mFonds.length){
					mFonds[position] = !mFonds[position];
					updateView();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:			
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			// Sends all six states at once, whatever the user changed.
			mNetworkUtil.addUserFond(CarRentalApplication.getInstance().getUserID(), mFonds);
			break;
		default:
			break;
		}
	}

	class HabitAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(UseCarHabitActivity.this).inflate(R.layout.habit_list_item, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ckBox_habit = (CheckBox) convertView.findViewById(R.id.ckBox_habit);
			// Checked tiles alternate colour by position, e.g. position 3 checked is green and
			// position 4 checked is blue; any unchecked tile is white.
			if(position%2==0 && (Boolean)mData.get(position).get("isChecked")){
				holder.ckBox_habit.setBackgroundResource(R.drawable.bg_square_blue);
			}else if(position%2==1 && (Boolean)mData.get(position).get("isChecked")){
				holder.ckBox_habit.setBackgroundResource(R.drawable.bg_square_green);
			}else{
				holder.ckBox_habit.setBackgroundResource(R.drawable.bg_square_white);
			}
			// Splits the screen width minus 66 dp three ways: if dip2px(66) yields 198 px, a 1080
			// px wide screen gives (1080-198)/3 = 294 px square tiles.
			int width = (screenWisth - DensityUtil.dip2px(UseCarHabitActivity.this, 66))/3;
			holder.ckBox_habit.setLayoutParams(new LinearLayout.LayoutParams(width,width));
			// Writes the new state into mData only; mFonds, which is what the save sends and what
			// updateView rebuilds from, changes only through the item click listener.
			holder.ckBox_habit.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mData.get(position).put("isChecked", isChecked);
					HabitAdapter.this.notifyDataSetChanged();
				}
			});
			// White text on checked tiles, black on unchecked ones.
			if((Boolean)mData.get(position).get("isChecked")){
				holder.ckBox_habit.setTextColor(getResources().getColor(R.color.text_color_white));
			}else{
				holder.ckBox_habit.setTextColor(getResources().getColor(R.color.text_color_black));
			}
			holder.ckBox_habit.setText("" + mData.get(position).get("text"));
			// The listener is already attached, so a recycled box whose old state differs fires
			// it, storing the same value back into mData and asking for another redraw.
			holder.ckBox_habit.setChecked((Boolean)mData.get(position).get("isChecked"));
			// "icon" holds a drawable resource id, drawn above the text.
			Drawable icon = getResources().getDrawable((Integer)mData.get(position).get("icon"));
			holder.ckBox_habit.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			return convertView;
		}

	}

	class ViewHolder {
		CheckBox ckBox_habit;
	}
	/**
	 * 根据 mFonds 重建列表数据并刷新
	 */
	private void updateView() {
		// Cleared and refilled in the same order every time, so list position i always matches
		// mFonds[i].
		mData.clear();
		HashMap<String, Object> music_map = new HashMap<String, Object>();
		music_map.put("icon", R.drawable.n_selector_music);
		music_map.put("isChecked", mFonds[0]);
		music_map.put("text", getResources().getString(R.string.text_listener_music) );
		mData.add(music_map);
		
		HashMap<String, Object> drive_map = new HashMap<String, Object>();
		drive_map.put("icon", R.drawable.n_selector_drive);
		drive_map.put("isChecked", mFonds[1]);
		drive_map.put("text", getResources().getString(R.string.text_drive_slowly) );
		mData.add(drive_map);
		
		HashMap<String, Object> seat_map = new HashMap<String, Object>();
		seat_map.put("icon", R.drawable.n_selector_seat);
		seat_map.put("isChecked", mFonds[2]);
		seat_map.put("text", getResources().getString(R.string.text_seat_front) );
		mData.add(seat_map);
		
		HashMap<String, Object> chat_map = new HashMap<String, Object>();
		chat_map.put("icon", R.drawable.n_selector_chat);
		chat_map.put("isChecked", mFonds[3]);
		chat_map.put("text", getResources().getString(R.string.text_no_chat) );
		mData.add(chat_map);
		
		HashMap<String, Object> aircondition_map = new HashMap<String, Object>();
		aircondition_map.put("icon", R.drawable.n_selector_aircondition);
		aircondition_map.put("isChecked", mFonds[4]);
		aircondition_map.put("text", getResources().getString(R.string.text_off_aircondition) );
		mData.add(aircondition_map);
		
		HashMap<String, Object> scent_map = new HashMap<String, Object>();
		scent_map.put("icon", R.drawable.n_selector_noscent);
		scent_map.put("isChecked", mFonds[5]);
		scent_map.put("text", getResources().getString(R.string.text_no_scent) );
		mData.add(scent_map);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads {"fond":{"fond":[{"Id":..,"State":..}]}}: for example {"Id":3,"State":1} sets
	 * mFonds[2] to true, any nonzero State counts as true, and Ids outside 1..6 are skipped. On a
	 * JSONException, entries read before it keep their values and the grid is still rebuilt.
	 */
	private void getUserFond(final JSONUtil jsObj){
		
		JSONArray fonds = null;
		JSONObject fondObj = jsObj.getJSONObject("fond");
		try {
			if (fondObj != null) {
				fonds = fondObj.getJSONArray("fond");
			}
			if (fonds != null) {
				for (int i = 0; i < fonds.length(); i++) {
					JSONObject object = fonds.getJSONObject(i);
					int index = object.getInt("Id");
					if (index >= 1 && index <= mFonds.length) {
						mFonds[index - 1] = (object.getInt("State") != 0);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateView();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every reply, load or save alike.
			mDialog.dissmiss();
			String string;
			switch (msg.what) {
			case NetWorkUtil.CMD_ADD_USER_FOND:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					string = getResources().getString(
							R.string.toast_network_failed);
					Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONUtil jsonUtil = new JSONUtil((String) msg.obj);
						// A missing "result" reads as -1 and is reported as a wrong server
						// parameter.
						int result = jsonUtil.getInt("result", -1);
						if(result == NetWorkUtil.RESULT_OK){
							// The screen closes only after a successful save; on failure it stays
							// open so the user can confirm again.
							finish();
						}else{
							string=getString(R.string.toast_server_wrong_param);
							Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						string=getResources().getString(R.string.toast_server_wrong_param);
						Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case NetWorkUtil.CMD_GET_USER_FOND:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					string = getResources().getString(
							R.string.toast_network_failed);
					Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONUtil jsonUtil = new JSONUtil((String) msg.obj);
						int result = jsonUtil.getInt("result", -1);
						if(result == NetWorkUtil.RESULT_OK){
							// Only a successful load fills the grid; on failure updateView is
							// never called and the grid stays empty.
							getUserFond(jsonUtil);
						}else{
							string=getString(R.string.toast_server_wrong_param);
							Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						string=getResources().getString(R.string.toast_server_wrong_param);
						Toast.makeText(UseCarHabitActivity.this, string, Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
