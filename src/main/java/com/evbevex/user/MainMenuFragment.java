/*
 * Runs the account menu page: a fixed list of eight entries, a title button, and the network
 * replies for update checks and logout. onCreateView loads the current user id and that user's
 * database record, and inflates the view only once, keeping it in mView. onItemClick dispatches on
 * list position, so the order in which initView adds entries must match cases 0 to 7. Version
 * checks and logout go through NetWorkUtil, whose replies arrive at the inner MyHandler. MyHandler
 * closes the waiting dialog, then either clears the stored users and returns to LoginActivity, or
 * compares version codes and opens the update dialog. That dialog asks for the download with a
 * broadcast.
 */
package com.evbevex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.CarRentalAdapter;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.service.CarrentalService;
import com.evbevex.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MainMenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private String mUserId;
	private ListView mMenuLists;
	private View mView;
	private WaitingDialog mDialog;
	private DBHelper mDBhelper;
	/**
	 * Row loaded by getUserById in onCreateView; logout reads its session value from here.
	 */
	private ContentValues mUserInfo;
	/**
	 * Supplied by newInstance and called when the title's left button is clicked.
	 */
	private ContentFragment.onMainViewChangedListener mViewChangedListener;
	private CarRentalAdapter mAdapter;

	/**
	 * Implemented by whoever must react when MainFragment's ll_right_view is clicked.
	 */
	public interface onPageSelectedListener {
		void onPageSelected();
	}

	public static MainMenuFragment newInstance(
			ContentFragment.onMainViewChangedListener listener) {
		MainMenuFragment fragment = new MainMenuFragment();
		fragment.mViewChangedListener = listener;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		mUserId = CarRentalApplication.getInstance().getUserID();
		mDBhelper = new DBHelper(getActivity());
		// Reloaded on every onCreateView, even when mView is reused, so the session used at logout
		// is current.
		mUserInfo = mDBhelper.getUserById(mUserId);

		// initialize view
		if (mView == null)
			initView(inflater, container);

		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Positions follow the order listItem is built in initView, not the numeric suffixes of
		// the map variable names: map_item5 sits at position 3, map_item3 at 4 and map_item4 at 5.
		switch (position) {
		case 0: {
			Intent intent = new Intent(getActivity(),
					PersonalDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("user_id", mUserId);
			startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(getActivity(), UseCarHabitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case 2: {
			Intent intent = new Intent(getActivity(),
					DriverManageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case 3: {
			Intent intent = new Intent(getActivity(), SuggestionActivity.class);
			startActivity(intent);
			break;
		}
		case 4: {
			Intent intent = new Intent(getActivity(), ContactUsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 is shared with the agreement page below; onActivityResult handles
			// both the same way.
			startActivityForResult(intent, 0);
			break;
		}
		case 5: {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.rental-portal.example/agreement.html");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		}
		case 6: {
			// Each request gets a fresh MyHandler, and the reply is handled there.
			NetWorkUtil util = new NetWorkUtil(new MyHandler());
			util.getVersionContent();
			break;
		}
		case 7: {
			NetWorkUtil util = new NetWorkUtil(new MyHandler());
			// The waiting dialog is shown after the request is sent and is dismissed by MyHandler
			// when any reply arrives.
			util.logout(mUserInfo.getAsString("session"));
			mDialog = WaitingDialog.getInstance(getActivity());
			mDialog.show();
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 0 is handled; if the returned extras carry logout=true,
		// the host activity is closed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean("logout")) {
					getActivity().finish();
				}
				break;
			default:
				break;
			}
		}
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent; onCreateView's null check keeps this the single inflation for
		// the fragment's lifetime.
		mView = inflater.inflate(R.layout.main_menu, null);

		mMenuLists = (ListView) mView.findViewById(R.id.main_menu_list_view);

		TextView titleLeftBtn = (TextView) mView
				.findViewById(R.id.btn_title_left);
		titleLeftBtn.setText(getResources().getString(R.string.text_order_car));
		titleLeftBtn.setOnClickListener(this);

		TextView title = (TextView) mView.findViewById(R.id.title_bar_text);
		title.setText(getResources().getString(R.string.title_account));

		// prepare data
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		Context context = getActivity();

		HashMap<String, Object> map_item0 = new HashMap<String, Object>();
		map_item0.put("list_item_icon", R.drawable.icon_personal_data);
		map_item0.put("list_item_title",
				getResources().getString(R.string.text_personal_data));

		listItem.add(map_item0);

		HashMap<String, Object> map_item1 = new HashMap<String, Object>();
		map_item1.put("list_item_icon", R.drawable.icon_use_car_habit);
		map_item1.put("list_item_title",
				context.getString(R.string.text_use_car_habit));

		listItem.add(map_item1);

		HashMap<String, Object> map_item2 = new HashMap<String, Object>();
		map_item2.put("list_item_icon", R.drawable.icon_driver_manage);
		map_item2.put("list_item_title",
				context.getString(R.string.text_driver_manage));

		listItem.add(map_item2);

		HashMap<String, Object> map_item5 = new HashMap<String, Object>();
		map_item5.put("list_item_icon", R.drawable.icon_suggestion);
		map_item5.put("list_item_title",
				context.getString(R.string.text_suggestion));

		listItem.add(map_item5);

		HashMap<String, Object> map_item3 = new HashMap<String, Object>();
		map_item3.put("list_item_icon", R.drawable.icon_contact_us);
		map_item3.put("list_item_title",
				context.getString(R.string.text_conntact_us));

		listItem.add(map_item3);

		HashMap<String, Object> map_item4 = new HashMap<String, Object>();
		map_item4.put("list_item_icon", R.drawable.icon_deal);
		map_item4.put("list_item_title",
				context.getString(R.string.text_deal));

		listItem.add(map_item4);
		
		HashMap<String, Object> map_item6 = new HashMap<String, Object>();
		map_item6.put("list_item_icon", R.drawable.icon_check_update);
		map_item6.put("list_item_title",
				context.getString(R.string.text_check_update));
		// Only the update entry has a description: the version label followed by getVersionName,
		// which adds nothing if the package lookup failed.
		map_item6.put("list_item_desc",
				context.getString(R.string.personal_setting_version)
						+ getVersionName());
		map_item6.put("list_item_value", "");

		listItem.add(map_item6);

		HashMap<String, Object> map_item7 = new HashMap<String, Object>();
		map_item7.put("list_item_icon", R.drawable.icon_exit_account);
		map_item7.put("list_item_title",
				context.getString(R.string.text_exit_account));

		listItem.add(map_item7);

		// initialize adapter
		mAdapter = new CarRentalAdapter(
				getActivity(),
				listItem,
				new int[] { 1, 1, 1, 1, 1, 1, 1, 1 },
				new String[] { "list_item_icon", "list_item_title",
						"list_item_desc", "list_item_value" }, new int[] {
						R.id.list_item_icon, R.id.list_item_title,
						R.id.list_item_desc, R.id.list_item_value });

		mMenuLists.setAdapter(mAdapter);
		mMenuLists.setOnItemClickListener(this);
	}

	/**
	 * Handles replies from NetWorkUtil; msg.what names the command and msg.arg1 carries its
	 * network status.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, so the dialog opened for logout is closed whatever the
			// outcome.
			if (mDialog != null)
				mDialog.dissmiss();

			String errorMsg = "";
			switch (msg.what) {
			case NetWorkUtil.CMD_LOGOUT: {
				DBHelper dbHelper = new DBHelper(getActivity());
				// Marks all stored users as logged out, not just mUserId, before the login screen
				// is opened and this activity finished.
				dbHelper.logoutAllUsers();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
				break;
			}
			case NetWorkUtil.CMD_GET_VERSION_CONTENT: {
				// check for update
				// The reply may come after the menu page has left its activity.
				if (!isAdded())
					break;
				JSONUtil responseObj = null;
				int newCode = 0;
				// The reply body is parsed only when the network status is NETWORK_OK; a
				// JSONException leaves responseObj null and produces the server-parameter toast.
				if (msg.arg1 == NetWorkUtil.NETWORK_OK) {
					try {
						responseObj = new JSONUtil((String) msg.obj);
					} catch (JSONException e) {
						errorMsg = getResources().getString(
								R.string.toast_server_wrong_param);
					}
					if (responseObj != null) {
						// A missing verCode reads as 0, and getVersionCode returns -1 when the
						// package lookup fails, so in that case any verCode of 0 or more offers an
						// update.
						newCode = responseObj.getInt("verCode", 0);
						int oldCode = getVersionCode();
						if (oldCode < newCode) {
							// If the application reports an already downloaded file, handleMessage
							// returns at once, with no dialog and no toast.
							if (CarRentalApplication.getInstance()
									.checkDownloadedFile())
								return;

							final String newVersion = responseObj
									.getString("verName");
							String content = responseObj.getString("des");
							final String downloadUrl = responseObj
									.getString("apkname");
							// Splits the description on semicolons and rejoins it so each part
							// ends with ";" and all but the last also get a line break; for
							// example "a;b" becomes "a;" + CRLF + "b;".
							String[] s = content.split(";");
							String formatedContent = "";
							for (int i = 0; i < s.length; i++) {
								if (i != s.length - 1)
									formatedContent = formatedContent + s[i]
											+ ";\r\n";
								else
									formatedContent = formatedContent + s[i]
											+ ";";
							}

							Intent intent = new Intent(getActivity(),
									CarrentalService.class);
							// CarrentalService is started before the dialog is shown, so it is
							// running when the OK button's broadcast goes out.
							getActivity().startService(intent);
							initUpdateDialog(getActivity(), newVersion,
									formatedContent, downloadUrl);

						} else {
							errorMsg = getResources().getString(
									R.string.hint_newest_version_installed);
						}
					}
				} else {
					errorMsg = getActivity().getResources().getString(
							R.string.toast_network_failed);
				}

				// errorMsg is still empty when an update dialog was opened, so no toast follows
				// it.
				if (errorMsg.length() != 0)
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
							.show();

				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_left:
			mViewChangedListener.onMainViewChange();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns -1 when the package lookup fails.
	 */
	private int getVersionCode() {
		int version = -1;
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getActivity().getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getActivity().getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * fileName is the apkname value from the version reply and is passed on unchanged in the OK
	 * button's broadcast.
	 */
	private Dialog initUpdateDialog(Context context, String version,
			String content, final String fileName) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_newversion, null);

		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		title.setText(getActivity().getResources().getString(
				R.string.text_found_new_version)
				+ version);

		TextView contentView = (TextView) layout.findViewById(R.id.tv_content);
		contentView.setText(content);

		Button cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
		cancelBtn.setText(R.string.text_not_update_yet);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button okBtn = (Button) layout.findViewById(R.id.btn_ok);
		okBtn.setText(R.string.text_update_background);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The download itself isn't done here; the action string and the fileName extra
				// are all the receiver gets.
				intent.setAction("com.evbevex.user.ACTION_UPDATE_APP");
				intent.putExtra("fileName", fileName);
				getActivity().sendBroadcast(intent);
				dialog.dismiss();
			}
		});

		// The custom layout is set after show(), because AlertDialog builds its own content when
		// it is first shown and would replace a layout set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);

		return dialog;
	}
}
