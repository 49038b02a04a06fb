/*
 * A full-screen popup that holds a car count in a text field, with add and reduce buttons that
 * step it between 0 and 5. getNumber reads the field's current text, so callers get whatever is
 * shown, including a typed value.
 */
package com.evbevex.widget;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evbevex.user.R;

public class CarNumberSelector extends PopupWindow implements View.OnClickListener {

	private EditText mEditText;
	private View mContentView;
	public CarNumberSelector(View contentView, int number) {
		super(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mContentView = contentView;
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		mEditText = (EditText)mContentView.findViewById(R.id.car_number_text);
		mEditText.setText(String.valueOf(number));
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the field clears it, so the user can type a new value; an empty field
				// counts as 0.
				if(hasFocus)
				{
					mEditText.setText("");
				}
			}
		});
		Button btn = (Button) mContentView.findViewById(R.id.car_number_selector_add);
		btn.setOnClickListener(this);
		Button btn1 = (Button) mContentView.findViewById(R.id.car_number_selector_reduce);
		btn1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The count is re-read from the field on each click, so a typed value is the base for the
		// step; only the buttons enforce the 0 to 5 range.
		int number = getNumber();
		switch(v.getId())
		{
		case R.id.car_number_selector_reduce:
			if(number > 0)
				mEditText.setText(String.valueOf(--number));
			break;
		case R.id.car_number_selector_add:
			// At 5 or more the value stays as it is and a hint toast is shown; below 5 it goes up
			// by one.
			if(number >= 5){
				String toast = mContentView.getContext().getResources().getString(R.string.hine_max_car_number);
				Toast.makeText(mContentView.getContext(), toast, Toast.LENGTH_SHORT).show();
			}else{
				mEditText.setText(String.valueOf(++number));
			}
			break;
		}
	}
	
	public int getNumber()
	{
		String text = mEditText.getText().toString();
		// Integer.valueOf throws NumberFormatException on non-numeric text.
		return text.length() == 0 ? 0 : Integer.valueOf(text);
	}
}
