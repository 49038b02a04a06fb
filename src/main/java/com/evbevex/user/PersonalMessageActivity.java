/*
 * Shows a messages screen under the same custom title bar setup, where the custom title feature is
 * requested before the content view. The back button finishes the activity, and the right button
 * is hidden. No adapter is set on the list view, and item clicks do nothing.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class PersonalMessageActivity extends Activity implements OnClickListener, OnItemClickListener {
	
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_personal_message);
		
		// Title bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		Button button = (Button) findViewById(R.id.btn_title_left);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.title_btn_back);	
		
		button = (Button) findViewById(R.id.btn_title_right);
		// INVISIBLE rather than GONE keeps the button's space in the title bar layout.
		button.setVisibility(View.INVISIBLE);
		
		final TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.personal_message_title);
		
		//List
		initListView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	
	}
	
	private void initListView() {
	}
}
