/*
 * Shows the user's saved addresses and contacts in one swipe-to-delete list, switching between two
 * backing lists and two adapters with a radio group. Loads go through NetWorkUtil, which posts
 * each reply to MyHandler. The handler parses the JSON, rebuilds the matching list, and refreshes
 * the adapter and the empty-list reminder. Deleting takes two steps: onDelete stores the row in
 * mSelectedPosition and opens an action sheet, and button 0 sends the delete request; when the
 * server confirms, that row is removed locally. The showAddress flag picks the list, adapter,
 * request and editor page used at each step.
 */
package com.evbevex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.DeleteAdapter;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.DelSlideListView;
import com.evbevex.widget.ListViewonSingleTapUpListenner;
import com.evbevex.widget.OnDeleteListioner;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonManageFragment extends CRFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		OnDeleteListioner, ListViewonSingleTapUpListenner,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

	/**
	 * Starts true to match the address button that _initView checks. onCheckedChanged compares
	 * against this flag, so re-selecting the current tab neither reloads nor restyles anything.
	 */
	private boolean showAddress = true;

	private TextView tvReminder;
	private DelSlideListView mListView;
	private RadioButton btnAddress, btnContacts;

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * fragment, so NetWorkUtil's replies are handled on that thread.
	 */
	private MyHandler mHandler = new MyHandler();
	private NetWorkUtil mNetworkUtil;
	/**
	 * Replaced before each request. MyHandler dismisses it on every reply, so it must be assigned
	 * before any reply can arrive.
	 */
	private WaitingDialog mWaitingDialog;
	private ArrayList<HashMap<String, String>> mAddressList,
			mContactsList;
	private DeleteAdapter addressAdapter, contactAdapter;

	/**
	 * Row picked for deletion. It is written by onDelete, read by onClick(int) and updateView, and
	 * reset to 0 after a confirmed removal.
	 */
	private int mSelectedPosition;

	
	public static CommonManageFragment newInstance() {
		return new CommonManageFragment();
	}

	@Override
	public int getViewID() {
		return R.layout.fragment_common_manage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// NetWorkUtil has to hold the handler before refreshView sends the first request.
		mNetworkUtil = new NetWorkUtil(mHandler);
		_initView();
		refreshView();

		return mView;
	}

	@Override
	public boolean onBackPressed() {
		sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
		return true;
	}

	/**
	 * Sends a delete for the row's "eventid" in the current tab, together with the user id. The
	 * row stays in the list until MyHandler gets RESULT_OK and calls updateView. position must be
	 * a valid index in the current list.
	 */
	public void deleteItem(int position) {
		if(showAddress){
			mNetworkUtil.delCommonAddress(
					CarRentalApplication.getInstance().getUserID(), 
					mAddressList.get(position).get("eventid"));
		}else{
			mNetworkUtil.delCommonContact(
					CarRentalApplication.getInstance().getUserID(),
					mContactsList.get(position).get("eventid"));
		}
		
		// Shown after the request is queued; MyHandler's first step dismisses it.
		mWaitingDialog = WaitingDialog.getInstance(getActivity());
		mWaitingDialog.show();
	}

	private void _initView() {
		mListView = (DelSlideListView) mView.findViewById(R.id.listView_common_manage);
		
		View titleView = mView.findViewById(R.id.title);
		
		((TextView) titleView.findViewById(R.id.btn_title_left)).setOnClickListener(this);
		((Button) titleView.findViewById(R.id.btn_title_right)).setOnClickListener(this);
		((Button) titleView.findViewById(R.id.btn_title_right)).setText(getResources().getString(R.string.text_add));
		((TextView) titleView.findViewById(R.id.title_bar_text)).setText(getResources().getString(R.string.text_common_manage));
		
		tvReminder = (TextView) mView.findViewById(R.id.tv_reminder);
		
		btnAddress = (RadioButton) mView.findViewById(R.id.radio_address);
		btnContacts = (RadioButton) mView.findViewById(R.id.radio_contacts);
		((RadioGroup) mView.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
		// The change listener is registered just above, so this call fires onCheckedChanged.
		// Because showAddress is already true, that call returns early and no second load starts.
		btnAddress.setChecked(true);
		
		mAddressList = new ArrayList<HashMap<String, String>>();
		mContactsList = new ArrayList<HashMap<String, String>>();
		
		// 0 = address list items, 1 = contact list items
		addressAdapter = new DeleteAdapter(getActivity(), mAddressList, DeleteAdapter.TYPE_ADDRESS);
		contactAdapter = new DeleteAdapter(getActivity(), mContactsList, DeleteAdapter.TYPE_CONTACTS);
		
		// Attached first because showAddress starts on the address tab.
		mListView.setAdapter(addressAdapter);
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		// Both adapters get the delete listener, so swipe-delete works whichever adapter the list
		// currently shows.
		addressAdapter.setOnDeleteListioner(this);
		contactAdapter.setOnDeleteListioner(this);
		
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Shows the waiting dialog, then requests the list for the current tab. The reply comes back
	 * to MyHandler as CMD_GET_COMMON_ADDRESS or CMD_GET_COMMON_CONTACT.
	 */
	private void refreshView() {
		mWaitingDialog = WaitingDialog.getInstance(getActivity());
		mWaitingDialog.show();
		if(showAddress){
			mNetworkUtil.getCommonAddress();
		}else{
			mNetworkUtil.getCommonContact();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Restyles both buttons and attaches the adapter for the new tab, then reloads that tab
		// from the server. Until the reply arrives, the adapter shows whatever was last loaded for
		// that tab.
		if(btnAddress.getId() == checkedId){
			if(showAddress){
				return;
			}else{
				showAddress = true;
			}
			btnAddress.setBackgroundColor(getResources().getColor(R.color.bg_blue));
			btnAddress.setTextColor(getResources().getColor(R.color.text_color_white));
			btnContacts.setBackgroundResource(R.drawable.icon_bg_editor);
			btnContacts.setTextColor(getResources().getColor(R.color.text_color_black));
			
			mListView.setAdapter(addressAdapter);
		}else{
			if(!showAddress){
				return;
			}else{
				showAddress = false;
			}
			btnContacts.setBackgroundColor(getResources().getColor(R.color.bg_blue));
			btnContacts.setTextColor(getResources().getColor(R.color.text_color_white));
			btnAddress.setBackgroundResource(R.drawable.icon_bg_editor);
			btnAddress.setTextColor(getResources().getColor(R.color.text_color_black));
			
			mListView.setAdapter(contactAdapter);
		}
		
		refreshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
			break;
		case R.id.btn_title_right:
			Intent intent = new Intent(getActivity(), AddContactOrAddressActivity.class);
			// page 2 = address, page 1 = contact
			if(showAddress){
				intent.putExtra("page", eidtContactOrAddressActivity.PAGE_ADD_ADDRESS);
			}else{
				intent.putExtra("page", eidtContactOrAddressActivity.PAGE_ADD_CONTACT);
			}
			// Request code 1 is not checked later; onActivityResult reloads on any RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Covers both the add screen (code 1) and the item editor (code 20), and reloads the tab
		// that is current now.
		if(resultCode == Activity.RESULT_OK){
			refreshView();
		}
	}
	
	private void showToast(int resId){
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes the network helper and dismisses a dialog that is still showing, so it does not
		// outlive the fragment.
		mNetworkUtil.close();
		if(mWaitingDialog != null && mWaitingDialog.isShowing()){
			mWaitingDialog.dissmiss();
		}
	}
	
	/**
	 * Sets the empty-state text for the current tab and shows it only when that tab's list has no
	 * rows. Called after each load and each confirmed delete.
	 */
	private void updateReminder(){
		if(showAddress){
			tvReminder.setText(getResources().getString(R.string.text_empty_address));
			if(mAddressList.size() == 0){
				tvReminder.setVisibility(View.VISIBLE);
			}else{
				tvReminder.setVisibility(View.GONE);
			}
		}else{
			tvReminder.setText(getResources().getString(R.string.text_empty_contact));
			if(mContactsList.size() == 0){
				tvReminder.setVisibility(View.VISIBLE);
			}else{
				tvReminder.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so the dialog also closes on the early returns for
			// network failure.
			mWaitingDialog.dissmiss();
			JSONUtil json;
			switch (msg.what) {
			// common address list loaded
			case NetWorkUtil.CMD_GET_COMMON_ADDRESS:
				// On a network failure only a toast appears; the list keeps its previous rows.
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					showToast(R.string.toast_network_failed);
					return;
				}
				
				try{
					json = new JSONUtil(String.valueOf(msg.obj));
					// The -99 fallback sends a reply with no "result" into the default branch,
					// which does nothing.
					switch (json.getInt("result", -99)) {
					case NetWorkUtil.RESULT_SYSTEM_ERROR:
						showToast(R.string.msg_system_error);
						break;
					case NetWorkUtil.RESULT_OK:
						getAddress(json);
						break;
					default:
						break;
					}
				}catch(Exception e){
					showToast(R.string.msg_system_error);
					e.printStackTrace();
				}
				
				break;
			// common contact list loaded
			case NetWorkUtil.CMD_GET_COMMON_CONTACT:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					showToast(R.string.toast_network_failed);
					return;
				}
				
				try{
					json = new JSONUtil(String.valueOf(msg.obj));
					switch (json.getInt("result", -99)) {
					case NetWorkUtil.RESULT_SYSTEM_ERROR:
						showToast(R.string.msg_system_error);
						break;
					case NetWorkUtil.RESULT_OK:
						getContacts(json);
						break;
					default:
						break;
					}
				}catch(Exception e){
					showToast(R.string.msg_system_error);
					e.printStackTrace();
				}
				
				break;
			// address or contact deleted
			case NetWorkUtil.CMD_DEL_COMMON_ADDRESS:
			// Both delete replies share this path. updateView uses showAddress to decide which
			// list loses the row.
			case NetWorkUtil.CMD_DEL_COMMON_CONTACT:
				
				if(msg.arg1 != NetWorkUtil.NETWORK_OK){
					showToast(R.string.toast_network_failed);
					return;
				}
				
				try{
					json = new JSONUtil(String.valueOf(msg.obj));
					// The -2 fallback treats a reply with no "result" as a failure, which shows
					// the wrong-parameter toast.
					if(json.getInt("result", -2) == NetWorkUtil.RESULT_OK){
						updateView();
					}else{
						showToast(R.string.toast_server_wrong_param);
					}
				}catch(Exception e){
					showToast(R.string.toast_server_wrong_param);
					e.printStackTrace();
				}
				
				break;
			}
		}
	}

	/**
	 * Clears the list, then copies six string fields from each array element. An element that
	 * throws, for example because a field is missing, is skipped silently, so the list can be
	 * shorter than the array. A missing array leaves the list empty, and the reminder then shows.
	 */
	private void getAddress(JSONUtil json) {
		JSONArray array = json.getJSONArray("address");
		
		mAddressList.clear();
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				try{
					JSONObject jsonObj = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("eventid", jsonObj.getString("eventid"));
					map.put("address", jsonObj.getString("address"));
					map.put("city", jsonObj.getString("city"));
					map.put("remark", jsonObj.getString("remark"));
					map.put("x", jsonObj.getString("x"));
					map.put("y", jsonObj.getString("y"));
					mAddressList.add(map);
				}catch(Exception e){}
			}
		}
		
		updateReminder();
		addressAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same rebuild as getAddress, with four fields per element. Elements that fail are skipped
	 * after a stack trace is printed.
	 */
	private void getContacts(JSONUtil json) {
		JSONArray array = json.getJSONArray("contact");
		
		mContactsList.clear();
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				try{
					JSONObject jsonObj = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", jsonObj.getString("name"));
					map.put("eventid", jsonObj.getString("eventid"));
					map.put("phone", jsonObj.getString("phone"));
					map.put("gender", jsonObj.getString("gender"));
					mContactsList.add(map);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		updateReminder();
		contactAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs only after the server confirms. For example, with 5 rows and mSelectedPosition 2, the
	 * list drops to 4 rows and the reminder stays hidden; removing the only row makes it visible.
	 */
	private void updateView() {
		if(showAddress){
			mAddressList.remove(mSelectedPosition);
			addressAdapter.notifyDataSetChanged();
		}else{
			mContactsList.remove(mSelectedPosition);
			contactAdapter.notifyDataSetChanged();
		}
		
		updateReminder();
		mSelectedPosition = 0;
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	/**
	 * Stores the row before the sheet opens, because the sheet's callback onClick(int) gets only a
	 * button index. This fragment acts as both the selection listener and the cancel listener.
	 */
	@Override
	public void onDelete(int position) {
		mSelectedPosition = position;
		ActionSheet.showSheet(getActivity(), this, this);
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Only button 0 acts. Other buttons and cancelling leave mSelectedPosition unused until the
	 * next onDelete.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		// delete button of the action sheet
		case 0:
			deleteItem(mSelectedPosition);
			break;

		}
	}

	/**
	 * Opens the editor for the tapped row, passing its fields under numbered extras and reusing
	 * the PAGE_ADD_* constants to choose the form. Request code 20 ends in onActivityResult, which
	 * reloads the tab.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), eidtContactOrAddressActivity.class);
		if(showAddress){
			intent.putExtra("page", eidtContactOrAddressActivity.PAGE_ADD_ADDRESS);
			// The whole row map is also passed under the "position" key; HashMap is Serializable.
			intent.putExtra("position", mAddressList.get(position));
			String address = mAddressList.get(position).get("address");
			String remark = mAddressList.get(position).get("remark");
			String eventId = mAddressList.get(position).get("eventid");
			String longitude = mAddressList.get(position).get("x");
			String latitude = mAddressList.get(position).get("y");
			String city = mAddressList.get(position).get("city");
			intent.putExtra("Address1", address);
			intent.putExtra("Address2", remark);
			intent.putExtra("Address3", eventId);
			intent.putExtra("Address4", longitude);
			intent.putExtra("Address5", latitude);
			intent.putExtra("Address6", city);
		}else{
			intent.putExtra("page", eidtContactOrAddressActivity.PAGE_ADD_CONTACT);
			String eventId =mContactsList.get(position).get("eventid");
			String name =mContactsList.get(position).get("name");
			Log.i("aaattttt11", name);
			String phone = mContactsList.get(position).get("phone");
			Log.i("aaattttt", phone);
			intent.putExtra("EVENTID",eventId);
			intent.putExtra("name1", name);
			intent.putExtra("phone1", phone);
		}
		
		startActivityForResult(intent, 20);
	}

}
