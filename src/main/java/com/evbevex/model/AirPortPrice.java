/*
 * Fetches the airport pickup price for one airport, vehicle and company from the server and keeps
 * it as integer fields. getPriceFromServer sends the request through NetWorkUtil with a MyHandler.
 * When the reply arrives, the handler parses it, stores the values and calls OnInitializedListener
 * with true, or shows a toast and calls it with false. The getters return 0 until a reply has been
 * parsed, so callers should read them after onInitialized(true).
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
 * 此模型类是接机服务价格模型类
 * 
 */
public class AirPortPrice
{
    private Context mContext;
    private NetWorkUtil mNetWorkUtil;

    // 作为参数提交给服务器 
    private String mAirportCode;
    private String mVehicleCode;
    private String mCompanyID;

    // 用于保存从服务器获取到的接机价格参数
    private int mBasicPrice;
    private int mBasicSecond;
    private int mBasicDistance;

    private int mOvertimePrice;
    private int mOverDistancePrice;

    // 加载初始化
    private OnInitializedListener mListener;


    public AirPortPrice(Context context, String airportCode, String vehicleCode, String companyID)
    {
        mContext = context;
        mAirportCode = airportCode;
        mVehicleCode = vehicleCode;
        mCompanyID = companyID;
    }


    public void setInitializedListener(OnInitializedListener listener)
    {
        mListener = listener;
    }


    /**
     * 是否从网络加载价格
     * @return true 加载网络代替本地 false 不加载网络数据
     */
    public boolean pullData()
    {
        // Always false, so this model never asks for network data through this flag.
        return false;
    }


    /**
     * 给服务器发送接机价格请求
     */
    public void getPriceFromServer()
    {
        // One NetWorkUtil is kept and reused. new Handler() binds to the calling thread's Looper,
        // so this must be called on a thread that has one, such as the main thread.
        if(mNetWorkUtil == null)
        {
            mNetWorkUtil = new NetWorkUtil(new MyHandler());
        }
        mNetWorkUtil.getAirPortSrvPrice(mAirportCode, mVehicleCode, mCompanyID);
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


    public int getOvertimePrice()
    {
        return mOvertimePrice;
    }


    public int getOverDistancePrice()
    {
        return mOverDistancePrice;
    }


    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            String toast;
            switch (msg.what)
            {
                case NetWorkUtil.CMD_ARIPORT_SRV_PRICE:
                    // arg1 carries the network status and obj the response body as a String.
                    if(msg.arg1 != NetWorkUtil.NETWORK_OK)
                    {
                        toast = mContext.getResources()
                                .getString(R.string.toast_network_failed);
                    }
                    else
                    {
                        try
                        {
                            JSONUtil json = new JSONUtil((String) msg.obj);
                            // JSONUtil.getBoolean returns an int here: 1 is success, 0 is a
                            // refusal whose text is in "msg", and any other value counts as bad
                            // parameters.
                            int success = json.getBoolean("success");
                            if(success == 1)
                            {
                                JSONObject j = json.getJSONObject("msg");
                                // Example: basicPrice 120.5 becomes 12050, basicHour 4 becomes
                                // 14400 seconds, and basicKm 50 becomes 50000 metres. Math.round
                                // gives a long that is cast to int.
                                mBasicPrice = (int) Math.round(j.getDouble("basicPrice") * 100);
                                mBasicSecond = j.getInt("basicHour") * 3600;
                                mBasicDistance = j.getInt("basicKm") * 1000;
                                mOvertimePrice = (int) Math.round(j.getDouble("overHourPrice") * 100);
                                mOverDistancePrice = (int) Math.round(j.getDouble("overKmPrice") * 100);
                                if(mListener != null)
                                {
                                    mListener.onInitialized(true);
                                }
                                // Returning here skips the toast and the false callback used by
                                // every failure path.
                                return;
                            }
                            else if(success == 0)
                            {
                                // On refusal "msg" holds text to show, while on success it holds
                                // the price object.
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
                            // A missing key or wrong type lands here; fields assigned before the
                            // failing key keep their new values.
                            toast = mContext.getResources().getString(
                                    R.string.toast_server_wrong_param);
                        }
                    }
                    // Network errors, refusals and bad data all end here, so the listener always
                    // hears back once per reply.
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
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
