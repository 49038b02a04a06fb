/*
 * Stores a car-rental client's local data in one SQLite database: the user profile and login
 * state, per-vehicle airport and station service prices, push messages, and airport, station and
 * city lists. Each public method opens the database through DBManager, runs its queries, and then
 * closes it, so no caller holds a connection between calls. The constructor registers the helper
 * with DBManager before any of these methods can reach it. Most writes are upserts: they query by
 * key first, then update if a row is found or insert if not. Changing the schema version drops
 * every table and rebuilds it empty.
 */
package com.evbevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.evbevex.model.City;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Schema version passed to SQLiteOpenHelper; any change to it runs onUpgrade or onDowngrade,
	 * which discard all stored rows.
	 */
	private static final int version = 5;
	
	private static final String DB_NAME = "CarRental.db";
	
	/**
	 * The read methods below fetch columns by position (0 = id, 1 = user, and so on), so
	 * reordering these columns changes what they return.
	 */
	private static final String CREATE_USER_INFO = " create table  IF NOT EXISTS  user_info(id varchar(50) primary key unique not null, user varchar(50), real_name varchar(50), " +
			"mobile varchar(30), sex smallint, type smallint, company_id varchar(50), company varchar(200), portrait varchar(256), " +
			"logined smallint default 0, session varchar(256), push_user_id varchar(128), channel_id varchar(128)) ";
	
	private static final String CREATE_VEHICLE_CODE = "create table  IF NOT EXISTS vehicle_codes(id smallint primary key unique not null, code varchar(16), name varchar(50))";
	
	/**
	 * Rows are keyed by an id of the form airport_code + "_" + vehicle_code, which
	 * insertAirportSrvPrice builds; the station table below uses the same layout with
	 * station_code.
	 */
	private static final String CREATE_AIRPORT_SRV_PRICE = "create table  IF NOT EXISTS airport_srv_price(" +
			"id varchar(32) primary key unique not null, vehicle_code varchar(16), airport_code varchar(16), " +
			"price int, hours int, distance int, overtime_price int, overdistance_price int)";
	
	private static final String CREATE_STATION_SRV_PRICE = "create table  IF NOT EXISTS station_srv_price(" +
			"id varchar(32) primary key unique not null, vehicle_code varchar(16), station_code varchar(16), " +
			"price int, hours int, distance int, overtime_price int, overdistance_price int)";
	
	/**
	 * The id is order_id + "_" + type, built in insertMessage, so there is at most one row per
	 * order and message type.
	 */
	private static final String CREATE_PUSH_MESSAGE = "create table  IF NOT EXISTS push_message(" +
			"id varchar(32) primary key unique not null, type smallint, order_id varchar(128), user_id varchar(50), title varchar(256), " +
					"description varchar(2048), unread smallint, ctime varchar(32))";
	
	private static final String CREATE_AIRPORTS = "create table  IF NOT EXISTS airports(" +
			"code varchar(16) primary key unique not null, name varchar(256), city varchar(128), latitude double, longitude double)";
	
	
	private static final String CREATE_STATIONS = "create table  IF NOT EXISTS stations(" +
			"code varchar(16) primary key unique not null, name varchar(256), city varchar(128), latitude double, longitude double)";
	private static final String CREATE_CITIES = "create table  IF NOT EXISTS cities(" +
			"code varchar(16) primary key unique not null, name varchar(256))";
	/**
	 * The autoincrement id keeps insertion order, which getHotCity relies on; the pinyin columns
	 * give the sort key for getAllCity.
	 */
	private static final String CREATE_CITY = "create table  IF NOT EXISTS city(" +
			"id integer primary key autoincrement, city varchar(32), allpy varchar(64), allfirstpy varchar(16), " +
			"firstpy varchar(8))";

	
	/**
	 * Passing this helper to DBManager.initInstance means openDB and closeDB can only work once
	 * some DBHelper has been constructed.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		DBManager.initInstance(this);
	}
	
	public DBHelper(Context context) {
		this(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// IF NOT EXISTS on every statement lets this also run safely from onUpgrade and
		// onDowngrade after the drops.
		db.execSQL(CREATE_USER_INFO);
		db.execSQL(CREATE_VEHICLE_CODE);
		db.execSQL(CREATE_AIRPORT_SRV_PRICE);
		db.execSQL(CREATE_STATION_SRV_PRICE);
		db.execSQL(CREATE_PUSH_MESSAGE);
		db.execSQL(CREATE_AIRPORTS);
		db.execSQL(CREATE_STATIONS);
		db.execSQL(CREATE_CITIES);
		db.execSQL(CREATE_CITY);
		
		Log.i("11",""+db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change, whatever the old and new numbers, deletes all tables and recreates
		// them empty, so users, prices and messages are lost and must be fetched again.
		db.execSQL("DROP TABLE IF EXISTS user_info");
		db.execSQL("DROP TABLE IF EXISTS vehicle_codes");
		db.execSQL("DROP TABLE IF EXISTS airport_srv_price");
		db.execSQL("DROP TABLE IF EXISTS station_srv_price");
		db.execSQL("DROP TABLE IF EXISTS push_message");
		db.execSQL("DROP TABLE IF EXISTS airports");
		db.execSQL("DROP TABLE IF EXISTS stations");
		db.execSQL("DROP TABLE IF EXISTS cities");
		db.execSQL("DROP TABLE IF EXISTS city");
		
		onCreate(db);
		Log.i("22",""+db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user_info");
		db.execSQL("DROP TABLE IF EXISTS vehicle_codes");
		db.execSQL("DROP TABLE IF EXISTS airport_srv_price");
		db.execSQL("DROP TABLE IF EXISTS station_srv_price");
		db.execSQL("DROP TABLE IF EXISTS push_message");
		db.execSQL("DROP TABLE IF EXISTS airports");
		db.execSQL("DROP TABLE IF EXISTS stations");
		db.execSQL("DROP TABLE IF EXISTS cities");
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
		Log.i("33",""+db);
	}
	
	/**
	 * Upsert keyed on id. Returns the number of rows updated when a match exists; otherwise it
	 * returns the new row id, or -1 if the insert fails. Matching uses LIKE, so ASCII case is
	 * ignored.
	 */
	public long insertUser(String id, ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = openDB();
		Cursor c = db.query("user_info", null, "id like ?", new String[]{id}, null, null, null);
		if (c.moveToFirst()) {
			// The update targets the id stored in the row that was found (column 0), not the id
			// the caller passed in.
			rowId = db.update("user_info", values, "id like ?", new String[]{c.getString(0)});
		} else {
			rowId = db.insert("user_info", null, values);
		}
		closeDB();
		c.close();
		return rowId;
	}
	
	/**
	 * Resets every row with logined = 1 to logged out and clears its session to an empty string,
	 * one update per matched id.
	 */
	public void logoutAllUsers() {
		SQLiteDatabase db = openDB();
		Cursor c = db.query("user_info", null, "logined=?", new String[]{String.valueOf(1)}, null, null, null);
		for(boolean hasValue=c.moveToFirst(); hasValue; hasValue=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("logined", 0);
			cv.put("session", "");
			db.update("user_info", cv, "id=?", new String[]{c.getString(0)});
		}
		c.close();
		closeDB();
	}
	
	/**
	 * Returns an empty ContentValues when no id matches, never null.
	 */
	public ContentValues getUserById(String id) {
		
		Cursor c = openDB().query("user_info", null, "id like ?", new String[]{id}, null, null, null);
		
		ContentValues cv = new ContentValues(getUserMap(c));
		closeDB();
		c.close();
		return cv;
	}
	
	/**
	 * When several rows have logined = 1, only the first one the cursor yields is returned.
	 */
	public ContentValues getLoginedUser() {
		Cursor c = openDB().query("user_info", null, "logined=?", new String[]{String.valueOf(1)}, null, null, null);
		ContentValues cv = getUserMap(c);
		c.close();
		closeDB();
		return cv;
	}
	
	public void delUser(String id) {
		SQLiteDatabase db = openDB();
		// Uses exact equality here, unlike the LIKE match in insertUser and updateUser.
		db.delete("user_info", "id=?", new String[]{id});
		closeDB();
	}
	
	/**
	 * Returns the number of rows changed, not a row id, and 0 when no id matches.
	 */
	public long updateUser(String id, ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = openDB();
		rowId = db.update("user_info", values, "id like ?", new String[]{id});
		closeDB();
		return rowId;
	}
	
	/**
	 * Upsert keyed on the vehicle_code and airport_code pair. It writes the derived "id" into the
	 * caller's values before either branch runs, so the caller's object is changed.
	 */
	public long insertAirportSrvPrice(ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = openDB();
		Cursor c = db.query("airport_srv_price", null, "vehicle_code=? and airport_code=?", 
				new String[]{(String)values.get("vehicle_code"), (String)values.get("airport_code")}, null, null, null);
		// Example: airport_code "A1" and vehicle_code "V2" give the id "A1_V2".
		values.put("id", values.getAsString("airport_code") + "_" + values.getAsString("vehicle_code"));
		if (c.moveToFirst()) {
			rowId = db.update("airport_srv_price", values, "vehicle_code=? and airport_code=?", 
					new String[]{(String)values.get("vehicle_code"), (String)values.get("airport_code")});
		} else {
			rowId = db.insert("airport_srv_price", null, values);
		}
		c.close();
		closeDB();
		return rowId;
	}
	
	/**
	 * Reads by column position, following the CREATE_AIRPORT_SRV_PRICE order. It yields an empty
	 * ContentValues when the pair has no row.
	 */
	public ContentValues getAirportSrvPirce(String vehicleCode, String airportCode) {
		Cursor c = openDB().query("airport_srv_price", null, "vehicle_code=? and airport_code=?", 
				new String[]{vehicleCode, airportCode}, null, null, null);
		ContentValues cv = new ContentValues();
		if (c.moveToFirst()) {
			cv.put("id", c.getString(0));
			cv.put("vehicle_code", c.getString(1));
			cv.put("airport_code", c.getString(2));
			cv.put("price", c.getInt(3));
			cv.put("hours", c.getInt(4));
			cv.put("distance", c.getInt(5));
			cv.put("overtime_price", c.getInt(6));
			cv.put("overdistance_price", c.getInt(7));
		}
		c.close();
		closeDB();
		return cv;
	}
	
	public int getAirportSrvPirceNum() {
		int i = 0;
		// Counts rows only.
		Cursor c = openDB().query("airport_srv_price", new String[]{"id"}, null, null, null, null, null);
		if (c != null)
		i = c.getCount();
		c.close();
		closeDB();
		return i;
	}
	
	/**
	 * Same upsert as insertAirportSrvPrice, keyed on vehicle_code and station_code, with the id
	 * built as station_code + "_" + vehicle_code.
	 */
	public long insertStationSrvPrice(ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = openDB();
		Cursor c = db.query("station_srv_price", null, "vehicle_code=? and station_code=?", 
				new String[]{(String)values.get("vehicle_code"), (String)values.get("station_code")}, null, null, null);
		values.put("id", values.getAsString("station_code") + "_" + values.getAsString("vehicle_code"));
		if (c.moveToFirst()) {
			rowId = db.update("station_srv_price", values, "vehicle_code=? and station_code=?", 
					new String[]{(String)values.get("vehicle_code"), (String)values.get("station_code")});
		} else {
			rowId = db.insert("station_srv_price", null, values);
		}
		c.close();
		closeDB();
		return rowId;
	}
	
	/**
	 * Returns an empty ContentValues when no price is stored for the pair.
	 */
	public ContentValues getStationSrvPirce(String vehicleCode, String stationCode) {
		Cursor c = openDB().query("station_srv_price", null, "vehicle_code=? and station_code=?", 
				new String[]{vehicleCode, stationCode}, null, null, null);
		ContentValues cv = new ContentValues();
		if (c.moveToFirst()) {
			cv.put("id", c.getString(0));
			cv.put("vehicle_code", c.getString(1));
			cv.put("station_code", c.getString(2));
			cv.put("price", c.getInt(3));
			cv.put("hours", c.getInt(4));
			cv.put("distance", c.getInt(5));
			cv.put("overtime_price", c.getInt(6));
			cv.put("overdistance_price", c.getInt(7));
		}
		c.close();
		closeDB();
		return cv;
	}
	
	public int getStationSrvPirceNum() {
		int i = 0;
		// Counts rows only.
		Cursor c = openDB().query("station_srv_price", new String[]{"id"}, null, null, null, null, null);
		if (null != c) {
			i = c.getCount();
		}
		
		c.close();
		closeDB();
		return i;
	}
	
	
	/**
	 * Unlike the other writers, this only inserts. A second message with the same order_id and
	 * type conflicts on the primary key, and SQLiteDatabase.insert then returns -1 without
	 * replacing the row. Example: order_id "X9" with type 2 gets the id "X9_2".
	 */
	public long insertMessage(ContentValues values) {
		values.put("id", values.getAsString("order_id") + "_" + values.getAsInteger("type"));
		SQLiteDatabase  db = openDB();
		
		long rowId =  db.insert("push_message", null, values);
		closeDB();
		return rowId;
	}
	
	/**
	 * Marks every unread message as read by updating each unread id in turn.
	 */
	public void setAllMessageRead() {
		SQLiteDatabase db = openDB();
		Cursor c = db.query("push_message", new String[]{"id"}, "unread=?", new String[]{String.valueOf(1)}, null, null, null);
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("unread", 0);
			db.update("push_message", cv, "id=?", new String[]{c.getString(0)});
		}
		c.close();
		closeDB();
	}
	
	/**
	 * Returns all messages in the cursor's order. Column 0 (id) is skipped, so the maps carry no
	 * id.
	 */
	public ArrayList<ContentValues> getMessage() {
		Cursor c = openDB().query("push_message", null, null, null, null, null, null);
		ArrayList<ContentValues>  messages = new ArrayList<ContentValues>();
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			
			cv.put("type", c.getInt(1));
			cv.put("order_id", c.getString(2));
			cv.put("user_id", c.getString(3));
			cv.put("title", c.getString(4));
			cv.put("description", c.getString(5));
			cv.put("unread", c.getInt(6));
			cv.put("ctime", c.getString(7));
			messages.add(cv);
		}
		c.close();
		closeDB();
		return messages;
	}
	
	/**
	 * Counts matches by stepping through the cursor; the result equals the number of rows with
	 * unread = 1.
	 */
	public int getUnReadMsg() {
		int number = 0;
		Cursor c = openDB().query("push_message", null, "unread=?", new String[]{String.valueOf(1)}, null, null, null);
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			++number;
		}
		
		c.close();
		closeDB();
		return number;
	}
	
	/**
	 * Upsert keyed on code, matched with LIKE. "code" is added to the values only on the insert
	 * path, so an update changes name, city and coordinates but never the key. Returns the number
	 * of rows updated or the new row id.
	 */
	public long insertAirport(String code, String name, String city, double latitude, double longitude) {
		long rowId = 0;
		ContentValues values = new ContentValues();
		
		values.put("name", name);
		values.put("city", city);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		
		SQLiteDatabase db = openDB();
		Cursor c = db.query("airports", null, "code like ?", new String[]{code}, null, null, null);
		if (c.moveToFirst()) {
			rowId = db.update("airports", values, "code like ?", new String[]{code});
			
			Log.i("cc", ""+new String[]{code});
		}else{
			
			values.put("code", code);
			Log.i("cc1", ""+code);
			rowId = db.insert("airports", null, values);
			Log.i("cc2", ""+rowId);
		}
		closeDB();
		c.close();
		return rowId;
	}
	
	/**
	 * Reads by position, in the order code, name, city, latitude, longitude, as in
	 * CREATE_AIRPORTS.
	 */
	public ArrayList<ContentValues> getAllAirports() {
		Cursor c = openDB().query("airports", null, null, null, null, null, null);
		ArrayList<ContentValues>  airports = new ArrayList<ContentValues>();
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("code", c.getString(0));
			cv.put("name", c.getString(1));
			cv.put("city", c.getString(2));
			cv.put("latitude", c.getDouble(3));
			cv.put("longitude", c.getDouble(4));
			airports.add(cv);
		}
		c.close();
		closeDB();
		return airports;
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAllAirports() {
		SQLiteDatabase db = openDB();
		db.delete("airports", null, null);
		closeDB();
	}
	
	/**
	 * Same upsert shape as insertAirport, applied to the stations table.
	 */
	public long insertStation(String code, String name, String city, double latitude, double longitude) {
		long rowId = 0;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("city", city);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		
		SQLiteDatabase db = openDB();
		Cursor c = db.query("stations", null, "code like ?", new String[]{code}, null, null, null);
		if (c.moveToFirst()) {
			rowId = db.update("stations", values, "code like ?", new String[]{code});
		} else {
			values.put("code", code);
			rowId = db.insert("stations", null, values);
		}
		closeDB();
		c.close();
		return rowId;
	}
	
	public ArrayList<ContentValues> getAllStations() {
		Cursor c = openDB().query("stations", null, null, null, null, null, null);
		ArrayList<ContentValues>  stations = new ArrayList<ContentValues>();
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("code", c.getString(0));
			cv.put("name", c.getString(1));
			cv.put("city", c.getString(2));
			cv.put("latitude", c.getDouble(3));
			cv.put("longitude", c.getDouble(4));
			stations.add(cv);
		}
		c.close();
		closeDB();
		return stations;
	}
	
	public void deleteAllStations() {
		SQLiteDatabase db = openDB();
		db.delete("stations", null, null);
		closeDB();
	}
	
	/**
	 * Upsert on the cities table. Only the name is rewritten when the code already exists.
	 */
	public long insertCity(String code, String name) {
		long rowId = 0;
		ContentValues values = new ContentValues();
		values.put("name", name);
		
		SQLiteDatabase db = openDB();
		Cursor c = db.query("cities", null, "code like ?", new String[]{code}, null, null, null);
		if (c.moveToFirst()) {
			rowId = db.update("cities", values, "code like ?", new String[]{code});
		} else {
			values.put("code", code);
			rowId = db.insert("cities", null, values);
		}
		closeDB();
		c.close();
		return rowId;
	}
	
	public ArrayList<ContentValues> getAllCities() {
		Cursor c = openDB().query("cities", null, null, null, null, null, null);
		ArrayList<ContentValues>  citys = new ArrayList<ContentValues>();
		for (boolean hasNext=c.moveToFirst(); hasNext; hasNext=c.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put("code", c.getString(0));
			cv.put("name", c.getString(1));
			citys.add(cv);
		}
		c.close();
		closeDB();
		return citys;
	}
	
	public void deleteAllCities() {
		SQLiteDatabase db = openDB();
		db.delete("cities", null, null);
		closeDB();
	}
	
	/**
	 * Plain insert with no duplicate check; each call adds a row with the next autoincrement id.
	 * Note that this method takes firstPY before allPY.
	 */
	public long insertCrossCity(String name, String firstPY, String allPY, String allFirstPY){
		long id = 0;
		ContentValues values = new ContentValues();
		values.put("city", name);
		values.put("firstpy", firstPY);
		values.put("allpy", allPY);
		values.put("allfirstpy", allFirstPY);
		SQLiteDatabase  db = openDB();
		id =  db.insert("city", null, values);
		closeDB();
		
		return id;
	}
	
	/**
	 * Unlike the position-based readers, this finds columns by name, so it does not depend on
	 * column order. Rows come back sorted by the allpy column.
	 */
	public List<City> getAllCity(){
		List<City> list = new ArrayList<City>();
		Cursor c = openDB().rawQuery("SELECT * from city order by allpy",null);
		while(c.moveToNext()){
			String city = c.getString(c.getColumnIndex("city"));
			String allPY = c.getString(c.getColumnIndex("allpy"));
			String allFirstPY = c.getString(c.getColumnIndex("allfirstpy"));
			String firstPY = c.getString(c.getColumnIndex("firstpy"));
			// The City constructor takes arguments in the order name, firstPY, allPY, allFirstPY,
			// which is not the order of the table's columns.
			City item = new City(city,firstPY, allPY, allFirstPY);
			list.add(item);
		}
		c.close();
		closeDB();
		return list;
	}
	
	/**
	 * 取出默认的6条热门城市（按id排序的前6条）
	 */
	public List<City> getHotCity() {
		// A table with fewer than six rows gives a shorter list; an empty table gives an empty
		// list.
		List<City> list = new ArrayList<City>();
		Cursor c = openDB().rawQuery("SELECT * from city order by id limit 6",null);
		while(c.moveToNext()){
			String city = c.getString(c.getColumnIndex("city"));
			String allPY = c.getString(c.getColumnIndex("allpy"));
			String allFirstPY = c.getString(c.getColumnIndex("allfirstpy"));
			String firstPY = c.getString(c.getColumnIndex("firstpy"));
			City item = new City(city,firstPY, allPY, allFirstPY);
			list.add(item);
		}
		c.close();
		closeDB();
		return list;
	}
	
	/**
	 * Returns null for a null or empty name. It first searches with the trimmed form from
	 * parseName and then falls back to the raw name.
	 */
	public City getCity(String city) {
		City item = null;
		
		if(!TextUtils.isEmpty(city)){
			item = getCityInfo(parseName(city));
			if(item == null){
				item = getCityInfo(city);
			}
		}
		
		return item;
	}
	
	/**
	 * Cuts the name at its first 市; only when there is no 市 does it cut at 县. Example: "苏州市吴中区"
	 * splits into ["苏州", "吴中区"] and returns "苏州".
	 */
	private String parseName(String city) {
		if(city.contains("市")){
			String[] subStr = city.split("市");
			city = subStr[0];
		}else if(city.contains("县")){
			String[] subStr = city.split("县");
			city = subStr[0];
		}
		return city;
	}
	
	/**
	 * The pattern is built from each stored name, so a row matches when its city text appears
	 * anywhere inside the argument. Example: a stored "苏州" matches the argument "江苏苏州". With no
	 * ORDER BY, the first matching row the cursor yields wins.
	 */
	private City getCityInfo(String city) {
		Cursor c ;
		City result = null;
		SQLiteDatabase db = openDB();
		c = db.rawQuery("SELECT * from city where ? like '%'||city||'%'",new String[]{city});
		if (c.moveToFirst()) {
			String name = c.getString(c.getColumnIndex("city"));
			String allPY = c.getString(c.getColumnIndex("allpy"));
			String allFirstPY = c.getString(c.getColumnIndex("allfirstpy"));
			String firstPY = c.getString(c.getColumnIndex("firstpy"));
			result = new City(name, firstPY, allPY, allFirstPY);
			// The database is released on both branches before the cursor is closed.
			closeDB();
		} else {
			closeDB();
		}
		c.close();
		
		return result;
	}
	
	public void deleteAllCrossCities() {
		SQLiteDatabase db = openDB();
		db.delete("city", null, null);
		closeDB();
	}
	
	/**
	 * Goes through the DBManager instance that the constructor registered, so every call here
	 * shares that instance.
	 */
	private SQLiteDatabase openDB() {
		return DBManager.getInstance().openDatabase();
	}
	
	private void closeDB() {
		DBManager.getInstance().closeDatabase();
	}

	/**
	 * Maps the first row by position, 0 through 10, following CREATE_USER_INFO. Column 1 goes
	 * under the key "name", and push_user_id and channel_id are not read. With no row it returns
	 * an empty ContentValues.
	 */
	private ContentValues getUserMap(Cursor c) {
		ContentValues cv = new ContentValues();
		if (c.moveToFirst()) {
			cv.put("id", c.getString(0));
			cv.put("name", c.getString(1));
			cv.put("real_name", c.getString(2));
			cv.put("mobile", c.getString(3));
			cv.put("sex", c.getInt(4));
			cv.put("type", c.getInt(5));
			cv.put("company_id", c.getString(6));
			cv.put("company", c.getString(7));
			cv.put("portrait", c.getString(8));
			cv.put("logined", c.getInt(9));
			cv.put("session", c.getString(10));
		}
		return cv;
		
	}
}
