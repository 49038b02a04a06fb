/*
 * First step of a password reset: collects a mobile number and starts PersonalNewPWActivity for a
 * result, passing the number and the session string from the launching intent. When that screen
 * returns RESULT_OK this one finishes as well, so both leave together; on a cancel the user comes
 * back here and can edit the number.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PersonalResetPWActivity extends Activity implements View.OnClickListener {

	private EditText mEditNumber;

	private String mSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		TextView btnLeft = (TextView) findViewById(R.id.btn_title_left);
		btnLeft.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		titleText.setText(R.string.personal_details_reset_password);

		Button btnRight = (Button) findViewById(R.id.btn_title_right);
		btnRight.setText(getResources().getString(R.string.text_send));
		btnRight.setOnClickListener(this);

		mEditNumber = (EditText) findViewById(R.id.et_number);
		// The number field is prefilled only when the intent carries one.
		String num = getIntent().getStringExtra("mobile");
		if (num != null) {
			mEditNumber.setText(num);
		}

		// The session is not used here; it is only passed on to the next screen.
		mSession = getIntent().getStringExtra("session");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// to the next GUI.
			Intent i = new Intent(this, PersonalNewPWActivity.class);
			String num = mEditNumber.getText().toString();
			// Only an empty number is rejected; no format check is done before moving on.
			if (num == null || num.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.toast_invalid_number), Toast.LENGTH_LONG)
						.show();
				break;
			}

			i.putExtra("mobile", num);
			i.putExtra("session", mSession);
			startActivityForResult(i, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, since this screen starts only one activity for a result.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
