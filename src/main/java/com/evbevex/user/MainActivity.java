/*
 * Hosts the main screen: a four-tab bottom bar that swaps fragments in one container, plus a
 * startup sync that pulls airports, stations, app version and session state from the server into
 * the local database. onCreate starts push, wires the tabs, registers a receiver for push and
 * session-timeout broadcasts, then fires four requests. Their replies come back through MyHandler,
 * which counts outstanding requests to know when to close the waiting dialog. A version reply
 * either offers an app update, downloaded by a bound service, or compares the city-data versions
 * kept in shared preferences and requests only the city lists that changed.
 */
package com.evbevex.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.service.CarrentalService;
import com.evbevex.widget.DialogUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Page indices passed to resetBackGround to pick which tab is drawn in the dark colour.
	 */
	private static final int PAGE_COMMON_PROBLEM = 0;
	private static final int PAGE_COMMON_MANAGE = 1;
	private static final int PAGE_MESSAGE_CENTER = 2;
	private static final int PAGE_ACTIVITIES = 3;
	
	/**
	 * Bit flags, so both can be combined with | (value 3) when checkIfVersion finds both city
	 * lists out of date; getIfVersion, setIfVersion and updateIfFromServer test them with &.
	 */
	private static final int FLAG_IF_LOCAL_CITY	= 1;
	private static final int FLAG_IF_CROSS_CITY	= 2;
	
	/**
	 * Created with the activity on the thread that builds it, so replies posted to it are handled
	 * on that thread's looper and may touch views.
	 */
	private MyHandler mHandler = new MyHandler();
	
	private DBHelper mDBHelper = new DBHelper(this);
	
	
	/**
	 * The fragment currently shown in fl_container; replaced on every tab click and on every
	 * result delivered to mRltHandler.
	 */
	private CRFragment mCurrentFragment;
	/**
	 * Set by the first back press that no fragment handled and cleared in onResume; while true,
	 * the next such press finishes the activity.
	 */
	private boolean mBackPressed;	//标识是否为返回键结束程序
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Local application setup runs before push registration, view setup and any server
		// request.
		CarRentalApplication.getInstance().initLocal();
		// The push API key is read from manifest meta-data; getMetaValue returns null if it is
		// absent.
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, 
				getMetaValue(this, "com.baidu.push.API_KEY"));

		
		_initViews();
		//注册广播接收器
		mReceiver = new MainReceiver();	
		// Both actions are handled by MainReceiver; the receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evbevex.framework.ACTION_NEW_PUSH_MESSAGE");
		filter.addAction("com.evbevex.framework.ACTION_SESSION_TIMEOUT");
		registerReceiver(mReceiver, filter);
		// Starts the four startup requests; the waiting dialog stays up until MyHandler has
		// counted down all their replies.
		getBasicInfoFromServer();
	}
	
	/**
	 * Reads a string from this application's manifest meta-data. Returns null when either argument
	 * is null, the package is not found, there is no meta-data bundle, or the key is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {  
        Bundle metaData = null;  
        String apiKey = null;  
        if (context == null || metaKey == null) {  
            return null;  
        }  
        try {  
            ApplicationInfo ai = context.getPackageManager()  
                    .getApplicationInfo(context.getPackageName(),  
                            PackageManager.GET_META_DATA);  
            if (null != ai) {  
                metaData = ai.metaData;  
            }  
            if (null != metaData) {  
                apiKey = metaData.getString(metaKey);  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
        }  
        return apiKey;  
    }  

	public void onResume() {
		super.onResume();
		// Returning to the screen restarts the two-press exit sequence.
		mBackPressed = false;
		
		
	  // Refreshes the unread badge from the database each time the screen is shown: a count of 0
	  // hides it, otherwise the number is shown, e.g. 3 shows "3". MainReceiver repeats this logic
	  // for new push messages.
	  int unReadMsg = mDBHelper.getUnReadMsg();
	  if(unReadMsg == 0){
		  tvMessageCount.setVisibility(View.GONE);
	  }else {
		  tvMessageCount.setVisibility(View.VISIBLE);
	      tvMessageCount.setText(String.valueOf(unReadMsg));
	     	  
	  }         
	}

	@Override
	public void onClick(View v) {
		// Each tab click builds a fresh fragment instance, swaps it in through replaceFragment
		// (which also makes it the back-press handler) and highlights that tab.
		switch (v.getId()) {
		case R.id.ll_common_problem:
			mCurrentFragment = CommonProblemFragment.newInstance();
			replaceFragment(R.id.fl_container, mCurrentFragment);
			resetBackGround(PAGE_COMMON_PROBLEM);
			break;
		case R.id.ll_common_manage:
			mCurrentFragment = CommonManageFragment.newInstance();
			replaceFragment(R.id.fl_container, mCurrentFragment);
			resetBackGround(PAGE_COMMON_MANAGE);
			break;
		case R.id.ll_message_center:
			mCurrentFragment = MessageCenterFragment.newInstance();
			replaceFragment(R.id.fl_container, mCurrentFragment);
			resetBackGround(PAGE_MESSAGE_CENTER);
			// Opening the message center hides and empties the badge; onResume or a push broadcast
			// shows it again if the database still reports unread messages.
			tvMessageCount.setVisibility(View.GONE);
			tvMessageCount.setText("");
			
			break;
		case R.id.ll_activities:
			mCurrentFragment = ActivitiesFragment.newInstance();
			replaceFragment(R.id.fl_container, mCurrentFragment);
			resetBackGround(PAGE_ACTIVITIES);
			break;
		}
	}
	
	private void _initViews() {
	
				// tvMessageCount must be found here, since onResume and MainReceiver use it.
				tvMessageCount=(TextView)findViewById(R.id.tv_messagecount);
				//用 findViewById找到 tab的父view，然后给它添加onClick事件
				 LinearLayout tabCommonProblem = (LinearLayout) findViewById(R.id.ll_common_problem);
			        tabCommonProblem.setOnClickListener(this);
			
			        LinearLayout tabCommonManage = (LinearLayout) findViewById(R.id.ll_common_manage);
			        tabCommonManage.setOnClickListener(this);
			
			        LinearLayout tabMessageCenter = (LinearLayout) findViewById(R.id.ll_message_center);
			        tabMessageCenter.setOnClickListener(this);
			
			        LinearLayout tabActivities = (LinearLayout) findViewById(R.id.ll_activities);
			        tabActivities.setOnClickListener(this);
		        
			        // Startup shows ContentFragment with no tab highlighted, the same state
			        // mRltHandler returns to.
			        mCurrentFragment = ContentFragment.newInstance();
			        
					replaceFragment(R.id.fl_container, mCurrentFragment);
	}
	/**
	 * 功能：设置下部导航栏的背景色
	 */
	private void resetBackGround(int page) {
		// The chosen tab gets the dark colour and the other three the normal colour; a page value
		// outside the four constants changes nothing.
		switch (page) {
		case PAGE_COMMON_PROBLEM:
			 ((LinearLayout) findViewById(R.id.ll_common_problem)).setBackgroundColor(getResources().getColor(R.color.bg_color_dark_black));
			 ((LinearLayout) findViewById(R.id.ll_common_manage)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
		     ((LinearLayout) findViewById(R.id.ll_message_center)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
		     ((LinearLayout) findViewById(R.id.ll_activities)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			break;
		case PAGE_COMMON_MANAGE:
			 ((LinearLayout) findViewById(R.id.ll_common_manage)).setBackgroundColor(getResources().getColor(R.color.bg_color_dark_black));
			 ((LinearLayout) findViewById(R.id.ll_common_problem)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			 ((LinearLayout) findViewById(R.id.ll_message_center)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			 ((LinearLayout) findViewById(R.id.ll_activities)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			break;
		case PAGE_MESSAGE_CENTER:
			((LinearLayout) findViewById(R.id.ll_message_center)).setBackgroundColor(getResources().getColor(R.color.bg_color_dark_black));
			((LinearLayout) findViewById(R.id.ll_common_problem)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			((LinearLayout) findViewById(R.id.ll_common_manage)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			((LinearLayout) findViewById(R.id.ll_activities)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			break;
		case PAGE_ACTIVITIES:
			((LinearLayout) findViewById(R.id.ll_activities)).setBackgroundColor(getResources().getColor(R.color.bg_color_dark_black));
			((LinearLayout) findViewById(R.id.ll_common_problem)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			((LinearLayout) findViewById(R.id.ll_common_manage)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			((LinearLayout) findViewById(R.id.ll_message_center)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
			break;
		}
	}

	/**
	 * 功能：清除下部导航栏的背景色
	 */
	private void clearBackGround() {
		((LinearLayout) findViewById(R.id.ll_message_center)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
		((LinearLayout) findViewById(R.id.ll_common_problem)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
		((LinearLayout) findViewById(R.id.ll_common_manage)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
		((LinearLayout) findViewById(R.id.ll_activities)).setBackgroundColor(getResources().getColor(R.color.bg_color_black));
	}
	
	@Override
	/**
	 * 功能：捕获返回键事件
	 */
	public void onBackPressed() {
		// The fragment registered through setBackHandleFragment gets the first chance; if it
		// returns true the press is consumed and nothing else happens.
		boolean ret = false;
		if (mBackHandedFragment != null) {
			//要求Fragment响应后退事件
			ret = mBackHandedFragment.onBackPressed();
		}
		// With no handler, or a press it did not handle, the first press shows an exit hint and
		// the second finishes the activity.
		if(!ret) {
			//Fragment未处理后退事件
			if(mBackPressed) {
				finish();
			} else {
				//弹出toast
				mBackPressed = true;
				Toast.makeText(MainActivity.this, 
							getString(R.string.hint_exit_app), 
							Toast.LENGTH_LONG).show();
			}
			return;
		}
	}
	
	/**
	 * Counts nested lockUI(true) calls so that touches stay blocked until every lock has been
	 * released.
	 */
	private AtomicInteger mLockCount = new AtomicInteger(0);
	/**
	 * 功能：锁定UI操作
	 * @param doLock true：锁，false：解锁
	 */
	public void lockUI(boolean doLock) {
		// Only the 0 to 1 step sets FLAG_NOT_TOUCHABLE, and only reaching 0 or below clears it.
		// Example: lock, lock, unlock leaves the count at 1 and the window still untouchable; one
		// more unlock brings it to 0 and restores touch.
		if (doLock) {
			if (mLockCount.incrementAndGet() == 1) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		} else {
			if (mLockCount.decrementAndGet() <= 0) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}
	}
	
	/**
	 * Installed on every fragment shown through replaceFragment, which reports its outcome here.
	 * Any message other than the three listed is ignored.
	 */
	private CRFragmentResultHandler mRltHandler = new CRFragmentResultHandler() {
		
		@Override
		public void handleReultMessage(int msg, CRFragment fragment, Object parameter) {
			FragmentManager fm = null;
			FragmentTransaction ft = null;
			switch (msg) {
			// Results 0, 1 and 2 all return to the default content page, clear the tab highlight
			// and hand back handling to the new content page.
			case CRFragmentResultHandler.MSG_RESULT_CANCEL:
			case CRFragmentResultHandler.MSG_BACK_PRESSED:
			case CRFragmentResultHandler.MSG_RESULT_OK:
				// The finished fragment is removed first, then the new ContentFragment is made the
				// back handler before its replace is committed, so a later back press goes to the
				// new page.
				clearBackGround();
				removeFragment(fragment);
				mCurrentFragment = ContentFragment.newInstance();
				setBackHandleFragment(mCurrentFragment);
				fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.fl_container, mCurrentFragment).commit();
				break;
			}
		}
	};
	
	private CRFragment mBackHandedFragment; //当前位于栈顶，且已获得处理权的Fragment即用户执行后退操作的时候，mBackHandedFragment再响应后退操作
	/**
	 * Chooses which fragment onBackPressed asks first; replaceFragment calls it for each fragment
	 * it shows.
	 */
	public void setBackHandleFragment(CRFragment fragment) {
		mBackHandedFragment = fragment;
	}
	
	/**
	 * Wires the fragment's result callback and back handling before committing the replace, and
	 * returns the commit identifier. The transaction is not added to the back stack.
	 */
	private int replaceFragment(int containerViewId, CRFragment fragment) {
		fragment.setResultHandler(mRltHandler);
		setBackHandleFragment(fragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		return ft.replace(containerViewId, fragment).commit();
	}
	
	/**
	 * Pops the fragment manager's back stack, then commits a removal of the given fragment and
	 * returns the commit identifier.
	 */
	private int removeFragment(CRFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		FragmentTransaction ft = fm.beginTransaction();
		return ft.remove(fragment).commit();
	}
	
	private CarrentalService mService;
	/**
	 * Number of server requests still awaiting a reply; incremented after each request and
	 * decremented in MyHandler.handleMessage.
	 */
	private int mRequestNum;
	/**
	 * Waiting dialog shown while requests are outstanding; set to null once dismissed, so later
	 * requests create a new one.
	 */
	private WaitingDialog mDialog;
	@Override
	protected void onDestroy() {
		// Clears the fragment container, unregisters the receiver from onCreate, and unbinds the
		// download service only after a connection was made (mService is non-null after
		// onServiceConnected).
		FrameLayout container = (FrameLayout) findViewById(R.id.fl_container);
		container.removeAllViews();
		unregisterReceiver(mReceiver);
		if (mService != null)
			unbindService(mServiceConection);
		super.onDestroy();
	}
	
	/**
	 * Bound only from the update dialog's confirm button. On connection it starts downloading
	 * mFileName of size mFileSize, both taken earlier from the version reply, reporting through
	 * the application's download handler.
	 */
	private ServiceConnection mServiceConection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder ibinder) {
			mService = ((CarrentalService.CarrentalBinder)ibinder).getService();
			mService.downloadFile(mFileName, mFileSize, 
					CarRentalApplication.getInstance().getDownloadHandler());
		}
	};
	
	/**
	 * Each request is followed by mRequestNum++ so MyHandler can tell when the last reply arrives;
	 * the company id and session come from the stored user info.
	 */
	private void getBasicInfoFromServer() {
		String unitID = CarRentalApplication.getInstance().getUserInfo().
				getAsString("company_id");
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();
		//获取所有机场信息
		new NetWorkUtil(mHandler).getAllAirports(unitID);
		mRequestNum++;
		//获取所有的专车租赁网点
		new NetWorkUtil(mHandler).getAllStations(unitID);
		mRequestNum++;
		//获取服务器上各个数据文件版本号
		new NetWorkUtil(mHandler).getVersionContent();
		mRequestNum++;
		//检测会话是否过期
		new NetWorkUtil(mHandler).checkSession(
				CarRentalApplication.getInstance().getUserInfo().getAsString("session"));
		mRequestNum++;
	}
	
	/**
	 * Replaces the whole city table with the array's code/cityName pairs. A JSONException stops
	 * the loop, keeping the rows already inserted, and the version is still stored afterwards. A
	 * null array changes nothing, including the stored version.
	 */
	private void saveCities(JSONArray cities) {
		if(cities != null) {
			//更新本地数据库
			mDBHelper.deleteAllCities();
			try {
				for(int i = 0; i < cities.length(); i++) {
					JSONObject temp = cities.getJSONObject(i);
					String cityID = temp.getString("code");
					String city = temp.getString("cityName");
					mDBHelper.insertCity(cityID, city);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored under the flag that checkIfVersion compares mSrvCrossVersion with.
			setIfVersion(FLAG_IF_CROSS_CITY, mSrvCrossVersion);
		}
	}
	
	/**
	 * Each element is a string of pipe-separated columns, split on the literal '|' (escaped
	 * because split takes a regex). Example: "7|Abc|Def" gives id "7", first letter "A", then
	 * "Abc" and "Def". Each element must have at least three columns and a non-empty second one.
	 * The table is cleared first, and the version stored afterwards is the mSrvLocalVersion set by
	 * checkIfVersion.
	 */
	private void saveCrossCities(JSONArray cities) {
		if(cities != null) {
			//更新本地数据库
			mDBHelper.deleteAllCrossCities();
			try {
				for(int i = 0; i < cities.length(); i++) {
					String temp = cities.getString(i);
					String[] aCulumns = temp.split("\\|");
					String cityID = aCulumns[0];
					String firstLetter = aCulumns[1].substring(0, 1);
					String cities1 = aCulumns[1];
					String cities2 = aCulumns[2];
					mDBHelper.insertCrossCity(cityID, firstLetter, cities1, cities2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored under the flag that checkIfVersion compares mSrvLocalVersion with.
			setIfVersion(FLAG_IF_LOCAL_CITY, mSrvLocalVersion);
		}
	}
	
	/**
	 * Clears the airports, then inserts each object's code, airName, cityName and coordinates,
	 * with "y" read as latitude and "x" as longitude. A null array leaves the table untouched.
	 */
	private void saveAirports(JSONArray airports) {
		if(airports != null) {
			mDBHelper.deleteAllAirports();
			try {
				for(int i = 0; i < airports.length(); i++) {
					JSONObject temp = airports.getJSONObject(i);
					String airCode = temp.getString("code");
					String airName = temp.getString("airName");
					String cityName = temp.getString("cityName");
					double latitude = temp.getDouble("y");
					double longitude = temp.getDouble("x");
					mDBHelper.insertAirport(airCode, airName, cityName, latitude, longitude);
					Log.i("apfi",""+temp);
					Log.i("ap",""+airports);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern for stations: the table is cleared, then code, stationName, cityName, y as
	 * latitude and x as longitude go in per object; a JSONException stops the loop with earlier
	 * rows kept.
	 */
	private void saveStations(JSONArray stations) {
		if(stations != null) {
			mDBHelper.deleteAllStations();
			try {
				for(int i = 0; i < stations.length(); i++) {
					JSONObject temp = stations.getJSONObject(i);
					String stationCode = temp.getString("code");
					String stationName = temp.getString("stationName");
					String cityName = temp.getString("cityName");
					double latitude = temp.getDouble("y");
					double longitude = temp.getDouble("x");
					mDBHelper.insertStation(stationCode, stationName, cityName, latitude, longitude);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the installed versionCode, or -1 if the package lookup fails, in which case any
	 * server verCode of 0 or more counts as newer.
	 */
	private int getVersionCode() {
		int versionCode = -1;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager manager = this.getPackageManager();
		    PackageInfo info = null;
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Holds the session-timeout dialog so that its confirm listener can dismiss it.
	 */
	private Dialog mAlertDialog;
	/**
	 * Builds a custom update prompt whose title is the new-version text plus the version name and
	 * whose body is the formatted description. The cancel button only dismisses; the confirm
	 * button binds CarrentalService, whose connection callback starts the download.
	 */
	private Dialog initUpdateDialog(Context context, String version, String message, String fileName) {
		final Dialog dialog = new AlertDialog.Builder(context).create();
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_newversion, null);
		//设置对话框标题
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(getString(R.string.text_found_new_version) + version);
		//设置文本内容
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_content);
		tvMessage.setText(message);
		Button btnNo = (Button) view.findViewById(R.id.btn_cancel);
		//设置“取消”按钮显示文字
		btnNo.setText(R.string.text_not_update_yet);
		//设置“取消”按钮事件，dismiss()方法使得对话框退出
		btnNo.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Button btnYes = (Button) view.findViewById(R.id.btn_ok);
		//设置“确定”按钮显示文字
		btnYes.setText(R.string.text_update_background);
		//设置“确定”按钮事件：绑定服务在后台下载
		btnYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Intent intentService = new Intent(MainActivity.this, CarrentalService.class);
				bindService(intentService, mServiceConection, Context.BIND_AUTO_CREATE);
				
				dialog.dismiss();
			}
		});
		// The custom view is set on the window after show(), because an AlertDialog installs its
		// own layout when it is first shown.
		dialog.show();
		dialog.getWindow().setContentView(view);
		return dialog;
	}
	
	/**
	 * Shows a one-button confirm dialog; confirming logs out all users in the database, opens
	 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
	 */
	private void sessionTimeOut() {
		View.OnClickListener listener = new View.OnClickListener() {
									
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				//退出
				mDBHelper.logoutAllUsers();
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainActivity.this.finish();
			}
		};
		mAlertDialog = DialogUtil.showConfirmDialog(this, 
				getString(R.string.hint_session_timeout), 
				getString(R.string.text_confirm), 
				listener);
	}
	
	/**
	 * Reads the stored data version for one flag from the "carrental" preferences, defaulting to
	 * 0. If both bits are set the local-city key wins because of the else-if; a flag with neither
	 * bit returns 0.
	 */
	private int getIfVersion(int flag) {
		int version = 0;
		SharedPreferences sharedPreferences = getSharedPreferences("carrental", Context.MODE_PRIVATE);
		if((flag & FLAG_IF_LOCAL_CITY) != 0) {
			version = sharedPreferences.getInt("if_local_city", 0);
		}else if((flag & FLAG_IF_CROSS_CITY) != 0) {
			version = sharedPreferences.getInt("if_cross_city", 0);
		}
		return version;
	}
	
	/**
	 * Writes the version under the key chosen by the same bit test as getIfVersion; commit()
	 * writes synchronously.
	 */
	private void setIfVersion(int flag, int version) {
		SharedPreferences sharedPreferences = getSharedPreferences("carrental", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		if((flag & FLAG_IF_LOCAL_CITY) != 0) {
			editor.putInt("if_local_city", version);
		}else if((flag & FLAG_IF_CROSS_CITY) != 0) {
			editor.putInt("if_cross_city", version);
		}
		editor.commit();
	}
	
	/**
	 * Flag 0 does nothing. Otherwise it reuses or shows the waiting dialog and counts each extra
	 * request. The local-city bit requests the cross-city list (saved by saveCrossCities) and the
	 * cross-city bit requests all cities (saved by saveCities), so flag 3 adds two requests.
	 */
	private void updateIfFromServer(int flag) {
		if(flag != 0) {
			if(mDialog == null) {
				mDialog = WaitingDialog.getInstance(this);
			}
			if(!mDialog.isShowing()){
				mDialog.show();
			}
			if((flag & FLAG_IF_LOCAL_CITY) != 0) {
				//获取所有跨城市
				new NetWorkUtil(MainActivity.this.mHandler).getCrossCities();
				mRequestNum++;
			} 
			if((flag & FLAG_IF_CROSS_CITY) != 0) {
				//获取所有城市
				String unitID = CarRentalApplication.getInstance().getUserInfo().
						getAsString("company_id");
				new NetWorkUtil(MainActivity.this.mHandler).getAllCities(unitID);
				mRequestNum++;
			}
		}
	}
	
	/**
	 * Server versions from the latest version reply, kept until the matching city-list reply
	 * arrives and its save method stores them.
	 */
	private int mSrvLocalVersion;
	private int mSrvCrossVersion;
	/**
	 * Resets both server versions to -1, reads them from the "dataver" entries by ifName
	 * (case-insensitive), then sets a flag bit for each that differs from the stored one. Example:
	 * stored cross 5 and local 2, server reports getAllCity 6 and citys.json 2, so it returns
	 * FLAG_IF_CROSS_CITY (2). An entry absent from the reply stays -1, which differs from the
	 * default 0, so its bit is set. A reply without "dataver" returns 0.
	 */
	private int checkIfVersion(JSONUtil json) {
		int updateFlag = 0;
		mSrvLocalVersion = -1;
		mSrvCrossVersion = -1;
		JSONArray ifVersion = json.getJSONArray("dataver");
		if(ifVersion != null) {
			for(int i = 0; i < ifVersion.length(); i++) {
				try {
					JSONObject obj = ifVersion.getJSONObject(i);
					String key = obj.getString("ifName");
					if(key == null || key.length() == 0){
						continue;
					}
					if(key.equalsIgnoreCase("/config/city/getAllCity")) {
						mSrvCrossVersion = obj.getInt("version");
					}else if(key.equalsIgnoreCase("/app/citys.json")){
						mSrvLocalVersion = obj.getInt("version");
					}
				} catch (JSONException emptyJSONObject) {
				}
			}
			
			if(mSrvCrossVersion != getIfVersion(FLAG_IF_CROSS_CITY)) {
				updateFlag |= FLAG_IF_CROSS_CITY;
			} 
			if(mSrvLocalVersion != getIfVersion(FLAG_IF_LOCAL_CITY)) {
				updateFlag |= FLAG_IF_LOCAL_CITY;
			} 
			
		}
		return updateFlag;
	}
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			String errorMessage = null;
			JSONUtil json = null;
			// Every message counts as one finished request, before any parsing. When the count
			// reaches 0 the dialog is closed and nulled, and the counter is held at 0.
			mRequestNum--;
			if(mRequestNum <= 0 && mDialog != null) {
				mRequestNum = 0;
				mDialog.dissmiss();
				mDialog = null;
			}
			
			// A network failure becomes a toast. Cross-city replies are not wrapped in JSONUtil;
			// they are parsed as a bare JSON array further down.
			if(msg.arg1 != NetWorkUtil.NETWORK_OK) {
				errorMessage = getString(R.string.toast_network_failed);
			}else if(msg.what != NetWorkUtil.CMD_GET_CROSS_CITIES){
				try {
					json = new JSONUtil((String)msg.obj);
					// The version reply carries no result field and skips this check; every other
					// reply must have result equal to RESULT_OK (missing reads as -99), otherwise
					// its "msg" is shown.
					if(msg.what != NetWorkUtil.CMD_GET_VERSION_CONTENT) {
						int result = json.getInt("result", -99);
						// A session check answering -3 closes the dialog and shows the timeout
						// prompt, and nothing else is processed for this message.
						if(result == -3 && msg.what == NetWorkUtil.CMD_CHECK_SESSION) {			
							if(mDialog != null) {
								mDialog.dissmiss();
								mDialog = null;
							}
							sessionTimeOut();
							return;
						}else if(result != NetWorkUtil.RESULT_OK) {
							errorMessage = json.getString("msg");
						}
					}	
				} catch (JSONException e1) {
					errorMessage = getResources().getString(R.string.toast_server_wrong_param);
				}
				
			}
			// Only replies without an error are dispatched; json is null only for cross-city
			// replies, which is why that command is let through here.
			if(errorMessage == null && (json != null || msg.what == NetWorkUtil.CMD_GET_CROSS_CITIES)){
				JSONArray jsonArray = null;
				switch(msg.what) {
				case NetWorkUtil.CMD_GET_ALL_AIRPORTS:			
					jsonArray = json.getJSONArray("airs");
					
					
					Log.i("jjj",""+jsonArray);
					saveAirports(jsonArray);
					break;
				case NetWorkUtil.CMD_GET_ALL_STATIONS:			
					jsonArray =  json.getJSONArray("stations");
					Log.i("jllll",""+jsonArray);
					saveStations(jsonArray);
					break;
				case NetWorkUtil.CMD_GET_VERSION_CONTENT:						
					try {
						int versionCode = json.getInt("verCode", 0);
						
						// An update is offered only when the server verCode is higher than the
						// installed one and the application reports no downloaded file; the method
						// then returns, so city data versions are not checked for this reply.
						if (getVersionCode() < versionCode) {
							if(!CarRentalApplication.getInstance().checkDownloadedFile()) {
								String versionName = json.getString("verName");
								String des = json.getString("des");
								mFileName = json.getString("apkname");
								mFileSize = json.getInt("len", 0);
								// Turns the ';'-separated description into lines that each end in
								// ';'. Example: "a;b" becomes "a;\r\nb;".
								String[] array = des.split(";");
								String message = "";
								for(int i = 0; i < array.length; i++){
									if(i != array.length -1) {
										message += array[i] + ";\r\n";
									}else {
										message += array[i] + ";";
									}
									
								}
								initUpdateDialog(MainActivity.this, versionName, message, mFileName);
								return;
							} 
						} 
						
						// With no update offered, compares city data versions and requests only
						// the lists that changed; those requests add to mRequestNum.
						int flag = checkIfVersion(json);
						if(flag != 0) {
							updateIfFromServer(flag);
						}
					} catch (Exception e) {
						errorMessage = getString(R.string.toast_server_wrong_param);
						e.printStackTrace();
					}
					break;
				case NetWorkUtil.CMD_GET_CROSS_CITIES:			
					try {
						// On a parse failure jsonArray stays null and saveCrossCities does
						// nothing.
						jsonArray = new JSONArray((String)msg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					saveCrossCities(jsonArray);
					break;
				case NetWorkUtil.CMD_GET_ALL_CITIES:			
					jsonArray = json.getJSONArray("citys");
					saveCities(jsonArray);
					break;
				}
				
			}else if(errorMessage != null){
				Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		
	}
	
	/**
	 * Set from the version reply before the update dialog is shown; read when the download service
	 * connects.
	 */
	private String mFileName;
	private int mFileSize;	

	//广播接收器
	private MainReceiver mReceiver;
	private TextView tvMessageCount;
	/**
	 * A session-timeout broadcast finishes the activity at once, unlike a server-reported timeout,
	 * which prompts first; a new-push-message broadcast refreshes the unread badge the same way
	 * onResume does.
	 */
	class MainReceiver extends BroadcastReceiver {
		@Override	
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.evbevex.framework.ACTION_SESSION_TIMEOUT".equalsIgnoreCase(action)) {	
				MainActivity.this.finish();
			}else if("com.evbevex.framework.ACTION_NEW_PUSH_MESSAGE".equalsIgnoreCase(action)){
				 int unReadMsg = mDBHelper.getUnReadMsg();
				  if(unReadMsg == 0){
					  tvMessageCount.setVisibility(View.GONE);
				  }else {
					  tvMessageCount.setVisibility(View.VISIBLE);
				      tvMessageCount.setText(String.valueOf(unReadMsg));
				     	  
				  }   
			}
		}
	}

}
