package com.evbevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevex.user.R;

/**
 * A pull-to-refresh container. Its children, in this order: the head (refresh_head), the content
 * (a view implementing Pullable) and the foot (refresh_foot). Pulling the content down past the
 * head's height calls onRefresh and lets go at once; pulling it up past the foot's height holds the
 * foot in view and calls onLoadMore, until loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private View mHead, mContent, mFoot;
	private View mPullIcon, mPullUpIcon, mLoadingIcon;
	private TextView mStateText, mLoadStateText;

	private int mTouchSlop;
	private float mDownY, mLastY;
	// Distance the content is pulled down (>= 0) or up (<= 0).
	private float mPullDownY, mPullUpY;
	private boolean mPulling, mPullDown, mLoading;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a load-more: shows the result (0 = succeeded) for a moment, then hides the foot. Does
	 * nothing when no load-more is running.
	 */
	public void loadmoreFinish(int result) {
		if (!mLoading) {
			return;
		}
		mLoadingIcon.setVisibility(GONE);
		mLoadStateText.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The reset waits 500 ms so the result text stays readable. mLoading stays true
				// until then, so no new pull starts.
				mLoading = false;
				mPullUpY = 0;
				showState();
				requestLayout();
			}
		}, 500);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The head, content and foot are taken by index, so the layout must keep that child order.
		mHead = getChildAt(0);
		mContent = getChildAt(1);
		mFoot = getChildAt(2);
		mPullIcon = mHead.findViewById(R.id.pull_icon);
		mStateText = (TextView) mHead.findViewById(R.id.state_tv);
		mPullUpIcon = mFoot.findViewById(R.id.pullup_icon);
		mLoadingIcon = mFoot.findViewById(R.id.loading_icon);
		mLoadStateText = (TextView) mFoot.findViewById(R.id.loadstate_tv);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// lastY starts at the down point, so the first move measures its change from there.
			mDownY = ev.getY();
			mLastY = mDownY;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's move, so the pull resists.
			float dy = (ev.getY() - mLastY) / 2;
			mLastY = ev.getY();
			if (!mPulling) {
				float moved = ev.getY() - mDownY;
				Pullable content = (Pullable) mContent;
				// No pull starts during a load-more, within the slop, or when the content cannot
				// move that way. The direction is fixed for the rest of the gesture.
				if (mLoading || Math.abs(moved) < mTouchSlop
						|| (moved > 0 ? !content.canPullDown() : !content.canPullUp())) {
					break;
				}
				mPulling = true;
				mPullDown = moved > 0;
				// The content stops its own scroll or click; the rest of the gesture pulls.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPullDown) {
				// The pull is clamped at 0, so dragging back past the start never turns a pull
				// down into a pull up.
				mPullDownY = Math.max(0, mPullDownY + dy);
			} else {
				mPullUpY = Math.min(0, mPullUpY + dy);
			}
			showState();
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			if (mPullDown) {
				// Refresh is called once on release, and the content springs back at once; nothing
				// holds it open.
				if (mPullDownY >= mHead.getHeight() && mListener != null) {
					mListener.onRefresh(this);
				}
				mPullDownY = 0;
			} else if (-mPullUpY >= mFoot.getHeight() && mListener != null) {
				mLoading = true;
				// The pull is held at exactly the foot's height, so the whole foot shows below the
				// content.
				mPullUpY = -mFoot.getHeight();
				mListener.onLoadMore(this);
			} else {
				mPullUpY = 0;
			}
			showState();
			requestLayout();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showState() {
		// The head uses the same threshold as the release check in ACTION_UP.
		boolean release = mPullDownY >= mHead.getHeight();
		mStateText.setText(release ? R.string.release_to_refresh : R.string.pull_to_refresh);
		mPullIcon.setRotation(release ? 180 : 0);
		if (mLoading) {
			mPullUpIcon.setVisibility(GONE);
			mLoadingIcon.setVisibility(VISIBLE);
			mLoadStateText.setText(R.string.loading);
		} else {
			release = -mPullUpY >= mFoot.getHeight();
			mPullUpIcon.setVisibility(VISIBLE);
			mPullUpIcon.setRotation(release ? 180 : 0);
			mLoadingIcon.setVisibility(GONE);
			mLoadStateText.setText(release ? R.string.release_to_load : R.string.pullup_to_load);
		}
	}

	/**
	 * The content is moved by the pull; the head sits just above it and the foot just below it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// For example, while loading with an 800 px content and a 100 px foot, the content spans
		// -100 to 700 and the foot 700 to 800.
		int top = (int) (mPullDownY + mPullUpY);
		int bottom = top + mContent.getMeasuredHeight();
		mHead.layout(0, top - mHead.getMeasuredHeight(), mHead.getMeasuredWidth(), top);
		mContent.layout(0, top, mContent.getMeasuredWidth(), bottom);
		mFoot.layout(0, bottom, mFoot.getMeasuredWidth(), bottom + mFoot.getMeasuredHeight());
	}
}
