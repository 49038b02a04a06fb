/*
 * Lets the user set a passenger's name and mobile number and choose whether to send an SMS notice,
 * then returns them to the calling activity. Values come first from saved state or launch extras.
 * Tapping a row of the common-contacts list fetched from the network, or picking a phone contact,
 * overwrites them. The network request starts in onCreate, and its reply reaches MyHandler, which
 * fills the shared mContactsList through getContacts and refreshes the adapter. Confirm checks the
 * number and returns the fields under the same keys used for saved state and launch extras.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.ContactsAdapter;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * onActivityResult matches this request code to recognise the contact picker's reply, so both
	 * places must use this field.
	 */
	private final int PICK_CONTACT_CODE = 99;

	private EditText mMobileEdit;
	private EditText mNameEdit;
	private CheckBox mCheckBox;

	/**
	 * Rows behind the list view. Each map holds name, eventid, phone and gender strings, and
	 * onItemClick reads name and phone from it by position.
	 */
	private ArrayList<HashMap<String, String>> mContactsList;
	private ContactsAdapter mContactAdapter;

	private WaitingDialog mWaitingDialog;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread, where views may be touched.
	 */
	private MyHandler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passenger);
		// Keeps the soft keyboard closed when the screen opens, even though the form starts with
		// edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView backBtn = (TextView) this.findViewById(R.id.btn_title_left);
		backBtn.setOnClickListener(this);

		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.order_car_select_passenger);

		Button confirmBtn = (Button) this.findViewById(R.id.btn_title_right);
		confirmBtn.setText(getResources().getString(R.string.text_confirm));
		confirmBtn.setOnClickListener(this);

		ImageButton btn = (ImageButton)findViewById(R.id.select_from_phonebook);
		btn.setOnClickListener(this);

		// Saved state after a restart takes precedence over launch extras. Both are read with the
		// keys "name", "number" and "send_message", which onSaveInstanceState and the confirm
		// result also write.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		String name = savedInstanceState.getString("name");
		String number = savedInstanceState.getString("number");
		// getBoolean gives false when the key is absent, so the checkbox starts unchecked.
		boolean sendSms = savedInstanceState.getBoolean("send_message");

		mNameEdit = (EditText)this.findViewById(R.id.passenger_name);
		if (name != null) {
			mNameEdit.setText(name);
		}

		mMobileEdit = (EditText)this.findViewById(R.id.passenger_mobile);
		if (number != null) {
			mMobileEdit.setText(number);
		}

		mCheckBox = (CheckBox)this.findViewById(R.id.chk_msg_notify);
		if (sendSms) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}

		mContactsList = new ArrayList<HashMap<String, String>>();
		mContactAdapter = new ContactsAdapter(this, mContactsList);

		ListView lstView = (ListView)findViewById(R.id.lv_contacts);
		lstView.setAdapter(mContactAdapter);
		lstView.setOnItemClickListener(this);

		//从网络获取联系人列表
		NetWorkUtil util = new NetWorkUtil(mHandler);
		// The reply comes back asynchronously through mHandler. The waiting dialog opened below is
		// dismissed by the first message handled there.
		util.getCommonContact();

		mWaitingDialog = WaitingDialog.getInstance(this);
		mWaitingDialog.show();
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves whatever is typed, valid or not, so a rotation keeps unconfirmed edits.
        outState.putString("name", mNameEdit.getText().toString());
        outState.putString("number", mMobileEdit.getText().toString());
        outState.putBoolean("send_message", mCheckBox.isChecked());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_from_phonebook:
			Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT_CODE);
            break;
		case R.id.btn_title_left:
			// A cancel returns no data, so the caller gets no extras for this result code.
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.btn_title_right:
			String phone = mMobileEdit.getText().toString();
			// Accepts 11 to 14 characters after trimming, made only of digits, commas and plus
			// signs. For example, "13800001111" (11) and "+8613800001111" (14) pass. "1380000111"
			// (10) or "138-0000-1111" fail, show the toast and keep the screen open.
			if ((phone.trim().length() < 11 || phone.trim().length() > 14) 
			    || !phone.trim().matches("^[0-9,+]*$")) {
				Toast.makeText(this, getResources().getString(R.string.toast_wrong_phone_num), 
					Toast.LENGTH_LONG).show();
				break;
			}
			
			Intent data = new Intent();
			boolean check = mCheckBox.isChecked();
			data.putExtra("name", mNameEdit.getText().toString());
			data.putExtra("number", mMobileEdit.getText().toString());
			data.putExtra("send_message", check);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes mContactsList directly, which is the same list passed to the adapter, so the
		// row order matches the list order.
		HashMap<String, String> hashMap = mContactsList.get(pos);
		mNameEdit.setText(hashMap.get("name"));
		mMobileEdit.setText(hashMap.get("phone"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case PICK_CONTACT_CODE:
            if (resultCode == RESULT_OK) {
				 String phoneNumber = "";
                 // The picker returns a contact URI. Its display name and _ID are read from the
                 // first row, and the _ID then selects that contact's phone rows.
                 Uri contactData = intent.getData();
                 ContentResolver cr = getContentResolver();
                 Cursor cur = cr.query(contactData, null, null, null, null);
                 cur.moveToFirst();
 
                 String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                 String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); 
                 Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
						        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

                 // prefer the mobile number, otherwise keep the last one found
                 while (pCur.moveToNext()) {
                     phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));                 
					 int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					 // For example, rows home then mobile give the mobile number, and rows home
					 // then work give the work number. With no rows, phoneNumber stays empty,
					 // which clears the mobile field.
					 if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						break;
					 }
			     }	
				// Both cursors are closed only after every value needed from them has been copied
				// into local strings.
				pCur.close();
				cur.close();

				mNameEdit.setText(name);
				mMobileEdit.setText(phoneNumber);
            }
            break;
        }
	} 
	
	/**
	 * Replaces the list with the "contact" array. Each entry must carry name, eventid, phone and
	 * gender. A missing key throws, ending the loop with earlier entries kept; the list view is
	 * told of the change either way.
	 */
	private void getContacts(JSONUtil json) {
		try {
			JSONArray contactsArray = json.getJSONArray("contact");
			
			mContactsList.clear();
			if (contactsArray != null) {
				for (int i=0;i<contactsArray.length();i++){
					JSONObject contact = contactsArray.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("name", contact.getString("name"));
					hashMap.put("eventid", contact.getString("eventid"));
					hashMap.put("phone", contact.getString("phone"));
					hashMap.put("gender", contact.getString("gender"));
					mContactsList.add(hashMap);
				}
			}

			mContactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			mContactAdapter.notifyDataSetChanged();
			e.printStackTrace ();
		}
	}
	
	/**
	 * Receives NetWorkUtil replies for this screen; only the common-contacts command is acted on.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			// The dialog is dismissed before msg.what is checked, so any message, even one of an
			// unhandled kind, ends the waiting state.
			mWaitingDialog.dissmiss();
			
			switch (msg.what) {
				// response to the common contacts request
				case NetWorkUtil.CMD_GET_COMMON_CONTACT:
					String strToast = null;
					
					// arg1 carries the transport status. A failed request shows the network toast
					// and leaves the list as it was.
					if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
						strToast = getString(R.string.toast_network_failed);
						Toast.makeText(PassengerActivity.this, strToast, Toast.LENGTH_LONG).show();
					} else {
						try {
							// String.valueOf turns a null obj into the text "null" rather than
							// throwing here.
							JSONUtil json = new JSONUtil(String.valueOf(msg.obj));
							// -99 stands for a missing "result". Only 1 loads contacts and returns
							// early, skipping the toast below. Any other result and parse failures
							// show the system error.
							int result = json.getInt("result", -99);
							switch (result) {
							case NetWorkUtil.RESULT_OK:
								getContacts(json);
								return;
							case NetWorkUtil.RESULT_SYSTEM_ERROR:
							default:
								strToast = getString(R.string.msg_system_error);
								break;
							}
						} catch (Exception e) {
		                    strToast = getString(R.string.msg_system_error);
							e.printStackTrace ();
						}
						
						Toast.makeText(PassengerActivity.this, strToast, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
