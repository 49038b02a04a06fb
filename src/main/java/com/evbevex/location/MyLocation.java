/*
 * Wraps a Baidu LocationClient to obtain one position fix and hands the result to a single
 * registered MyLocationListenner as a MyPosition. A waiting dialog is shown while the fix runs.
 * The constructor configures the client for GPS, bd09ll coordinates, address and POI data, high
 * accuracy and a 20000 ms timeout. start registers the internal listener and requests a fix. The
 * first result stops and releases the client, dismisses the dialog and reports either a filled
 * MyPosition or null. A GeoCoder path can turn the current coordinates into city, name and address
 * and report through the same listener.
 */
package com.evbevex.location;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evbevex.user.CarRentalApplication;
import com.evbevex.user.R;
import com.evbevex.widget.WaitingDialog;

import java.util.List;

/**
 * 定位兼解析地址类
 * 
 */
public class MyLocation implements OnGetGeoCoderResultListener
{
    /**
     * Created in the constructor and set to null once the first result arrives.
     */
    private LocationClient mClient;
    /**
     * The only receiver of results; when it is null, a result just closes the dialog.
     */
    private MyLocationListenner mListenner;
    /**
     * Created by start and dismissed and cleared by the callback that finishes the request.
     */
    private WaitingDialog mDialog;

    private Context mContext;

    // 坐标搜索
    private GeoCoder mSearch;
    /**
     * Result of the latest fix; it is reset to null before each check, so a failed fix is reported
     * as null.
     */
    private MyPosition mPosition;

    private BDLocationListener mLocationListener = new BDLocationListener()
    {
        /**
         * 收到定位结果时调用此方法
         */
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // The client is stopped and dropped before anything else, so each MyLocation delivers
            // one fix and a later stop() sees null and returns at once.
            mClient.stop();
            mClient = null;
            if(mListenner == null)
            {
                mDialog.dissmiss();
                mDialog = null;
                return;
            }
            mPosition = null;
            // Only loc types 61 (GPS), 65 (cache), 66 and 68 (offline) and 161 (network) carry a
            // position; 0 and the other types are failures. The listener still gets called, with a
            // null position, so callers must handle null.
            int type = (location == null) ? 0 : location.getLocType();
            if(type != 61 && type != 65 && type != 66 && type != 68 && type != 161)
            {
                Toast.makeText(mContext, 
                        mContext.getResources().getString(R.string.toast_location_failed), 
                        Toast.LENGTH_LONG).show();
                mDialog.dissmiss();
                mDialog = null;
                mListenner.onReceiveLocation(mPosition);
                return;
            }
            // Only a valid type gets here, so getLocationInfo can read the fields of location.
            mPosition = getLocationInfo(location);
            mDialog.dissmiss();
            mDialog = null;
            mListenner.onReceiveLocation(mPosition);
        }
    };


    /**
     * The client is built on the application context from CarRentalApplication, while the passed
     * context is kept for the dialog and the toasts.
     */
    public MyLocation(Context context)
    {
        mContext = context;
        if(mClient == null)
        {
            mClient = new LocationClient(CarRentalApplication.getInstance()
                    .getApplicationContext());
        }
    
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setTimeOut(20000);
    
        mClient.setLocOption(option);
    }

    
    /**
     * Returns false and does nothing when the client is already running. Otherwise it shows the
     * dialog, registers the listener before starting so the first fix is not missed, and returns
     * true; the result arrives later in mLocationListener.
     */
    public boolean start()
    {
        if(mClient.isStarted())
        {
            return false;
        }
        else
        {
            mDialog = WaitingDialog.getInstance(mContext);
            mDialog.show();
            mClient.registerLocationListener(mLocationListener);
            mClient.start();
            mClient.requestLocation();
            return true;
        }
    }


    /**
     * 停止定位
     */
    public void stop()
    {
        // After the first result the client is already stopped and cleared.
        if(mClient == null)
        {
            return;
        }
        // Only detaches and stops the client; the waiting dialog is left as it is.
        mClient.unRegisterLocationListener(mLocationListener);
        mClient.stop();
    }


    /**
     * Replaces any earlier listener. It is read when the result arrives, so it must be set before
     * then.
     */
    public void registerLocationListener(MyLocationListenner l)
    {
        mListenner = l;
    }


    /**
     * 对当前位置坐标发起反地理编码查询
     * @return boolean true 代表进行了地址查询详细信息
     *         false代表未进行地址查询
     */
    private boolean reverseGeoCode()
    {
        // The GeoCoder is created on demand and reads mPosition, so a fix must already be stored.
        // When the request cannot be sent, the GeoCoder is destroyed so the next call builds a new
        // one.
        if(mSearch == null)
        {
            mSearch = GeoCoder.newInstance();
        }
        mSearch.setOnGetGeoCodeResultListener(this);
        // 查询中心地址位置
        LatLng ptCenter = new LatLng(mPosition.getLatitude(), mPosition.getLongitude());
        // 反Geo搜索
        boolean r = mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        if(!r)
        {
            mSearch.destroy();
            mSearch = null;
        }
        return r;
    }


    /**
     * 百度坐标反解析结果的回调，根据不同状态进行不同处理
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
    {
        mDialog.dissmiss();
        mDialog = null;
        // 反地理编码： 将坐标转换为地址信息
        if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
        {
            // On error the listener gets mPosition unchanged, still holding the values from the
            // location fix.
            if(mListenner != null)
            {
                mListenner.onReceiveLocation(mPosition);
            }
            mSearch.destroy();
            mSearch = null;
            return;
        }
        // Coordinates and city from the geocoder replace those of the fix; name and address come
        // from the first POI, and null fields become empty strings.
        mPosition.setLatitude(result.getLocation().latitude);
        mPosition.setLongitude(result.getLocation().longitude);
        mPosition.setCityName(result.getAddressDetail().city);
        PoiInfo info = result.getPoiList().get(0);
        if(info != null)
        {
            mPosition.setName((info.name == null) ? "" : info.name);
            mPosition.setAddress((info.address == null) ? "" : info.address);
        }

        if(mListenner != null)
        {
            mListenner.onReceiveLocation(mPosition);
        }

        // The GeoCoder is destroyed after each answer, so every reverse lookup starts with a new
        // instance.
        mSearch.destroy();
        mSearch = null;
    }


    /**
     * Forward geocoding results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result)
    {

    }


    /**
     * 从定位结果中提取城市、名称、地址和坐标信息，并赋值给内部类
     * @return MyPosition 自定义的内部类OBJECT
     */
    private MyPosition getLocationInfo(BDLocation location)
    {
        // Any field that location leaves null keeps MyPosition's default of an empty string; the
        // name comes from the first POI only.
        MyPosition info = new MyPosition();
        String city = location.getCity();
        if(city != null)
        {
            info.setCityName(city);
        }
        if(location.getCityCode() != null)
        {
            info.setCityCode(location.getCityCode());
        }

        List<Poi> listPoi = location.getPoiList();
        if(listPoi != null && listPoi.size() > 0)
        {
            info.setName(listPoi.get(0).getName());
        }

        if(location.getAddrStr() != null)
        {
            info.setAddress(location.getAddrStr());
        }

        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());

        return info;
    }

    /**
     * 定位结果回调接口
     */
    public static interface MyLocationListenner
    {
        /**
         * info is null when the fix failed, so implementations must check it.
         */
        public void onReceiveLocation(MyPosition info);
    }

    /**
     * 内部类，是我们对定位服务返回的位置服务数据的封装
     */
    public static class MyPosition
    {
        /**
         * All strings start as "" and both coordinates as 0, so unset fields read as empty rather
         * than null.
         */
        private String cityName;
        private String cityCode;
        private String name;
        private String address;
        private double latitude;
        private double longitude;


        public MyPosition()
        {
            cityName = "";
            cityCode = "";
            name = "";
            address = "";
            latitude = 0;
            longitude = 0;
        }


        public String getCityName()
        {
            return cityName;
        }


        public void setCityName(String cityName)
        {
            // new String copies the argument and throws NullPointerException on null, so callers
            // must pass non-null values; the other string setters follow the same rule.
            this.cityName = new String(cityName);
        }


        public String getCityCode()
        {
            return cityCode;
        }


        public void setCityCode(String cityCode)
        {
            this.cityCode = new String(cityCode);
        }


        public String getName()
        {
            return name;
        }


        public void setName(String name)
        {
            this.name = new String(name);
        }


        public String getAddress()
        {
            return address;
        }


        public void setAddress(String address)
        {
            this.address = new String(address);
        }


        public double getLatitude()
        {
            return latitude;
        }


        public void setLatitude(double latitude)
        {
            this.latitude = latitude;
        }


        public double getLongitude()
        {
            return longitude;
        }


        public void setLongitude(double longitude)
        {
            this.longitude = longitude;
        }

    }

}
