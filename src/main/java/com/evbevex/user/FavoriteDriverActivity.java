/*
 * Lists the user's favorite drivers and opens a detail page when an entry is tapped. onCreate
 * shows a waiting dialog and asks NetWorkUtil for the list. mHandler passes the reply to
 * getFavoriteDrivers, which fills mData, the list behind the adapter, and updateView switches
 * between the list and the empty layout. When the detail page returns RESULT_OK, meaning the
 * driver was removed there, the list is fetched again the same way.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.DriverInfoAdapter;
import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.MyHandler;
import com.evbevex.model.Driver;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏司机列表界面
 *
 */
public class FavoriteDriverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private ArrayList<Driver> mData;
	private DriverInfoAdapter mAdapter;
	
	private NetWorkUtil mNetworkUtil;
	private WaitingDialog mDialog;
	
	/**
	 * Every reply dismisses the dialog first; each request path shows mDialog before sending, so
	 * it is set by then. A missing "result" key reads as -1 and gets the same wrong-parameter
	 * toast as malformed JSON. On success the parsed reply goes to getFavoriteDrivers and no toast
	 * is shown.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			// 去掉Loading界面
			mDialog.dissmiss();
			
			String toast;
			switch (msg.what) {
			case NetWorkUtil.CMD_GET_FAVORITE_DRIVER:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {// 网络连接问题
					toast = getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -1);
						if (result == NetWorkUtil.RESULT_OK) {
							getFavoriteDrivers(json);
							return;
						} else {
							toast = FavoriteDriverActivity.this.getString(R.string.toast_server_wrong_param);
						}
					} catch (JSONException e) {
						toast = getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(FavoriteDriverActivity.this, toast, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_driver);
		// Views and the empty adapter are set up before the request is sent, so the empty layout
		// shows until the first reply arrives.
		_initVeiws();
		mNetworkUtil = new NetWorkUtil(mHandler);
		
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();
		mNetworkUtil.getFavoriteDriver(CarRentalApplication.getInstance().getUserID());
	}

	private void _initVeiws() {
		TextView leftButton = (TextView)findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);
		
		TextView titleText = (TextView)findViewById(R.id.title_bar_text);
		titleText.setText(getResources().getString(R.string.text_favorite_driver));
		
		mListView = (ListView)findViewById(R.id.listview_favorite_driver);
		mData = new ArrayList<Driver>();
		mAdapter = new DriverInfoAdapter(this, mData, DriverInfoAdapter.TYPE_FAVORITE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		updateView();
	}
	
	public void onEmpty(boolean empty) {
		if (empty) {
			((LinearLayout)findViewById(R.id.ll_empty_favorite)).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			((LinearLayout)findViewById(R.id.ll_empty_favorite)).setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DriverInfoActivity.class);
		Bundle bundle = new Bundle();
		// The Driver at the tapped position is passed as a parcelable together with
		// PAGE_FAVORITE_DRIVER, which makes the detail page's remove button delete a favorite.
		bundle.putParcelable("driver", mData.get(position));
		bundle.putInt("type", DriverInfoActivity.PAGE_FAVORITE_DRIVER);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 1);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any RESULT_OK return triggers a full reload from the server; the row is not removed
		// locally.
		if (resultCode == RESULT_OK) {
			// 后台将此司机删除
			// 更新收藏司机界面
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			mNetworkUtil.getFavoriteDriver(CarRentalApplication.getInstance().getUserID());
		}
	}
	
	/**
	 * For an empty list only the visibility changes; the adapter is notified only when there are
	 * rows to show.
	 */
	private void updateView() {
		if (mData.size() == 0) {
			onEmpty(true);
		} else {
			onEmpty(false);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces mData with the entries of the "drivers" array. Each entry needs all five string
	 * keys. If one is missing, the JSONException leaves the entries read so far in the list and
	 * shows the wrong-parameter toast. If getJSONArray returns null, the old list stays as it was.
	 * updateView runs after each entry and once more at the end.
	 */
	private void getFavoriteDrivers(JSONUtil json) {
		try {
			JSONArray drivers = json.getJSONArray("drivers");
			if (drivers != null) {
				mData.clear();
				for (int i = 0; i < drivers.length(); ++i) {
					JSONObject temp = drivers.getJSONObject(i);
					Driver tempDriver = new Driver();
					tempDriver.setDriverId(temp.getString("driverId"));
					tempDriver.setName(temp.getString("driverName"));
					tempDriver.setPhoneNumber(temp.getString("driverPhone"));
					tempDriver.setCarNumber(temp.getString("carID"));
					tempDriver.setCarType(temp.getString("carType"));
					mData.add(tempDriver);
					
					updateView();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.toast_server_wrong_param, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		updateView();
	}
}
