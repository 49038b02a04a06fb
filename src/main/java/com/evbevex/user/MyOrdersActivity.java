/*
 * Shows the signed-in user's orders as a paged list with a status filter and a header of order and
 * distance totals. Startup first checks the stored session, and only a reply that does not report
 * -3 leads initOrders to request the first page and the statistics. Every reply arrives in
 * MyHandler, which counts pending requests in mRequestCounter to decide when to close the shared
 * waiting dialog and turns order pages into maps in mList for OrderItemAdapter to draw. Refresh,
 * load-more, filtering and a result from the details screen all share the paging offset
 * mCurrentIndex.
 */
package com.evbevex.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.DialogUtil;
import com.evbevex.widget.PullToRefreshLayout;
import com.evbevex.widget.StatusFilterPopUp;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the title bar buttons, row taps and the refresh and load-more
 * gestures of the pull-to-refresh layout.
 */
public class MyOrdersActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	/**
	 * One map per order with the keys order_id, time, status, from, to, passenger and begin_date.
	 * Every row holds an Integer status because getOrderList skips orders without one, and
	 * setValues and onItemClick rely on that when they unbox it.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	/**
	 * Called on every orders reply before its result is checked, so the layout leaves its
	 * load-more state whether or not the page arrived.
	 */
	private onGetDataListener mGetDataListener = new onGetDataListener() {
		@Override
		public void onGetData(PullToRefreshLayout refreshview) {
			refreshview.loadmoreFinish(0);
		}
	};
	private OrderItemAdapter mAdapter;
	/**
	 * Offset of the next page to request. It is advanced as soon as a request is sent, not when
	 * the reply arrives, so getOrderList has to subtract one page to know which page it is
	 * handling; a failed reply moves it back.
	 */
	private int mCurrentIndex;
	/**
	 * Page size sent with each orders request, and the step by which mCurrentIndex moves forward
	 * or back.
	 */
	private static final int REQUEST_NUMBER = 20;
	private ListView mListView;
	/**
	 * Number of sent requests whose replies are still awaited, not counting the session check. The
	 * waiting dialog closes when it drops to zero.
	 */
	private int mRequestCounter;
	/**
	 * Used for orders requests only. Session and statistics requests each build their own
	 * NetWorkUtil, but every one gets a MyHandler, so all replies run the same handleMessage.
	 */
	private NetWorkUtil mNetworkUtil;
	private String mUserId;
	/**
	 * Row read from DBHelper for the current user. Only its session value is used, when a row is
	 * opened.
	 */
	private ContentValues mUserInfo;
	private Dialog mAlertDialog;
	private WaitingDialog mDialog;
	private StatusFilterPopUp mStatusPopup;
	/**
	 * Status sent with every orders request: TYPE_ALL at start, then whatever the filter pop up
	 * selects.
	 */
	private int mFilterStatus;
	/**
	 * Status codes compared against each order's orderState. TYPE_ALL is only ever used as a
	 * filter value.
	 */
	public static final int TYPE_PENDING = 1;
	public static final int TYPE_WAITING = 2;
	public static final int TYPE_READY = 3;
	public static final int TYPE_SERVING = 4;
	public static final int TYPE_FINISHED = 5;
	public static final int TYPE_PAUSED = 6;
	public static final int TYPE_CANCELED = 0;
	public static final int TYPE_ALL = -1;

	/**
	 * Sets up the title bar and the network, user and paging state before initListView sends the
	 * session check, because the requests that follow its reply use these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_orders);

		TextView btnLeft = (TextView) findViewById(R.id.btn_title_left);
		btnLeft.setOnClickListener(this);
		TextView btnRight = (TextView) findViewById(R.id.btn_title_right);
		btnRight.setText(getResources().getString(
				R.string.text_check_about_status));
		btnRight.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.order_management);
		mNetworkUtil = new NetWorkUtil(new MyHandler());
		mUserId = CarRentalApplication.getInstance().getUserID();
		DBHelper dbHelper = new DBHelper(this);
		mUserInfo = dbHelper.getUserById(mUserId);
		mFilterStatus = TYPE_ALL;
		mRequestCounter = 0;
		mCurrentIndex = 0;
		initListView();
	}

	/**
	 * Shows the waiting dialog and checks the session stored in the application. The dialog stays
	 * up until the session reply either starts loading orders or closes it.
	 */
	private void initListView() {
		PullToRefreshLayout refreshView = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshView.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.content_view);
		mList = new ArrayList<HashMap<String, Object>>();
		mAdapter = new OrderItemAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();
		NetWorkUtil network = new NetWorkUtil(new MyHandler());
		CarRentalApplication app = CarRentalApplication.getInstance();
		ContentValues cv = app.getUserInfo();
		network.checkSession(cv.getAsString("session"));
	}

	/**
	 * Both requests are counted, which brings the counter to 2, so the waiting dialog stays until
	 * the page and the statistics have both answered.
	 */
	private void initOrders() {
		getOrdersFromServer();
		NetWorkUtil network = new NetWorkUtil(new MyHandler());
		network.getOrderStatistics(mUserId, null);
		mRequestCounter++;
	}

	/**
	 * Reuses the waiting dialog if one is visible and otherwise shows a new one, because the
	 * handler sets mDialog to null after dismissing it.
	 */
	private void getOrdersFromServer() {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
		}
		mNetworkUtil
				.getOrders(null, mUserId, mFilterStatus, mCurrentIndex, REQUEST_NUMBER);
		// Moves to the next page before the reply arrives. For example, the first call requests
		// offset 0 and leaves the index at 20. A failed reply moves it back.
		mCurrentIndex += REQUEST_NUMBER;
		mRequestCounter++;
	}

	/**
	 * The session comes from mUserInfo. On RESULT_OK, onActivityResult reloads the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int status = (Integer) mList.get(position).get("status");
		String orderId = (String) mList.get(position).get("order_id");
		Intent intent = new Intent(MyOrdersActivity.this,
				OrderDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putInt("status", status);
		b.putString("order_id", orderId);
		b.putString("session", mUserInfo.getAsString("session"));
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	/**
	 * The right title button toggles the filter pop up: it opens one when none exists and
	 * otherwise dismisses it and clears the field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			if (mStatusPopup == null) {
				popUpOrderFilter();
			} else {
				mStatusPopup.dismiss();
				mStatusPopup = null;
			}
			break;
		}
	}

	/**
	 * On RESULT_OK from the details screen, resets to the first page and reloads the statistics as
	 * well. The counter rises by 2 for the two replies.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			mCurrentIndex = 0;
			getOrdersFromServer();
			NetWorkUtil network = new NetWorkUtil(new MyHandler());
			network.getOrderStatistics(mUserId, null);
			mRequestCounter++;
		}
	}
	
	/**
	 * Back closes an open filter pop up first and leaves the screen only when none is showing.
	 */
	@Override
	public void onBackPressed() {
		if (mStatusPopup != null) {
			mStatusPopup.dismiss();
			mStatusPopup = null;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs it, here the
	 * main thread, and the UI updates below run there. msg.what selects the request, arg1 holds
	 * the network outcome and obj holds the reply text.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The session check (46) is not counted as a pending request
			if (msg.what != NetWorkUtil.CMD_CHECK_SESSION) {
				mRequestCounter--;
				// The clamp to zero keeps extra replies from driving the count negative. Setting
				// mDialog to null makes the next request create a fresh dialog.
				if (mRequestCounter <= 0 && mDialog.isShowing()) {
					mRequestCounter = 0;
					mDialog.dissmiss();
					mDialog = null;
				}
			}
			String toastMsg;
			switch (msg.what) {
			// Reply to an orders request. Only result 1 fills the list; any other outcome shows a
			// toast, keeps the current rows and takes back the page's advance of the index.
			case NetWorkUtil.CMD_GET_ORDERS:
				// This runs before any check of the reply, so load-more ends even on failure.
				mGetDataListener.onGetData((PullToRefreshLayout) findViewById(R.id.refresh_view));
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					toastMsg = getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// Server returns success
						if (result == NetWorkUtil.RESULT_OK) {
							JSONArray orders = json.getJSONArray("orders");
							getOrderList(orders);
							return;
						}
						// Server returns wrong parameters
						if (result == -99) {
							// -99 is the default given to getInt, so a reply without a result
							// field lands here.
							toastMsg = getResources().getString(R.string.toast_server_wrong_param);
						} else {
							toastMsg = json.getString("msg");
						}
					} catch (JSONException e) {
						// Server returns wrong data
						toastMsg = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				// For example, a load-more sent at offset 20 left the index at 40. This puts it
				// back to 20, so the next load-more asks for the same page again.
				mCurrentIndex -= REQUEST_NUMBER;
				Toast.makeText(MyOrdersActivity.this, toastMsg, Toast.LENGTH_LONG)
						.show();
				break;
			// The session reply is not counted, so this case closes the waiting dialog itself on
			// every path that does not go on to load orders.
			case NetWorkUtil.CMD_CHECK_SESSION:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					mDialog.dissmiss();
					mDialog = null;
					Toast.makeText(MyOrdersActivity.this,
							getString(R.string.toast_network_failed), Toast.LENGTH_LONG)
							.show();
					break;
				}
				try {
					JSONUtil json = new JSONUtil((String) msg.obj);
					// Session is valid
					if (json.getInt("result", -99) != -3) {
						// Any result other than -3, including a missing one that defaults to -99,
						// counts as a live session. Returning here keeps the dialog up for the two
						// requests initOrders sends.
						initOrders();
						return;
					}
					// Session is invalid
					mDialog.dissmiss();
					mDialog = null;
					sessionTimeOut();
				} catch (JSONException e) {
					mDialog.dissmiss();
					mDialog = null;
					e.printStackTrace();
				}
				break;
			// Unlike the orders case, a failure here leaves mCurrentIndex alone, since statistics
			// do not page.
			case NetWorkUtil.CMD_GET_ORDER_STATISTICS:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					toastMsg = getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// Server returns success
						if (result == NetWorkUtil.RESULT_OK) {
							JSONObject object = json.getJSONObject("stat");
							// When getJSONObject gives null, the header keeps its old values and
							// no toast is shown.
							if (object != null) {
								json = new JSONUtil(object.toString());
								getOrderStatistics(json);
							}
							return;
						}
						// Server returns wrong parameters
						if (result == -99) {
							toastMsg = getResources().getString(R.string.toast_server_wrong_param);
						} else {
							toastMsg = json.getString("msg");
						}
					} catch (JSONException e) {
						// Server returns wrong data
						toastMsg = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(MyOrdersActivity.this, toastMsg, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	}

	/**
	 * Turns one page of orders into rows. It is called with mCurrentIndex already one page ahead
	 * of the page being handled.
	 */
	private void getOrderList(JSONArray orders) throws JSONException {
		// The first page replaces the list and later pages append. For example, a reply to offset
		// 0 sees 20 - 20 = 0 and clears, while a reply to offset 20 sees 40 - 20 = 20 and appends.
		if (mCurrentIndex - REQUEST_NUMBER <= 0) {
			mList.clear();
		}
		for (int i = 0; i < orders.length(); i++) {
			JSONObject object = orders.getJSONObject(i);
			if (object != null) {
				JSONUtil json = new JSONUtil(object.toString());
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("order_id", json.getString("orderCode"));
				map.put("time", json.getString("createDate"));
				// Orders without orderState get -1 and are left out, so every row keeps an Integer
				// status.
				int status = json.getInt("orderState", -1);
				if (status != -1)
					map.put("status", status);
				else
					continue;
				String from = json.getString("beginLocation");
				map.put("from", from);
				String to = json.getString("endLocation");
				map.put("to", to);
				String passenger = json.getString("passmager");
				String passengerPhone = json.getString("passmagerPhone");
				// A non-empty phone is added in brackets after the passenger name, for example
				// "Name(123)".
				if (passengerPhone.length() != 0) {
					passenger += ("(" + passengerPhone + ")");
				}
				map.put("passenger", passenger);
				String orderId = json.getString("orderCode");
				map.put("order_id", orderId);
				String beginDate = json.getString("beginDate");
				map.put("begin_date", beginDate);
				mList.add(map);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the four header counters. A null or empty value shows as "0".
	 */
	private void getOrderStatistics(JSONUtil json) {
		String orderCountMonth = json.getString("monthNum");
		if (orderCountMonth == null || orderCountMonth.length() == 0) {
			orderCountMonth = "0";
		}
		((TextView) findViewById(R.id.order_count_month))
				.setText(orderCountMonth);
		orderCountMonth = json.getString("Num");
		if (orderCountMonth == null || orderCountMonth.length() == 0) {
			orderCountMonth = "0";
		}
		((TextView) findViewById(R.id.order_count_total))
				.setText(orderCountMonth);
		orderCountMonth = json.getString("monthStation");
		if (orderCountMonth == null || orderCountMonth.length() == 0) {
			orderCountMonth = "0";
		} else {
			// Distances are cut at the first dot, so "12.75" shows as "12". A value that starts
			// with the dot, such as ".5", is left whole because the index must be above 0.
			int index = orderCountMonth.indexOf(".");
			if (index > 0) {
				orderCountMonth = orderCountMonth.substring(0, index);
			}
		}
		((TextView) findViewById(R.id.distance_month))
				.setText(orderCountMonth);
		orderCountMonth = json.getString("Station");
		if (orderCountMonth == null || orderCountMonth.length() == 0) {
			orderCountMonth = "0";
		} else {
			int index = orderCountMonth.indexOf(".");
			if (index > 0) {
				orderCountMonth = orderCountMonth.substring(0, index);
			}
		}
		((TextView) findViewById(R.id.distance_total))
				.setText(orderCountMonth);
	}

	/**
	 * Draws mList directly, so every change to mList must be followed by notifyDataSetChanged, as
	 * getOrderList does.
	 */
	class OrderItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row gets a ViewHolder stored as its tag, and a reused row takes the holder back
		 * from its tag. The holder's views are looked up again on every call before the values are
		 * set.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyOrdersActivity.this)
						.inflate(R.layout.order_list_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			initView(holder,convertView);
			setValues(holder, position);
			return convertView;
		}

		private void initView(ViewHolder holder, View view) {
			holder.tv_rental_time = (TextView) view.findViewById(R.id.tv_rental_time);
			holder.tv_rental_status = (TextView) view.findViewById(R.id.tv_rental_status);
			holder.tv_from_where = (TextView) view.findViewById(R.id.tv_from_where);
			holder.tv_to_where = (TextView) view.findViewById(R.id.tv_to_where);
			holder.tv_passenger_info = (TextView) view.findViewById(R.id.tv_passenger_info);
		}

		/**
		 * Maps the status code to a label and a background colour. A code outside these cases
		 * leaves the status view as it was.
		 */
		private void setValues(ViewHolder holder, int position) {
			HashMap<String, Object> map = mList.get(position);
			switch ((Integer) map.get("status")) {
			case TYPE_CANCELED:
				holder.tv_rental_status.setText(getString(R.string.order_status_canceled));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
				break;
			case TYPE_PENDING:
				holder.tv_rental_status.setText(getString(R.string.order_status_pending));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.color_blue));
				break;
			case TYPE_WAITING:
				holder.tv_rental_status.setText(getString(R.string.order_status_waiting));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.color_blue));
				break;
			case TYPE_READY:
			// READY and SERVING share the serving label and colour.
			case TYPE_SERVING:
				holder.tv_rental_status.setText(getString(R.string.order_status_serving));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.color_blue));
				break;
			case TYPE_FINISHED:
				holder.tv_rental_status.setText(getString(R.string.order_status_finished));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
				break;
			// PAUSED sets its label and colour and then falls into the empty default.
			case TYPE_PAUSED:
				holder.tv_rental_status.setText(getString(R.string.status_paused));
				holder.tv_rental_status.setBackgroundColor(getResources().getColor(R.color.color_blue));
			default:
				break;
			}
			holder.tv_rental_time.setText(String.valueOf(map.get("time")));
			holder.tv_from_where.setText(getResources().getString(
					R.string.text_from)
					+ String.valueOf(map.get("from")));
			holder.tv_to_where.setText(getResources().getString(
					R.string.text_to)
					+ String.valueOf(map.get("to")));
			holder.tv_passenger_info.setText(getResources().getString(
					R.string.text_passenger)
					+ String.valueOf(map.get("passenger")));
		}

	};

	/**
	 * Holds the five text views of one row, filled by initView and read by setValues.
	 */
	class ViewHolder {
		TextView tv_rental_time;
		TextView tv_rental_status;
		TextView tv_from_where;
		TextView tv_to_where;
		TextView tv_passenger_info;
	}

	/**
	 * Asks the user to confirm the session timeout. On confirm it broadcasts the timeout action,
	 * logs out every user in the local database and opens LoginActivity with CLEAR_TOP before
	 * finishing this screen.
	 */
	private void sessionTimeOut() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bcIntent = new Intent("com.evbevex.framework.ACTION_SESSION_TIMEOUT");
				sendBroadcast(bcIntent);
				
				// Log out all users
				mAlertDialog.dismiss();
				DBHelper dbHelper = new DBHelper(MyOrdersActivity.this);
				dbHelper.logoutAllUsers();
				Intent intent = new Intent(MyOrdersActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		// The listener only reads mAlertDialog when it is clicked, which is after this assignment
		// has stored the dialog.
		mAlertDialog = DialogUtil.showConfirmDialog(this,
				getString(R.string.hint_session_timeout),
				getString(R.string.text_confirm), listener);
	}
	
	/**
	 * Callback given the pull-to-refresh layout when an orders reply arrives.
	 */
	public interface onGetDataListener {
		void onGetData(PullToRefreshLayout refreshLoadMorelayout);
	}

	/**
	 * Opens the status filter below the title, preselected with the current filter. mStatusPopup
	 * stays non-null while it is open, which the title button and back handling test.
	 */
	private void popUpOrderFilter() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.order_status_filter, null);
		// Back pressed while the pop up has focus closes it and consumes the key. Other keys pass
		// on.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mStatusPopup != null) {
						mStatusPopup.dismiss();
						mStatusPopup = null;
						return true;
					}
				}
				return false;
			}
		});
		// Choosing a status stores it, reloads from the first page with the new filter and closes
		// the pop up.
		mStatusPopup = new StatusFilterPopUp(contentView, mFilterStatus, new StatusFilterPopUp.OnStatusSelected() {
			@Override
			public void onSelect(int status) {
				mFilterStatus = status;
				filterOrders();
				mStatusPopup.dismiss();
				mStatusPopup = null;
			}
		});
		// Dismiss the pop up on touches outside of it
		mStatusPopup.setFocusable(true);
		mStatusPopup.setOutsideTouchable(true);
		mStatusPopup.setTouchable(true);
		mStatusPopup.showAsDropDown(findViewById(R.id.title));
	}
	
	/**
	 * Resetting the offset to 0 makes getOrderList clear the old rows when the reply comes. The
	 * statistics are not requested again.
	 */
	private void filterOrders() {
		mCurrentIndex = 0;
		getOrdersFromServer();
	}

	/**
	 * Pull-to-refresh reloads the first page with the current filter.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		filterOrders();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Requests the page at the current offset, which was already advanced by the previous
		// request (and moved back if that one failed).
		getOrdersFromServer();
	}
	
}
