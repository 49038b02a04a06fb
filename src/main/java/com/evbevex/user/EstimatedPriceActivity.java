/*
 * Shows the breakdown of an estimated trip price. An EstimatedPrice and an order type come from
 * the intent or from saved state. initView then fills the total, the base, over-distance and
 * over-duration lines and a trip description, switching labels and visibility for cross-city
 * orders. For cross-city orders it also spells out the fee formulas and marks the trip as round
 * trip or one way. The back button only closes the page.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;

/**
 * 预估价界面
 *
 */
public class EstimatedPriceActivity extends Activity implements View.OnClickListener {

	private EstimatedPrice mEstimatedPrice;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimated_price);
		TextView leftButton = (TextView) findViewById(R.id.btn_title_left);
		leftButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.text_estimated_price);

		if (savedInstanceState != null) {
			mEstimatedPrice = savedInstanceState.getParcelable("price");
			mType = savedInstanceState.getInt("type");
		} else {
			Bundle bundle = getIntent().getExtras();
			mEstimatedPrice = bundle.getParcelable("price");
			mType = bundle.getInt("type");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("price", mEstimatedPrice);
		outState.putInt("type", mType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	private void initView() {
		// Without a price, only the title bar is set up.
		if (mEstimatedPrice == null) {
			return;
		}

		// Money values are divided by 100 with integer division, so 12345 shows as 123.
		int totalCost = mEstimatedPrice.getTotalCost();
		((TextView) findViewById(R.id.tv_total_cost)).setText(String.valueOf(totalCost / 100));

		String temp = null;
		if (mType != Order.TYPE_CROSS_CITY) { // 不是跨城业务
			temp = String.format(getString(R.string.price_basic), mEstimatedPrice.getBasicPrice() / 100,
					mEstimatedPrice.getBasicDuration() / 3600, mEstimatedPrice.getBasicDistance() / 1000);
			((TextView) findViewById(R.id.tv_basic_price)).setText(temp);
		} else {
			findViewById(R.id.rl_basic_price).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_distance_title)).setText(R.string.text_cc_distance_price);
			((TextView) findViewById(R.id.tv_duration_title)).setText(R.string.text_cc_duration_price);
		}

		// The over-distance cost is turned into whole units first and then split per vehicle, e.g.
		// 60000 with 3 vehicles gives 600 / 3 = 200. The vehicle count is a divisor, so it is
		// expected to be at least one.
		temp = String.format(getString(R.string.price_exceed_distance),
				(mEstimatedPrice.getOverDistanceCost() / 100) / mEstimatedPrice.getVehicleNumber(),
				mEstimatedPrice.getOverDistance(), mEstimatedPrice.getOverDistancePrice() / 100);
		((TextView) findViewById(R.id.tv_distance_price)).setText(temp);

		// Cross-city over-duration is fractional and is shown with two decimals; other order types
		// show a whole number.
		String hours = null;
		if (mType != Order.TYPE_CROSS_CITY) {
			hours = String.format("%d", mEstimatedPrice.getOverDuration());
		} else {
			hours = String.format("%4.2f", mEstimatedPrice.getCrossOverDuration());
		}
		temp = String.format(getString(R.string.price_exceed_duration),
				(mEstimatedPrice.getOverDurationCost() / 100) / mEstimatedPrice.getVehicleNumber(), hours,
				mEstimatedPrice.getOverTimePrice() / 100);
		((TextView) findViewById(R.id.tv_duration_price)).setText(temp);

		int tempdist;
		// A one-way cross-city trip shows half the estimated distance, which is then rounded up to
		// whole kilometres: 25000 halves to 12500 and becomes 13, while 12000 stays 12.
		if (mType == Order.TYPE_CROSS_CITY && !mEstimatedPrice.isComeAndGo()) {
			tempdist = mEstimatedPrice.getEstimatedDistance() / 2;
		} else {
			tempdist = mEstimatedPrice.getEstimatedDistance();
		}
		int distance;
		if (tempdist % 1000 == 0) {
			distance = tempdist / 1000;
		} else {
			distance = tempdist / 1000 + 1;
		}
		// The duration in seconds is split into hours and minutes, e.g. 5430 gives 1 and 30.
		String decription = String.format(getString(R.string.price_description),
				mEstimatedPrice.getEstimatedDuration() / 3600,
				(mEstimatedPrice.getEstimatedDuration() % 3600) / 60, distance);
		if (mType == Order.TYPE_CROSS_CITY) {
			findViewById(R.id.LLCrossNote).setVisibility(View.VISIBLE);

			String tempDist, tempDura, tempTotal;
			// Round trips show the full distance in kilometres. One-way trips show half of it
			// followed by an explicit *2, so both texts describe the same total distance.
			if (mEstimatedPrice.isComeAndGo()) {
				tempDist = "公里费=" + mEstimatedPrice.getEstimatedDistance() / 1000 + "*"
						+ mEstimatedPrice.getOverDistancePrice() / 100 + "元/公里";
				tempDura = "超时费=(" + String.format("%4.2f", mEstimatedPrice.getEstimatedDuration() / 60.0 / 60.0) + "-("
						+ mEstimatedPrice.getEstimatedDistance() / 1000 + "/100)*2)*"
						+ mEstimatedPrice.getOverTimePrice() / 100 + "元/小时";
			} else {
				tempDist = "公里费=" + mEstimatedPrice.getEstimatedDistance() / 2000 + "*2*"
						+ mEstimatedPrice.getOverDistancePrice() / 100 + "元/公里";
				tempDura = "超时费=(" + String.format("%4.2f", mEstimatedPrice.getEstimatedDuration() / 60.0 / 60.0) + "-("
						+ mEstimatedPrice.getEstimatedDistance() / 2000 + "/100)*2)*"
						+ mEstimatedPrice.getOverTimePrice() / 100 + "元/小时";
			}
			// The total adds the two costs after each is truncated to whole units, so it can
			// differ slightly from the figure in tv_total_cost and is marked approximate.
			tempTotal = "预估价=公里费+超时费=" + mEstimatedPrice.getOverDistanceCost() / 100 + "元+"
					+ mEstimatedPrice.getOverDurationCost() / 100 + "元\n            ="
					+ ((mEstimatedPrice.getOverDistanceCost() / 100) + (mEstimatedPrice.getOverDurationCost() / 100))
					+ "元(约)";
			((TextView) findViewById(R.id.TVCrossDistance)).setText(tempDist);
			((TextView) findViewById(R.id.TVCrossDuration)).setText(tempDura);
			((TextView) findViewById(R.id.TVCrossTotal)).setText(tempTotal);

			if (mEstimatedPrice.isComeAndGo()) {
				decription = getString(R.string.text_go_back) + decription;
			} else {
				decription = getString(R.string.text_one_path) + decription;
			}
		}

		((TextView) findViewById(R.id.tv_price_introduce)).setText(decription);
	}
}
