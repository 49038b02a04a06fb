/*
 * Shows one driver from the blacklist or favorite list and lets the user remove that driver. The
 * Driver and a page type come from the launching intent or from saved state, and
 * onSaveInstanceState writes them back. The title-bar remove button shows a waiting dialog and
 * sends a delete request through NetWorkUtil. The response returns to mHandler, which either
 * finishes with RESULT_OK or shows an error toast and leaves the page open.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.MyHandler;
import com.evbevex.model.Driver;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.CircleImageView;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONException;

/**
 * 黑名单司机和收藏司机，点击后查看详情
 *
 */
public class DriverInfoActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Values for the "type" extra; FavoriteDriverActivity passes PAGE_FAVORITE_DRIVER when it
	 * opens this page.
	 */
	public static final int PAGE_BLACK_LIST = 1;
	public static final int PAGE_FAVORITE_DRIVER = 2;
	
	private Driver mDriver;
	/** 当前界面类型 */
	private int mType;
	
	private NetWorkUtil mNetworkUtil;
	private WaitingDialog mDialog;
	
	/**
	 * Handles both delete responses: msg.what names the command, arg1 the network status and obj
	 * the response text. The dialog it dismisses is the one onClick shows just before sending the
	 * request. Only a "result" equal to RESULT_OK closes the page. A missing key reads as -1 and,
	 * like malformed JSON, ends in the wrong-parameter toast.
	 */
	private MyHandler mHandler = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			// 去掉Loading界面
			mDialog.dissmiss();
			
			String toast;
			switch (msg.what) {
			case NetWorkUtil.CMD_DEL_FAVORITE_DRIVER:
			case NetWorkUtil.CMD_DEL_BLACKLIST:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {// 网络连接问题
					toast = getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -1);
						if (result == NetWorkUtil.RESULT_OK) {
							onResultOK();
							return;
						} else {
							toast = getString(R.string.toast_server_wrong_param);
						}
					} catch (JSONException e) {
						toast = getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(DriverInfoActivity.this, toast, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		
		// Saved state is used before the launching intent, so a recreated activity keeps the same
		// driver. If neither supplies a bundle, mDriver stays null and mType stays 0.
		Bundle bundle = null;
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			Intent intent = getIntent() ;
			bundle = intent.getExtras() ;
		}
		
		if (bundle != null) {
			mDriver = bundle.getParcelable("driver");
			mType = bundle.getInt("type");
		}
		
		mNetworkUtil = new NetWorkUtil(mHandler);
		
		_initView();
	}

	private void _initView() {
		// 设置标题titlebar
		TextView leftButton = (TextView) findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(getResources().getString(R.string.text_driver_details));

		Button rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setOnClickListener(this);
		rightButton.setText(getResources().getString(R.string.text_remove));
		
		CircleImageView headView = (CircleImageView) findViewById(R.id.iv_driver_pic);
		if (mType == PAGE_FAVORITE_DRIVER) {
			// 设置默认司机头像
			headView.setImageResource(R.drawable.icon_head_default);
		} else {
			headView.setImageResource(R.drawable.icon_head_default);
		}
		
		
		// 设置司机信息
		if (mDriver == null) {
			return;
		} 
		
		// Each field is written only when non-null, so a missing value leaves the layout's own
		// text. Car type, car number and phone get a label string in front of the value.
		String temp = mDriver.getName();
		if (temp != null) {
			((TextView) findViewById(R.id.tv_driver_name)).setText(temp);
		}
		temp = mDriver.getCarType();
		if (temp != null) {
			temp = getString(R.string.car_type) + temp;
			((TextView) findViewById(R.id.tv_car_type)).setText(temp);
		}
		temp = mDriver.getCarNumber();
		if (temp != null) {
			temp = getString(R.string.car_number_colon) + temp;
			((TextView) findViewById(R.id.tv_car_number)).setText(temp);
		}
		temp = mDriver.getPhoneNumber();
		if (temp != null) {
			temp = getString(R.string.driver_mobile) + temp;
			((TextView) findViewById(R.id.tv_driver_phone)).setText(temp);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("driver", mDriver);
		outState.putInt("type", mType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			setResult(RESULT_CANCELED);
			finish();
			break;
			
			case R.id.btn_title_right:
				// Only PAGE_BLACK_LIST picks the blacklist delete; any other type, including 0
				// from a missing extra, deletes a favorite. Either way the page stays open until
				// mHandler sees a successful result.
				if (mType == PAGE_BLACK_LIST) {
					mDialog = WaitingDialog.getInstance(this);
					mDialog.show();
					mNetworkUtil.deleteDriverFromeBlackList(CarRentalApplication.getInstance().getUserID(),
							mDriver.getDriverId());
				} else {
					mDialog = WaitingDialog.getInstance(this);
					mDialog.show();
					mNetworkUtil.deleteFavoriteDriver(CarRentalApplication.getInstance().getUserID(),
							mDriver.getDriverId());
				}
				break;
		default:
			break;
		}
	}
	
	/**
	 * RESULT_OK tells the list page that opened this one that the driver was removed, which makes
	 * that page reload its list.
	 */
	private void onResultOK() {
		setResult(RESULT_OK);
		finish();
	}
}
