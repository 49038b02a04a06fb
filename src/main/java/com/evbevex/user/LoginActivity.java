/*
 * Hosts the two login forms in a ViewPager, with the SMS-code form on page 0 and the password form
 * on page 1. It keeps mLoginMode and the mode label in step with the visible page. The label
 * always names the other mode, the one a tap would switch to. A tap handled by onClick toggles the
 * mode and moves the pager, and a swipe updates the same state through the page listener.
 */
package com.evbevex.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evbevex.framework.OrderFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 登录Activity，包含登录方式的切换和输入
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener
{
    private ViewPager mPager;             // 登录方式切换的ViewPager
    private TextView mBtnLoginMode;
    private int mLoginMode;                  // 0：手机验证码登录  1：密码登录
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        
        mBtnLoginMode = (TextView)findViewById(R.id.tv_login_mode);
        // setFlags replaces the paint's flags with only the underline flag, rather than adding it
        // to them.
        mBtnLoginMode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 添加下划线
        
        initViewPager();
    }
    
    // 初始化ViewPager
    private void initViewPager()
    {
        mPager = (ViewPager)findViewById(R.id.fl_login_info);
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        Fragment loginSMSCode = new LoginMobileFragment();
        Fragment loginPassword = new LoginPasswordFragment();
        fragmentList.add(loginSMSCode);
        fragmentList.add(loginPassword);
        
        // The list order fixes the page indices, so position 0 is SMS login and 1 is password
        // login, matching the values of mLoginMode.
        mPager.setAdapter(new OrderFragmentPagerAdapter(getSupportFragmentManager(), 
                fragmentList));
        // A swipe to the other page changes the mode and the label as a tap on the label does.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                mLoginMode = position;
                mBtnLoginMode.setText(position == 0? R.string.text_login_pw:R.string.text_login_mobile);
            }
        });
        // 初始为手机号登录
        mLoginMode = 0;
        // The label is also set directly afterwards, because selecting the page the pager already
        // shows need not trigger onPageSelected.
        mPager.setCurrentItem(mLoginMode);
        mBtnLoginMode.setText(R.string.text_login_pw);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_login_mode:
                // 切换登录方式
                mLoginMode = mLoginMode == 0? 1: 0;
                mBtnLoginMode.setText(mLoginMode == 0? R.string.text_login_pw:R.string.text_login_mobile);
                // Moving the pager also triggers onPageSelected, which writes the same mode and
                // label again, so both paths agree.
                mPager.setCurrentItem(mLoginMode);
                break;
        }
    }
}
