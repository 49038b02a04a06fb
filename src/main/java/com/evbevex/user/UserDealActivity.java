/*
 * Shows the user agreement screen: it hides the system title, shows the agreement layout, sets the
 * title text and closes when the back button in the title bar is tapped.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

/**
 *	用户使用协议
 * 
 */
public class UserDealActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_deal);
		_initViews();
	}

	private void _initViews() {
		TextView tvbtnTitleLeft = (TextView) findViewById(R.id.btn_title_left);
		tvbtnTitleLeft.setOnClickListener(this);
		TextView title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText(getResources().getString(R.string.text_user_deal));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

}
