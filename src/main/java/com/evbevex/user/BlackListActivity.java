/*
 * Lists the current user's blacklisted drivers. onCreate shows a waiting dialog and requests the
 * list. mHandler parses the "blacks" array into Driver objects in mData, the same list the adapter
 * displays, and switches between the list and an empty placeholder. Tapping a row opens
 * DriverInfoActivity for that driver in black-list mode. When that screen returns RESULT_OK, the
 * list is fetched again.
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

public class BlackListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{

	private ListView mListView;
	private DriverInfoAdapter mAdapter;
	/**
	 * Shared with mAdapter. getDriverBlackList clears and refills this same object, so it must not
	 * be replaced by a new list or the adapter would keep showing the old one.
	 */
	private ArrayList<Driver> mData;
	private NetWorkUtil mNetworkUtil;
	private WaitingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		_initVeiws();
		// mHandler is a field initializer, so it is already built when onCreate passes it here.
		mNetworkUtil = new NetWorkUtil(mHandler);
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();

		mNetworkUtil.getDriverBlackList(CarRentalApplication.getInstance()
				.getUserID());
	}

	private void _initVeiws()
	{
		TextView back = (TextView) findViewById(R.id.btn_title_left);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(getResources().getString(R.string.text_black_list));
		mListView = (ListView) findViewById(R.id.listview_black);

		mData = new ArrayList<Driver>();
		// adapter type 2: black list
		mAdapter = new DriverInfoAdapter(this, mData, DriverInfoAdapter.TYPE_BLACKLIST);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * true shows the empty placeholder and hides the list; false does the reverse.
	 */
	public void onEmpty(boolean mark)
	{
		if (mark)
		{
			((LinearLayout) findViewById(R.id.ll_empty_favorite))
					.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout) findViewById(R.id.ll_empty_favorite))
					.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(BlackListActivity.this,
				DriverInfoActivity.class);
		Bundle bundle = new Bundle();
		// The position indexes mData directly, which matches the rows because the adapter reads
		// the same list.
		bundle.putParcelable("driver", mData.get(position));
		bundle.putInt("type", DriverInfoActivity.PAGE_BLACK_LIST);
		intent.putExtras(bundle);
		// onActivityResult ignores the request code; any RESULT_OK triggers a reload.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// A fresh waiting dialog is taken, since mHandler dismissed the previous one.
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();

			mNetworkUtil.getDriverBlackList(CarRentalApplication.getInstance()
					.getUserID());
		}
	}

	private void updateView()
	{
		// An empty list shows the placeholder without notifying the adapter.
		if (mData.size() == 0)
		{
			onEmpty(true);
		}
		else
		{
			onEmpty(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void getDriverBlackList(JSONUtil json)
	{
		try
		{
			JSONArray drivers = json.getJSONArray("blacks");
			// When the array is null, mData is not cleared and keeps its previous rows.
			if (drivers != null)
			{
				mData.clear();
				for (int i = 0; i < drivers.length(); i++)
				{
					// getString throws if a key is missing. The loop then stops, the drivers
					// before it stay in mData, a toast is shown, and the updateView call after the
					// catch still refreshes the screen.
					JSONObject temp = drivers.getJSONObject(i);
					Driver tempDriver = new Driver();
					tempDriver.setDriverId(temp
							.getString("driverId"));
					tempDriver.setName(temp
							.getString("driverName"));
					tempDriver
							.setPhoneNumber(temp
									.getString("driverPhone"));
					tempDriver
							.setCarNumber(temp
									.getString("carID"));
					tempDriver
							.setCarType(temp
									.getString("carType"));
					mData.add(tempDriver);
					updateView();
				}
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(this, R.string.toast_server_wrong_param,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		updateView();
	}

	private MyHandler mHandler = new MyHandler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Dismissed for every message, before the command is checked.
			mDialog.dissmiss();
			String toast;
			switch (msg.what)
			{
			// driver black list request
			case NetWorkUtil.CMD_GET_BLACKLIST:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
				{
					toast = getResources().getString(
							R.string.toast_network_failed);
					Toast.makeText(BlackListActivity.this, toast,
							Toast.LENGTH_LONG).show();
				}
				else
				{
					try
					{
						JSONUtil json = new JSONUtil((String) msg.obj);
						// A missing result defaults to -1 and is reported as a server parameter
						// error.
						int result = json
								.getInt("result", -1);
						if (result == NetWorkUtil.RESULT_OK)
						{
							getDriverBlackList(json);
						}
						else
						{
							toast = getString(R.string.toast_server_wrong_param);
							Toast.makeText(BlackListActivity.this, toast,
									Toast.LENGTH_LONG).show();
						}
					}
					catch (JSONException e)
					{
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
						Toast.makeText(BlackListActivity.this, toast,
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			default:
				break;
			}
		}
	};

}
