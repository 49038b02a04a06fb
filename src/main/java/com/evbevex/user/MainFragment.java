/*
 * Builds the home screen from fragment_main and turns each tile into a launcher for another
 * screen. initView gives the four tiles in ll_order_car, ll_order_car_city,
 * ll_order_airport_station and ll_orders_center two listeners each: a touch listener that only
 * swaps the tile's icon between pressed and normal images, and the shared onClick, which starts
 * the matching activity. The fifth area, ll_right_view, has no activity of its own; its click goes
 * to the onPageSelectedListener handed in through newInstance. The user id is read from
 * CarRentalApplication when the view is created and passed to the screens that need it.
 */
package com.evbevex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private View mView;
	/**
	 * Static, so one value is shared by every instance; each onCreateView overwrites it with the
	 * id current at that moment.
	 */
	private static String mUserId;
	/**
	 * Set only by newInstance and called from onClick for ll_right_view, so an instance built with
	 * the plain constructor has no listener.
	 */
	private MainMenuFragment.onPageSelectedListener mPageSelectedListener;

	/**
	 * The listener is put straight into the field rather than into an arguments Bundle; the
	 * context parameter plays no part in the result.
	 */
	public static MainFragment newInstance(Context context,
			MainMenuFragment.onPageSelectedListener listener) {
		MainFragment fragment = new MainFragment();
		fragment.mPageSelectedListener = listener;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		mContext = getActivity();
		// Re-read on every view creation, so onClick always sends the id that was current when the
		// view was last built.
		mUserId = CarRentalApplication.getInstance().getUserID();
		// init view
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main, container, false);

		// Must run after mView is assigned, because every lookup in initView goes through mView.
		initView();

		return mView;
	}

	/**
	 * Each tile's touch listener looks up its ImageView inside the touched view v, so the icon ids
	 * must sit inside the tile layouts they belong to.
	 */
	private void initView() {
		((LinearLayout) mView.findViewById(R.id.ll_order_car))
				.setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.ll_order_car))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_DOWN shows the pressed icon; UP, CANCEL and OUTSIDE restore the
						// normal one, so the icon also resets when a press slides off the tile or
						// is taken over by a scroll.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v.findViewById(R.id.iv_order_local))
									.setImageResource(R.drawable.icon_order_car_local_pressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							((ImageView) v.findViewById(R.id.iv_order_local))
									.setImageResource(R.drawable.icon_order_car_local);
						}

						// Returning false leaves the event unconsumed, so the LinearLayout's own
						// click detection still runs and onClick fires after the touch. Returning
						// true here would stop clicks on this tile.
						return false;
					}
				});

		((LinearLayout) mView.findViewById(R.id.ll_order_car_city))
				.setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.ll_order_car_city))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v.findViewById(R.id.iv_order_city))
									.setImageResource(R.drawable.icon_order_city_pressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							((ImageView) v.findViewById(R.id.iv_order_city))
									.setImageResource(R.drawable.icon_order_city);
						}

						return false;
					}
				});

		((LinearLayout) mView.findViewById(R.id.ll_order_airport_station))
				.setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.ll_order_airport_station))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v
									.findViewById(R.id.iv_order_airport_station))
									.setImageResource(R.drawable.icon_order_airport_station_pressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							((ImageView) v
									.findViewById(R.id.iv_order_airport_station))
									.setImageResource(R.drawable.icon_order_airport_station);
						}

						return false;
					}
				});

		((LinearLayout) mView.findViewById(R.id.ll_orders_center))
				.setOnClickListener(this);
		((LinearLayout) mView.findViewById(R.id.ll_orders_center))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageView) v.findViewById(R.id.iv_my_orders))
									.setImageResource(R.drawable.icon_order_center_pressed);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							((ImageView) v.findViewById(R.id.iv_my_orders))
									.setImageResource(R.drawable.icon_order_center_normal);
						}

						return false;
					}
				});

		((LinearLayout) mView.findViewById(R.id.ll_right_view))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any view registered with this listener but not
		// matched here is ignored by the default case.
		switch (v.getId()) {
		case R.id.ll_order_car: {
			Intent intent = new Intent(mContext, OrderCarActivity.class);
			// CLEAR_TOP closes any activities above an existing OrderCarActivity in the task
			// instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.ll_order_car_city: {
			Intent intent = new Intent(mContext, OrderCarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This tile opens the same activity as ll_order_car; only this boolean extra tells the
			// two apart.
			intent.putExtra("cross_city", true);
			startActivity(intent);
			break;
		}
		case R.id.ll_order_airport_station: {
			Intent intent = new Intent(mContext, AirportStationSrvActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Starts from the application's shared Bundle and adds user_id to it before it becomes
			// the intent's extras.
			Bundle bundle = CarRentalApplication.getBundleInfo();
			bundle.putString("user_id", mUserId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.ll_orders_center: {
			Intent intent = new Intent(mContext, MyOrdersActivity.class);
			intent.putExtra("user_id", mUserId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.ll_right_view: {
			// Hands control back to the owner of this page, which decides what onPageSelected
			// shows.
			mPageSelectedListener.onPageSelected();
			break;
		}
		default:
			break;
		}
	}

}
