/*
 * Fetches the service tariff for one station, vehicle code and company ID from the server: basic
 * price, included hours and kilometers, and overtime and over-distance prices. getPriceFromServer
 * sends the request, and the inner Handler parses the reply into integer fields. It then tells the
 * OnInitializedListener whether the fetch worked and shows a toast on failure. The getters return
 * zero until a successful reply.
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

public class StationPrice {
	private String mStationCode;
	private String mVehicleCode;
	private String mCompanyID;
	private NetWorkUtil mNetWorkUtil;
	private OnInitializedListener mListener;
	private Context mContext;
	private int mBasicPrice,mOverDistancePrice,mOvertimePrice,mBasicDistance, mBasicSecond;
	
	public StationPrice(Context context, String station, String code, String id) {
		mContext = context;
		mStationCode = station;
		mVehicleCode = code;
		mCompanyID = id;
	}
	
	public void setInitializedListener(OnInitializedListener listener) {
		mListener = listener;
	}
	
	public boolean pullData() {
		return false;
	}
	
	/**
	 * must be called from UI thread
	 */
	public void getPriceFromServer() {
		if (mNetWorkUtil == null) {
			// The Handler binds to the calling thread's Looper, which is why the request must
			// start on the UI thread; the NetWorkUtil is created once and reused.
			mNetWorkUtil = new NetWorkUtil(new MyHandler());
		}
		
		mNetWorkUtil.getStationSrvPrice(mStationCode,mVehicleCode, mCompanyID);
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
	
	public int getOvertimePrice() {
		return mOvertimePrice;
	}
	
	public int getOverDistancePrice() {
		return mOverDistancePrice;
	}
	
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			String msgStr;
			switch (msg.what) {
				case NetWorkUtil.CMD_STATION_SRV_PRICE:
					// arg1 carries the network result and obj the response text.
					if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
						msgStr = mContext.getResources().getString(R.string.toast_network_failed);
					} else {
						try {
							JSONUtil jsonUtil = new JSONUtil((String) msg.obj);
							int status = jsonUtil.getBoolean("success");
							if (status == 1) {
								JSONObject jPrice = jsonUtil.getJSONObject("msg");
								// prices in cents
								mBasicPrice = (int) Math.round(jPrice.getDouble("basicPrice") * 100);
								// Whole hours and kilometers become seconds and meters, so a
								// basicHour of 4 gives 14,400.
								mBasicSecond = jPrice.getInt("basicHour") * 3600;
								mBasicDistance = jPrice.getInt("basicKm") * 1000;
								mOvertimePrice = (int) Math.round(jPrice.getDouble("overHourPrice") * 100);
								mOverDistancePrice = (int) Math.round(jPrice.getDouble("overKmPrice") * 100);
								if (mListener != null)
									mListener.onInitialized(true);
								// Success returns before the toast, so the listener hears true
								// once and nothing else.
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
