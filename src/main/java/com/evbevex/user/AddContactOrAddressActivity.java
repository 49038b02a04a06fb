/*
 * One screen fills either an address form or a contact form, chosen by the page extra. A pick from
 * the map or from the phone's contacts fills the form through onActivityResult. Save checks the
 * form, sends the add request with mHandler as the reply target and shows a waiting dialog.
 * mHandler closes the dialog and reads the result code from the JSON reply; on success it returns
 * RESULT_OK and finishes. onDestroy sets the handler's exit flag, so a reply that arrives late
 * does nothing.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.MyHandler;
import com.evbevex.location.LocationActivity;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

/**
 * Screen for adding one saved contact or one saved address; the add twin of
 * eidtContactOrAddressActivity, with the same layout and "page" extra. Returns RESULT_OK once the
 * server has saved it.
 */
public class AddContactOrAddressActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell the two pickers apart when their results come back to
	 * onActivityResult.
	 */
	private static final int PICK_CONTACT_CODE = 99;
	private static final int PICK_POINT_CODE = 100;
	private int contentPage;
	private EditText etAddressName;
	private EditText etContactName;
	private EditText etContactPhone;
	private TextView addressInfo;
	private WaitingDialog mWaitingDialog;
	/**
	 * Set only by a map pick; save on the address page refuses while this is null or empty.
	 */
	private String mAddress;// 地址
	private String mCity;// 城市
	/**
	 * Both stay 0 until a point is picked, and also when the result lacks these extras.
	 */
	private double latitude;// 纬度
	private double longitude;// 经度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_add_contacts_address);
		// A missing extra, or any value other than PAGE_ADD_ADDRESS, opens the contact form.
		contentPage = getIntent().getIntExtra("page", eidtContactOrAddressActivity.PAGE_ADD_CONTACT);

		((Button) findViewById(R.id.btn_title_left)).setOnClickListener(this);
		Button rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setText(R.string.text_save);
		rightButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_bar_text);
		// The address form is visible by default in the layout.
		if (contentPage == eidtContactOrAddressActivity.PAGE_ADD_ADDRESS) {
			title.setText(R.string.text_add_common_address);
		} else {
			((LinearLayout) findViewById(R.id.ll_add_address)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.ll_add_contact)).setVisibility(View.VISIBLE);
			title.setText(R.string.text_add_common_contact);
		}
		etAddressName = (EditText) findViewById(R.id.et_addName);
		addressInfo = (TextView) findViewById(R.id.et_address);
		etContactName = (EditText) findViewById(R.id.et_contactName);
		etContactPhone = (EditText) findViewById(R.id.et_contact_phone);

		findViewById(R.id.iv_map).setOnClickListener(this);
		findViewById(R.id.ll_map).setOnClickListener(this);
		findViewById(R.id.iv_contact).setOnClickListener(this);
		findViewById(R.id.ll_contacts).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_map:
		case R.id.iv_map:
			Intent mapIntent = new Intent(this, LocationActivity.class);
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapIntent.putExtra("type", LocationActivity.START_SELECT_POINT);
			startActivityForResult(mapIntent, PICK_POINT_CODE);
			break;
		case R.id.ll_contacts:
		case R.id.iv_contact:
			Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactIntent, PICK_CONTACT_CODE);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			if (contentPage == eidtContactOrAddressActivity.PAGE_ADD_ADDRESS) {
				// Trimmed, so a name of only spaces counts as empty.
				if (etAddressName.getText().toString().trim().length() == 0) {
					showToast(R.string.msg_please_input_addName);
					return;
				} else if (mAddress == null || mAddress.length() == 0) {
					showToast(R.string.toast_invalid_address);
					return;
				}
				// The server takes x = longitude, y = latitude.
				new NetWorkUtil(mHandler).addCommonAddress(etAddressName.getText().toString(),
						mAddress, mCity, longitude, latitude);
			} else {
				String phone = etContactPhone.getText().toString().trim();
				if (etContactName.getText().toString().trim().length() == 0) {
					showToast(R.string.msg_please_input_contact_name);
					return;
				} else if (phone.length() < 11 || phone.length() > 14 || !phone.matches("^[0-9,+]*$")) {
					showToast(R.string.toast_wrong_phone_num);
					return;
				}
				// Gender "1", as the edit screen sends it.
				new NetWorkUtil(mHandler).addCommonContact(etContactName.getText().toString(),
						etContactPhone.getText().toString(), "1");
			}
			// Reached only after a request was sent, because each failed check returns above, so a
			// rejected form leaves no dialog open.
			mWaitingDialog = WaitingDialog.getInstance(this);
			mWaitingDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the form as it was; data is read only on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PICK_CONTACT_CODE:
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(data.getData(), null, null, null, null);
			// The picked URI points at one contact, so its first row carries the name and the id
			// used in the phone query below.
			cursor.moveToFirst();
			String contact = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.close();
			String contactNumber = "";
			// 优先使用手机号码，没有则使用最后一个号码
			Cursor number = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// If the contact has no numbers, contactNumber stays "" and the phone field is
			// cleared.
			while (number.moveToNext()) {
				contactNumber = number.getString(number.getColumnIndex(Phone.NUMBER));
				if (number.getInt(number.getColumnIndex(Phone.TYPE)) == Phone.TYPE_MOBILE) {
					break;
				}
			}
			number.close();
			etContactName.setText(contact);
			etContactPhone.setText(contactNumber);
			break;
		case PICK_POINT_CODE:
			// The point's name, or its address when it has no name.
			mAddress = data.getStringExtra("name");
			if (mAddress == null || mAddress.length() == 0)
				mAddress = data.getStringExtra("address");
			mCity = data.getStringExtra("city");
			// A missing coordinate falls back to 0.
			longitude = data.getDoubleExtra("longitude", 0);
			latitude = data.getDoubleExtra("latitude", 0);
			addressInfo.setText(mAddress);
			break;
		default:
			break;
		}
	}

	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Once onDestroy has run, the reply is dropped, so no toast or finish reaches a closed
			// screen.
			if (getExit()) return;
			// The dialog closes on any message, before the command check below, including a
			// message for another command.
			if (mWaitingDialog != null && mWaitingDialog.isShowing())
				mWaitingDialog.dissmiss();
			// 27 answers the address add, 30 the contact add.
			if (msg.what != NetWorkUtil.CMD_ADD_COMMON_ADDRESS && msg.what != NetWorkUtil.CMD_ADD_COMMON_CONTACT)
				return;
			// On any status other than NETWORK_OK the reply body is not parsed.
			if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
				showToast(R.string.toast_network_failed);
				return;
			}
			try {
				JSONUtil json = new JSONUtil(String.valueOf(msg.obj));
				// -99 is the fallback for a missing or non-numeric result; it leads to the error
				// toast unless it equals RESULT_OK.
				if (json.getInt("result", -99) == NetWorkUtil.RESULT_OK) {
					showToast(R.string.msg_add_success);
					// Set before finish, so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.msg_system_error);
				}
			} catch (Exception e) {
				// Reached when the JSONUtil constructor throws, for example on a body that is not
				// a JSON object, or the text "null" when msg.obj is null.
				showToast(R.string.msg_system_error);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes any reply still in flight return at once in handleMessage.
		mHandler.setExit(true);
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dissmiss();
		}
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
