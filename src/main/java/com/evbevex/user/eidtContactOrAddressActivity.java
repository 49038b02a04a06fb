/*
 * Lets the user edit either one saved common address or one saved common contact, depending on the
 * "page" extra kept in contentPage. Fields are prefilled from intent extras. The map and contacts
 * controls start pickers with startActivityForResult, and onActivityResult copies the pick into
 * the fields and into mAddress, mCity, latitude and longitude. Save validates the visible section,
 * sends an edit request through NetWorkUtil with mHandler as the reply target, and shows
 * mWaitingDialog. mHandler hides the dialog, toasts the outcome and, on success, sets RESULT_OK
 * and finishes.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.MyHandler;
import com.evbevex.location.LocationActivity;
import com.evbevex.location.MyLocation;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;

public class eidtContactOrAddressActivity extends Activity implements View.OnClickListener{

	public static final int PAGE_ADD_CONTACT = 1;
	public static final int PAGE_ADD_ADDRESS = 2;
	/**
	 * Static, so every instance shares it, and the most recent onCreate decides the page that all
	 * of them read in _initViews and onClick.
	 */
	private static int contentPage;
	private static final int PICK_CONTACT_CODE = 99;
	private static final int PICK_POINT_CODE = 100;
	private EditText etAddressName;
	private EditText etContactName;
	private EditText etContactPhone;
	private TextView addressInfo;
	private WaitingDialog mWaitingDialog;
	private String mAddress;// 地址
	private String mCity;// 城市
	private String code;// 城市编码
	private double latitude;// 纬度
	private double longitude;// 经度
	private MyLocation.MyPosition mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_add_contacts_address);
		// A missing "page" extra means the contact page, and any value other than PAGE_ADD_ADDRESS
		// also gets the contact layout below.
		contentPage = getIntent().getIntExtra("page",PAGE_ADD_CONTACT);
		_initViews();
	}
	
	
	private void _initViews()
	{
		Button leftButton = (Button) findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);
		
		
		Button rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setText(getResources().getString(R.string.text_save));
		rightButton.setOnClickListener(this);
		
		TextView title= (TextView)findViewById(R.id.title_bar_text);
		
		mWaitingDialog = WaitingDialog.getInstance(this);
		
		if(contentPage == PAGE_ADD_ADDRESS){		
			title.setText(this.getResources().getString(R.string.text_eidt_common_address));
		}else{
			((LinearLayout)findViewById(R.id.ll_add_address)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.ll_add_contact)).setVisibility(View.VISIBLE);
			title.setText(this.getResources().getString(R.string.text_eidt_common_contact));
		}
		// Both sections are filled whatever the page: Address1 and Address2 hold the address text
		// and its name, and name1 and phone1 hold the contact.
		etAddressName=(EditText)findViewById(R.id.et_addName);
		String address =getIntent().getStringExtra("Address1");
		String addressName =getIntent().getStringExtra("Address2");
		etAddressName.setText(addressName);
		
		addressInfo=(TextView)findViewById(R.id.et_address);
		addressInfo.setText(address);
		etContactName=(EditText)findViewById(R.id.et_contactName);
		String contactName=getIntent().getStringExtra("name1");
		etContactName.setText(contactName);
		etContactPhone=(EditText)findViewById(R.id.et_contact_phone);
		String contactPhone=getIntent().getStringExtra("phone1");
		etContactPhone.setText(contactPhone);
		
		ImageView mapIcon = (ImageView) findViewById(R.id.iv_map);
		mapIcon.setOnClickListener(this);
		
		ImageView contactIcon = (ImageView) findViewById(R.id.iv_contact);
		contactIcon.setOnClickListener(this);
		
		
		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.ll_map);
		mapLayout.setOnClickListener(this);
		
		LinearLayout contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
		contactsLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_map:
		case R.id.iv_map:
			Intent mapIntent = new Intent(eidtContactOrAddressActivity.this,LocationActivity.class);
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			// Null position fields are left out of the bundle, type is always START_SELECT_POINT,
			// and the reply comes back under PICK_POINT_CODE.
			if(mPosition != null)
			{
				if(mPosition.getCityName() != null)
					bundle.putString("city_name",mPosition.getCityName());
				if(mPosition.getCityCode() != null)
					bundle.putString("city_code", mPosition.getCityCode());
				if(mPosition.getAddress() != null)
					bundle.putString("address",mPosition.getAddress());
				bundle.putDouble("latitude",mPosition.getLatitude());
				bundle.putDouble("longitude",mPosition.getLongitude());
			}
			bundle.putInt("type", LocationActivity.START_SELECT_POINT);
			mapIntent.putExtras(bundle);
			startActivityForResult(mapIntent,PICK_POINT_CODE);
			break;
		case R.id.ll_contacts:
		case R.id.iv_contact:
			Intent contactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactIntent, PICK_CONTACT_CODE);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			if(contentPage == PAGE_ADD_ADDRESS){
				// The name is checked after trimming, so a name made only of spaces is rejected.
				if(etAddressName.getText().toString().trim().length() == 0)
				{
					showToast(R.string.msg_please_input_addName);
					return;
				}
				else if(mAddress == null || mAddress.length() == 0){
					// No map point was picked, so the address, city, longitude and latitude come
					// from the caller's extras Address1, Address6, Address4 and Address5;
					// Double.valueOf throws on a missing or non-numeric coordinate and nothing
					// here catches it.
					mAddress=getIntent().getStringExtra("Address1");
					mCity=getIntent().getStringExtra("Address6");
					String longitude1=getIntent().getStringExtra("Address4");
					String latitude1=getIntent().getStringExtra("Address5");
					latitude=Double.valueOf(latitude1);
					longitude=Double.valueOf(longitude1);
				}
				String id = getIntent().getStringExtra("Address3");
				Log.i("ev",""+id);
				new NetWorkUtil(mHandler).edtCommonAddress(etAddressName.getText().toString(), mAddress, 
						mCity, id, longitude, latitude);
			}else if(contentPage == PAGE_ADD_CONTACT){
				// The name must be non-blank, and the trimmed phone must be 11 to 14 characters of
				// digits, commas or plus signs, so "+8613912345678" (14) passes while
				// "0571-1234567" fails on the hyphen.
				if(etContactName.getText().toString().trim().length() == 0)
				{
					showToast(R.string.msg_please_input_contact_name);
					return;
				}else if(etContactPhone.getText().toString().trim().length() < 11
						|| etContactPhone.getText().toString().trim().length() > 14
						|| ! etContactPhone.getText().toString().trim().matches("^[0-9,+]*$"))
				{
					showToast(R.string.toast_wrong_phone_num);
					return;
				}
				String id = getIntent().getStringExtra("EVENTID");
				Log.i("name", etContactName.getText().toString());
				Log.i("phone", etContactPhone.getText().toString());
				new NetWorkUtil(mHandler).editCommonContact(id, etContactName.getText().toString(), 
						etContactPhone.getText().toString(), "1");
			}
			// Validation failures return before this point and so never show the dialog; mHandler
			// dismisses it when a reply arrives.
			mWaitingDialog = WaitingDialog.getInstance(this);
			mWaitingDialog.show();//显示加载条
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and leaves the fields untouched.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case PICK_CONTACT_CODE:
				Uri contactData = data.getData();  
		        ContentResolver cr = getContentResolver();
			    Cursor cursor = cr.query(contactData, null, null, null, null);  
		        cursor.moveToFirst();
		        // 取得联系人姓名 
			    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			    String contact = cursor.getString(nameFieldColumnIndex);
		        String contactNumber = "";
		        String ContactId = cursor.getString(cursor  
		                .getColumnIndex(ContactsContract.Contacts._ID));  
		        cursor.close();
		        // Numbers are looked up by the contact's _ID. Each row overwrites contactNumber
		        // and the loop stops at the first mobile, so home, mobile, work ends on mobile,
		        // home, work ends on work, and no rows leave it empty.
		        Cursor Number = cr.query(Phone.CONTENT_URI, null,  
		                Phone.CONTACT_ID + " = " + ContactId, null, null);  
		        // 优先使用手机号码，没有则使用最后一个号码
		        while (Number.moveToNext()) {  
		        	contactNumber = Number.getString(Number.getColumnIndex(Phone.NUMBER));
		            int type = Number.getInt(Number  
		                    .getColumnIndex(Phone.TYPE));  
		            if(type == Phone.TYPE_MOBILE)  
		            {  
		              break;  
		            }  
		        } 
		        Number.close();
		        etContactName.setText(contact);
		        etContactPhone.setText(contactNumber);
				break;
			case PICK_POINT_CODE:
				// The point's name wins over its address text, and a missing coordinate reads as
				// 0.
				mAddress = data.getStringExtra("name");
				if(mAddress == null || mAddress.length() == 0)
					mAddress = data.getStringExtra("address");
				code = data.getStringExtra("city_code");
				mCity = data.getStringExtra("city");
				longitude = data.getDoubleExtra("longitude", 0);
				latitude = data.getDoubleExtra("latitude", 0);
				addressInfo.setText(mAddress);
				break;
			default:
				break;
			}
		}
	}

	private MyHandler mHandler = new MyHandler(){

		@Override
		public void handleMessage(Message msg) {
			// onDestroy calls setExit(true), and getExit is checked before anything else so that
			// replies handled after it cause no toast or finish.
			if(getExit()) return;
			// The dialog is hidden before the result is examined, so it never stays up after a
			// failure or a parse error.
			if(mWaitingDialog != null && mWaitingDialog.isShowing())
				mWaitingDialog.dissmiss();
			switch(msg.what)
			{
			// Message 31 answers the contact edit, and 50 answers the address edit (NetWorkUtil's
			// CMD_EDIT_COMMON_CONTACT and CMD_EIDT_COMMON_ADDRESS). arg1 carries the HTTP status,
			// and anything other than 200 counts as a network failure.
			case NetWorkUtil.CMD_EDIT_COMMON_CONTACT:
				if(msg.arg1 != NetWorkUtil.NETWORK_OK)
				{
					showToast(R.string.toast_network_failed);
					return;
				}
				try{
					JSONUtil mJSONUtil = new JSONUtil(String.valueOf(msg.obj));
					// A reply without "result" reads as -99. For a contact edit, every code other
					// than RESULT_OK, -99 included, shows the generic system error.
					switch(mJSONUtil.getInt("result", -99)){
					case NetWorkUtil.RESULT_OK:
						showToast(R.string.msg_eidt_success);
						setResult(RESULT_OK);
						finish();
						break;
					default:
						showToast(R.string.msg_system_error);
						break;
					}
				}catch(Exception e){
					showToast(R.string.msg_system_error);
					e.printStackTrace();
				}
				break;
			case NetWorkUtil.CMD_EIDT_COMMON_ADDRESS:
				if(msg.arg1 != NetWorkUtil.NETWORK_OK)
				{
					showToast(R.string.toast_network_failed);
					return;
				}
				try{
					JSONUtil mJSONUtil = new JSONUtil(String.valueOf(msg.obj));
					// For an address edit, -99 gets the wrong-parameter toast and
					// RESULT_SYSTEM_ERROR gets the system-error toast. Any other code shows
					// nothing and leaves the screen open.
					switch(mJSONUtil.getInt("result", -99)){
					case NetWorkUtil.RESULT_OK:
						showToast(R.string.msg_eidt_success);
						setResult(RESULT_OK);
						finish();
						break;
					case -99:
						showToast(R.string.toast_server_wrong_param);
						break;
					case NetWorkUtil.RESULT_SYSTEM_ERROR:
						showToast(R.string.msg_system_error);
						break;
					default:
						break;
					}
				}catch(Exception e){
					showToast(R.string.msg_system_error);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the handler as exited so later replies are dropped, then hides a dialog that is
		// still showing.
		mHandler.setExit(true);
		if(mWaitingDialog != null && mWaitingDialog.isShowing())
		{
			mWaitingDialog.dissmiss();
		}
	}
	
	/**
	 * Returns true as soon as any stored city name contains city as a substring, so part of a
	 * stored name is enough; with no match it shows the invalid-city toast and returns false.
	 */
	private boolean isCityValid(String city)
	{
		boolean result = true;
		ArrayList<String> validList = getAllCities();
		for(String temp : validList)
		{
			if(temp.contains(city))
				return result;
		}
		Toast.makeText(this, getResources().getString(R.string.toast_address_invalid_city), Toast.LENGTH_LONG).show();
		result = false ;
		return result;
	}
	
	private ArrayList<String> getAllCities()
	{
		ArrayList<String> ret = new ArrayList<String>();
		DBHelper helper = new DBHelper(this);
		ArrayList<ContentValues> cities = helper.getAllCities();
		for(ContentValues values : cities)
		{
			ret.add(values.getAsString("name"));
		}
		return ret;
	}
	
	private void showToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
