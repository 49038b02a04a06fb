/*
 * Sends the app's HTTP requests to the car-rental backend and reports each result to one Android
 * Handler. Each public request method fills a string map of parameters and turns it into an
 * encoded parameter string with setURLParams, or with setPostParams in addSuggestion. It then
 * passes that string, the command's URL, a fresh header map and the command code to the
 * HttpConnectionAsyn built in the constructor. Replies come back through mListener, which reads
 * the body and posts a Message: what holds the command code, arg1 holds NETWORK_OK or
 * NETWORK_ERROR, and obj holds the body. The command constants are also indices into mUrls.
 * close() only raises a flag that stops later replies and errors from being posted.
 */
package com.evbevex.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evbevex.user.CarRentalApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 网络访问类
 * 
 */
public class NetWorkUtil {

	/**
	 * Read once when the class loads, from the evbevex.host system property if it is set and from
	 * the built-in default otherwise. Every request URL except the flight lookup is HOST followed
	 * by a path from mUrls.
	 */
	public static final String HOST = System.getProperty("evbevex.host", "http://www.carrental.example");

	/* 命令码 */
	public static final int CMD_VERIFY_CODE = 0;
	/**
	 * Each command code is the index of its path in mUrls and is also copied into Message.what, so
	 * a code must stay equal to its path's position. For example, CMD_GET_ALL_CITIES is declared
	 * before 40 and 41, but its value is 42 and mUrls[42] is the city list path.
	 */
	public static final int CMD_ACTIVATE_ACCOUNT = 1;
	public static final int CMD_LOGIN = 2;
	public static final int CMD_LOGOUT = 3;
	public static final int CMD_PW_VERIFY_CODE = 4;
	public static final int CMD_RESET_PASSWORD = 5;
	public static final int CMD_UPDATE_USER_INFO = 6;
	public static final int CMD_GET_ESTIMATED_PRICE = 7;
	public static final int CMD_GET_VEHICLE_CODE = 8;
	public static final int CMD_ARIPORT_SRV_PRICE = 9;
	public static final int CMD_STATION_SRV_PRICE = 10;
	public static final int CMD_SUBMIT_ORDER = 11;
	public static final int CMD_GET_ORDERS = 12;
	public static final int CMD_GET_ORDER_DETAIL = 13;
	public static final int CMD_CANCEL_ORDER = 14;
	public static final int CMD_GET_ORDER_COST = 15;
	public static final int CMD_SUBMIT_COMMENT = 16;
	public static final int CMD_SUBMIT_PUSHID = 17;
	public static final int CMD_GET_LOGIN_SMS_CODE = 18;
	public static final int CMD_LOGIN_BY_SMS_CODE = 19;
	public static final int CMD_LOGIN_BY_PASSWORD = 20;
	public static final int CMD_ADD_FAVORITE_DRIVER = 21;
	public static final int CMD_DEL_FAVORITE_DRIVER = 22;
	public static final int CMD_ADD_BLACKLIST = 23;
	public static final int CMD_DEL_BLACKLIST = 24;
	public static final int CMD_GET_USER_FOND = 25;
	public static final int CMD_GET_COMMON_ADDRESS = 26;
	public static final int CMD_ADD_COMMON_ADDRESS = 27;
	public static final int CMD_DEL_COMMON_ADDRESS = 28;
	public static final int CMD_GET_COMMON_CONTACT = 29;
	public static final int CMD_ADD_COMMON_CONTACT = 30;
	public static final int CMD_EDIT_COMMON_CONTACT = 31;
	public static final int CMD_DEL_COMMON_CONTACT = 32;
	public static final int CMD_SUGGESTION = 33;
	public static final int CMD_SUBMIT_MULTIORDER = 34;
	public static final int CMD_ADD_USER_FOND = 35;
	public static final int CMD_GET_FAVORITE_DRIVER = 36;
	public static final int CMD_GET_BLACKLIST = 37;
	public static final int CMD_GET_PREORDER_PRICE = 38;
	/* 航班号 */
	public static final int CMD_GET_FLIGHT_NUM = 39;
	public static final int CMD_GET_ALL_CITIES = 42;

	public static final int CMD_GET_VERSION_CONTENT = 40;

	public static final int CMD_GET_APK_FILE = 41;

	public static final int CMD_GET_ALL_AIRPORTS = 43;
	public static final int CMD_GET_ALL_STATIONS = 44;
	public static final int CMD_GET_ORDER_STATISTICS = 45;
	public static final int CMD_CHECK_SESSION = 46;

	public static final int CMD_GET_CROSS_CITY_PRICE = 47;

	public static final int CMD_GET_CROSS_CITIES = 48;
	public static final int CMD_GET_ADDRESS_HISTORY = 49;
	/**
	 * The highest code, 50, matches the last of the 51 entries in mUrls, so a new command needs
	 * its path appended at that same next index.
	 */
	public static final int CMD_EIDT_COMMON_ADDRESS = 50;

	/* 返回的结果码 */
	public static final int NETWORK_OK = 200;
	/**
	 * NETWORK_OK is compared with the HTTP status inside the listener. NETWORK_ERROR goes into
	 * Message.arg1 for every failure, whether that is a bad status, an unreadable body or a thrown
	 * exception.
	 */
	public static final int NETWORK_ERROR = 503;

	public static final int RESULT_OK = 1;
	public static final int RESULT_SYSTEM_ERROR = -2;
	public static final int RESULT_UNACTIVATED = 0;

	/**
	 * 返回数据中的json字段 通用
	 */
	public static final String KEY_RESULT = "result";
	public static final String KEY_MSG = "msg";
	public static final String KEY_SESSION = "sessionid";
	public static final String KEY_CAR_TYPE = "carTypeCode";
	public static final String KEY_COMPANY = "department";
	public static final String KEY_COMPANY1 = "departmentname";
	public static final String KEY_COMPANY_ID = "departmentID";
	public static final String KEY_USER_ID = "userId";
	/**
	 * KEY_USER_ID, KEY_USERID and KEY_USERID1 are distinct strings that differ only in case. This
	 * class sends KEY_USER_ID for the favorite, blacklist, preference, address and contact
	 * requests, and sends KEY_USERID only from submitPushID.
	 */
	public static final String KEY_USERID = "userid";
	public static final String KEY_USERID1 = "UserID";
	public static final String KEY_USERNAME = "user";
	public static final String KEY_SUCCESS = "success";

	/**
	 * 第一次注册
	 */
	public static final String KEY_PHONE = "phone";
	public static final String KEY_REAL_NAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_CHECK_WORD = "checkword";

	/**
	 * 第二次注册
	 */
	public static final String KEY_REAL_NAME1 = "name";

	/**
	 * 修改用户信息
	 */
	public static final String KEY_MOBILE = "Phone";
	/**
	 * KEY_MOBILE ("Phone") and KEY_PHONE ("phone") differ only in case. The contact methods in
	 * this class send KEY_PHONE.
	 */
	public static final String KEY_PHOTO = "Photo";

	public static final String KEY_EVENT_ID = "eventid";

	/**
	 * 首页
	 */
	public static final String KEY_PHONE_NUM = "phoneNum";

	public static final String KEY_GENDER = "gender";
	public static final String KEY_SEX = "sex";
	public static final String KEY_REGION = "partmentin";

	/**
	 * 收藏司机
	 */
	public static final String KEY_DRIVERID = "driverID";
	public static final String KEY_DRIVER_ID = "driverId";
	public static final String KEY_USER_TYPE = "usertype";
	public static final String KEY_STARTTIME = "startTime";
	public static final String KEY_ENDTIME = "endTime";

	/**
	 * URL paths
	 */
	private static final String mUrls[] = {
			"/user/orderuser/register",
			"/user/orderuser/checkandregister",
			"/user/orderuser/loginbyaz",
			"/user/orderuser/logout",
			"/user/orderuser/resetPasswordCheck",
			"/user/orderuser/resetPassword",
			"/user/orderuser/changeUserInfo",
			"/priceSystem/daily/getOnePriceSystem",
			"/config/cartype/getAllCarType",
			"/priceSystem/air/getOnePriceSystem",
			"/priceSystem/station/getOnePriceSystem",
			"/order/pool/addOrder",
			"/order/pool/getUserOrderPageByParam",
			"/order/pool/getUserOrderByID",
			"/order/pool/cancelOrder",
			"/order/pool/getOrderCost",
			"/order/pool/driverScore",
			"/user/pull/addOrderUserPullID",
			"/user/orderuser/getCheckWord",
			"/user/orderuser/loginByCheckWord",
			"/user/orderuser/loginByPassword",
			"/user/orderuser/setSaveDriver",
			"/user/orderuser/cancelSaveDriver",
			"/user/orderuser/setBlackList",
			"/user/orderuser/cancelBlackList",
			"/user/orderuser/getUserFond",
			"/user/orderuser/getUserAddress",
			"/user/orderuser/addUserAddress",
			"/user/orderuser/delUserAddress",
			"/user/orderuser/getUserContact",
			"/user/orderuser/addUserContact",
			"/user/orderuser/eidtUserContact",
			"/user/orderuser/delUserContact",
			"/user/orderuser/addFeedBack",
			"/order/pool/addOrderByJson",
			"/user/orderuser/addUserFond",
			"/user/orderuser/getSaveDriver",
			"/user/orderuser/getBlackList",
			"/priceSystem/appointment/getOnePriceSystem",
			"/flight_complete.php",
			"/app/verCarRental.json",
			"/app/",
			"/config/city/getAllCity",
			"/config/Air/getAllAir",
			"/config/Station/getAllStation",
			"/order/pool/getUserOrderStat",
			"/user/orderuser/isTimeOut",
			"/priceSystem/remote/getOnePriceSystem",
			"/app/citys.json",
			"/user/orderuser/getUserHistoryAddress",
			"/user/orderuser/eidtUserAddress"};

	/**
	 * One connection object is shared by every request method. It is created with mListener, so
	 * all replies arrive in the same callbacks and are told apart only by the command code passed
	 * to connect.
	 */
	private HttpConnectionAsyn conn;
	/**
	 * Set by close() and never cleared. onError and onResponse check it before posting;
	 * onFileResponse does not.
	 */
	private boolean mClosed;

	/**
	 * Receives every result Message. Android delivers each one on the handler's own looper thread,
	 * not on the thread that runs the network callback.
	 */
	private Handler mHandler;

	/**
	 * Created as a field initializer, so it already exists when the constructor passes it to
	 * HttpConnectionAsyn.
	 */
	private HttpConnectionAsyn.OnResponseListener mListener = new HttpConnectionAsyn.OnResponseListener() {

		@Override
		public void onError(Exception e, int code) {
			Log.d("carrental_network", "error code: " + code);
			// Posts what = command code and arg1 = NETWORK_ERROR with no obj, so the handler gets
			// no exception detail. The catch blocks of the request methods call this method
			// directly, so failures thrown while a request is being built take the same path as
			// failures reported by the connection.
			if (!mClosed) {
				Message msg = Message.obtain();
				msg.what = code;
				msg.arg1 = NETWORK_ERROR;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onResponse(InputStream in, int statusCode, int code) {

			if (!mClosed) {
				String result = "";
				 // The body defaults to an empty string when the stream is null, so a null stream
				 // with status 200 is still reported as NETWORK_OK. read2String returns null when
				 // reading fails, and the check below turns that into NETWORK_ERROR.
				 if(in!=null)
					 result = read2String(in);

				Log.d("info", "result = " + result);

				Message msg = Message.obtain();
				// Both conditions must hold. A 200 status with an unreadable body is reported as
				// NETWORK_ERROR, and a non-200 status is an error even when a body was read. In
				// both cases obj still carries whatever was read (text or null), so an error body
				// reaches the handler.
				if (statusCode == NETWORK_OK && result != null) {
					msg.arg1 = NETWORK_OK;
				} else {
					msg.arg1 = NETWORK_ERROR;
				}
				msg.what = code;
				msg.obj = result;
				Log.d("carrental_network", "statusCode: "+String.valueOf(statusCode) + " json: " + result);
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFileResponse(InputStream in, int statusCode, int code) {
			// Passes the raw stream to the handler unread in msg.obj, so whatever handles this
			// Message must read and close it. Unlike the other two callbacks, it posts even after
			// close().
			Message msg = Message.obtain();
			if (statusCode == NETWORK_OK) {
				msg.arg1 = NETWORK_OK;
			} else {
				msg.arg1 = NETWORK_ERROR;
			}
			msg.what = code;
			msg.obj = in;
			mHandler.sendMessage(msg);
		}

	};

	/**
	 * Each instance owns its own connection and listener. The closed flag starts false, so replies
	 * are delivered until close() is called.
	 */
	public NetWorkUtil(Handler handler) {
		mHandler = handler;
		conn = new HttpConnectionAsyn(mListener);
		mClosed = false;
	}

	/**
	 * Only stops later onError and onResponse messages. It does nothing to requests already handed
	 * to conn, and no method here clears the flag again.
	 */
	public void close() {
		mClosed = true;
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 * */
	public void getAuthCode(String phoneNumber) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_PHONE_NUM, phoneNumber);

			// The same method value, 0, goes to connect and to setURLParams, so the parameter
			// string starts with "?". Every string-map request follows this pairing; the ones that
			// pass 1 get the pairs without the prefix.
			conn.connect(0,
					HOST + mUrls[CMD_VERIFY_CODE],
					setURLParams(0, params), setHeaderParams(), CMD_VERIFY_CODE);

		} catch (Exception e) {

			// A failure thrown while building the request, such as URLEncoder rejecting a null
			// phone number, is reported through the listener. The handler therefore still gets a
			// NETWORK_ERROR message for this command instead of nothing.
			mListener.onError(e, CMD_VERIFY_CODE);
			e.printStackTrace();

		}
	}

	/**
	 * 获取重置密码验证码
	 * */
	public void getAuthCode(String phoneNumber, String session) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_PHONE_NUM, phoneNumber);
			// Unlike the one-argument overload, this also sends the session. It targets the
			// password-reset path under CMD_PW_VERIFY_CODE, so the handler can tell the two
			// verification replies apart.
			params.put(KEY_SESSION, session);

			conn.connect(0,
					HOST + mUrls[CMD_PW_VERIFY_CODE],
					setURLParams(0, params), setHeaderParams(), CMD_PW_VERIFY_CODE);

		} catch (Exception e) {

			mListener.onError(e, CMD_PW_VERIFY_CODE);
			e.printStackTrace();
		}

	}

	/**
	 * 重置密码
	 * 
	 * @param phoneNumber
	 * @param session
	 * @param verifyCode
	 * @param password
	 */
	public void resetPassword(String phoneNumber, String session,
			String verifyCode, String password) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_PHONE_NUM, phoneNumber);
			params.put(KEY_SESSION, session);
			params.put(KEY_CHECK_WORD, verifyCode);
			// The password is sent under the literal key "Password" with a capital P, not under
			// KEY_PASSWORD ("password").
			params.put("Password", password);

			conn.connect(0, HOST
					+ mUrls[CMD_RESET_PASSWORD], setURLParams(0, params),
					setHeaderParams(), CMD_RESET_PASSWORD);

		} catch (Exception e) {

			mListener.onError(e, CMD_RESET_PASSWORD);
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param params
	 */
	public void activateAccount(HashMap<String, String> params) {
		// The caller's map is sent as it is, so every key it holds becomes a query parameter. A
		// null or empty map produces no query string at all.
		try {
			conn.connect(0,
					HOST + mUrls[CMD_ACTIVATE_ACCOUNT],
					setURLParams(0, params), setHeaderParams(),
					CMD_ACTIVATE_ACCOUNT);

		} catch (Exception e) {

			mListener.onError(e, CMD_ACTIVATE_ACCOUNT);
			e.printStackTrace();

		}
	}

	/**
	 * 
	 * @param params
	 */

	public void updateUserInfo(HashMap<String, String> params) {
		// As with activateAccount, the caller chooses every key. setURLParams only reads the map
		// and never changes it.
		try {
			conn.connect(0,
					HOST + mUrls[CMD_UPDATE_USER_INFO], setURLParams(0, params),
					setHeaderParams(), CMD_UPDATE_USER_INFO);

		} catch (Exception e) {

			mListener.onError(e, CMD_UPDATE_USER_INFO);
			e.printStackTrace();

		}

	}

	/**
	 * 登录
	 * 
	 * @param user
	 * @param password
	 */
	public void login(String user, String password) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USERNAME, user);
			params.put(KEY_PASSWORD, password);

			// Uses method 1, so setURLParams leaves off the leading "?". login, loginByPassword
			// and the favorite and blacklist add and delete calls are the only string-map requests
			// that do this.
			conn.connect(1, HOST + mUrls[CMD_LOGIN],
					setURLParams(1, params), setHeaderParams(), CMD_LOGIN);

		} catch (Exception e) {

			mListener.onError(e, CMD_LOGIN);
			e.printStackTrace();

		}

	}

	/**
	 * 退出登录
	 * 
	 * @param session
	 */
	public void logout(String session) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_SESSION, session);

			conn.connect(0, HOST + mUrls[CMD_LOGOUT],
					setURLParams(0, params), setHeaderParams(), CMD_LOGOUT);

		} catch (Exception e) {

			mListener.onError(e, CMD_LOGOUT);
			e.printStackTrace();

		}

	}
	
	public void checkSession(String session){
		
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_SESSION, session);

			// Sends only the session, under KEY_SESSION, and reports the reply under
			// CMD_CHECK_SESSION.
			conn.connect(0
					, HOST + mUrls[CMD_CHECK_SESSION],
					setURLParams(0, params)
					, setHeaderParams()
					, CMD_CHECK_SESSION);

		} catch (Exception e) {

			mListener.onError(e, CMD_CHECK_SESSION);
			e.printStackTrace();

		}
		
	}

	/**
	 * 获取日租类型预估价格
	 * 
	 * @param orderType
	 * @param code
	 */
	public void getEstimatedPriceDaily(int orderType, String code,
			String companyID) {

		try {

			Map<String, String> params = new HashMap<String, String>();

			// Any orderType other than 1 is sent as dailyCode "2". orderType 1 gives "1", while 0,
			// 2 or -1 all give "2".
			if (orderType == 1)
				params.put("dailyCode", "1");
			else
				params.put("dailyCode", "2");
			// unitID carries the companyID argument. The preorder, cross-city, airport and station
			// price requests send it under the same key.
			params.put("unitID", companyID);
			params.put(KEY_CAR_TYPE, code);

			conn.connect(0,
					HOST + mUrls[CMD_GET_ESTIMATED_PRICE],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_ESTIMATED_PRICE);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ESTIMATED_PRICE);
			e.printStackTrace();

		}

	}

	/**
	 * 获取预约单预估价格
	 * 
	 * @param code
	 * @param companyID
	 */
	public void getEstimatedPricePreOrder(String code, String companyID) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			// Sends the same two parameters as getCrossCityPrice. Only the path and the command
			// code differ, and the command code is how the handler tells the two price replies
			// apart.
			params.put(KEY_CAR_TYPE, code);
			params.put("unitID", companyID);

			conn.connect(0, HOST
					+ mUrls[CMD_GET_PREORDER_PRICE], setURLParams(0, params),
					setHeaderParams(), CMD_GET_PREORDER_PRICE);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_PREORDER_PRICE);
			e.printStackTrace();

		}

	}
	
	/**
	 * 跨城接送价格
	 * @param code
	 * @param companyID
	 */
	public void getCrossCityPrice(String code, String companyID){
		
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_CAR_TYPE, code);
			params.put("unitID", companyID);

			conn.connect(0, HOST
					+ mUrls[CMD_GET_CROSS_CITY_PRICE], setURLParams(0, params),
					setHeaderParams(), CMD_GET_CROSS_CITY_PRICE);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_CROSS_CITY_PRICE);
			e.printStackTrace();

		}
		
	}

	/**
	 * 获取车型代码
	 */
	public void getVehicleCodes() {

		try {

			// Passing null parameters makes setURLParams return an empty string, so the URL is
			// sent with no query part at all.
			conn.connect(0, HOST
					+ mUrls[CMD_GET_VEHICLE_CODE], setURLParams(0, null),
					setHeaderParams(), CMD_GET_VEHICLE_CODE);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_VEHICLE_CODE);
			e.printStackTrace();

		}

	}

	/**
	 * 机场接送价格
	 * 
	 * @param code
	 */
	public void getAirPortSrvPrice(String code, String vehicleCode,
			String companyID) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			// The code argument is sent as airCode, while vehicleCode is sent under the car type
			// key. getStationSrvPrice has the same layout, with stationCode in place of airCode.
			params.put("airCode", code);
			params.put(KEY_CAR_TYPE, vehicleCode);
			params.put("unitID", companyID);

			conn.connect(0,
					HOST + mUrls[CMD_ARIPORT_SRV_PRICE],
					setURLParams(0, params), setHeaderParams(),
					CMD_ARIPORT_SRV_PRICE);

		} catch (Exception e) {

			mListener.onError(e, CMD_ARIPORT_SRV_PRICE);
			e.printStackTrace();

		}
	}

	/**
	 * 火车站接送
	 * 
	 * @param code
	 */
	public void getStationSrvPrice(String code, String vehicleCode,
			String companyID) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("stationCode", code);
			params.put(KEY_CAR_TYPE, vehicleCode);
			params.put("unitID", companyID);

			conn.connect(0,
					HOST + mUrls[CMD_STATION_SRV_PRICE],
					setURLParams(0, params), setHeaderParams(),
					CMD_STATION_SRV_PRICE);

		} catch (Exception e) {

			mListener.onError(e, CMD_STATION_SRV_PRICE);
			e.printStackTrace();

		}
	}

	/**
	 * 
	 * 提交订单
	 * 
	 * @param params
	 */
	public void submitOrder(HashMap<String, String> params) {

		try {

			// The order fields arrive prebuilt in the caller's map and are URL-encoded into a
			// query string like any other request.
			conn.connect(0, HOST + mUrls[CMD_SUBMIT_ORDER],
					setURLParams(0, params), setHeaderParams(),
					CMD_SUBMIT_ORDER);

		} catch (Exception e) {

			mListener.onError(e, CMD_SUBMIT_ORDER);
			e.printStackTrace();
		}

	}

	/**
	 * 提交多个订单
	 * 
	 * @param params
	 */
	public void submitMultiOrder(HashMap<String, String> params) {

		try {

			conn.connect(0, HOST
					+ mUrls[CMD_SUBMIT_MULTIORDER], setURLParams(0, params),
					setHeaderParams(), CMD_SUBMIT_MULTIORDER);

		} catch (Exception e) {

			mListener.onError(e, CMD_SUBMIT_MULTIORDER);
			e.printStackTrace();
		}

	}

	/**
	 * 查询订单
	 * 
	 * @param session
	 * @param userId
	 * @param status
	 * @param start
	 * @param limit
	 */
	public void getOrders(String session, String userId, int status, int start,
			int limit) {

		try {

			// A null or empty userId stops the method early. The handler gets a NETWORK_ERROR
			// message for CMD_GET_ORDERS, and no request is sent.
			if (userId == null || userId.length() == 0) {
				mListener.onError(new Exception(), CMD_GET_ORDERS);
			} else {

				Map<String, String> params = new HashMap<String, String>();
				params.put("orderuserID", userId);

				Log.i("uuserid", "USER" + userId);
				// A negative status leaves orderstate out entirely; zero and above are sent as
				// given. For example, status 2, start 0 and limit 10 add orderstate=2, start=0 and
				// limit=10, in whatever order the HashMap yields.
				if (status >= 0)
					params.put("orderstate", String.valueOf(status));
				params.put("start", String.valueOf(start));
				params.put("limit", String.valueOf(limit));

				conn.connect(0,
						HOST + mUrls[CMD_GET_ORDERS],
						setURLParams(0, params), setHeaderParams(),
						CMD_GET_ORDERS);
			}

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ORDERS);
			e.printStackTrace();

		}
	}

	/**
	 * 查询订单详情
	 * 
	 * @param orderId
	 * @param session
	 * @param userId
	 */
	public void getOrderDetails(String orderId, String session, String userId) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderID", orderId);

			conn.connect(0,
					HOST + mUrls[CMD_GET_ORDER_DETAIL],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_ORDER_DETAIL);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ORDER_DETAIL);
			e.printStackTrace();
		}
	}

	/**
	 * 获取订单统计信息
	 * 
	 * @param userId
	 * @param session
	 */
	public void getOrderStatistics(String userId, String session) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			// The key here is spelled orderUserID, which differs in case from the orderuserID key
			// used by getOrders.
			params.put("orderUserID", userId);

			conn.connect(0,
					HOST + mUrls[CMD_GET_ORDER_STATISTICS],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_ORDER_STATISTICS);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ORDER_STATISTICS);
			e.printStackTrace();
		}
	}

	/**
	 * 获取订单结算金额详细信息
	 * 
	 * @param orderId
	 * @param session
	 * @param userId
	 */
	public void getOrderCost(String orderId, String session, String userId) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderID", orderId);

			conn.connect(0,
					HOST + mUrls[CMD_GET_ORDER_COST], setURLParams(0, params),
					setHeaderParams(), CMD_GET_ORDER_COST);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ORDER_COST);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 取消订单
	 * 
	 * @param orderId
	 * @param session
	 * @param note
	 */
	public void cancelOrder(String orderId, String session, String note) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			// The order id is sent under ordercode here, whereas the detail and cost requests send
			// it as orderID.
			params.put("ordercode", orderId);
			params.put(KEY_SESSION, session);
			// A null or empty note leaves out cancelRemark instead of sending an empty value.
			if (note != null && note.length() != 0)
				params.put("cancelRemark", note);

			conn.connect(0,
					HOST + mUrls[CMD_CANCEL_ORDER],
					setURLParams(0, params), setHeaderParams(),
					CMD_CANCEL_ORDER);

		} catch (Exception e) {

			mListener.onError(e, CMD_CANCEL_ORDER);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the four ratings as score1 to score4 in the fixed order on-time, cleaning, skill,
	 * manner. The order of the int arguments therefore decides which rating lands in which field.
	 * The values are not range-checked here.
	 */
	public void submitComment(String orderId, String driverId, int onTime,
			int cleaning, int skill, int manner) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderID", orderId);
			params.put(KEY_DRIVERID, driverId);

			params.put("score1", String.valueOf(onTime));
			params.put("score2", String.valueOf(cleaning));
			params.put("score3", String.valueOf(skill));
			params.put("score4", String.valueOf(manner));
			conn.connect(0,
					HOST + mUrls[CMD_SUBMIT_COMMENT],
					setURLParams(0, params), setHeaderParams(),
					CMD_SUBMIT_COMMENT);

		} catch (Exception e) {

			mListener.onError(e, CMD_SUBMIT_COMMENT);
			e.printStackTrace();

		}
	}

	/**
	 * 提交pushId
	 * 
	 * @param userID
	 * @param session
	 * @param pushUserID
	 * @param chanel
	 */
	public void submitPushID(String userID, String session,
			String pushUserID, String chanel) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USERID, userID);
			params.put(KEY_SESSION, session);
			params.put("pushUserID", pushUserID);
			params.put("chanelID", chanel);
			// clienttype is always sent as "1" by this method.
			params.put("clienttype", String.valueOf(1));

			conn.connect(0,
					HOST + mUrls[CMD_SUBMIT_PUSHID],
					setURLParams(0, params), setHeaderParams(),
					CMD_SUBMIT_PUSHID);

		} catch (Exception e) {

			mListener.onError(e, CMD_SUBMIT_PUSHID);
			e.printStackTrace();

		}
	}

	/**
	 * Sends the same single parameter as getAuthCode(String), but to the login code path and under
	 * its own command code.
	 */
	public void getLoginSMSCode(String phoneNumber) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_PHONE_NUM, phoneNumber);

			conn.connect(0,
					HOST + mUrls[CMD_GET_LOGIN_SMS_CODE],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_LOGIN_SMS_CODE);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_LOGIN_SMS_CODE);
			e.printStackTrace();

		}
	}

	/**
	 * Sends the phone number under phonenum, not the phoneNum key used by the SMS requests. It
	 * uses method 1, so no "?" is prepended.
	 */
	public void loginByPassword(String phoneNumber, String password) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("phonenum", phoneNumber);
			params.put(KEY_PASSWORD, password);

			conn.connect(1, HOST
					+ mUrls[CMD_LOGIN_BY_PASSWORD], setURLParams(1, params),
					setHeaderParams(), CMD_LOGIN_BY_PASSWORD);

		} catch (Exception e) {
			mListener.onError(e, CMD_LOGIN_BY_PASSWORD);
			e.printStackTrace();
		}
	}

	/**
	 * Pairs the phone number with the SMS code under the checkword key and sends them with method
	 * 0.
	 */
	public void loginBySMSCode(String phoneNumber, String code) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_PHONE_NUM, phoneNumber);
			params.put(KEY_CHECK_WORD, code);

			conn.connect(0,
					HOST + mUrls[CMD_LOGIN_BY_SMS_CODE],
					setURLParams(0, params), setHeaderParams(),
					CMD_LOGIN_BY_SMS_CODE);

		} catch (Exception e) {

			mListener.onError(e, CMD_LOGIN_BY_SMS_CODE);
			e.printStackTrace();

		}
	}

	/**
	 * The user id comes from the argument here, while the add methods read it from
	 * CarRentalApplication.
	 */
	public void getFavoriteDriver(String id) {
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put(KEY_USER_ID, id);

			conn.connect(0,
					HOST + mUrls[CMD_GET_FAVORITE_DRIVER],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_FAVORITE_DRIVER);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_FAVORITE_DRIVER);
			e.printStackTrace();

		}

	}

	/**
	 * Reads the current user id from the CarRentalApplication singleton at call time instead of
	 * taking it as an argument. deleteFavoriteDriver takes the id from the caller instead.
	 */
	public void addFavoriteDriver(String driverId) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			params.put(KEY_DRIVER_ID, driverId);

			conn.connect(1,
					HOST + mUrls[CMD_ADD_FAVORITE_DRIVER],
					setURLParams(1, params), setHeaderParams(),
					CMD_ADD_FAVORITE_DRIVER);

		} catch (Exception e) {

			mListener.onError(e, CMD_ADD_FAVORITE_DRIVER);
			e.printStackTrace();

		}
	}

	/**
	 * Both ids come from the caller. The request goes out with method 1, so its parameter string
	 * has no "?".
	 */
	public void deleteFavoriteDriver(String userId, String driverId) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, userId);
			params.put(KEY_DRIVER_ID, driverId);

			conn.connect(1,
					HOST + mUrls[CMD_DEL_FAVORITE_DRIVER],
					setURLParams(1, params), setHeaderParams(),
					CMD_DEL_FAVORITE_DRIVER);

		} catch (Exception e) {

			mListener.onError(e, CMD_DEL_FAVORITE_DRIVER);
			e.printStackTrace();

		}

	}

	/**
	 * Like addFavoriteDriver, it takes the user id from CarRentalApplication and sends the request
	 * with method 1. Only the path and the command code differ.
	 */
	public void addBlackList(String driverId) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			params.put(KEY_DRIVER_ID, driverId);

			conn.connect(1,
					HOST + mUrls[CMD_ADD_BLACKLIST],
					setURLParams(1, params), setHeaderParams(),
					CMD_ADD_BLACKLIST);

		} catch (Exception e) {

			mListener.onError(e, CMD_ADD_BLACKLIST);
			e.printStackTrace();

		}

	}

	/**
	 * Mirrors deleteFavoriteDriver. The blacklist path and command code are the only differences.
	 */
	public void deleteDriverFromeBlackList(String userId, String driverId) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, userId);
			params.put(KEY_DRIVER_ID, driverId);

			conn.connect(1,
					HOST + mUrls[CMD_DEL_BLACKLIST],
					setURLParams(1, params), setHeaderParams(),
					CMD_DEL_BLACKLIST);

		} catch (Exception e) {

			mListener.onError(e, CMD_DEL_BLACKLIST);
			e.printStackTrace();

		}
	}

	/**
	 * Sends only the user id, with method 0, and reports the reply as CMD_GET_BLACKLIST.
	 */
	public void getDriverBlackList(String id) {

		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put(KEY_USER_ID, id);

			conn.connect(0,
					HOST + mUrls[CMD_GET_BLACKLIST], setURLParams(0, params),
					setHeaderParams(), CMD_GET_BLACKLIST);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_BLACKLIST);
			e.printStackTrace();

		}

	}

	public void getuserFond(String id) {
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put(KEY_USER_ID, id);

			conn.connect(0,
					HOST + mUrls[CMD_GET_USER_FOND], setURLParams(0, params),
					setHeaderParams(), CMD_GET_USER_FOND);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_USER_FOND);
			e.printStackTrace();

		}

	}

	/**
	 * Encodes the preferences as a quoted list in which each Id is the 1-based array position and
	 * each State is 1 or 0. For {true, false} the fond value is
	 * [{'Id':'1','State':'1'},{'Id':'2','State':'0'}], which is then URL-encoded as a query value.
	 */
	public void addUserFond(String id, boolean[] fonds) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, id);

			StringBuilder strFond = new StringBuilder();
			strFond.append("[");
			for (int i = 0; i < fonds.length; i++) {
				if (fonds[i]) {
					strFond.append("{'Id':'" + String.valueOf(i + 1) + "','State':'1'}"+ ",");
				} else {
					strFond.append("{'Id':'" + String.valueOf(i + 1) + "','State':'0'}" + ",");
				}
			}

			// Turns the trailing comma into the closing bracket. With an empty array there is no
			// comma, so the opening "[" itself is overwritten and the value becomes "]". A null
			// array throws here and is reported through onError.
			strFond.setCharAt(strFond.length() - 1, ']');
			params.put("fond", strFond.toString());
			conn.connect(0,
					HOST + mUrls[CMD_ADD_USER_FOND],
					setURLParams(0, params), setHeaderParams(), CMD_ADD_USER_FOND);

		} catch (Exception e) {

			mListener.onError(e, CMD_ADD_USER_FOND);
			e.printStackTrace();

		}

	}

	public void getCommonAddress() {
		try {

			Map<String, String> params = new HashMap<String, String>();
			// Like the other address and contact calls, it takes the user id from
			// CarRentalApplication at call time.
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());

			conn.connect(0,
					HOST + mUrls[CMD_GET_COMMON_ADDRESS],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_COMMON_ADDRESS);

			Log.i("uuserid1S", "USER" + params);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_COMMON_ADDRESS);
			e.printStackTrace();

		}
	}

	public void getCommonAddressWithHistory() {
		try {

			Map<String, String> params = new HashMap<String, String>();
			// Sends the same parameters as getCommonAddress but uses a different path and command
			// code, so the handler receives the reply as CMD_GET_ADDRESS_HISTORY.
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());

			conn.connect(0,
					HOST + mUrls[CMD_GET_ADDRESS_HISTORY],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_ADDRESS_HISTORY);

			Log.i("uuserid1S", "USER1111" + params);
			Log.i("u", "" + conn);
		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ADDRESS_HISTORY);
			e.printStackTrace();

		}
	}

	public void addCommonAddress(String remark, String addressStr, String city,
			double x, double y) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			// Coordinates are sent as String.valueOf(double) text. For example, 116.4 becomes
			// "116.4", while a value as small as 0.0001 uses exponent form, "1.0E-4".
			params.put("x", String.valueOf(x));
			params.put("y", String.valueOf(y));
			params.put("address", addressStr);
			params.put("city", city);
			params.put("remark", remark);

			conn.connect(0,
					HOST + mUrls[CMD_ADD_COMMON_ADDRESS],
					setURLParams(0, params),
					setHeaderParams(), CMD_ADD_COMMON_ADDRESS);

		} catch (Exception e) {

			mListener.onError(e, CMD_ADD_COMMON_ADDRESS);
			e.printStackTrace();

		}
	}

	public void edtCommonAddress(String remark, String addressStr, String city,
			String eventid, double x, double y) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			// The literal "eventid" is the same string as KEY_EVENT_ID and names the address being
			// edited. Both the command constant and the path keep the eidt spelling.
			params.put("eventid", eventid);
			params.put("x", String.valueOf(x));
			params.put("y", String.valueOf(y));
			params.put("address", addressStr);
			params.put("city", city);
			params.put("remark", remark);

			conn.connect(0,
					HOST + mUrls[CMD_EIDT_COMMON_ADDRESS],
					setURLParams(0, params), setHeaderParams(),
					CMD_EIDT_COMMON_ADDRESS);

			Log.i("pppp", "" + params);

		} catch (Exception e) {

			mListener.onError(e, CMD_EIDT_COMMON_ADDRESS);
			e.printStackTrace();

		}
	}

	/**
	 * Takes the user id from the caller, unlike the add and edit address methods.
	 */
	public void delCommonAddress(String userId, String eventId) {

		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put(KEY_USER_ID, userId);
			params.put(KEY_EVENT_ID, eventId);

			conn.connect(0,
					HOST + mUrls[CMD_DEL_COMMON_ADDRESS],
					setURLParams(0, params), setHeaderParams(),
					CMD_DEL_COMMON_ADDRESS);

		} catch (Exception e) {

			mListener.onError(e, CMD_DEL_COMMON_ADDRESS);
			e.printStackTrace();

		}

	}

	public void getCommonContact() {

		try {

			Map<String, String> params = new HashMap<String, String>();
			// Sends only the user id read from CarRentalApplication and reports the reply as
			// CMD_GET_COMMON_CONTACT.
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());

			conn.connect(0,
					HOST + mUrls[CMD_GET_COMMON_CONTACT],
					setURLParams(0, params), setHeaderParams(),
					CMD_GET_COMMON_CONTACT);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_COMMON_CONTACT);
			e.printStackTrace();

		}

	}

	public void addCommonContact(String name, String phone, String gender) {

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			params.put("name", name);
			params.put(KEY_PHONE, phone);
			// gender is passed as a string under KEY_GENDER ("gender"), not under KEY_SEX.
			params.put(KEY_GENDER, gender);

			conn.connect(0,
					HOST + mUrls[CMD_ADD_COMMON_CONTACT],
					setURLParams(0, params), setHeaderParams(),
					CMD_ADD_COMMON_CONTACT);

			Log.i("pppppppppp", "" + params);

		} catch (Exception e) {

			mListener.onError(e, CMD_ADD_COMMON_CONTACT);
			e.printStackTrace();

		}

	}

	public void editCommonContact(String eventid, String name, String phone,
			String gender) {
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put(KEY_USER_ID, CarRentalApplication.getInstance()
					.getUserID());
			params.put("name", name);
			// The contact being edited is identified by KEY_EVENT_ID, alongside the same name,
			// phone and gender keys that addCommonContact sends.
			params.put(KEY_EVENT_ID, eventid);
			params.put(KEY_PHONE, phone);
			params.put(KEY_GENDER, gender);

			Log.i("p", "" + params);

			conn.connect(0,
					HOST + mUrls[CMD_EDIT_COMMON_CONTACT],
					setURLParams(0, params), setHeaderParams(),
					CMD_EDIT_COMMON_CONTACT);

		} catch (Exception e) {

			mListener.onError(e, CMD_EDIT_COMMON_CONTACT);
			e.printStackTrace();

		}

	}

	public void delCommonContact(String userId, String eventId) {

		try {

			Map<String, String> params = new HashMap<String, String>();

			// As with delCommonAddress, the user id comes from the caller rather than from
			// CarRentalApplication.
			params.put(KEY_USER_ID, userId);
			params.put(KEY_EVENT_ID, eventId);

			conn.connect(0,
					HOST + mUrls[CMD_DEL_COMMON_CONTACT],
					setURLParams(0, params), setHeaderParams(),
					CMD_DEL_COMMON_CONTACT);

		} catch (Exception e) {

			mListener.onError(e, CMD_DEL_COMMON_CONTACT);
			e.printStackTrace();

		}

	}

	public void addSuggestion(String suggestion) {

		try {
			// Uses an Object map and setPostParams instead of setURLParams, and sends with method
			// 1. Both values go through String.valueOf, so a null suggestion is sent as the text
			// "null" rather than failing.
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("userId", CarRentalApplication.getInstance().getUserID());
			params.put("feedback", suggestion);

			conn.connect(1, HOST + mUrls[CMD_SUGGESTION],
					setPostParams(params), setHeaderParams(), CMD_SUGGESTION);

		} catch (Exception e) {

			mListener.onError(e, CMD_SUGGESTION);
			e.printStackTrace();
		}

	}

	public void getFlightNumber(String prefix, int limit) {

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("q", prefix);
			params.put("limit", String.valueOf(limit));

			// The whole URL comes from the evbevex.flight.url system property when it is set. The
			// flight path from mUrls is appended only to the built-in default, and HOST is not
			// used for this request.
			conn.connect(0, System.getProperty("evbevex.flight.url", "http://www.yongche.com/ajax"
					+ mUrls[CMD_GET_FLIGHT_NUM]), setURLParams(0, params),
					setHeaderParams(), CMD_GET_FLIGHT_NUM);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_FLIGHT_NUM);
			e.printStackTrace();
		}

	}

	/**
	 * 获取新版本文件信息
	 */
	public void getVersionContent() {

		try {

			// Fetches a fixed JSON path with no parameters. The body arrives as a string like any
			// other reply, under CMD_GET_VERSION_CONTENT.
			String url = HOST + mUrls[CMD_GET_VERSION_CONTENT];
			conn.connect(0, url, setURLParams(0, null),
					setHeaderParams(), CMD_GET_VERSION_CONTENT);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_VERSION_CONTENT);
			e.printStackTrace();
		}

	}

	/**
	 * 获取更新文件
	 * 
	 * @param fileName
	 */
	public void getApkFile(String fileName) {

		try {

			// fileName is appended as it is after the "/app/" path, with no encoding. For example,
			// a name of x.apk gives HOST followed by "/app/x.apk".
			String url = HOST + mUrls[CMD_GET_APK_FILE] + fileName;
			// Uses downLoad instead of connect. A failure thrown here is only printed, so unlike
			// every other request the handler receives no error message.
			conn.downLoad(url, CMD_GET_APK_FILE);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 获取所有城市
	 * 
	 * @param unitID
	 */
	public void getAllCities(String unitID) {

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("unitID", unitID);

			String url = HOST + mUrls[CMD_GET_ALL_CITIES];
			conn.connect(0, url, setURLParams(0, params),
					setHeaderParams(), CMD_GET_ALL_CITIES);

		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ALL_CITIES);
			e.printStackTrace();
		}

	}
	
	public void getCrossCities(){
		try{
			// Fetches a fixed list with no parameters and therefore no query string.
			String url = HOST + mUrls[CMD_GET_CROSS_CITIES];
			conn.connect(0, url, setURLParams(0, null),
					setHeaderParams(), CMD_GET_CROSS_CITIES);
			
		}catch(Exception e){
			mListener.onError(e, CMD_GET_CROSS_CITIES);
			e.printStackTrace();
			
		}
	}

	/**
	 * 获取所有机场
	 * 
	 * @param unitID
	 */
	public void getAllAirports(String unitID) {

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("unitID", unitID);

			String url = HOST + mUrls[CMD_GET_ALL_AIRPORTS];
			conn.connect(0, url, setURLParams(0, params),
					setHeaderParams(), CMD_GET_ALL_AIRPORTS);
			Log.i("feiji", "" + params);
		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ALL_AIRPORTS);
			e.printStackTrace();
		}

	}

	/**
	 * 获取所有车站
	 * 
	 * @param unitID
	 */
	public void getAllStations(String unitID) {

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("unitID", unitID);

			String url = HOST + mUrls[CMD_GET_ALL_STATIONS];
			conn.connect(0, url, setURLParams(0, params),
					setHeaderParams(), CMD_GET_ALL_STATIONS);
			Log.i("", "" + params);
		} catch (Exception e) {

			mListener.onError(e, CMD_GET_ALL_STATIONS);
			e.printStackTrace();
		}

	}

	/**
	 * 设置提交的参数
	 * 
	 * @return
	 */
	private String setPostParams(HashMap<String, Object> params)
			throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder();

		// Keys are appended as they are, and values are URL-encoded as UTF-8. For example, a
		// feedback of "a b" becomes feedback=a+b. Entry order follows HashMap iteration, not
		// insertion order.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
					.append("&");
			Log.i("info", entry.getKey() + "=" + entry.getValue());

		}

		String str = sb.toString();
		// Drops the trailing "&". This needs at least one entry: an empty map leaves an empty
		// string, and substring(0, -1) then throws.
		return str.substring(0, str.length() - 1);

	}

	/**
	 * 将Map生成请求参数，method为0时以"?"开头
	 * 
	 * @param method
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String setURLParams(int method, Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder buf = new StringBuilder();
		// Null or empty input returns "" before any "?" is added, so a method-0 request without
		// parameters gets no "?" at all.
		if (params == null || params.isEmpty()) {
			return "";
		}
		Set<Map.Entry<String, String>> entries = params.entrySet();
		// Only method 0 gets the "?" prefix. With method 1 the same pairs come back bare; for
		// example, {user=a, password=b} gives user=a&password=b in HashMap order.
		if(method == 0)
			buf.append("?");
		
		for (Map.Entry<String, String> entry : entries) {
			// Keys are added as written, and only values are encoded, as UTF-8 with spaces turned
			// into "+". A null value makes URLEncoder throw; the exception reaches the calling
			// method's catch and becomes a NETWORK_ERROR message.
			buf.append(entry.getKey()).append("=")
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
					.append("&");
		}
		// Removes the final "&". The empty case has already returned, so there is always one to
		// remove.
		buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}

	/**
	 * 设置请求头
	 * 
	 * @return
	 */
	private Map<String, String> setHeaderParams() {

		// A new map is built for each request. It asks for JSON and accepts gzip or deflate
		// encoding.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Accept", "application/json");
		map.put("Accept-Encoding", "gzip, deflate");

		return map;

	}

	/**
	 * Chunk size for both stream readers. It limits each read call, not the total body size.
	 */
	private final int INPUT_BUF_SIZE = 1024;

	/**
	 * 读取数据流为字符串
	 * 
	 * @param inStream
	 *            返回的数据流
	 * @return String 返回的字符串，出错时为null
	 * */
	private String read2String(InputStream inStream) {

		try {

			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[INPUT_BUF_SIZE];
			int len;
			// Reads chunks of up to INPUT_BUF_SIZE bytes until read returns -1, then decodes all
			// collected bytes as UTF-8 in one step. A multi-byte character split across chunks is
			// therefore still decoded whole.
			while ((len = inStream.read(buffer, 0, INPUT_BUF_SIZE)) != -1) {
				outSteam.write(buffer, 0, len);
			}

			outSteam.close();
			// The input stream is closed only on the success path. On any exception the method
			// returns null, which onResponse reports as NETWORK_ERROR.
			inStream.close();

			return new String(outSteam.toByteArray(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回字节数组 use read2String() instead
	 */
	private byte[] read2Byte(InputStream in) throws Exception {

		// Runs the same loop as read2String but returns the raw bytes, and lets any exception
		// propagate instead of returning null.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buff = new byte[INPUT_BUF_SIZE];

		int len;
		while ((len = in.read(buff, 0, INPUT_BUF_SIZE)) != -1) {
			os.write(buff, 0, len);
		}

		os.close();
		in.close();

		return os.toByteArray();
	}

}
