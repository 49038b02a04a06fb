/*
 * A full-screen popup that offers two labels, male and female, and keeps the choice in mSex as 1
 * or 2. The constructor marks the starting value in red. Each label tap then recolors both labels
 * so that only the chosen one is red, and updates mSex. The popup never reports the choice itself;
 * callers read it through getSex.
 */
package com.evbevex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbevex.user.R;

public class OrderPopUp extends PopupWindow implements View.OnClickListener {

    private View mContentView;
    /**
     * 1 means male and 2 means female. Any other starting value leaves both labels in their layout
     * colors until a tap.
     */
    private int mSex;

    public OrderPopUp(View contentView, int sex) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSex = sex;
        mContentView = contentView;
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        TextView tv_male = (TextView) mContentView.findViewById(R.id.tv_male);
        tv_male.setOnClickListener(this);
        // Only the highlight is applied here; the other label keeps whatever color the layout
        // gives it.
        if (mSex == 1) {
            tv_male.setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
        }
        TextView tv_female = (TextView) mContentView.findViewById(R.id.tv_female);
        tv_female.setOnClickListener(this);
        if (mSex == 2) {
            tv_female.setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
        }
        // The confirm button shares this listener but has no case in onClick, so tapping it leaves
        // mSex unchanged.
        Button btn = (Button) mContentView.findViewById(R.id.btn_confirm);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both colors are set on every tap, so switching clears the old highlight. For
            // example, with mSex at 2, tapping male turns male red, resets female to
            // list_text_filled and sets mSex to 1.
            case R.id.tv_male: {
                ((TextView) mContentView.findViewById(R.id.tv_male)).setTextColor(mContentView
                        .getResources().getColor(R.color.text_highlight_red));
                ((TextView) mContentView.findViewById(R.id.tv_female)).setTextColor(mContentView
                        .getResources().getColor(R.color.list_text_filled));
                mSex = 1;
                break;
            }
            case R.id.tv_female: {
                ((TextView) mContentView.findViewById(R.id.tv_male)).setTextColor(mContentView
                        .getResources().getColor(R.color.list_text_filled));
                ((TextView) mContentView.findViewById(R.id.tv_female))
                        .setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
                mSex = 2;
                break;
            }
        }
    }

    public int getSex() {
        return mSex;
    }
}
