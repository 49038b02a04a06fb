/*
 * Answers airport name, city and coordinate lookups by airport code through one shared instance
 * backed by DBHelper. Every public getter first calls loadAirports, which rebuilds all tables from
 * the database, so each lookup costs a full query and reflects the current rows. The lookup maps
 * are static, while the code list and context belong to the single instance.
 */
package com.evbevex.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.evbevex.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe 机场模型
 */
public class AirPort
{

    /**
     * Keyed by airport code and replaced wholesale on every loadAirports call.
     */
    private static HashMap<String, String> mAirPortName;
    private static HashMap<String, String> mAirPortCity;
    private static HashMap<String, Position> mAirportPosition;
    private ArrayList<String> mAllCodes;
    private Context mContext = null;
    private static AirPort instance = null;


    private AirPort(Context context)
    {
        // The context from the first getInstance call is kept for every later query.
        mContext = context;
    }


    /**
     * 获取一个机场对象
     * @param applicationContext 上下文
     * @return 获取一个AirPort model对象
     */
    public static AirPort getInstance(Context applicationContext)
    {
        if(instance == null)
        {
            // Contexts passed on later calls are ignored.
            instance = new AirPort(applicationContext);
        }
        return instance;
    }


    /**
     * 获取所有机场code列表
     * @return code的ArrayList对象
     */
    public ArrayList<String> getAllCodes()
    {
        Log.i("mcode", "" + mAllCodes);
        loadAirports();
        return mAllCodes;
    }


    /**
     * 从数据库加载所有机场
     */
    private void loadAirports()
    {
        // New maps replace the old ones, so rows removed from the table vanish. A duplicate code
        // keeps its later row in the maps but appears twice in mAllCodes.
        mAirPortName = new HashMap<String, String>();
        mAirPortCity = new HashMap<String, String>();
        mAirportPosition = new HashMap<String, Position>();

        mAllCodes = new ArrayList<String>();

        DBHelper dbController = new DBHelper(mContext);
        ArrayList<ContentValues> cv = dbController.getAllAirports();
        Log.i("AP11","" + cv);
        for(ContentValues c:cv)
        {
            String code = c.getAsString("code");
            String name = c.getAsString("name");
            String city = c.getAsString("city");
            double latitude = c.getAsDouble("latitude");
            double longitude = c.getAsDouble("longitude");

            mAllCodes.add(code);
            mAirPortName.put(code, name);
            // HashMap.put returns the previous value, which is the name just stored on the line
            // above, so the log prints that name.
            Log.i("AP", mAirPortName.put(code, name));
            mAirPortCity.put(code, city);
            mAirportPosition.put(code, new Position(latitude, longitude));
        }
    }


    /**
     * 根据机场code获取机场名称
     * @param airportCode 机场code
     * @return String 机场名称
     */
    public String getName(String airportCode)
    {
        loadAirports();
        // An unknown code returns null.
        return mAirPortName.get(airportCode);
    }


    /**
     * @param airportCode 机场code
     * @return String 机场所在城市名称
     */
    public String getCity(String airportCode)
    {
        loadAirports();
        return mAirPortCity.get(airportCode);
    }


    /**
     * @param airportCode 机场code
     * @return Position 位置
     */
    public Position getPosition(String airportCode)
    {
        loadAirports();
        return mAirportPosition.get(airportCode);
    }

}
