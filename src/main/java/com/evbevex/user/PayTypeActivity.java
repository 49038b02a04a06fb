/*
 * Lets the user choose cash or company payment and add an optional note, then returns both to the
 * caller as a RESULT_OK intent. The back button closes the screen without setting a result, so the
 * caller sees the default cancelled result.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class PayTypeActivity extends Activity implements View.OnClickListener {
    private int PAY_TYPE_CASH = 1;
    private int PAY_TYPE_COMPANY = 0;
    /**
     * Company payment (0) is the default and is returned if neither radio button is clicked before
     * submit.
     */
    private int payType = PAY_TYPE_COMPANY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_type);


		_initViews();
	}


	private void _initViews() {
		TextView backBtn = (TextView) this.findViewById(R.id.btn_title_left);
		backBtn.setOnClickListener(this);

		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.title_text_pay_type);


		RadioButton cashRButton = (RadioButton)findViewById(R.id.radio_cash);
		cashRButton.setOnClickListener(this);
		RadioButton companyRButton = (RadioButton)findViewById(R.id.radio_company);
		companyRButton.setOnClickListener(this);

		Button subBtn = (Button) this.findViewById(R.id.btn_submit);
		subBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_cash:
			// Both radio buttons are set explicitly on each click, so exactly one shows as checked
			// and it matches payType.
			payType = PAY_TYPE_CASH;
			((RadioButton)findViewById(R.id.radio_cash)).setChecked(true);
			((RadioButton)findViewById(R.id.radio_company)).setChecked(false);
	        break;
        case R.id.radio_company:
            payType = PAY_TYPE_COMPANY;
			((RadioButton)findViewById(R.id.radio_cash)).setChecked(false);
			((RadioButton)findViewById(R.id.radio_company)).setChecked(true);
            break;
        case R.id.btn_submit:
        	Intent intent = new Intent();
        	intent.putExtra("pay_type", payType);
        	String note = ((EditText) findViewById(R.id.order_car_note_text)).getText().toString();
        	// The "note" extra is added only for non-empty text, so the caller should treat a
        	// missing extra as no note.
        	if (note != null && note.length() != 0) {
        		intent.putExtra("note", note);
        	}
        	setResult(RESULT_OK, intent);
        	finish();
        	break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
        }
	}
}
