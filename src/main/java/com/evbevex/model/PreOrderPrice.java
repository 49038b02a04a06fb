/*
 * Fetches the base tariff for a vehicle code and company ID from the server and keeps it as
 * integers: prices scaled by 100, included time in seconds, included distance in meters.
 * getPriceFromServer starts the request, and the inner Handler parses the reply and reports
 * through OnInitializedListener. The getters return zero until a successful reply arrives.
 */
package com.evbevex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.user.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderPrice {
	
	private String mVehicleCode;
	private String mCompanyID;
	private NetWorkUtil mNetWorkUtil;
	private OnInitializedListener mListener;
	private Context mContext;
	private int mBasicPrice,mHourPrice,mDistancePrice,mBasicDistance, mBasicSecond;
	
	public PreOrderPrice(Context context, String code, String id) {
		mContext = context;
		mVehicleCode = code;
		mCompanyID = id;
	}
	
	public void setInitializedListener(OnInitializedListener listener) {
		mListener = listener;
	}
	
	/**
	 * must be called from UI thread
	 */
	public void getPriceFromServer() {
		if (mNetWorkUtil == null) {
			// Handler() binds to the calling thread's Looper, so the reply is handled on that
			// thread; the same instance is reused for later requests.
			mNetWorkUtil = new NetWorkUtil(new MyHandler());
		}
		
		mNetWorkUtil.getEstimatedPricePreOrder(mVehicleCode, mCompanyID);
	}
	
	public int getBasicPrice() {
		return mBasicPrice;
	}
	
	public int getBasicSeconds() {
		return mBasicSecond;
	}
	
	public int getBasicDistance() {
		return mBasicDistance;
	}
	
	public int getHourPrice() {
		return mHourPrice;
	}
	
	public int getDistancePrice() {
		return mDistancePrice;
	}
	
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			String msgStr;
			switch (msg.what) {
				// msg.arg1 holds the network status and msg.obj the response body.
				case NetWorkUtil.CMD_GET_PREORDER_PRICE:
					if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
						msgStr = mContext.getResources().getString(R.string.toast_network_failed);
					} else {
						try {
							JSONUtil jsonUtil = new JSONUtil((String) msg.obj);
							int status = jsonUtil.getBoolean("success");
							if (status == 1) {
								JSONObject jPrice = jsonUtil.getJSONObject("msg");
								// Scaled by 100 and rounded, so 12.5 becomes 1,250; startHour and
								// startKm are whole units, turned into seconds and meters.
								mBasicPrice = (int) Math.round(jPrice.getDouble("startPrice") * 100);
								mBasicSecond = jPrice.getInt("startHour") * 3600;
								mBasicDistance = jPrice.getInt("startKm") * 1000;
								mHourPrice = (int) Math.round(jPrice.getDouble("hourPrice") * 100);
								mDistancePrice = (int) Math.round(jPrice.getDouble("kmPrice") * 100);
								if (mListener != null)
									mListener.onInitialized(true);
								// Returning here skips the error toast and the false callback.
								return;
							} else if (status == 0) {
								msgStr = jsonUtil.getString("msg");
							} else {
								msgStr = mContext.getString(R.string.toast_server_wrong_param);
							}
						} catch (JSONException e) {
							msgStr = mContext.getResources().getString(R.string.toast_server_wrong_param);
						}
					}
					Toast.makeText(mContext, msgStr, Toast.LENGTH_LONG).show();
					if (mListener != null)
						mListener.onInitialized(false);
					break;
			}
			
		}
	}
	
	public interface OnInitializedListener {
		public void onInitialized(boolean success);
	}
}
