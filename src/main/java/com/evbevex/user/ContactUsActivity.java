/*
 * Contact screen. Tapping call dials a fixed number, tapping email opens a mail composer to a
 * fixed address with empty subject and body, and the left title button closes the activity.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ContactUsActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_us);
		
		_initViews();
	}
	
	private void _initViews(){
		TextView textView = (TextView) findViewById(R.id.btn_title_left);
		textView.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(getResources().getString(R.string.text_contact_us));
		
		((TextView) findViewById(R.id.tv_call)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_email)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call:
			Intent in = new Intent();
			// ACTION_CALL places the call without the dialer's confirmation step and requires the
			// CALL_PHONE permission.
			in.setAction("android.intent.action.CALL");
			in.addCategory("android.intent.category.DEFAULT");
			in.setData(Uri.parse("tel:" + "01234567890"));
			startActivity(in);
			break;
		case R.id.tv_email:
			// SENDTO with a mailto URI matches only apps that handle email.
			Intent data= new Intent(Intent.ACTION_SENDTO); 
			data.setData(Uri.parse("mailto:" + "contact@carhire.example")); 
			data.putExtra(Intent.EXTRA_SUBJECT, ""); 
			data.putExtra(Intent.EXTRA_TEXT, ""); 
			startActivity(data);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}
		
	}
}
