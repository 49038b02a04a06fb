/*
 * Lets the user pick a place on a map, as a start point, an end point or a plain point, and
 * returns its name, address, city and coordinates to the caller. The address list is filled from
 * several sources: the server's address history, a one-shot device location fix, reverse geocoding
 * of coordinates passed in the extras, and paged city POI searches. mPositionInfo and the adapter
 * rows share indexes, so each list change updates both. mRequestCounter counts outstanding
 * asynchronous requests and keeps the waiting dialog up until it falls to zero. Geocode and POI
 * requests also post a 15-second timeout on mHandler, which their result callbacks cancel.
 */
package com.evbevex.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evbevex.db.DBHelper;
import com.evbevex.framework.AddressAdapter;
import com.evbevex.framework.DensityUtil;
import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.SearchAdapter;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.user.CarRentalApplication;
import com.evbevex.user.CitySortActivity;
import com.evbevex.user.R;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title buttons, the city button and the search button it
 * creates at runtime. It also watches the search text to request suggestions, and receives the
 * POI, suggestion and geocoder callbacks itself.
 */
public class LocationActivity extends Activity implements View.OnClickListener,
														  TextWatcher,
														  OnGetPoiSearchResultListener,
														  OnGetSuggestionResultListener,
														  OnGetGeoCoderResultListener
{															
	/**
	 * Values of the "type" extra. They choose the title text, the marker icon and, for the end
	 * type, whether the city is locked. Any other value is treated like the end type for the
	 * title, but gets the generic marker icon.
	 */
	public static final int START_SELECT_START = 1;
	public static final int START_SELECT_END   = 2;
	public static final int START_SELECT_POINT = 3;
	/**
	 * Request code for the city picker; onActivityResult matches it.
	 */
	private final int START_SELECT_CITY_CODE = 1;
	/**
	 * Id given to the runtime search button so that onClick's switch can route its clicks to
	 * startSearch.
	 */
	private final int SEARCH_BUTTON_ID = 1;
	/**
	 * goToNextPage stops loading more pages once mPositionInfo holds this many entries.
	 */
	private final int MAX_SEARCH_ITEM_NUM = 200;

	private   BaiduMap                      mBaiduMap     = null;
	private   MapView                       mMapView      = null;	
	private   int                           mSelectType;
	private   Button                        mCityBtn      = null;
	private   AutoCompleteTextView          mSearchEditor = null;	
	private   SearchAdapter                 mAdapter      = null;
	private   ListView                      mAddressList  = null;
	private   AddressAdapter                mAddressAdapter = null;
	private   LinearLayout                  mSearchLayout   = null;
	private   Button                        mSearchBtn    = null;
	private   boolean                       history       = false;
	private   WaitingDialog 				mDialog       = null;
	/**
	 * Each started request adds one and each result or timeout subtracts one. The dialog is
	 * dismissed at zero or below, and scroll paging runs only at zero.
	 */
	private   int                           mRequestCounter = 0;//请求次数
	private MyHandler mNetWorkHandler = new MyHandler();
	/**
	 * City used by every search, by the suggestion filter and by isCityValid. Several paths
	 * replace it: extras, device location, reverse geocoding, a row tap and the city picker.
	 */
	private   String                        mSearchCity     = "";
	/**
	 * Last POI keyword; goToNextPage reuses it to fetch the following page.
	 */
	private   String                        mSearchKey      = "";
	/**
	 * Coordinates from the extras. When both are within one degree of zero, initBaiduMap treats
	 * them as not given.
	 */
	private   double                        mLatitude       = 0.0;
	private   double                        mLongitude      = 0.0;
	
	private   PoiSearch                     mPoiSearch       = null;
	private   SuggestionSearch              mSuggestionSearch = null;
	private   GeoCoder                      mSearch               = null;
	private   LocationClient                mLocationClient = null;
	private   Handler                       mHandler        = new Handler();
	/**
	 * Posted by reverseGeoCode and cancelled by onGetReverseGeoCodeResult. If it fires first, it
	 * releases the geocoder, so the next reverseGeoCode builds a new one.
	 */
	private   Runnable                      mTimeOut = new Runnable(){
		@Override
		public void run() {
			mRequestCounter--;
			if (mRequestCounter <= 0)
			{
				if (mDialog != null)
				{
					mDialog.dissmiss();
					mDialog = null;
				}
			}
			if (mSearch != null)
			{
				mSearch.destroy();
				mSearch = null;
			}
			Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_location_failed), Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Posted when a POI search is accepted and cancelled by onGetPoiResult. Destroying the search
	 * here makes searchButtonProcess and onActivityResult create a fresh instance next time.
	 */
	private   Runnable                      mPoiTimeOut = new Runnable(){
		@Override
		public void run() {
			mRequestCounter--;
			if (mRequestCounter <= 0)
			{
				if (mDialog != null)
				{
					mDialog.dissmiss();
					mDialog = null;
				}
			}
			if (mPoiSearch != null)
			{
				mPoiSearch.destroy();
				mPoiSearch = null;
			}
			Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_location_failed), Toast.LENGTH_LONG).show();
		}
	};
	
	
	/**
	 * Index-aligned with the adapter rows. An entry is null when its POI had no location; such
	 * rows can be highlighted but not confirmed.
	 */
	private 	List<Position>    mPositionInfo = new ArrayList<Position>();	
	/**
	 * -1 means no row is chosen, and the confirm button refuses it.
	 */
	private 	int               mSelectedPosition = -1;
	/**
	 * Set from each POI result. goToNextPage advances it, and startSearch resets it to 0 for a new
	 * keyword.
	 */
	private 	int               mLoadPageIndex = 0;
	private 	int               mTotalPageNum = 0;
	/**
	 * Extras flags. mCross skips the city check and opens the sorted city picker. An end selection
	 * with mLocal, or mAirportStation, locks the city button and drops history entries from other
	 * cities.
	 */
	private 	boolean           mLocal = false;
	private 	boolean           mCross = false;
	private 	boolean 		  mAirportStation = false;

	/**
	 * One selectable place. Its fields are returned to the caller on confirm.
	 */
	public class Position
	{
		public String name = null;
		public String address = null;
		public String city    = null;
		public LatLng location = null;
	}

	/**
	 * Receives the reply to the address-history request made in onCreate. The request counter is
	 * decremented before the reply is parsed, whatever its outcome.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mRequestCounter--;
			if (mRequestCounter <= 0 && mDialog != null)
			{
				mRequestCounter = 0;
				mDialog.dissmiss();
				mDialog = null;
			}

			switch (msg.what)
			{
				// The JSON reply carries a "result" code; -99 stands in when the code is missing.
				case NetWorkUtil.CMD_GET_ADDRESS_HISTORY:
					history = true;
					String showMsg = null;
					if (msg.arg1 == NetWorkUtil.NETWORK_OK)
					{
						JSONUtil json = null;
						try {
							// A parse failure leaves json null, so only the system-error toast is
							// shown.
							json = new JSONUtil(String.valueOf(msg.obj));
						} catch (Exception e) {
							showMsg = getString(R.string.msg_system_error);
							e.printStackTrace();
						}
						if (json != null)
						{
							int result = json.getInt("result", -99);
							switch (result) {
								case NetWorkUtil.RESULT_OK:
									// Success appends the history rows and returns before the
									// toast.
									getAddress(json);
									return;
								case NetWorkUtil.RESULT_SYSTEM_ERROR:
									showMsg = getString(R.string.msg_system_error);
									break;

								default:
									break;
							}
						}
						Toast.makeText(LocationActivity.this, showMsg, Toast.LENGTH_LONG).show();
					}
					else
					{
						showMsg = getString(R.string.toast_network_failed);
						Toast.makeText(LocationActivity.this, showMsg, Toast.LENGTH_LONG).show();
					}
			
					break;
	        
				default:
					break;
			}
		}
	}
	/**
	 * getBundleInfo must run first, because the title, the city button and the map set-up read
	 * mSelectType, mSearchCity and the coordinates. initAddressList and initSearching come before
	 * initBaiduMap, because its location, geocode or search callbacks add rows to the adapter.
	 * initSearchEditText creates the suggestion adapter before any text change can request
	 * suggestions.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉那个系统的标题栏 
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_location);
        getBundleInfo();
        TextView btn = (TextView)findViewById(R.id.btn_title_left);
        btn.setOnClickListener(this);
        
        btn = (TextView )findViewById(R.id.btn_title_right);        
        btn.setBackgroundColor(getTitleColor());
        btn.setText(R.string.text_confirm);
        btn.setOnClickListener(this);
//		初始化界面顶部文字
       	if (mSelectType == START_SELECT_START)
       	{
       		((TextView )findViewById(R.id.title_bar_text)).setText(R.string.select_start_position);
       	}
       	else if (mSelectType == START_SELECT_POINT)
       	{
       		((TextView )findViewById(R.id.title_bar_text)).setText(R.string.text_choose_address);
       	}
       	else
       	{
       		((TextView )findViewById(R.id.title_bar_text)).setText(R.string.select_end_position);
       	}

       	initAddressList();
       	mCityBtn = (Button )findViewById(R.id.select_city);
       	mCityBtn.setText(mSearchCity);
       	mCityBtn.setOnClickListener(this);
       	// && binds tighter than ||, so the city is locked for (end selection and local) or for an
       	// airport station.
       	if (mSelectType == START_SELECT_END && mLocal || mAirportStation)
       	{
       		mCityBtn.setTextColor(getResources().getColor(R.color.text_color_gray));
       		mCityBtn.setClickable(false);
       	}
       	
       	initSearchEditText();
       	
       	initSearching();
       	
    	initBaiduMap();
    	
    	// History request, counted below so that the dialog stays up until the reply arrives.
    	new NetWorkUtil(mNetWorkHandler).getCommonAddressWithHistory();
    	
    	// An already showing dialog is reused, so several concurrent requests share one dialog.
    	if (mDialog == null || mDialog.isShowing() != true)
		{
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
		}
    	mRequestCounter++;
    }

	/**
	 * Reads the caller's extras. An empty or missing city name falls back to the first city from
	 * the database, or to a fixed default name when the table is empty. Missing numeric extras
	 * read as 0, which leaves coordinates "not given" and the type matching no constant.
	 */
	private void getBundleInfo()
	{
    	Bundle bundle = getIntent().getExtras();
    	
    	String str = bundle.getString("city_name");
    	if (str == null || str.length() == 0)
    	{
    		DBHelper db = new DBHelper(this);
    		ArrayList<ContentValues> cities = db.getAllCities();
    		if (cities.size() <= 0)
    		{
    			mSearchCity = new String("苏州市");
    		}
    		else
    		{
    			mSearchCity = cities.get(0).getAsString("name");
    		}
    	}
    	else
    	{
    		mSearchCity = str;
    	}
    	mLatitude    = bundle.getDouble("latitude");
    	mLongitude   = bundle.getDouble("longitude");
    	mSelectType  = bundle.getInt("type");
    	mLocal = bundle.getBoolean("local_city", false);
    	mCross = bundle.getBoolean("cross_city", false);
    	mAirportStation = bundle.getBoolean("airport_station", false);
    }
    
    /**
     * Pending timeouts are removed so that they cannot fire against released searches. The
     * searches, the location client and the map view are then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	mHandler.removeCallbacks(mPoiTimeOut);
    	mHandler.removeCallbacks(mTimeOut);
    	mBaiduMap.setMyLocationEnabled(false);
    	if(mPoiSearch != null)
    	{
    		mPoiSearch.destroy();
    	}
    	mSuggestionSearch.destroy();
    	if (mSearch != null)
    	{
    		mSearch.destroy();
    	}
    	if (mLocationClient != null)
    	{
    		mLocationClient.stop();
    	}
    	mMapView.onDestroy();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        // MapView must be told of pause and resume to manage its rendering.
        mMapView.onPause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
        mMapView.onResume();
    }
    
    
    public void onClick(View v)
    {    	
    	switch (v.getId()) {
		case R.id.select_city:
			{
				//启动城市选择activity
				Intent intent = null;
				// Both pickers return through START_SELECT_CITY_CODE. Only the non-cross picker is
				// told the current city.
				if (!mCross)
				{
					intent = new Intent(this, CityActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("city", mSearchCity);
					intent.putExtras(bundle);
				}
				else
				{
					intent = new Intent(this, CitySortActivity.class);
				}
				startActivityForResult(intent, START_SELECT_CITY_CODE);
			}
			break;
			case R.id.btn_title_right:
			{
				// isCityValid shows its own toast when it fails, so nothing more happens here.
				if (isCityValid() == true)
				{					
					// A selected row may still have a null Position, from a POI without a
					// location, which falls to the invalid-address toast.
					if (mSelectedPosition != -1 && mPositionInfo.get(mSelectedPosition) != null)
					{
						Position poiInfo = null;
						poiInfo = mPositionInfo.get(mSelectedPosition);
						//传递数据到主界面
						Intent intent = new Intent();
						String objName = null;
						// The city is prefixed unless the name already starts with it. For
						// example, city "A" and name "B road" give "AB road", while name "A B
						// road" stays as it is. With a null city, objName stays null.
						if (poiInfo.city != null && poiInfo.name != null && poiInfo.name.startsWith(poiInfo.city) == true)
						{
							objName = poiInfo.name;
						}
						else if(poiInfo.city != null)
						{
							objName = poiInfo.city + poiInfo.name;
						}
						intent.putExtra("name", objName);
						intent.putExtra("address", poiInfo.address);
						intent.putExtra("city", poiInfo.city);
						intent.putExtra("latitude", poiInfo.location.latitude);
						intent.putExtra("longitude", poiInfo.location.longitude);
						
						setResult(Activity.RESULT_OK, intent);
						finish();
						break;
					}
					else
					{
						Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_invalid_address), Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
			case R.id.btn_title_left:
				setResult(Activity.RESULT_CANCELED,null);
				finish();
				break;
			// The runtime search button, which is labelled cancel or search depending on the text.
			case SEARCH_BUTTON_ID:
				startSearch();
				break;
		default:
			break;
		}		
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == Activity.RESULT_OK)
    	{
	    	switch(requestCode)
	    	{
	    		case START_SELECT_CITY_CODE:
	    		{
	    			// The picker returns the city under the key "selected_sity".
	    			String strSelected = data.getStringExtra("selected_sity");
	    			if (strSelected.length() != 0)
	    			{
	    				mSearchCity = strSelected;
	    				// The city name becomes the keyword, so paging continues this same
	    				// city-wide search.
	    				mSearchKey = strSelected;
	    				mCityBtn.setText(strSelected);
	    				if (mPoiSearch == null)
	    				{
	    					mPoiSearch = PoiSearch.newInstance();
	    					mPoiSearch.setOnGetPoiSearchResultListener(this);
	    				}
	    		        if (mPoiSearch.searchInCity((new PoiCitySearchOption())
	    		        		.city(mSearchCity)
	    		        		.keyword(mSearchCity)
	    		        		.pageCapacity(20)
	    		        		.pageNum(0))){
	    		        	// The timeout, dialog and counter are only set up when the SDK accepts
	    		        	// the request.
	    		        	mHandler.postDelayed(mPoiTimeOut, 15000);
	    		        	if (mDialog == null)
	    		        	{
	    		        		mDialog = WaitingDialog.getInstance(this);
	    		        	}
	    		        	if (mDialog.isShowing() != true)
	    		        	{
	    		        		mDialog.show();
	    		        	}
	    		        	mRequestCounter++;
	    		        }
	    			}
	    		}
	    		break;
	    		default:
	    			break;
	    	}
    	}
    }
    
    private void initAddressList()
    {
    	mAddressList = (ListView )findViewById(R.id.addresses_list);
    	// Starts empty; callbacks and history parsing fill it later.
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    	mAddressAdapter = new AddressAdapter(  this,
    			                               listItem,
                                                R.layout.address_list_item,
                                              new String[] {"address_name", "address_details"},
                                              new int[]     {R.id.address_name, R.id.address_details});
    	mAddressList.setAdapter(mAddressAdapter);
    	Log.i("m11111",""+listItem);
    	 mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 				mAddressAdapter.setSelectedPosition(position);
 				mAddressAdapter.notifyDataSetChanged();
 				
 				// Guards against rows that have no matching mPositionInfo entry.
 				if (mPositionInfo.size() > position)
 				{
 					Log.i("m1",""+String.valueOf(mPositionInfo));
 					Position pn = mPositionInfo.get(position);
 					Log.i("m2",""+pn);
 					// A place with no location is selected as it is; the confirm button refuses it.
 					if (pn == null)
 					{
 						mSelectedPosition = position;
 						return;
 					}
 					// Choosing a row switches the current city to the row's city, so later
 					// searches and city checks use it.
 					mSearchCity = pn.city;
 					
 					Log.i("m3",""+mSearchCity);
 					mCityBtn.setText(mSearchCity);
 				    mSelectedPosition = position;
 				    
 					Log.i("m4",""+mSelectedPosition);
 				    setNewPosition(pn.location, 16);
 				}
 			}
 		});
 		mAddressList.setOnScrollListener(new AbsListView.OnScrollListener()
 		{
 			@Override
 			public void onScroll(AbsListView view, int firstVisibleItem,
 					int visibleItemCount, int totalItemCount)
 			{
 			}
 			@Override
 			public void onScrollStateChanged(AbsListView view, int scrollState)
 			{
 				switch (scrollState)
 				{
 				//滑动后静止时
 				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
 					//如果滑块移动到了最后一项
 					if (mAddressList.getLastVisiblePosition() == mAddressList.getCount()-1)
 					{
 						if (mRequestCounter <= 0)
 						{
 							goToNextPage();
 						}
 					}
 					break;
 					default:
 				}
 				
 			}
 		});
    }
    
    private void initSearchEditText()
    {
    	mSearchLayout = (LinearLayout )findViewById(R.id.search_layout);
    	mSearchEditor = (AutoCompleteTextView )findViewById(R.id.search_position);	
		
		mAdapter = new SearchAdapter(LocationActivity.this, R.layout.location_auto_complete, R.id.auto_complete_text);
		mSearchEditor.setAdapter(mAdapter);
		
		//动态添加取消和搜索按钮
	    mSearchEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {        	
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	// Gaining focus inserts the search/cancel button as the layout's second child and
            	// clears the text. startSearch removes the button and drops focus again.
            	if (hasFocus)
            	{
            		Button btn = creatSearchButton();
            		mSearchLayout.addView(btn,1);
            		mSearchEditor.setText("");
            		mSearchEditor.clearListSelection();
                }
            }
        });
	    
	    //添加文本监听
	    mSearchEditor.addTextChangedListener(this);
	    
	    // Choosing a suggestion runs the same search as the button, using the editor text.
	    mSearchEditor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startSearch();
			}
		});
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after){}
    
    /**
     * Empty text turns the button into cancel. Other text turns it into search and asks for
     * suggestions in the current city, which arrive in onGetSuggestionResult.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    	if (s.length() <= 0)
    	{
    		mSearchBtn.setText(getResources().getString(R.string.btn_cancel));
    	}
    	else
    	{  
    		mSearchBtn.setText(getResources().getString(R.string.btn_search));
    		
    		SuggestionSearchOption option = new SuggestionSearchOption();
    		option.city(mSearchCity);
    		option.keyword(s.toString());
    		
    		mSuggestionSearch.requestSuggestion(option);
    	}
    }
    
    @Override
    public void afterTextChanged(Editable s){}

    /**
     * One POI search and one suggestion search are kept for the activity's lifetime. The POI
     * search is recreated after a POI timeout.
     */
    private void initSearching()
    {
    	mPoiSearch = PoiSearch.newInstance();
    	mPoiSearch.setOnGetPoiSearchResultListener(this);
    	mSuggestionSearch = SuggestionSearch.newInstance();
    	mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }
    
    /**
     * Chooses one of three start paths: an airport station searches the city by name, missing
     * coordinates use a fixed default centre plus a device location fix, and given coordinates are
     * centred and reverse geocoded.
     */
    private void initBaiduMap()
    {
    	mMapView = (MapView)findViewById(R.id.bmapView);
    	mBaiduMap = mMapView.getMap();
    	mBaiduMap.setMyLocationEnabled(true);
    	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.current_position);
        // FOLLOWING mode keeps the map following the user's location layer.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);  

        if (mAirportStation)
        {
        	searchButtonProcess(mSearchCity);
        }
        else if (Math.abs(mLatitude) < 1.0 && Math.abs(mLongitude) < 1.0)
    	{
    		setNewPosition(new LatLng(31.317207, 120.631849), 16);
	       	//启动百度地图定位
	       	startSearchLocation();
    	}
    	else
    	{
	       	setNewPosition(new LatLng(mLatitude, mLongitude), 16);
	       	//利用百度地图反地理编码
	       	reverseGeoCode();
	       	// Called only for its toast when the passed-in city is not in the database.
	       	isCityValid();
    	}
    	
    	
    }
    
    /**
     * Reuses the geocoder or creates one, since mTimeOut may have destroyed it. Its result arrives
     * in onGetReverseGeoCodeResult.
     */
    private void reverseGeoCode()
    {
    	if (mSearch == null)
    	{
        	mSearch = GeoCoder.newInstance();
    	}
    	mSearch.setOnGetGeoCodeResultListener(this);
    	LatLng ptCenter = new LatLng(mLatitude, mLongitude);
    	//反Geo搜索
    	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    	mHandler.postDelayed(mTimeOut, 15000);
    	if (mDialog == null || mDialog.isShowing() != true)
 		{
 			mDialog = WaitingDialog.getInstance(this);
 			mDialog.show();
 		}
    	mRequestCounter++;
    }
    
    /**
     * The client is built on the application context and stops itself in its first callback, so
     * only one fix is used. Options ask for GPS, bd09ll coordinates, an address and nearby POIs;
     * the scan span is 1000 ms.
     */
    private void startSearchLocation()
    {
		mLocationClient = new LocationClient(CarRentalApplication.getInstance()
			.getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				// Stopping and dropping the client here makes any later callback impossible and
				// lets onDestroy skip it.
				mLocationClient.stop();
				mLocationClient = null;
				mRequestCounter--;
				// A location type of 0 is treated as a failed fix.
				if (location == null || location.getLocType() == 0)
				{
					Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_location_failed), Toast.LENGTH_LONG).show();
				}
				else
				{
					mLatitude  = location.getLatitude();
					mLongitude = location.getLongitude();
					String city = location.getCity();
					if (city == null || city.length() == 0)
					{
						Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_location_failed), Toast.LENGTH_LONG).show();
					}
					else
					{
						mSearchCity = city;
						mCityBtn.setText(mSearchCity);
						//显示临近数据
						List<Poi> listPoi = location.getPoiList();
						// The fix becomes row 0 and is selected. Its name comes from the first
						// nearby POI, when there is one.
						PoiInfo poiInfo = new PoiInfo();
						poiInfo.location = new LatLng(mLatitude, mLongitude);
						poiInfo.city     = mSearchCity;
						poiInfo.address  = location.getAddrStr();
						if (listPoi != null && listPoi.size() > 0)
						{
							poiInfo.name = listPoi.get(0).getName(); 
						}
						
						mAddressAdapter.setNotifyOnChange(false);

						//设置数据
						setNewPosition(poiInfo.location, 16);
						mSelectedPosition = 0;
						// createPosition cannot return null here, because the location was just
						// set.
						mPositionInfo.add(0,createPosition(poiInfo));
						
						HashMap<String, Object> itemMap = new HashMap<String, Object>();
					    itemMap.put("address_name", poiInfo.name == null ? "" : poiInfo.name);
					    itemMap.put("address_details", poiInfo.address == null ? "" : poiInfo.address);
						mAddressAdapter.add(0, itemMap);
						//更新显示
						mAddressAdapter.setSelectedPosition(mSelectedPosition);
						mAddressList.smoothScrollToPosition(mSelectedPosition);
						mAddressAdapter.notifyDataSetChanged();
					}
				}
				if (mRequestCounter <= 0)
				{
					mRequestCounter = 0;
					mDialog.dissmiss();
					mDialog = null;
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		mLocationClient.requestLocation();
		if (mDialog == null || mDialog.isShowing() != true)
		{
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
		}
		mRequestCounter++;
    }
    
    /**
     * When not crossing cities, passes only if some database city name contains mSearchCity. For
     * example, database "Xcity" accepts "X" but not "Xcity east". An empty table always fails. In
     * cross mode it always passes.
     */
    private boolean isCityValid()
    {
		boolean valid = true;
		ArrayList<String> validList = getAllCities();
		String temp;		
		if (!mCross)
		{
	        Iterator<String>iterator = validList.iterator();
	        valid = false;
	        while(iterator.hasNext())
	        {
	          temp = iterator.next();
	          if(temp.contains(mSearchCity))
	          {
	        	  valid = true;
	        	  break;
	          }
	        }
	        if (valid != true)
	        {
	        	Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_invalid_city), Toast.LENGTH_LONG).show();
	        }
		}
		return valid;
    }
    
    private ArrayList<String> getAllCities()
    {
    	ArrayList<String> ret = new ArrayList<String>();
    	// A new DBHelper is built on each call.
    	DBHelper db = new DBHelper(this);
    	ArrayList<ContentValues> strValue = db.getAllCities();
    	for (ContentValues temp : strValue)
    	{
    		ret.add(temp.getAsString("name"));
    	}
    	
    	return ret;
    }
    
    /**
     * Hides the keyboard and searches from page 0 when there is text. It always removes the button
     * and drops focus, so pressing it with empty text acts as cancel.
     */
    private void startSearch()
    {
    	String key = mSearchEditor.getText().toString();
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
        if (key.length() != 0)
        {
        	mLoadPageIndex = 0;
        	searchButtonProcess(key);
        }

        mSearchLayout.removeView(mSearchBtn);
        mSearchEditor.clearFocus();
        mSearchEditor.setTextColor(getResources().getColor(R.color.list_text_unfilled));

    }
    
	/**
	 * Returns null when the POI has no location. Otherwise it copies the fields, uses "" for null
	 * strings and makes a new LatLng.
	 */
	private Position createPosition(PoiInfo info)
	{
		Position ret = null;
		
		if (info.location != null)
		{
			ret = new Position();
			ret.name = info.name == null ? new String("") : new String(info.name);
			ret.address = info.address == null ? new String("") : new String(info.address);
			ret.city = info.city == null ? new String("") : new String(info.city);
			ret.location = new LatLng(info.location.latitude, info.location.longitude);
			Log.i("r",""+ret);
		}
		return ret;
	}

    /**
     * Clears every overlay and then adds one marker, whose icon follows the selection type. The
     * map is centred on it at the given zoom.
     */
    private void setNewPosition(LatLng latlng, int zoom)
    {
     	
    	LatLng cenpt = new LatLng(latlng.latitude, latlng.longitude);
    	Log.i("jingweigu",""+cenpt);
        BitmapDescriptor bitmap;
        if (mSelectType == START_SELECT_START)
        {
        	bitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_position);
        }
        else if (mSelectType == START_SELECT_END)
        {
        	bitmap = BitmapDescriptorFactory.fromResource(R.drawable.end_position);
        }
        else
        {
        	//坐标图标
        	bitmap = BitmapDescriptorFactory.fromResource(R.drawable.current_position);
        }
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(cenpt)
            .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.clear();
        mBaiduMap.addOverlay(option);

    	MapStatus mMapStatus = new MapStatus.Builder()
        .target(cenpt)
        .zoom(zoom)
        .build();
    	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
    	mBaiduMap.setMapStatus(mMapStatusUpdate);
    }
    
    /**
     * Also stores the button in mSearchBtn, which onTextChanged relabels and startSearch removes.
     * The size is 60 by 44 dp, converted to pixels.
     */
    private Button creatSearchButton()
    {
    	Button btn = new Button(this);
    	mSearchBtn = btn;
		btn.setId(SEARCH_BUTTON_ID);
		btn.setBackgroundResource(R.drawable.default_btn);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(DensityUtil.dip2px(this, 60),DensityUtil.dip2px(this, 44));
    	btn.setLayoutParams(param);
		btn.setTextColor(getResources().getColor(R.color.text_color_balck));
		btn.setText(getResources().getString(R.string.btn_cancel));
		btn.setOnClickListener(this); 
    	return btn;
    }
    
    /////////poi 搜索
    
	private void goToNextPage(){
	    // The index is advanced first. For example, with 3 pages total and index 2, it becomes 3
	    // and loading stops; it also stops at MAX_SEARCH_ITEM_NUM entries.
	    mLoadPageIndex++;
	    if (mLoadPageIndex >= mTotalPageNum || mPositionInfo.size() >= MAX_SEARCH_ITEM_NUM)
	    {
	    	//已经加载完所有信息
	    	return;
	    }
	    searchButtonProcess(mSearchKey);
	}
	
	/**
	 * Does nothing when the city fails isCityValid. Otherwise it requests page mLoadPageIndex of
	 * 20 results for the key in the current city. A refused request is toasted only for a
	 * non-empty key.
	 */
	public void searchButtonProcess(String key) {
		//检查是否是有效城市
		if (isCityValid() == false)
		{
			return;
		}
		mSearchKey = key;
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(mSearchCity);
		option.keyword(key);
		option.pageCapacity(20);
		option.pageNum(mLoadPageIndex);
		if (mPoiSearch == null)
		{
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
		}
		if (mPoiSearch.searchInCity(option) != true)
		{
			if (key != null && key.length() != 0)
			{
				Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_failed_searching), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			mHandler.postDelayed(mPoiTimeOut, 15000);
			if (mDialog == null)
        	{
        		mDialog = WaitingDialog.getInstance(this);
        	}
        	if (mDialog.isShowing() != true)
        	{
        		mDialog.show();
        	}
        	mRequestCounter++;
		}
	}
	
	/**
	 * The suggestion list is replaced, keeping only entries whose city and the current city
	 * contain one another.
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		if (suggestionResult == null || suggestionResult.getAllSuggestions() == null)
		{
			return;
		}
		// Notification is paused during the rebuild so the view refreshes once at the end.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		for (SuggestionResult.SuggestionInfo info: suggestionResult.getAllSuggestions())
	    {
    		if ((info.city.contains(mSearchCity) || mSearchCity.contains(info.city)) == true)
    		{
    			if (info.key != null)
    			{
    				mAdapter.add(info.key);
    			}
    		}
	     }
		mAdapter.setNotifyOnChange(true);
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Cancels the POI timeout and updates the counter. A null or not-found result only toasts.
	 * Other errors leave the list unchanged.
	 */
	@Override
	public void onGetPoiResult(PoiResult result)
	{
		mHandler.removeCallbacks(mPoiTimeOut);
		mRequestCounter--;
		if (mRequestCounter <= 0)
	    {
		    // Dismissed but not set to null; later requests reuse it and show it again.
		    if (mDialog != null && mDialog.isShowing() == true)
		    {
			    mDialog.dissmiss();
		    }
	    }
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)
	    {
			Toast.makeText(LocationActivity.this, getResources().getString(R.string.toast_nomore_address), Toast.LENGTH_LONG).show();
			return;
	    }
	    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
	      
	      mTotalPageNum = result.getTotalPageNum();
	      // Resynced from the result, so the page index follows what the server returned.
	      mLoadPageIndex = result.getCurrentPageNum();
	      List<PoiInfo> poiInfo = result.getAllPoi();
	      // Page 0 replaces the list and centres the map on the first POI that has a location.
	      // Later pages are appended.
	      if (mLoadPageIndex == 0)
	      {
	    	  mPositionInfo.clear();
	    	  mAddressAdapter.setNotifyOnChange(false);
	    		//清空并更新页面显示
	    		mAddressAdapter.clear();
	    		if (poiInfo.get(0).location != null)
	    		{
	    			setNewPosition(poiInfo.get(0).location, 16);
	    		}
			mSelectedPosition = 0;

			mAddressAdapter.setSelectedPosition(mSelectedPosition);
			mAddressList.smoothScrollToPosition(mSelectedPosition);
	      }
	      // Null Positions, from POIs without a location, are still added so that indexes stay in
	      // line with the adapter rows.
	      for (PoiInfo info: poiInfo)
	      {
	    	  //添加数据
	    	Position position = createPosition(info);
	    	mPositionInfo.add(position);
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("address_name", info.name);
			itemMap.put("address_details", info.address);
			mAddressAdapter.add(itemMap);
	      }
	      mAddressAdapter.notifyDataSetChanged();
	    }
	}

	/**
	 * Only the timeout and counter bookkeeping; details are not used.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
	{
		mHandler.removeCallbacks(mPoiTimeOut);
		mRequestCounter--;
		if (mRequestCounter <= 0)
		{
			if (mDialog != null && mDialog.isShowing() == true)
			{
				mDialog.dissmiss();
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		mDialog.dissmiss();
	}

	/**
	 * Cancels mTimeOut and updates the counter. A failed result changes nothing else. A good one
	 * adopts the resolved coordinates and city, and inserts the first nearby POI as the selected
	 * row 0.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		mHandler.removeCallbacks(mTimeOut);
		mRequestCounter--;
		if (mRequestCounter <= 0 && mDialog != null)
		{
			mRequestCounter = 0;
			mDialog.dissmiss();
			mDialog = null;
		}
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			return;
		}
		
		mLatitude  = result.getLocation().latitude;
		mLongitude = result.getLocation().longitude;
		mSearchCity = result.getAddressDetail().city;
		mCityBtn.setText(mSearchCity);

		List<PoiInfo> poiInfo = result.getPoiList();
		if (poiInfo != null && !poiInfo.isEmpty())
		{
			mAddressAdapter.setNotifyOnChange(false);
			
			setNewPosition(poiInfo.get(0).location, 16);
			mSelectedPosition = 0;
			Position ps = createPosition(poiInfo.get(0));
			// A POI with no city takes the resolved city, so that confirm and row taps have one.
			if (ps.city == null || ps.city.length() == 0)
			{
				ps.city = mSearchCity;
			}
			mPositionInfo.add(0, ps);
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("address_name", poiInfo.get(0).name);
			tempMap.put("address_details", poiInfo.get(0).address);
			mAddressAdapter.add(0, tempMap);
    		//更新显示
    		mAddressAdapter.setSelectedPosition(mSelectedPosition);
    		mAddressList.smoothScrollToPosition(mSelectedPosition);
    		mAddressAdapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * Appends one row per history entry after any rows already present. Entries are skipped when a
	 * field is missing, when the city is empty, or when the city is locked and neither city name
	 * contains the other. Rows show the address with the city as details.
	 */
	private void getAddress(JSONUtil json)
	{
		JSONArray jsonArray = json.getJSONArray("address");
		if (jsonArray != null)
		{
			Position position = null;
			HashMap<String , Object> temp = null;
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				position = new Position();
				try
				{
					JSONObject jsonObj    = jsonArray.getJSONObject(i);
					position.name    = jsonObj.getString("address");
					position.address = jsonObj.getString("address");
					position.city       = jsonObj.getString("city");
	
					double x = Double.valueOf(jsonObj.getString("x"));
					double y = Double.valueOf(jsonObj.getString("y"));
					// "y" is the latitude and "x" the longitude.
					position.location = new LatLng(y, x);
				}
				catch(Exception e) {
					continue;
				}
				//检查城市是否有效
				if (position.city == null || position.city.length() == 0)
				{
					continue;
				}
				
				//如果是同城则要该城市相符
				if ((mSelectType == START_SELECT_END && mLocal || mAirportStation)
						&& mSearchCity.indexOf(position.city) < 0 && position.city.indexOf(mSearchCity) < 0)
				{
					continue;
				}

				mPositionInfo.add(position);
				temp = new HashMap<String, Object>();
				temp.put("address_name", position.name);
				temp.put("address_details", position.city);
				mAddressAdapter.add(temp);
			}
		}
		mAddressAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Repeats the parsing, filtering and appending of getAddress on the same "address" array.
	 */
	private void getAddress2(JSONUtil json)
	{
		JSONArray jsonArray = json.getJSONArray("address");
		if (jsonArray != null)
		{
			Position position = null;
			HashMap<String , Object> temp = null;
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				position = new Position();
				try
				{
					JSONObject jsonObj    = jsonArray.getJSONObject(i);
					position.name    = jsonObj.getString("address");
					position.address = jsonObj.getString("address");
					position.city       = jsonObj.getString("city");

					double x = Double.valueOf(jsonObj.getString("x"));
					double y = Double.valueOf(jsonObj.getString("y"));
					position.location = new LatLng(y, x);
				}
				catch(Exception e) {
					continue;
				}
				//检查城市是否有效
				if (position.city == null || position.city.length() == 0)
				{
					continue;
				}

				//如果是同城则要该城市相符
				if ((mSelectType == START_SELECT_END && mLocal || mAirportStation)
						&& mSearchCity.indexOf(position.city) < 0 && position.city.indexOf(mSearchCity) < 0)
				{
					continue;
				}

				mPositionInfo.add(position);
				temp = new HashMap<String, Object>();
				temp.put("address_name", position.name);
				temp.put("address_details", position.city);
				mAddressAdapter.add(temp);
			}
		}
		mAddressAdapter.notifyDataSetChanged();
	}
	
}
