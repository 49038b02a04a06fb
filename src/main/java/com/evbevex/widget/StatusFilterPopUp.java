/*
 * A full-screen popup with six order-status rows (all, pending, waiting, serving, finished,
 * canceled), each paired with an eye icon. The icon of the selected status shows open and the
 * others show closed. The constructor caches the six icons, marks the starting status and sends
 * each row tap to onClick. onClick maps the tapped row's id to a MyOrdersActivity status constant,
 * stores it in mStatus, redraws the icons through updateIcons and passes the status to the
 * optional OnStatusSelected callback. The current choice lives only in mStatus and reaches callers
 * only through that callback.
 */
package com.evbevex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evbevex.user.MyOrdersActivity;
import com.evbevex.user.R;

public class StatusFilterPopUp extends PopupWindow implements View.OnClickListener {

    private View mContentView;
    /**
     * Holds one of the MyOrdersActivity TYPE_ constants. These must be compile-time constants,
     * because updateIcons uses them as case labels.
     */
    private int mStatus;
    private ImageView mImageAll;
    private ImageView mImagePending;
    private ImageView mImageWaiting;
    private ImageView mImageServing;
    private ImageView mImageFinished;
    private ImageView mImageCanceled;
    /**
     * May be null; taps then only update mStatus and the icons.
     */
    private OnStatusSelected mCallBack;

    public StatusFilterPopUp(View contentView, int status, OnStatusSelected callback) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCallBack = callback;
        mContentView = contentView;
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);

        // The icons are looked up once, so each redraw just swaps drawables on these six cached
        // views.
        mImageAll = ((ImageView) mContentView.findViewById(R.id.iv_status_all));
        mImagePending = ((ImageView) mContentView.findViewById(R.id.iv_status_pending));
        mImageWaiting = ((ImageView) mContentView.findViewById(R.id.iv_status_waiting));
        mImageServing = ((ImageView) mContentView.findViewById(R.id.iv_status_serving));
        mImageFinished = ((ImageView) mContentView.findViewById(R.id.iv_status_finished));
        mImageCanceled = ((ImageView) mContentView.findViewById(R.id.iv_status_canceled));

        mStatus = status;
        // A starting status that matches no TYPE_ constant leaves all six icons closed.
        updateIcons(status);
        // Listeners go on the ll_ views, not on the icons, so a tap anywhere in a row counts as
        // selecting it.
        mContentView.findViewById(R.id.ll_status_all).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_status_pending).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_status_waiting).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_status_serving).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_status_finished).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_status_canceled).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_status_all:
                mStatus = MyOrdersActivity.TYPE_ALL;
                updateIcons(mStatus);
                break;
            case R.id.ll_status_pending:
                mStatus = MyOrdersActivity.TYPE_PENDING;
                updateIcons(mStatus);
                break;
            case R.id.ll_status_waiting:
                mStatus = MyOrdersActivity.TYPE_WAITING;
                updateIcons(mStatus);
                break;
            case R.id.ll_status_serving:
                mStatus = MyOrdersActivity.TYPE_SERVING;
                updateIcons(mStatus);
                break;
            case R.id.ll_status_finished:
                mStatus = MyOrdersActivity.TYPE_FINISHED;
                updateIcons(mStatus);
                break;
            case R.id.ll_status_canceled:
                mStatus = MyOrdersActivity.TYPE_CANCELED;
                updateIcons(mStatus);
                break;
        }
        // Every row tap reports a selection, including one that repeats the current choice. For
        // example, tapping the pending row while pending is already selected redraws the same
        // icons and calls onSelect with TYPE_PENDING again.
        if (mCallBack != null) {
            mCallBack.onSelect(mStatus);
        }
    }

    /**
     * All six icons are first reset to closed and then at most one is opened, so the previous
     * selection never stays open. An unmatched status opens none.
     */
    private void updateIcons(int status) {
        mImageAll.setImageResource(R.drawable.icon_eye_closed);
        mImagePending.setImageResource(R.drawable.icon_eye_closed);
        mImageWaiting.setImageResource(R.drawable.icon_eye_closed);
        mImageServing.setImageResource(R.drawable.icon_eye_closed);
        mImageFinished.setImageResource(R.drawable.icon_eye_closed);
        mImageCanceled.setImageResource(R.drawable.icon_eye_closed);

        switch (status) {
            case MyOrdersActivity.TYPE_ALL:
                mImageAll.setImageResource(R.drawable.icon_eye_open);
                break;
            case MyOrdersActivity.TYPE_PENDING:
                mImagePending.setImageResource(R.drawable.icon_eye_open);
                break;
            case MyOrdersActivity.TYPE_WAITING:
                mImageWaiting.setImageResource(R.drawable.icon_eye_open);
                break;
            case MyOrdersActivity.TYPE_SERVING:
                mImageServing.setImageResource(R.drawable.icon_eye_open);
                break;
            case MyOrdersActivity.TYPE_FINISHED:
                mImageFinished.setImageResource(R.drawable.icon_eye_open);
                break;
            case MyOrdersActivity.TYPE_CANCELED:
                mImageCanceled.setImageResource(R.drawable.icon_eye_open);
                break;
        }
    }

    /**
     * Implemented by the caller to learn which MyOrdersActivity status constant was picked.
     */
    public interface OnStatusSelected {
        void onSelect(int status);
    }
}
