/*
 * Collects a real name, sex, district and organization to activate an account, merging them with
 * the mobile number, code, account and password carried in the launching Intent's extras. onCreate
 * stores those extras; onClick either cancels with RESULT_ERR, opens a bottom popup whose confirm
 * button writes back mSex and its label, or sends all eight values through NetWorkUtil while a
 * waiting dialog is shown. The reply reaches MyHandler, which closes the dialog, shows a toast
 * and, for the activation command, finishes with Activity.RESULT_OK carrying extra "result" 1 on
 * success and 0 on any failure.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.SexSelector;
import com.evbevex.widget.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SubmitInfoActivity extends Activity implements OnClickListener {
	/**
	 * Result codes for this screen; RESULT_ERR is set when the user backs out from the title bar.
	 * Because this RESULT_OK hides the inherited Activity.RESULT_OK, the handler names
	 * Activity.RESULT_OK in full when it reports a server reply.
	 */
	public static final int RESULT_ERR = 0;
	public static final int RESULT_OK = 1;
	/**
	 * Sex code: 0 when nothing has been chosen, 1 or 2 after the popup maps them to the male or
	 * female label; it is sent as its decimal string.
	 */
	private int mSex;
	private TextView mTVSex;
	private String mPassword;
	private String mMobile;
	private String mCode;
	private String mAccount;
	private WaitingDialog mDialog;
	private SexSelector mSexSelector;
	/**
	 * Built during field initialization, so it is bound to the thread that constructs the activity
	 * and its messages run there.
	 */
	private Handler mHandler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only install the title layout after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_submit_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar); 
		TextView text=(TextView) findViewById(R.id.title_bar_text);
		Button buttonTitleLeft=(Button) findViewById(R.id.btn_title_left);
		buttonTitleLeft.setBackgroundResource(R.drawable.title_btn_back);
		buttonTitleLeft.setOnClickListener(this);
		Button buttonTitleRight=(Button) findViewById(R.id.btn_title_right);
		buttonTitleRight.setBackgroundColor(getTitleColor());
		text.setText(R.string.title_activate_account);
		mTVSex = (TextView) findViewById(R.id.tv_sex);
		mSex = 0;

		// These four string extras are not edited here; they are forwarded unchanged in the
		// activation request.
		Bundle bundle=getIntent().getExtras();
		mMobile=bundle.getString("mobile");
		mCode=bundle.getString("code");
		mAccount=bundle.getString("account");
		mPassword=bundle.getString("password");
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imM = null;
		String realname;
		String department;
		String departmentname;
		HashMap<String,String> param;
		switch (v.getId()) {
		case R.id.btn_title_left:
			imM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imM != null) {
				imM.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Backing out returns no data Intent, only RESULT_ERR.
			setResult(RESULT_ERR,null);
			finish();
			break;
		case R.id.tv_sex:
			imM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imM != null) {
				imM.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			startSexSelector();
			break;
		case R.id.btn_activate:
			// The three fields are read exactly as typed, with no trimming or empty check, and go
			// out under the keys below as they stand.
			realname=((EditText) findViewById(R.id.et_realname)).getText().toString();
			department=((EditText) findViewById(R.id.et_district)).getText().toString();
			departmentname=((EditText) findViewById(R.id.et_organization)).getText().toString();
			param=new HashMap<String, String>();
			param.put("phoneNum", mMobile);
			param.put("checkword",mCode);
			param.put("user", mAccount);
			param.put("password", mPassword);
			param.put("name", realname);
			param.put("sex", String.valueOf(mSex));
			param.put("partmentin", department);
			param.put("departmentname", departmentname);
			// The reply comes back through mHandler as CMD_ACTIVATE_ACCOUNT, where the dialog
			// shown next is dismissed.
			new NetWorkUtil(mHandler).activateAccount(param);
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the sex popup seeded with the current mSex; back dismisses it and leaves mSex
	 * unchanged, while the confirm button copies the popup's choice into mSex and the label.
	 */
	private void startSexSelector() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.sex_selector, null);
		mSexSelector = new SexSelector(view, mSex);
		mSexSelector.setTouchable(true);
		mSexSelector.setFocusable(true);
		
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key is consumed; returning false for other keys lets them reach
				// normal handling.
				boolean bRet = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mSexSelector.dismiss();
					mSexSelector = null;
					bRet = true;
				}
				
				return bRet;
			}
		});
		
		
		OnClickListener lstener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_confirm:
					mSex = mSexSelector.getSex();
					mSexSelector.dismiss();
					// For example a confirmed value of 2 shows the female string; any value other
					// than 1 or 2 clears the label while mSex keeps that value.
					if (mSex == 1) {
						mTVSex.setText(getResources().getString(R.string.common_text_male));
					} else if (mSex == 2) {
						mTVSex.setText(getResources().getString(R.string.common_text_female));
					} else {
						mTVSex.setText("");
					}
					mSexSelector = null;
					break;

				default:
					break;
				}
			}
		};
		
		Button buttonCompelet = (Button) view.findViewById(R.id.btn_confirm);
		buttonCompelet.setOnClickListener(lstener);
		
		// Anchored to the root view at the bottom edge with no offset.
		mSexSelector.showAtLocation(
				(View) findViewById(R.id.submit_info_root),
				Gravity.BOTTOM, 0, 0);
	}
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so mDialog must already exist, which the activate
			// click guarantees before any reply arrives.
			mDialog.dissmiss();
			String string = "";
			switch (msg.what) {
				//激活
				case NetWorkUtil.CMD_ACTIVATE_ACCOUNT:
					if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
						string = getResources().getString(
								R.string.toast_network_failed);
					} else {
						try {
							JSONUtil jsonObj = new JSONUtil((String) msg.obj);
							// -99 stands for a missing "result" and is reported as a wrong server
							// parameter; any other non-OK code shows the server's own "msg" text.
							int result = jsonObj.getInt("result", -99);
							if (result == NetWorkUtil.RESULT_OK) {
								Toast.makeText(SubmitInfoActivity.this, getResources().getString(R.string.toast_active_success), Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.putExtra("result", 1);
								setResult(Activity.RESULT_OK, intent);
								finish();
								// Returning here skips the shared failure path below.
								return;
							}else if(result==-99){
								string=getResources().getString(R.string.toast_server_wrong_param);
							}else {
								string=jsonObj.getString("msg");
							}
						} catch (JSONException e) {
							string=getResources().getString(R.string.toast_server_wrong_param);
						}
					}
					// Network failures, JSON errors and server rejections all end here, reporting
					// extra "result" 0 and closing the screen.
					Toast.makeText(SubmitInfoActivity.this, string, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("result", 0);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				default:
					break;
			}
		}
	}
}
