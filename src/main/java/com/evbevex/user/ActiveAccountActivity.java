/*
 * Lets a user activate an account: it requests an SMS code for a phone number, counts down before
 * another code can be asked for, checks the form, and passes the details to SubmitInfoActivity. A
 * get-code click starts two things together: a background thread that posts one tick a second to
 * mTimeHandler, which rewrites the button text, and a NetWorkUtil request whose reply reaches
 * mNetWorkHandler, which stores the returned code in mSMSCode. The next button compares the typed
 * code with mSMSCode, so a code must have come back before the form can pass. When the submit
 * screen reports success through onActivityResult, this screen closes too.
 */
package com.evbevex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONException;

public class ActiveAccountActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {

	private Button mBtnGetCode;
	private TextView mPasswordPrompt;
	private WaitingDialog mDialog;
	/**
	 * Code returned by the server for the last request; it is null until a successful reply
	 * arrives, and while it is null the next step rejects any typed code.
	 */
	private String mSMSCode;
	/**
	 * Message type for countdown ticks; WAITING_TIME is the countdown length in one-second ticks.
	 */
	private final int UPDATE_WAITING_TIME = 0;
	private final int WAITING_TIME = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 必须放在setContentView之前
		setContentView(R.layout.activity_active_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		TextView title = (TextView) findViewById(R.id.title_bar_text);
		Button back = (Button) findViewById(R.id.btn_title_left);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		Button settings = (Button) findViewById(R.id.btn_title_right);
		settings.setBackgroundColor(getTitleColor());
		title.setText(R.string.title_activate_account);

		this.mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
		EditText password = (EditText) findViewById(R.id.et_password);
		password.setOnFocusChangeListener(this);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_authcode);
		mBtnGetCode.setOnClickListener(this);

		TextView userProtocol = (TextView) findViewById(R.id.tv_user_protocol);
		userProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // Set
																		// underline

		CheckBox chkBox = (CheckBox) findViewById(R.id.chk_box_agree);
		// setChecked runs before the listener is attached, so it fires nothing; the next button
		// keeps the state the layout gives it until the box is first toggled.
		chkBox.setChecked(true);
		chkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Button btn = (Button) ActiveAccountActivity.this
						.findViewById(R.id.btn_next);
				// Unchecking makes the next button unclickable and swaps its background; checking
				// again restores both.
				if (isChecked == true) {

					btn.setClickable(true);
					btn.setBackgroundResource(R.drawable.order_car_btn_submit);

				} else {
					btn.setClickable(false);
					btn.setBackgroundResource(R.drawable.btn_sex_selector);
				}

			}

		});

	}

	/**
	 * Posts tick i (0 to WAITING_TIME-1) after each one-second sleep, so the worker thread never
	 * touches views itself; the loop stops early once the activity is finishing, and any exception
	 * also ends it.
	 */
	private void startClock() {
		new Thread() {
			public void run() {
				for (int i = 0; i < WAITING_TIME && !isFinishing(); i++) {
					try {

						Thread.sleep(1000);
						Message msg = Message.obtain(); // 实例化消息
						msg.obj = i; // 将i值赋给消息对象的obj域。
						msg.what = UPDATE_WAITING_TIME; // 消息类型的标识。
						mTimeHandler.sendMessage(msg); // 发送消息
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

			}
		}.start();
	}

	private Handler mTimeHandler = new Handler() {
		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_WAITING_TIME:
				Object o = msg.obj;
				// obj holds a boxed Integer; it is read back through its string form.
				int i = Integer.valueOf(String.valueOf(o));
				// Remaining seconds: with WAITING_TIME 120 the first tick (i 0) shows 119, and the
				// last (i 119) gives 0, which resets the button so a new code can be requested.
				int value = WAITING_TIME - i - 1;

				if (value == 0) {
					mBtnGetCode.setBackgroundResource(R.drawable.btn_get_verify_code);
					mBtnGetCode.setClickable(true);
					mBtnGetCode.setText(getResources().getString(R.string.text_get_authcode));
				} else {
					mBtnGetCode.setText(value
							+ getResources().getString(
									R.string.text_get_authcode_remain_time));
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:

			// Hide the keyboard with the clicked view's window token before leaving.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			}

			finish();
			break;
		case R.id.btn_next:

			String telphone = ((EditText) findViewById(R.id.et_phone_number))
					.getText().toString();
			String authCode = ((EditText) findViewById(R.id.et_authcode))
					.getText().toString();
			String loginAccount = ((EditText) findViewById(R.id.et_login_account))
					.getText().toString();
			String password = ((EditText) findViewById(R.id.et_password))
					.getText().toString();
			String passwordAgain = ((EditText) findViewById(R.id.et_password_again))
					.getText().toString();
			
			// Checks run in this order: code first, then password match, then empty fields; with
			// no code received yet, an empty code field shows the wrong-code toast rather than the
			// fill-in toast.
			if (mSMSCode == null || !mSMSCode.equals(authCode)) {
				Toast.makeText(
						ActiveAccountActivity.this,
						getResources().getString(R.string.toast_wrong_sms_code), Toast.LENGTH_LONG)
						.show();
				((EditText) findViewById(R.id.et_authcode)).setText("");
			} else if (!password.equals(passwordAgain)) {
				// On a mismatch both password fields are cleared, so the user types both again.
				Toast.makeText(
						ActiveAccountActivity.this,
						getResources().getString(R.string.toast_password_verify_failed),
						Toast.LENGTH_LONG).show();
				((EditText) findViewById(R.id.et_password)).setText("");
				((EditText) findViewById(R.id.et_password_again)).setText("");
			} else if (telphone == null || authCode == null
					|| loginAccount == null || password == null
					|| telphone.length() == 0
					|| authCode.length() == 0 || loginAccount.length() == 0
					|| password.length() == 0) {
				Toast.makeText(ActiveAccountActivity.this,
						getResources().getString(R.string.toast_fill_all_info),
						Toast.LENGTH_LONG).show();
			} else {
				// Request code 1 ties this launch to the case handled in onActivityResult.
				Intent intent = new Intent(this, SubmitInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mobile", telphone);
				bundle.putString("code", authCode);
				bundle.putString("account", loginAccount);
				bundle.putString("password", password);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.btn_get_authcode:

			String phoneNum = ((EditText) findViewById(R.id.et_phone_number))
					.getText().toString();
			// Accepts 11 to 14 characters inclusive; a 10-character entry only shows a toast and
			// starts no countdown or request.
			if (phoneNum.length() >= 11 && phoneNum.length() <= 14) {
				// The button stays disabled until the countdown reaches zero in mTimeHandler; the
				// waiting dialog shown below is closed when the reply arrives in mNetWorkHandler.
				mBtnGetCode.setClickable(false);
				mBtnGetCode.setBackgroundResource(R.drawable.btn_get_verify_code_pressed);
				startClock();
				NetWorkUtil netWorkUtil = new NetWorkUtil(mNetWorkHandler);
				netWorkUtil.getAuthCode(phoneNum);
				mDialog = WaitingDialog
						.getInstance(ActiveAccountActivity.this);
				mDialog.show();
			} else {
				Toast.makeText(
						ActiveAccountActivity.this,
						getResources().getString(R.string.toast_wrong_phone_num),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int result;
			switch (requestCode) {

			case 1:
				// Only a result extra of 1 closes this screen as well; a missing extra reads as -1
				// and leaves it open.
				result = data.getIntExtra("result", -1);
				if (result == 1) {
					finish();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_password:

			// The password hint is visible only while the password field has focus.
			if (hasFocus) {
				mPasswordPrompt.setVisibility(View.VISIBLE);
			} else {
				mPasswordPrompt.setVisibility(View.INVISIBLE);
			}

			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mNetWorkHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			// The dialog is closed for any reply, before the message type is checked.
			mDialog.dissmiss();
			String toast = "";
			switch (msg.what) {
			case NetWorkUtil.CMD_VERIFY_CODE:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					toast = getResources().getString(R.string.toast_network_failed);
				} else {
					JSONUtil json;
					try {
						json = new JSONUtil((String) msg.obj);
						// A reply without a result field reads as -2.
						int result = json.getInt("result", -2);
						if (result == NetWorkUtil.RESULT_OK) {
							// The code is kept only in this field; the next button compares the
							// typed code against it.
							mSMSCode = json.getString("checkword");
						} else {
							toast = json.getString("msg");
						}

					} catch (JSONException e) {
						// A reply that cannot be parsed shows a generic server-error toast.
						toast = getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				// An empty string here means the code was stored, so no toast is shown.
				if (toast.length() != 0)
					Toast.makeText(ActiveAccountActivity.this, toast,
							Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
