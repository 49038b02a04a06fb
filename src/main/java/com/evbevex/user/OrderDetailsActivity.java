/*
 * Shows one order's details from the server and lets the user cancel the order, rate the driver,
 * add the driver to favorites or the blacklist, or call the driver. onCreate reads the order id,
 * session and status from the launching intent or saved state and draws the status with
 * updateStatus. refreshOrderInfo then shows a waiting dialog and asks NetWorkUtil for the details.
 * Replies reach MyHandler, keyed by msg.what: it dismisses the dialog, parses the JSON, and either
 * fills the screen through updateView or shows a toast. A successful cancel sets mOrderChanged and
 * refetches, and leaving reports RESULT_OK to the caller only when that flag is set.
 */
package com.evbevex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.DensityUtil;
import com.evbevex.framework.JSONUtil;
import com.evbevex.model.Order;
import com.evbevex.model.Vehicles;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener so one onClick switch serves the title buttons, the driver buttons
 * and the buttons inside the dialogs this activity inflates.
 */
public class OrderDetailsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The order id and session are sent with every details and cancel request.
	 */
	private String mOrderId;
	private String mSession;
	/**
	 * Holds one of the MyOrdersActivity TYPE_ constants, first from the extras, then replaced by
	 * the server's orderState on each details reply.
	 */
	private int mStatus;
	private boolean mOrderChanged;

	/**
	 * Waiting dialog shown before a request; MyHandler dismisses it first thing for every reply.
	 */
	private WaitingDialog mDialog;
	private TextView mStatusText;
	/**
	 * Carries the details and cancel requests; favorite and blacklist each build their own
	 * NetWorkUtil.
	 */
	private NetWorkUtil mNetWorkUtil;
	/**
	 * Rebuilt from scratch on each details reply.
	 */
	private LinearLayout mLLOrderInfo;

	/**
	 * Driver section, hidden while the order is pending or canceled.
	 */
	private LinearLayout mDriverInfoContainer;

	// The driver score on time.
	private int mOnTimeScore = 0;
	// The driver score on cleaning.
	private int mCleaningScore = 0;
	// THe driver score on skill.
	private int mSkillScore = 0;
	// The driver score on manner.
	private int mMannerScore = 0;

	/**
	 * Taken from the last non-pending details reply and null before it; favorite and blacklist do
	 * nothing while it is null.
	 */
	private String mDriverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details_new);

		//
		// Initialize the component.
		TextView left = (TextView) findViewById(R.id.btn_title_left);
		left.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.order_details);

		Button right = (Button) findViewById(R.id.btn_title_right);
		right.setText(R.string.cancel_order);
		right.setOnClickListener(this);
		right.setVisibility(View.GONE);

		//
		// Get the arguments.
		Bundle bundle = null;
		// On a restore the saved bundle is used instead of the intent extras, so the latest status
		// and a cancel done before the restart survive.
		if (savedInstanceState == null)
			bundle = this.getIntent().getExtras();
		else
			bundle = savedInstanceState;
		// The bundle is used without a null check, so the activity must be started with these
		// extras.
		mOrderId = bundle.getString("order_id");
		mSession = bundle.getString("session");
		mStatus = bundle.getInt("status");
		// This starts false on a fresh start, is set only after a successful cancel and is kept
		// across a restore. It decides whether the caller receives RESULT_OK.
		mOrderChanged = bundle.getBoolean("order_changed");

		// initView must run first, because updateView writes into views it looks up, and until the
		// reply arrives the status comes from the extras.
		initView();
		refreshOrderInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the same four keys that onCreate reads back on a restore.
		outState.putString("order_id", mOrderId);
		outState.putString("session", mSession);
		outState.putInt("status", mStatus);
		outState.putBoolean("order_changed", mOrderChanged);
	}

	/**
	 * Initialize the view.
	 */
	private void initView() {
		mStatusText = (TextView) findViewById(R.id.tv_order_status);
		mLLOrderInfo = (LinearLayout) findViewById(R.id.ll_order_info);

		mDriverInfoContainer = (LinearLayout) findViewById(R.id.ll_driver_info_container);
		mDriverNumber = (TextView) findViewById(R.id.tv_driver_number);
		// set the underline of the driver phone number.
		mDriverNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mDriverScore = (RatingBar) findViewById(R.id.rating_score);
		// Indicator mode makes the bar show the driver's score without letting the user change it.
		mDriverScore.setIsIndicator(true);
		Button btnAddBlackList = (Button) findViewById(R.id.btn_add_to_blacklist);
		btnAddBlackList.setOnClickListener(this);
		Button btnComment = (Button) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(this);
		Button btnAddFavorite = (Button) findViewById(R.id.btn_add_to_favorite);
		btnAddFavorite.setOnClickListener(this);
		Button btnComplain = (Button) findViewById(R.id.btn_complain);
		btnComplain.setOnClickListener(this);
		mDriverNumber.setOnClickListener(this);

		// First draw uses the status from the extras, before any server reply.
		updateStatus();
	}

	/**
	 * Request for the order details.
	 */
	private void refreshOrderInfo() {
		// A new NetWorkUtil and handler are made on each refresh, and the cancel button then uses
		// this latest one.
		mNetWorkUtil = new NetWorkUtil(new MyHandler());
		mDialog = WaitingDialog.getInstance(this);
		mDialog.show();
		mNetWorkUtil.getOrderDetails(mOrderId, mSession, null);
	}

	/**
	 * Show the order status in UI.
	 */
	private void updateStatus() {
		// READY and SERVING share one label; an unknown value leaves the text and colour as they
		// were.
		switch (mStatus) {
		case MyOrdersActivity.TYPE_CANCELED:
			mStatusText.setText(getResources().getString(
					R.string.status_canceled));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.btn_black_disable));
			break;
		case MyOrdersActivity.TYPE_PENDING:
			mStatusText.setText(getResources()
					.getString(R.string.status_pending));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.color_blue));
			break;
		case MyOrdersActivity.TYPE_WAITING:
			mStatusText.setText(getResources().getString(
					R.string.status_waiting));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.color_blue));
			break;
		case MyOrdersActivity.TYPE_READY:
		case MyOrdersActivity.TYPE_SERVING:
			mStatusText.setText(getResources().getString(
					R.string.status_serving));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.color_blue));
			break;
		case MyOrdersActivity.TYPE_FINISHED:
			mStatusText.setText(getResources().getString(
					R.string.status_finished));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.btn_black_disable));
			break;
		case MyOrdersActivity.TYPE_PAUSED:
			mStatusText.setText(getResources()
					.getString(R.string.status_paused));
			mStatusText.setBackgroundColor(getResources().getColor(
					R.color.color_blue));
			break;
		default:
			break;
		}

		// The cancel button shows only for pending and waiting, and the driver section hides only
		// for pending and canceled. For example, WAITING shows both the cancel button and the
		// driver section.
		if (mStatus == MyOrdersActivity.TYPE_PENDING) {
			findViewById(R.id.btn_title_right).setVisibility(View.VISIBLE);
			mDriverInfoContainer.setVisibility(View.GONE);
		} else {
			if (mStatus == MyOrdersActivity.TYPE_WAITING)
				findViewById(R.id.btn_title_right).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.btn_title_right).setVisibility(View.GONE);

			if (mStatus != MyOrdersActivity.TYPE_CANCELED)
				mDriverInfoContainer.setVisibility(View.VISIBLE);
			else
				mDriverInfoContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the caller whether the order was canceled while this screen was open.
		if (mOrderChanged)
			setResult(RESULT_OK, null);
		else
			setResult(RESULT_CANCELED, null);

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Request code 0 matches startDriverComment. Only a RESULT_OK reply refetches, so the
			// server's new isDriverScore can hide the comment button.
			switch (requestCode) {
			// The request code for driver comments.
			case 0:
				refreshOrderInfo();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			if (mOrderChanged)
				setResult(RESULT_OK, null);
			else
				setResult(RESULT_CANCELED, null);

			this.finish();
			break;
		// Reuses mNetWorkUtil from the last refresh; the reply is handled under CMD_CANCEL_ORDER.
		case R.id.btn_title_right:
			// The button for cancel the order.
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			mNetWorkUtil.cancelOrder(mOrderId, mSession, null);
			break;
		case R.id.btn_comment:
			// The button for driver comments.
			startDriverComment();
			break;
		case R.id.btn_add_to_blacklist:
			// The button for add the current driver to the black list.
			addBlackListDialog = new AlertDialog.Builder(this).create();
			LinearLayout layout = (LinearLayout) (LayoutInflater.from(this))
					.inflate(R.layout.dialog_add_driver_to_blacklist, null);
			Button btnNotYet = (Button) layout.findViewById(R.id.btn_not_yet);
			btnNotYet.setOnClickListener(this);
			Button btnConfirm = (Button) layout
					.findViewById(R.id.btn_add_confirm);
			btnConfirm.setOnClickListener(this);
			addBlackListDialog.show();
			// The layout is set after show() so it replaces the content the AlertDialog installs
			// when shown.
			addBlackListDialog.setContentView(layout);
			break;
		case R.id.btn_add_to_favorite:
			// The button for add the current driver to the favorite.
			if (mDriverId != null) {
				// Reuses the waiting dialog created by the last refresh.
				mDialog.show();
				new NetWorkUtil(new MyHandler()).addFavoriteDriver(mDriverId);
			}
			break;
		case R.id.tv_driver_number:
			// The phone number need to be clicked to make a call to the
			// driver.
			RelativeLayout view = (RelativeLayout) (LayoutInflater.from(this))
					.inflate(R.layout.dialog_menu, null);
			((TextView) view.findViewById(R.id.tv_dialog_text))
					.setText(R.string.text_prepare_call_driver);
			Button positiveBtn = (Button) view
					.findViewById(R.id.btn_positive_callPhone);
			positiveBtn.setOnClickListener(this);
			Button negativeBtn = (Button) view
					.findViewById(R.id.btn_negative_callphone);
			negativeBtn.setOnClickListener(this);
			callPhoneDialog = new AlertDialog.Builder(this).create();
			callPhoneDialog.show();
			// As with the blacklist dialog, the custom view is set after show(); its buttons come
			// back to onClick.
			callPhoneDialog.getWindow().setContentView(view);
			break;
		case R.id.btn_not_yet:
			// The dialog button for not add the current driver to blacklist.
			addBlackListDialog.dismiss();
			break;
		case R.id.btn_add_confirm:
			// The dialog button for add the current driver to blacklist.
			addBlackListDialog.dismiss();
			if (mDriverId != null) {
				mDialog = WaitingDialog.getInstance(this);
				mDialog.show();
				new NetWorkUtil(new MyHandler()).addBlackList(mDriverId);
			}
			break;
		case R.id.btn_positive_callPhone:
			// Confirm to make a phone call to the driver.
			Intent callIntent = new Intent();
			callIntent.setAction("android.intent.action.CALL");
			callIntent.addCategory("android.intent.category.DEFAULT");
			// Dials whatever tv_driver_number shows, which updateView filled from driverPhone.
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			callIntent.setData(Uri.parse("tel:" + mDriverNumber.getText().toString()));
			startActivity(callIntent);
			callPhoneDialog.dismiss();
			break;
		case R.id.btn_negative_callphone:
			// Cancel the phone call to the driver.
			callPhoneDialog.dismiss();
			break;
		case R.id.btn_complain:
			// The button for complain.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.addCategory("android.intent.category.DEFAULT");
			// Calls a fixed number at once, without the confirmation dialog used for the driver
			// call.
			intent.setData(Uri.parse("tel:055501230000"));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Add new line to the linear layout.
	 * 
	 * @param viewGroup
	 * @param text
	 */
	private void addTextView(LinearLayout viewGroup, String text) {
		// Each added line fills the width, gets a 4dp top padding and uses 14sp black text.
		TextView tv = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		// dip2px converts the 4dp gap to pixels for the screen density; the other paddings stay as
		// they are.
		tv.setPadding(tv.getPaddingLeft(), DensityUtil.dip2px(this, 4),
				tv.getPaddingRight(), tv.getPaddingBottom());
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.text_color_black));
		viewGroup.addView(tv);
	}

	private TextView mDriverNumber;
	private RatingBar mDriverScore;

	private Dialog addBlackListDialog;
	private Dialog callPhoneDialog;

	/**
	 * Update the order information in the UI view.
	 * 
	 * @param json
	 *            The json object which contain the order details.
	 */
	private void updateView(JSONUtil json) {
		// The phone is appended in parentheses when it is not empty, so name X with phone 123
		// becomes "X(123)".
		String passenger = json.getString("passmager");
		String temp = json.getString("passmagerPhone");
		if (temp.length() != 0)
			passenger += "(" + temp + ")";

		// -1 means orderState is missing, in which case the current status and its drawing are
		// kept.
		int status = json.getInt("orderState", -1);
		if (status != -1) {
			mStatus = status;
			updateStatus();
		}

		// Clearing first keeps a refetch after a cancel or a comment from duplicating lines.
		mLLOrderInfo.removeAllViews();
		addTextView(
				mLLOrderInfo,
				getResources().getString(R.string.order_passenger) + passenger);
		addTextView(mLLOrderInfo,
				getResources().getString(R.string.order_submit_time)
						+ json.getString("createDate"));
		addTextView(mLLOrderInfo,
				getResources().getString(R.string.order_start_time)
						+ json.getString("beginDate"));
		// A missing leaseType defaults to 99 and is only compared with the two Order types below.
		int orderType = json.getInt("leaseType", 99);
		// If the order type is the airportYijiedui type.
		if (orderType == Order.TYPE_RECEIVE_AIRPORT)
			addTextView(mLLOrderInfo,
					getResources().getString(R.string.order_flight_num)
							+ json.getString("flightCode"));

		addTextView(mLLOrderInfo,
				getResources().getString(R.string.order_start_point)
						+ json.getString("beginLocation"));
		addTextView(mLLOrderInfo,
				getResources().getString(R.string.order_end_point)
						+ json.getString("endLocation"));
		addTextView(
				mLLOrderInfo,
				getResources().getString(R.string.order_car_type)
						+ new Vehicles(this).getTypeName(json
								.getString("hopeCarType")));
		// If the order type is interCity type.
		if (orderType == Order.TYPE_CROSS_CITY) {
			// Only isReturn 1 gives the round-trip label; any other value, including a missing
			// field read as 0, gives one-way.
			int isGoback = json.getInt("isReturn", 0);
			String s = (isGoback == 1) ? getString(R.string.text_go_back)
					: getString(R.string.text_one_path);
			addTextView(mLLOrderInfo,
					getResources().getString(R.string.order_routing) + s);
		}

		String note = json.getString("remark");
		if (note != null && note.length() != 0)
			addTextView(mLLOrderInfo,
					getResources().getString(R.string.order_note) + note);

		// The estimated price shows for pending and waiting. Pending returns here, so the score,
		// the driver fields and mDriverId are left unchanged while the driver section is hidden.
		if (mStatus == MyOrdersActivity.TYPE_PENDING || mStatus == MyOrdersActivity.TYPE_WAITING) {
			addTextView(mLLOrderInfo,
					getResources().getString(R.string.estimate_price)
							+ json.getString("prospectPrice"));
			if (mStatus == MyOrdersActivity.TYPE_PENDING)
				return;
		}

		double score = json.getDouble("driverScore", 0);
		// Defaults to -99, so a missing field hides the comment button; only 0 shows it.
		int isScored = json.getInt("isDriverScore", -99);
		// If the order is finished, show the order distance, use time and the
		// driver's score.
		if (mStatus == MyOrdersActivity.TYPE_FINISHED) {
			addTextView(mLLOrderInfo,
					getResources().getString(R.string.order_distance)
							+ json.getString("station")
							+ getString(R.string.kilometer));

			// usetime is split into hours and minutes, so 135 shows as 2 hours 15 minutes.
			int duration = json.getInt("usetime", 0);
			addTextView(
					mLLOrderInfo,
					getResources().getString(R.string.order_duration)
							+ (duration / 60) + getString(R.string.text_hour)
							+ (duration % 60) + getString(R.string.minutes));

			findViewById(R.id.ll_comment_info).setVisibility(View.VISIBLE);

			mDriverScore.setVisibility(View.VISIBLE);
			// Dividing by 20 maps the score onto stars, so 90 becomes 4.5.
			mDriverScore.setRating((float) (score / 20.0));
			if (isScored == 0) {
				Button button = (Button) findViewById(R.id.btn_comment);
				button.setVisibility(View.VISIBLE);
			} else {
				Button button = (Button) findViewById(R.id.btn_comment);
				button.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.ll_comment_info).setVisibility(View.GONE);
			mDriverScore.setVisibility(View.GONE);
		}

		// Refreshed on each non-pending reply; comment, favorite and blacklist all use it.
		mDriverId = json.getString("driverID");
		String driverName = json.getString("driverName");
		String driverNumber = json.getString("driverPhone");
		String carLicence = json.getString("carID");

		// A null field leaves the text already shown in that view.
		if (driverName != null)
			((TextView) findViewById(R.id.tv_driver_name)).setText(driverName);
		if (driverNumber != null)
			((TextView) findViewById(R.id.tv_driver_number))
					.setText(driverNumber);
		if (carLicence != null)
			((TextView) findViewById(R.id.tv_car_number))
					.setText(carLicence);
	}

	private void updatePrice(JSONUtil json) {
	}

	/**
	 * Start the driver comment activity.
	 */
	private void startDriverComment() {
		// Request code 0 ties the comment screen's result to onActivityResult, which refetches on
		// success.
		Bundle bundle = new Bundle();
		bundle.putString("driver_id", mDriverId);
		bundle.putString("order_id", mOrderId);
		Intent intent = new Intent(this, DriverScoreActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * Built on the UI thread, so handleMessage runs there and may touch views. Each reply carries
	 * the network status in arg1 and the JSON text in obj; a result of -99 means the field was
	 * missing.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first clears the spinner for every reply, successful or not.
			mDialog.dissmiss();
			String toast = null;
			switch (msg.what) {
			case NetWorkUtil.CMD_GET_ORDER_DETAIL:
				// The http which requests for the order details.
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
					toast = getResources().getString(
							R.string.toast_network_failed);
				else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// The result shows success.
						if (result == NetWorkUtil.RESULT_OK) {
							// The details sit in a nested order object, which is rewrapped before
							// updateView reads its fields.
							json = new JSONUtil(json.getJSONObject("order").toString());
							updateView(json);
							// This break leaves the switch, so a successful reply shows no toast.
							break;
						}
						// The result is the error code.
						else if (result == -99)
							toast = getResources().getString(
									R.string.toast_server_wrong_param);
						else
							toast = json.getString("msg");
					} catch (JSONException e) {
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				// Reached for a network failure, a missing result, a server error message or
				// unparsable JSON.
				Toast.makeText(OrderDetailsActivity.this, toast,
						Toast.LENGTH_LONG).show();
				break;
			// The http handler for cancel the order.
			case NetWorkUtil.CMD_CANCEL_ORDER:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
					toast = getResources().getString(
							R.string.toast_network_failed);
				else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// The result shows success.
						if (result == NetWorkUtil.RESULT_OK) {
							// Set before the refetch, so leaving reports RESULT_OK even if the
							// refetch fails. The refetch reloads the status, which updates the
							// cancel button.
							mOrderChanged = true;
							refreshOrderInfo();
							break;
						}
						// The result is the error code.
						else if (result == -99)
							toast = getResources().getString(
									R.string.toast_server_wrong_param);
						else
							toast = json.getString("msg");
					} catch (JSONException e) {
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(OrderDetailsActivity.this, toast,
						Toast.LENGTH_LONG).show();
				break;
			// The http handler for request to get the actual price.
			case NetWorkUtil.CMD_GET_ORDER_COST:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
					toast = getResources().getString(
							R.string.toast_network_failed);
				else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						JSONArray array = null;
						int result = json.getInt("result", -99);
						// The result shows success.
						if (result == NetWorkUtil.RESULT_OK) {
							// Only the first entry of costs is passed on; an empty or absent array
							// updates nothing and shows no toast.
							array = json.getJSONArray("costs");
							if (array != null && array.length() != 0)
								updatePrice(new JSONUtil(array.getString(0)));
							break;
						}
						// The result is the error code.
						else if (result == -99)
							toast = getResources().getString(
									R.string.toast_server_wrong_param);
						else
							toast = json.getString("msg");
					} catch (JSONException e) {
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(OrderDetailsActivity.this, toast,
						Toast.LENGTH_LONG).show();
				break;
			case NetWorkUtil.CMD_ADD_FAVORITE_DRIVER:
				// The http which request to add to the favorite.
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
					toast = getResources().getString(
							R.string.toast_network_failed);
				else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// Any result other than OK, including one carrying a server message, shows
						// the generic wrong-parameter toast.
						if (result == NetWorkUtil.RESULT_OK)
							toast = getResources().getString(
									R.string.text_add2favorite_success);
						else
							toast = getResources().getString(
									R.string.toast_server_wrong_param);
					} catch (JSONException e) {
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(OrderDetailsActivity.this, toast,
						Toast.LENGTH_LONG).show();
				break;
			case NetWorkUtil.CMD_ADD_BLACKLIST:
				// The http handler to add the driver to the black list.
				if (msg.arg1 != NetWorkUtil.NETWORK_OK)
					toast = getResources().getString(
							R.string.toast_network_failed);
				else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						// As with favorites, success and failure differ only in the toast text;
						// nothing on the screen changes.
						if (result == NetWorkUtil.RESULT_OK)
							toast = getResources().getString(
									R.string.text_add2blacklist_success);
						else
							toast = getResources().getString(
									R.string.toast_server_wrong_param);
					} catch (JSONException e) {
						toast = getResources().getString(
								R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(OrderDetailsActivity.this, toast,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
