/*
 * Shows a personal cost screen under a custom title bar. It hides the title's right-hand button
 * and closes when the back button is pressed.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PersonalCostActivity extends Activity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom-title feature must be requested before setContentView, and setFeatureInt must
		// come after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_personal_cost);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		Button backBtn = (Button) this.findViewById(R.id.btn_title_left);
		backBtn.setOnClickListener(this);
		backBtn.setBackgroundResource(R.drawable.title_btn_back);
		
		Button myListBtn = (Button) this.findViewById(R.id.btn_title_right);
		// INVISIBLE rather than GONE keeps the button's space, so the title text stays in place.
		myListBtn.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.main_menu_list_title_costing);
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
}
