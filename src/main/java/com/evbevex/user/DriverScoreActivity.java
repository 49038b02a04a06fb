/*
 * Lets the user rate a driver on four points for one order and send the scores. The driver and
 * order ids come from the intent, or from saved state after recreation. Each RatingBar change
 * updates one score field and its label. The confirm button shows a waiting dialog and passes all
 * four scores to NetWorkUtil, whose reply reaches MyHandler. On success the page finishes with
 * RESULT_OK; otherwise it stays open with a toast.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONException;

/**
 * 评论司机界面
 *
 */
public class DriverScoreActivity extends Activity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	// 司机ID
	private String mDriverId;
	// 订单ID
	private String mOrderId;
	
	/**
	 * Scores start at 0, so a bar the user never touches is submitted as 0.
	 */
	private int mOnTimeScore = 0;
	private int mCleaningScore = 0;
	private int mSkillScore = 0;
	private int mMannerScore = 0;
	
	private TextView mTVOnTime;
	private TextView mTVCleaning;
	private TextView mTVSkill;
	private TextView mTVManner;
	
	private NetWorkUtil mNetWorkUtil;
	private WaitingDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_comment);
		
		TextView leftButton = (TextView) findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.btn_comment);

		if (savedInstanceState != null) {
			mDriverId = savedInstanceState.getString("driver_id");
			mOrderId = savedInstanceState.getString("order_id");
		} else {
			// A fresh start expects the intent to carry extras holding both ids.
			Bundle bundle = getIntent().getExtras();
			mDriverId = bundle.getString("driver_id");
			mOrderId = bundle.getString("order_id");
		}
		
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		RatingBar onTimeBar = (RatingBar) findViewById(R.id.rating_on_time);
		onTimeBar.setOnRatingBarChangeListener(this);

		RatingBar cleaningBar = (RatingBar) findViewById(R.id.rating_cleaning);
		cleaningBar.setOnRatingBarChangeListener(this);

		RatingBar skillBar = (RatingBar) findViewById(R.id.rating_skill);
		skillBar.setOnRatingBarChangeListener(this);

		RatingBar mannerBar = (RatingBar) findViewById(R.id.rating_manner);
		mannerBar.setOnRatingBarChangeListener(this);

		mTVOnTime = (TextView) findViewById(R.id.tv_on_time);
		mTVCleaning = (TextView) findViewById(R.id.tv_cleaning);
		mTVSkill = (TextView) findViewById(R.id.tv_skill);
		mTVManner = (TextView) findViewById(R.id.tv_manner);
		
		// This is the inner MyHandler declared below, not the framework class of the same name; it
		// receives the submit reply.
		mNetWorkUtil = new NetWorkUtil(new MyHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			mNetWorkUtil.submitComment(mOrderId, mDriverId, mOnTimeScore, mCleaningScore,
					mSkillScore, mMannerScore);
			break;
		case R.id.btn_title_left:
			// The back button cancels without sending anything.
			setResult(RESULT_CANCELED, null);
			finish();
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("driver_id", mDriverId);
		outState.putString("order_id", mOrderId);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.rating_on_time:
			// A star rating is scaled by 20 and truncated, e.g. 3.5 stars gives 70, shown as 70分.
			mOnTimeScore = (int) (rating * 20);
			mTVOnTime.setText(mOnTimeScore + "分");
			break;

		case R.id.rating_cleaning:
			mCleaningScore = (int) (rating * 20);
			mTVCleaning.setText(mCleaningScore + "分");
			break;

		case R.id.rating_skill:
			mSkillScore = (int) (rating * 20);
			mTVSkill.setText(mSkillScore + "分");
			break;

		case R.id.rating_manner:
			mMannerScore = (int) (rating * 20);
			mTVManner.setText(mMannerScore + "分");
			break;

		default:
			break;
		}
	}

	/**
	 * Turns the submit reply into a toast. A missing "result" key reads as -99 and gets the
	 * wrong-parameter message, while any other non-OK value shows the server's own "msg" text. On
	 * success finish() runs first, but the success toast still appears because the method goes on
	 * to Toast.makeText.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			mDialog.dissmiss();
			String toast;
			switch (msg.what) {
			case NetWorkUtil.CMD_SUBMIT_COMMENT:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {// 网络连接问题
					toast = getResources().getString(R.string.toast_network_failed);
				} else {
					try {
						JSONUtil json = new JSONUtil((String) msg.obj);
						int result = json.getInt("result", -99);
						if (result == NetWorkUtil.RESULT_OK) {
							toast = getResources().getString(R.string.submit_comment_success);
							setResult(RESULT_OK, null);
							finish();
						} else if (result == -99) {
							toast = getResources().getString(R.string.toast_server_wrong_param);
						} else { // 其他错误
							toast = json.getString("msg");
						}
					} catch (JSONException e) {
						toast = getResources().getString(R.string.toast_server_wrong_param);
					}
				}
				Toast.makeText(DriverScoreActivity.this, toast, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
	}
}
