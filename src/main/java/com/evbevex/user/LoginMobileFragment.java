/*
 * SMS-code login form. Both buttons start disabled, and onTextChanged re-checks them after every
 * edit of either field: the phone must be 11–14 characters, get-code also needs no countdown
 * running, and login also needs a non-empty code. A get-code request starts a 120-second countdown
 * driven by mTimeHandler reposting itself on mView; clearClock ends it at zero or when the request
 * fails. Both requests reply to mNetWorkHandler, which dismisses the waiting dialog. On a
 * successful login it stores the user through saveUserInfo, records the id, opens SplashActivity
 * and finishes the host activity.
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
 * 手机+验证码输入页面
 */
public class LoginMobileFragment extends Fragment implements View.OnClickListener, TextWatcher
{
    private View mView;                 // 布局视图
    /**
     * A value above 0 means a countdown is running. onTextChanged checks it so that typing cannot
     * re-enable get-code mid-countdown.
     */
    private int mRemainSec;             // 提交验证码后的等待时间 秒
    private Button mLogin;              // 登录按钮
    private Button mBtnGetCode;         // 获取验证码按钮
    private WaitingDialog mDialog;      // 等待对话框
    
    // 获取验证码倒计时定时器句柄
    private Runnable mTimeHandler = new Runnable()
    {
        @Override
        public void run()
        {
            // 倒计时每秒减一
            mRemainSec--;
            if (mRemainSec <= 0)
                clearClock();
            else {
                mBtnGetCode.setText(mRemainSec + LoginMobileFragment.this.getResources().
                        getString(R.string.text_get_authcode_remain_time));
                mView.postDelayed(mTimeHandler, 1000);
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_login_mobile, container, false);
        mRemainSec = 0;
        mBtnGetCode = (Button) mView.findViewById(R.id.btn_get_authcode);
        // setOnClickListener makes the view clickable, so the setClickable(false) below must come
        // after it or the button would start active.
        mBtnGetCode.setOnClickListener(this);
        // 默认设置为暗灰色，输入正确的手机号后可以获取验证码
        mBtnGetCode.setClickable(false);
        mBtnGetCode.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
        
        mLogin = (Button) mView.findViewById(R.id.btn_login);
        mLogin.setOnClickListener(this);
        // 默认设置为暗灰色，输入正确的手机号和验证码后可以使用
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
            // The number must be 11–14 characters before trimming and, once trimmed, contain only
            // digits, '+' or ','. For example, "12345678901" passes, while "123 4567 8901" fails
            // on its spaces.
            case R.id.btn_get_authcode:
                // 点击“获取验证码”按钮
                String mobile = ((EditText)mView.findViewById(R.id.et_mobile)).getText().toString();
                // 输入号码位数有误
                if (mobile.length() < 11 || mobile.length() > 14
                        || !mobile.trim().matches("^[0-9,+]*$")) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.toast_wrong_phone_num), 
                            Toast.LENGTH_LONG).show();
                } else {
                    // The reply arrives later on mNetWorkHandler. The countdown and the dialog are
                    // set up here, right after the request is sent.
                    new NetWorkUtil(mNetWorkHandler).getLoginSMSCode(mobile);
                    startClock();       // 启动获取验证码倒计时
                    // Disabled at once; the countdown text replaces the label only at the first
                    // tick, one second later.
                    mBtnGetCode.setClickable(false);
                    mBtnGetCode.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
                    mDialog = WaitingDialog.getInstance(getActivity());
                    mDialog.show();
                }
                break;
            case R.id.btn_login:
                // 隐藏键盘
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The phone is not re-validated here. The button is clickable only while
                // onTextChanged found an 11–14 character phone and a non-empty code.
                String phone = ((EditText)mView.findViewById(R.id.et_mobile)).getText().toString();
                String pw = ((EditText)mView.findViewById(R.id.et_password)).getText().toString();
                // 验证码为空
                if (pw == null || pw.length() == 0)
                    Toast.makeText(getActivity(), 
                            getResources().getString(R.string.toast_invalid_code), 
                            Toast.LENGTH_LONG).show();
                else {
                    new NetWorkUtil(mNetWorkHandler).loginBySMSCode(phone, pw);
                    mDialog = WaitingDialog.getInstance(getActivity());
                    mDialog.show();
                }
                break;
        }
    }
    
    /**
     * 启动获取验证码倒计时
     */
    private void startClock()
    {
        // Removing any pending run first keeps two chains from ticking together, which would count
        // down twice as fast.
        mRemainSec = 120;
        mView.removeCallbacks(mTimeHandler);
        mView.postDelayed(mTimeHandler, 1000);
    }
    
    /**
     * 清除获取验证码倒计时
     */
    private void clearClock()
    {
        // Also used on a failed code request, so the user can ask again without waiting out the
        // 120 seconds.
        mRemainSec = 0;
        mView.removeCallbacks(mTimeHandler);
        mBtnGetCode.setBackgroundResource(R.drawable.btn_get_verify_code);
        mBtnGetCode.setClickable(true);
        mBtnGetCode.setText(getResources().getString(R.string.text_get_authcode));
    }
    
    // 保存登录用户信息
    private String saveUserInfo(JSONUtil json)
    {
        // Returns the server's userid, or null, in which case nothing is written and the caller
        // shows no message.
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
            // The username fills both real_name and user; sex and usertype default to 0 when
            // missing.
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
            Log.e("carrental", LoginMobileFragment.class.toString()
                + getResources().getString(R.string.toast_server_wrong_param));
        }
        return uid;
    }
    
    private Handler mNetWorkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed first for every reply. mDialog is set before each request is sent, so it
            // is not null here.
            mDialog.dissmiss();
            String toastMsg = null;
            switch (msg.what)
            {
            case NetWorkUtil.CMD_GET_LOGIN_SMS_CODE:
                // 网络响应错误
                if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
                    toastMsg = getResources().getString(R.string.toast_network_failed);
                } else {
                    try
                    {
                        JSONUtil json = new JSONUtil((String)msg.obj);
                        // A missing result defaults to -2, which is treated as a failure.
                        int result = json.getInt("result", -2);
                        // On success only a hint is shown, and the break skips clearClock so the
                        // countdown keeps running. Network errors, other results and bad JSON all
                        // fall through to clearClock and a toast.
                        if (result == NetWorkUtil.RESULT_OK) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.hint_sms_code_sent), Toast.LENGTH_LONG).show();
                            break;
                        }
                        // The failure toast shows the server's own "msg" text.
                        toastMsg = json.getString("msg");
                    } catch (JSONException e)
                    {
                        toastMsg = getResources().getString(R.string.toast_server_wrong_param);
                    }
                }
                clearClock();
                Toast.makeText(getActivity(),
                        toastMsg, Toast.LENGTH_LONG).show();
                break;
            case NetWorkUtil.CMD_LOGIN_BY_SMS_CODE:
                // 网络响应错误
                if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
                    toastMsg = getResources().getString(R.string.toast_network_failed);
                } else {
                    try
                    {
                        JSONUtil json = new JSONUtil((String)msg.obj);
                        int result = json.getInt("result", -2);
                        if (result == NetWorkUtil.RESULT_OK) {
                            // If the result is OK but has no userid, the break leaves without a
                            // toast; only the log in saveUserInfo records it.
                            String userId = saveUserInfo(json);
                            if (userId != null) {
                                // 登录成功，记录登录用户的id
                                CarRentalApplication.getInstance().setUserID(userId);
                                // 登录后的初始化页面
                                Intent i = new Intent(getActivity(), SplashActivity.class);
                                i.putExtra("user_id", userId);
                                startActivity(i);
                                // Stops the countdown before the activity finishes, so that no
                                // queued tick touches the views afterwards.
                                mView.removeCallbacks(mTimeHandler);
                                getActivity().finish();
                            }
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
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Both EditTexts share this listener, so both fields are read on every change, whichever
        // one changed.
        String temp = ((EditText)mView.findViewById(R.id.et_mobile)).getText().toString();
        if (temp == null || temp.length() < 11 || temp.length() > 14) {
            mBtnGetCode.setClickable(false);
            mBtnGetCode.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
            mLogin.setClickable(false);
            mLogin.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
        } else {
            // 获取验证码按钮
            if (mRemainSec <= 0) {
                mBtnGetCode.setClickable(true);
                mBtnGetCode.setBackgroundResource(R.drawable.n_btn_bg_common);
            }
            // 登录按钮
            temp = ((EditText)mView.findViewById(R.id.et_password)).getText().toString();
            if (temp == null || temp.length() <= 0) {
                mLogin.setClickable(false);
                mLogin.setBackgroundColor(getResources().getColor(R.color.btn_black_disable));
            } else {
                mLogin.setClickable(true);
                mLogin.setBackgroundResource(R.drawable.n_btn_bg_common);
            }
        }
        
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }  
}
