/*
 * Menu page for driver management: the favorite-driver and blacklist entries each start their own
 * list activity, and the title-bar back button closes this page.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 司机管理
 */
public class DriverManageActivity extends Activity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_manage);
		
		_initViews();
	}

	private void _initViews() {
		TextView leftButton = (TextView)findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);
		
		TextView titleText = (TextView)findViewById(R.id.title_bar_text);
		titleText.setText(getResources().getString(R.string.text_driver_manage_title));
		
		// Both entries and the back button use this activity as their click listener; onClick
		// tells them apart by view id.
		TextView favoriteText = (TextView)findViewById(R.id.tv_favorite_driver) ;
		favoriteText.setOnClickListener(this);
		
		TextView blackListText = (TextView)findViewById(R.id.tv_black_list) ;
		blackListText.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The list pages are started without asking for a result, so this page stays on the back
		// stack beneath them and shows again when they close.
		switch (v.getId()) {
		case R.id.tv_favorite_driver:
			Intent intent = new Intent(this, FavoriteDriverActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_black_list:
			Intent blackListIntent = new Intent(this, BlackListActivity.class);
			startActivity(blackListIntent);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
