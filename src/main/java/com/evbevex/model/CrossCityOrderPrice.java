/*
 * Fetches the cross-city price for one vehicle and company from the server and stores it as
 * integer fields. getPriceFromServer sends the request through a NetWorkUtil bound to MyHandler.
 * MyHandler parses the reply, fills the fields and reports through OnInitializedListener, with a
 * toast on every failure. The getters return 0 until a successful reply has been parsed.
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

/**
 * @describe 跨城订单价格模型 
 */

public class CrossCityOrderPrice
{
    private Context mContext;
    private NetWorkUtil mNetWorkUtil;

    // 作为参数提交给服务器 
    private String mVehicleCode;
    private String mCompanyID;

    // 用于保存从服务器获取到的跨城价格参数
    private int mBasicPrice;
    private int mBasicSecond;
    private int mBasicDistance;

    private int mHourPrice;
    private int mDistancePrice;

    // 加载初始化
    private OnInitializedListener mListener;


    public CrossCityOrderPrice(Context context, String vehicleCode, String companyID)
    {
        mContext = context;
        mVehicleCode = vehicleCode;
        mCompanyID = companyID;
    }


    public void setInitializedListener(OnInitializedListener listener)
    {
        mListener = listener;
    }


    /**
     * 给服务器发送跨城价格请求
     */
    public void getPriceFromServer()
    {
        // NetWorkUtil is created once with a Handler bound to the calling thread's Looper, so call
        // this from a thread that has one, such as the main thread.
        if(mNetWorkUtil == null)
        {
            mNetWorkUtil = new NetWorkUtil(new MyHandler());
        }
        mNetWorkUtil.getCrossCityPrice(mVehicleCode, mCompanyID);
    }


    public int getBasicPrice()
    {
        return mBasicPrice;
    }


    public int getBasicSeconds()
    {
        return mBasicSecond;
    }


    public int getBasicDistance()
    {
        return mBasicDistance;
    }


    public int getHourPrice()
    {
        return mHourPrice;
    }


    public int getDistancePrice()
    {
        return mDistancePrice;
    }


    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            String toast;
            switch (msg.what)
            {
                case NetWorkUtil.CMD_GET_CROSS_CITY_PRICE:
                    // arg1 is the network status and obj holds the response text.
                    if(msg.arg1 != NetWorkUtil.NETWORK_OK)
                    {
                        toast = mContext.getResources().getString(
                                R.string.toast_network_failed);
                    }
                    else
                    {
                        try
                        {
                            JSONUtil json = new JSONUtil((String) msg.obj);
                            // JSONUtil.getBoolean yields an int: 1 success, 0 server refusal with
                            // text in "msg", and anything else is treated as bad parameters.
                            int success = json.getBoolean("success");
                            if(success == 1)
                            {
                                JSONObject j = json.getJSONObject("msg");
                                // Example: startPrice 88.8 becomes 8880, startHour 2 becomes 7200
                                // seconds, and startKm 30 becomes 30000 metres; hourPrice and
                                // kmPrice are scaled by 100 the same way.
                                mBasicPrice = (int) Math.round(j.getDouble("startPrice") * 100);
                                mBasicSecond = j.getInt("startHour") * 3600;
                                mBasicDistance = j.getInt("startKm") * 1000;
                                mHourPrice = (int) Math.round(j.getDouble("hourPrice") * 100);
                                mDistancePrice = (int) Math.round(j.getDouble("kmPrice") * 100);
                                if(mListener != null)
                                {
                                    mListener.onInitialized(true);
                                }
                                // Success returns early, skipping the toast and the false
                                // callback.
                                return;
                            }
                            else if(success == 0)
                            {
                                // On refusal "msg" is plain text for the toast rather than an
                                // object.
                                toast = json.getString("msg");
                            }
                            else
                            {
                                toast = mContext
                                        .getString(R.string.toast_server_wrong_param);
                            }
                        }
                        catch (JSONException e)
                        {
                            // Thrown for a missing key or wrong type; values already written
                            // before the failure stay in the fields.
                            toast = mContext.getResources().getString(
                                    R.string.toast_server_wrong_param);
                        }
                    }
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                    // Every failure path reports false exactly once after the toast.
                    if(mListener != null)
                    {
                        mListener.onInitialized(false);
                    }
                    break;
            }
        }
    }

    public static interface OnInitializedListener
    {
        public void onInitialized(boolean success);
    }
}
