/*
 * Lets a user set a new password for a mobile number. It takes the number and a session string
 * from the launching intent or saved state, checks the new password, its confirmation and the SMS
 * code typed on screen, and sends a reset request through NetWorkUtil. MyHandler handles the
 * replies: it dismisses the waiting dialog, shows the server message or a generic error, and on
 * success finishes with RESULT_OK. Requesting a code starts a 120-second countdown, which
 * mTimeHandler drives by reposting itself on the button until clearClock restores it. A second
 * handler, mNetWorkHandler, parses SMS-login replies, stores the returned user through
 * saveUserInfo and then opens SplashActivity.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONException;

import java.net.HttpURLConnection;

public class PersonalNewPWActivity extends Activity implements View.OnClickListener {

	/**
	 * Shows the number that was passed in, but the requests below send mNumber and not this
	 * field's text.
	 */
	private EditText mNumber1;
	private EditText mEditCode;
	private EditText mEditPassword;
	private EditText mEditVerifyPassword;
	private Button btn_get_authcode;

	/**
	 * Session string from the launching intent, kept across recreation by onSaveInstanceState and
	 * sent with both the auth-code request and the reset request.
	 */
	private String mSession;

	private WaitingDialog mDialog;

	/**
	 * Created on the first auth-code or submit click; each auth-code click replaces it with a new
	 * instance bound to a new MyHandler.
	 */
	private NetWorkUtil mNetworkUtil;

	private String mNumber;

	private ContentValues mUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		findViewById(R.id.btn_title_left).setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(R.string.personal_details_reset_password);

		btn_get_authcode = (Button) findViewById(R.id.btn_get_authcode);
		Button btn_tijiao = (Button) findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(this);

		mNumber1 = (EditText) findViewById(R.id.et_number1);
		mNumber1.setText(getIntent().getStringExtra("mobile"));

		mEditCode = (EditText) findViewById(R.id.et_verify_code);
		mEditPassword = (EditText) findViewById(R.id.et_new_password);
		mEditVerifyPassword = (EditText) findViewById(R.id.et_verify_password);

		// On first launch the values come from the intent; after recreation the saved bundle
		// supplies them, so a rotation keeps the same number and session.
		if (savedInstanceState == null) {
			mNumber = getIntent().getStringExtra("mobile");
			mSession = getIntent().getStringExtra("session");
		} else {
			mNumber = savedInstanceState.getString("mobile");
			mSession = savedInstanceState.getString("session");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mobile", mNumber);
		outState.putString("session", mSession);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String str = null;
		switch (v.getId()) {
		case R.id.btn_title_left:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_get_authcode:
			// The countdown starts before the request is sent. The button stays unclickable until
			// clearClock runs when the count reaches zero, whatever the server replies.
			startClock();
			mNetworkUtil = new NetWorkUtil(new MyHandler());
			mNetworkUtil.getAuthCode(mNumber, mSession);
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			btn_get_authcode.setClickable(false);
			break;
		case R.id.btn_tijiao:
			str = ((EditText) findViewById(R.id.et_number1)).getText().toString();
			String verify;
			String pw = mEditPassword.getText().toString();
			// The checks run in order: a length of at least 6, a matching confirmation, then a
			// non-empty code. The first failure shows a toast and sends nothing.
			if (pw == null || pw.length() < 6) {
				Toast.makeText(this, getResources().getString(R.string.text_hint_input_password), Toast.LENGTH_LONG)
						.show();
				break;
			}
			verify = mEditVerifyPassword.getText().toString();
			if (verify == null || !pw.equals(verify)) {
				Toast.makeText(this, getResources().getString(R.string.toast_password_verify_failed),
						Toast.LENGTH_LONG).show();
				break;
			}
			// verify is reused here to hold the SMS code that goes with the reset request.
			verify = mEditCode.getText().toString();
			if (verify == null || verify.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.toast_invalid_code), Toast.LENGTH_LONG).show();
				break;
			}

			// Submitting without first requesting a code still needs a NetWorkUtil, so one is
			// created here.
			if (mNetworkUtil == null) {
				mNetworkUtil = new NetWorkUtil(new MyHandler());
			}
			mNetworkUtil.resetPassword(mNumber, mSession, verify, pw);
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			break;
		default:
			break;
		}
	}

	// Counts the auth code button down once per second until it can be pressed again.
	private Runnable mTimeHandler = new Runnable() {
		@Override
		public void run() {
			// Decrements before testing: starting from 120, the label reads 119 after the first
			// second, and clearClock runs on the 120th tick, when the value reaches 0.
			mRemainSec--;
			if (mRemainSec <= 0) {
				clearClock();
			} else {
				btn_get_authcode.setText(mRemainSec + getResources().getString(R.string.text_get_authcode_remain_time));
				// Posting on the button keeps each tick on the UI thread, and removeCallbacks in
				// startClock and clearClock can cancel the pending tick.
				btn_get_authcode.postDelayed(mTimeHandler, 1000);
			}
		}
	};

	/**
	 * Seconds left on the auth-code countdown; 0 means the button is ready again.
	 */
	private int mRemainSec;
	/**
	 * Handles SMS-login replies. Every message dismisses mDialog first, so a dialog must already
	 * have been created by an earlier click.
	 */
	private Handler mNetWorkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dissmiss();
			String hint;
			switch (msg.what) {
			case NetWorkUtil.CMD_GET_LOGIN_SMS_CODE:
				if (msg.arg1 != HttpURLConnection.HTTP_OK) {
					hint = btn_get_authcode.getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						// -2 is the fallback when the reply has no result field.
						int res = json.getInt("result", -2);
						if (res != NetWorkUtil.RESULT_OK) {
							hint = json.getString("msg");
						} else {
							// A successful code request ends the case without a toast.
							break;
						}
					} catch (JSONException e) {
						hint = btn_get_authcode.getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
				break;

			case NetWorkUtil.CMD_LOGIN_BY_SMS_CODE:
				if (msg.arg1 != HttpURLConnection.HTTP_OK) {
					hint = btn_get_authcode.getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int res = json.getInt("result", -2);
						if (res != NetWorkUtil.RESULT_OK) {
							hint = json.getString("msg");
						} else {
							// saveUserInfo returns the user id, or null when the reply lacks
							// userid. With null, no toast is shown and the activity stays open.
							hint = saveUserInfo(json);
							if (hint != null) {
								CarRentalApplication.getInstance().setUserID(hint);
								Intent i = new Intent(PersonalNewPWActivity.this, SplashActivity.class);
								i.putExtra("user_id", hint);
								startActivity(i);
								// The pending countdown tick is removed before finishing, so it
								// does not keep running after the activity finishes.
								btn_get_authcode.removeCallbacks(mTimeHandler);
								finish();
							}
							break;
						}
					} catch (JSONException e) {
						hint = btn_get_authcode.getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private void startClock() {
		// 120 ticks of 1000 ms give a two-minute wait. Removing any pending tick first stops a
		// repeated call from running two tick chains at once.
		mRemainSec = 120;
		btn_get_authcode.removeCallbacks(mTimeHandler);
		btn_get_authcode.postDelayed(mTimeHandler, 1000);
	}

	private void clearClock() {
		mRemainSec = 0;
		btn_get_authcode.removeCallbacks(mTimeHandler);
		// Puts back the button's normal background, clickability and label, which undoes the
		// locked countdown state.
		btn_get_authcode.setBackgroundResource(R.drawable.btn_get_verify_code);
		btn_get_authcode.setClickable(true);
		btn_get_authcode.setText(getResources().getString(R.string.text_get_authcode));
	}

	/**
	 * Maps a login reply into a user row keyed by userid and marks it logged in. It returns the
	 * id, or returns null and writes nothing when userid is absent.
	 */
	private String saveUserInfo(JSONUtil json) {
		String ID = null;
		DBHelper db = new DBHelper(PersonalNewPWActivity.this);
		ContentValues cv = new ContentValues();
		ID = json.getString("userid");
		if (ID != null) {
			cv.put("id", ID);
			cv.put("logined", 1);
			cv.put("session", json.getString("sessionid"));
			String name = json.getString("username");
			cv.put("real_name", name);
			// The single username value fills both real_name and user.
			cv.put("user", name);
			cv.put("sex", json.getInt("sex", 0));
			cv.put("type", json.getInt("usertype", 0));
			cv.put("mobile", json.getString("Phone"));
			cv.put("portrait", json.getString("Photo"));
			cv.put("company_id", json.getString("departmentID"));
			cv.put("company", json.getString("department"));
			db.insertUser(cv.getAsString("id"), cv);
		} else {
			Log.e("carrental", LoginMobileFragment.class.toString()
					+ getResources().getString(R.string.toast_server_wrong_param));
		}
		return ID;
	}

	/**
	 * Handles replies to getAuthCode and resetPassword. Any HTTP status other than 200 gets the
	 * network-failure toast before the command is even checked.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dissmiss();
			String hint;
			if (msg.arg1 != HttpURLConnection.HTTP_OK) {
				hint = getResources().getString(R.string.toast_network_failed);
				Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
				return;
			}
			switch (msg.what) {
			case NetWorkUtil.CMD_PW_VERIFY_CODE:
				try {
					JSONUtil json = new JSONUtil((String) msg.obj);
					int res = json.getInt("result", -2);
					if (res == NetWorkUtil.RESULT_OK) {
						hint = btn_get_authcode.getResources().getString(R.string.hint_sms_code_sent);
					} else {
						hint = json.getString("msg");
					}
				} catch (JSONException e) {
					hint = getResources().getString(R.string.toast_server_wrong_param);
				}
				Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
				break;
			// Only a successful reset sets RESULT_OK and finishes. PersonalResetPWActivity
			// finishes too when it receives that result.
			case NetWorkUtil.CMD_RESET_PASSWORD:
				try {
					JSONUtil json = new JSONUtil((String) msg.obj);
					int res = json.getInt("result", -2);
					if (res == NetWorkUtil.RESULT_OK) {
						setResult(RESULT_OK);
						hint = getResources().getString(R.string.toast_finished_reset_pw);
						Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
						finish();
						// This break skips the shared toast below, because the success toast has
						// already been shown.
						break;
					} else {
						hint = json.getString("msg");
					}
				} catch (JSONException e) {
					hint = getResources().getString(R.string.toast_server_wrong_param);
				}
				Toast.makeText(PersonalNewPWActivity.this, hint, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

}
