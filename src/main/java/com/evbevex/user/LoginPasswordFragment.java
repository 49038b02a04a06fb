/*
 * Password login form with the same structure as the SMS form but no countdown. After every edit
 * of either field, checkMobileAndPassword decides whether the login button is active. A click
 * re-checks the phone length and the password, sends loginByPassword and shows the waiting dialog.
 * mNetWorkHandler dismisses the dialog, then either stores the user, records the id, opens
 * SplashActivity and finishes the host activity, or shows the server's message or a generic error.
 */
package com.evbevex.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.WaitingDialog;

import org.json.JSONException;

/**
 * 密码登陆Fragment
 */
public class LoginPasswordFragment extends Fragment implements View.OnClickListener, TextWatcher
{
    private View mView;
    private Button mLogin;
    private WaitingDialog mDialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_login_pw, container, false);
        
        mLogin = (Button) mView.findViewById(R.id.btn_login);
        // setOnClickListener makes the button clickable, so the disable that follows must stay
        // after it.
        mLogin.setOnClickListener(this);
        // 默认设置为暗灰色，输入手机号和密码后可以使用
        mLogin.setClickable(false);
        mLogin.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
        EditText et = (EditText)mView.findViewById(R.id.et_mobile);
        et.addTextChangedListener(this);
        et = (EditText)mView.findViewById(R.id.et_password);
        et.addTextChangedListener(this);
        
        return mView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_login:
                // 隐藏键盘
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Checks the length only (11–14 characters), not the characters themselves; the
                // password must also be non-empty.
                String phone = ((EditText)mView.findViewById(R.id.et_mobile)).getText().toString();
                // 输入号码位数有误
                if (phone.length() < 11 || phone.length() > 14)
                    Toast.makeText(getActivity(), 
                            getResources().getString(R.string.toast_wrong_phone_num), 
                            Toast.LENGTH_LONG).show();
                else {
                    String pw = ((EditText)mView.findViewById(R.id.et_password)).getText().toString();
                    // 密码为空
                    if (pw == null || pw.length() == 0)
                        Toast.makeText(getActivity(), 
                                getResources().getString(R.string.toast_invalid_code), 
                                Toast.LENGTH_LONG).show();
                    else {
                        // The reply is handled by mNetWorkHandler, which also dismisses the dialog
                        // shown below.
                        new NetWorkUtil(mNetWorkHandler).loginByPassword(phone, pw);
                        mDialog = WaitingDialog.getInstance(getActivity());
                        mDialog.show();
                    }
                }
                break;
        }
    }
    
    // 保存登录用户信息
    private String saveUserInfo(JSONUtil json)
    {
        // Returns the server's userid, or null, in which case nothing is stored.
        String uid = null;
        DBHelper mDbHelper = new DBHelper(getActivity());
        ContentValues values = new ContentValues();
        uid = json.getString("userid");
        if (uid != null) {
            values.put("id", uid);
            // 合法用户信息，将原有的全部用户信息改为未登陆状态
            mDbHelper.logoutAllUsers();
            values.put("logined", 1);
            values.put("session", json.getString("sessionid"));
            // 使用用户名作为昵称
            String temp = json.getString("username");
            values.put("real_name", temp);
            values.put("user", temp);
            values.put("sex", json.getInt("sex", 0));
            values.put("type", json.getInt("usertype", 0));
            values.put("mobile", json.getString("Phone"));
            values.put("portrait", json.getString("Photo"));
            values.put("company_id", json.getString("departmentID"));
            values.put("company", json.getString("department"));
            mDbHelper.insertUser(values.getAsString("id"), values);
        } else
        {
            // The log text begins with LoginActivity's class name, not this fragment's.
            Log.e("carrental", LoginActivity.class.toString()
                + getResources().getString(R.string.toast_server_wrong_param));
        }
        return uid;
    }
    
    private Handler mNetWorkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs before any branch, so the dialog closes whatever the outcome.
            mDialog.dissmiss();
            String toastMsg = null;
            switch (msg.what)
            {
            case NetWorkUtil.CMD_LOGIN_BY_PASSWORD:
                // 网络响应错误
                if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
                    toastMsg = getResources().getString(R.string.toast_network_failed);
                } else {
                    try
                    {
                        JSONUtil json = new JSONUtil((String)msg.obj);
                        // A missing result defaults to -2, which counts as a failure and shows the
                        // server's "msg".
                        int result = json.getInt("result", -2);
                        if (result == NetWorkUtil.RESULT_OK) {
                            String userId = saveUserInfo(json);
                            if (userId != null) {
                                // 登录成功，记录登录用户的id
                                CarRentalApplication.getInstance().setUserID(userId);
                                // 登录后的初始化页面
                                Intent i = new Intent(getActivity(), SplashActivity.class);
                                i.putExtra("user_id", userId);
                                startActivity(i);
                                getActivity().finish();
                            }
                            // With an OK result but no userid, the code leaves without a toast.
                            break;
                        }
                        toastMsg = json.getString("msg");
                    } catch (JSONException e)
                    {
                        toastMsg = getResources().getString(R.string.toast_server_wrong_param);
                    }
                }
                Toast.makeText(getActivity(),
                        toastMsg, Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
    
    // 判定是否可以点击登陆按钮
    private boolean checkMobileAndPassword()
    {
        // 登录按钮
        String temp = ((EditText)mView.findViewById(R.id.et_mobile)).getText().toString();
        // Same 11–14 length rule as the click handler, so an enabled button always passes that
        // check.
        if (temp == null || temp.length() < 11 || temp.length() > 14) {
            return false;
        }
        temp = ((EditText)mView.findViewById(R.id.et_password)).getText().toString();
        if (temp == null || temp.length() < 1) 
            return false;
        else
            return true;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Runs for edits in either field, because both share this listener.
        if (checkMobileAndPassword()) {
            mLogin.setClickable(true);
            mLogin.setBackgroundResource(R.drawable.n_btn_bg_common);
        } else {
            mLogin.setClickable(false);
            mLogin.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
