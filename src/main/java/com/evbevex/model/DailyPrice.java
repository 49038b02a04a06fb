/*
 * Fetches the daily or half-day rental price for one vehicle and company from the server and keeps
 * it as integer fields. getPriceFromServer sends a request only for those two order types. For any
 * other type it sends nothing, and the listener is never called. MyHandler parses the reply, fills
 * the fields and reports true or false to OnInitializedListener, showing a toast on failure. The
 * getters return 0 until a successful reply has been parsed.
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
 * 此模型类是日租价格模型类
 * 
 */
public class DailyPrice
{
    private Context mContext;
    private NetWorkUtil mNetWorkUtil;

    /**
     * Order type fixed at construction; it decides whether a request is sent and is sent with it.
     */
    private int mOrderType;

    // 作为参数提交给服务器 
    private String mVehicleCode;
    private String mCompanyID;

    // 用于保存从服务器获取到的日租价格参数
    private int mBasicPrice;
    private int mBasicSecond;
    private int mBasicDistance;

    private int mOvertimePrice;
    private int mOverDistancePrice;

    // 加载初始化
    private OnInitializedListener mListener;


    public DailyPrice(Context context, int type, String vehicleCode, String companyID)
    {
        mContext = context;
        mOrderType = type;
        mVehicleCode = vehicleCode;
        mCompanyID = companyID;
    }


    public void setInitializedListener(OnInitializedListener listener)
    {
        mListener = listener;
    }


    /**
     * 给服务器发送日租价格请求
     * @return 仅订单类型为 1 或 2 时发送请求并返回 true
     */
    public boolean getPriceFromServer()
    {
        if(mOrderType == Order.TYPE_DAILY || mOrderType == Order.TYPE_HALF_DAY)
        {
            // NetWorkUtil is created once with a Handler tied to the calling thread's Looper, so
            // the first call must come from a thread that has one.
            if(mNetWorkUtil == null)
            {
                mNetWorkUtil = new NetWorkUtil(new MyHandler());
            }
            mNetWorkUtil.getEstimatedPriceDaily(mOrderType, mVehicleCode, mCompanyID);
            return true;
        }
        return false;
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
                case NetWorkUtil.CMD_GET_ESTIMATED_PRICE:
                    // arg1 carries the network status and obj the response body string.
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
                            // JSONUtil.getBoolean returns an int: 1 success, 0 refusal with text
                            // in "msg", and other values count as bad parameters.
                            int success = json.getBoolean("success");
                            if(success == 1)
                            {
                                JSONObject j = json.getJSONObject("msg");
                                // Example: basicPrice 199.9 becomes 19990, basicHour 8 becomes
                                // 28800 seconds, and basicKm 100 becomes 100000 metres; the
                                // overtime and over-distance rates are scaled by 100 likewise.
                                mBasicPrice = (int) Math.round(j.getDouble("basicPrice") * 100);
                                mBasicSecond = j.getInt("basicHour") * 3600;
                                mBasicDistance = j.getInt("basicKm") * 1000;
                                mOvertimePrice = (int) Math.round(j.getDouble("overHourPrice") * 100);
                                mOverDistancePrice = (int) Math.round(j.getDouble("overKmPrice") * 100);
                                if(mListener != null)
                                {
                                    mListener.onInitialized(true);
                                }
                                // Success returns before the toast, so only failures reach the
                                // false callback below.
                                return;
                            }
                            else if(success == 0)
                            {
                                // On refusal "msg" holds text shown to the user, whereas on
                                // success it is the price object.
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
                            // A missing key or wrong type ends here, and fields assigned before
                            // the failing key keep their new values.
                            toast = mContext.getResources().getString(
                                    R.string.toast_server_wrong_param);
                        }
                    }
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                    if(mListener != null)
                    {
                        // Each failed reply shows one toast and reports false once.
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
