/*
 * A popup with date, hour and minute wheels for picking a time from a start moment, rounded up to
 * the next ten minutes, to 89 days after it. The date wheel counts days after the start. The hour
 * and minute wheels begin at the start hour and minute while the start day (and its first hour) is
 * selected, and at zero otherwise; the change listeners rebuild them whenever a selection crosses
 * that boundary. The listeners keep the mSelected fields current, and getSelectedTime turns those
 * fields into a Calendar. initStartTime must run before the adapters are built, because the hour
 * and minute adapters read mStartTime in their constructors.
 */
package com.evbevex.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evbevex.user.R;

import java.util.Calendar;

import merrickfm.wheel.widget.OnWheelChangedListener;
import merrickfm.wheel.widget.WheelView;
import merrickfm.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DateTimeSelector extends PopupWindow {

	private WheelView mDateView;
	private WheelView mHourView;
	private WheelView mMinuteView;
	final int PREORDER_IN_HOURS = 1;
	private Calendar mStartTime;
	private DateAdapter mDateAdapter;
	private HourAdapter mHourAdapter;
	private MinuteAdapter mMinuteAdapter;
	private int mDateIndex = 0;
	private int mHourIndex = 0;
	private int mSelectedYear;
	private int mSelectedMonth;
	private int mSelectedDate;
	private int mSelectedHour;
	private int mSelectedMinute;
	
	
	public DateTimeSelector(View contentView, int width, int height, Calendar start) {
		super(contentView, width, height);
		// A null start means now.
		if(start != null)
			initStartTime(start);
		else
			initStartTime(Calendar.getInstance());
		mDateView = initWheelView(contentView,R.id.date_time_selector_date);
		mHourView = initWheelView(contentView,R.id.date_time_selector_hour);
		mMinuteView = initWheelView(contentView,R.id.date_time_selector_minute);
		mDateAdapter = new DateAdapter(contentView.getContext());
		mDateView.setViewAdapter(mDateAdapter);
		addDateChangingListener();
		mHourAdapter = new HourAdapter(contentView.getContext());
		mHourView.setViewAdapter(mHourAdapter);
		addHourChangingListener();
		mMinuteAdapter = new MinuteAdapter(contentView.getContext());
		mMinuteView.setViewAdapter(mMinuteAdapter);
		addMinuteChangingListener();
	}
	
	public Calendar getSelectedTime()
	{
		Calendar c = Calendar.getInstance();
		// mSelectedMonth is 1-based, hence the minus one. Seconds and milliseconds stay those of
		// the current instant, since a five-field set leaves them alone.
		c.set(mSelectedYear, mSelectedMonth - 1, mSelectedDate, mSelectedHour, mSelectedMinute);
		return c;
	}
	
	private void initStartTime(Calendar time)
	{
		if(mStartTime == null)
			mStartTime = Calendar.getInstance();
		mStartTime.setTime(time.getTime());
		// 分钟向上取整到10的倍数
		if(mStartTime.get(Calendar.MINUTE) % 10 != 0)
		{
			// For example, 14:37 gives (3 + 1) * 10 = 40, so 14:40; 23:55 gives minute 60, which
			// the lenient Calendar rolls over to 00:00 on the next day.
			mStartTime.set(Calendar.MINUTE, (mStartTime.get(Calendar.MINUTE) / 10 + 1) * 10);
		}
		// Seeding the selection from the rounded start lets getSelectedTime return the start even
		// if no wheel is moved.
		mSelectedYear = mStartTime.get(Calendar.YEAR);
		mSelectedMonth = mStartTime.get(Calendar.MONTH) + 1;
		mSelectedDate = mStartTime.get(Calendar.DAY_OF_MONTH);
		mSelectedHour = mStartTime.get(Calendar.HOUR_OF_DAY);
		mSelectedMinute = mStartTime.get(Calendar.MINUTE);
	}
	
	private WheelView initWheelView(View contentView,int wheelId)
	{
		WheelView view = (WheelView)contentView.findViewById(wheelId);
		view.setVisibleItems(7);
		view.setWheelBackground(R.drawable.selector_wheel_bg);
		view.setWheelForeground(R.drawable.selector_wheel_val);
		view.setShadowColor(0xfff0f0f0, 0x88f0f0f0, 0x00f0f0f0);
		return view;
	}
	
	private void addDateChangingListener()
	{
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(mStartTime.getTime());
				// newValue is an offset in days, so index 3 from a start on the 30th of a 31-day
				// month selects the 2nd of the next month.
				c.add(Calendar.DAY_OF_MONTH, newValue);
				mSelectedYear = c.get(Calendar.YEAR);
				mSelectedMonth = c.get(Calendar.MONTH) + 1;
				mSelectedDate = c.get(Calendar.DAY_OF_MONTH);
				// Moving between two later days resets nothing, because both wheels already start
				// at zero there.
				if(mDateIndex != 0 && newValue == 0)
				{
					//如果原来选择的不是今天，而选择的是今天，重置时间选择界面
					resetHourItems(c.get(Calendar.HOUR_OF_DAY));
					resetMinuteItems(c.get(Calendar.MINUTE));
				}else if(mDateIndex == 0 && newValue != 0)
				{
					//如果原来选择的是今天，而选择的不是今天，重置时间选择界面
					resetHourItems(0);
					resetMinuteItems(0);
				}
				// Keeps the previous index so the next change can tell whether it crosses the
				// start day.
				mDateIndex = newValue;
			}
		};
		mDateView.addChangingListener(wheelListener);
	}
	
	private void addHourChangingListener()
	{
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.setTime(mStartTime.getTime());
				// For example, first hour 14 and index 3 select hour 17.
				mSelectedHour = mHourAdapter.getFirstHour() + newValue;
				// Both branches require mDateIndex == 0, because on later days the minute wheel
				// already starts at zero.
				if(mHourIndex != 0 && newValue == 0 && mDateIndex == 0)
				{
					//如果原来选择的不是今天的当前小时，而选择的是今天当前小时，重置分钟选择界面
					resetMinuteItems(c.get(Calendar.MINUTE));
				}else if(mDateIndex == 0 && mHourIndex == 0 && newValue != 0)
				{
					//如果原来选择的是当前小时，而选择的不是当前小时，应该重置分钟到0
					resetMinuteItems(0);
				}
				mHourIndex = newValue;
			}
		};
		mHourView.addChangingListener(wheelListener);
	}
	
	private void addMinuteChangingListener()
	{
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The index counts ten-minute units after the first unit: first unit 4 and index 1
				// give (4 + 1) * 10 = 50.
				mSelectedMinute = (mMinuteAdapter.getFirstMinute() + newValue) * 10;
			}
		};
		mMinuteView.addChangingListener(wheelListener);
	}
	
	//把小时选择菜单重置到first这个小时
	private void resetHourItems(int first)
	{
		// The first hour is changed before the wheel moves to item 0, and mSelectedHour is set
		// here directly rather than taken from the change listener.
		mHourAdapter.setFirstHour(first);
		mHourView.setCurrentItem(0);
		mSelectedHour = mHourAdapter.getFirstHour();
		mHourView.invalidateWheel(true);
	}
	
	//把分钟选择菜单重置到first这个分钟
	private void resetMinuteItems(int first)
	{
		mMinuteAdapter.setFirstMinute(first);
		mMinuteView.setCurrentItem(0);
		mSelectedMinute = mMinuteAdapter.getFirstMinute() * 10;
		mMinuteView.invalidateWheel(true);
	}
	
	private class DateAdapter extends AbstractWheelTextAdapter
	{
		/**
		 * Ninety items, so the wheel runs from index 0 (the start day) to index 89.
		 */
		private final int mAvaliableDays = 90;
		private boolean startFromNextDay = false;
		
		protected DateAdapter(Context context) {
			super(context, R.layout.date_time_selector_item, 0);
			setItemTextResource(R.id.selector_item_text);
			super.setTextSize(14);
			super.setHighLightTextSize(18);
			super.setTextColor(0xff767d91);
			super.setTextFadeColor(new int[]{0xff767d91,0xff767d91,0xffaab2bd,0xffc3cad5});
			startFromNextDay = false;
		}
		
		@Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mAvaliableDays;
		}

		/**
		 * Each label is the month, 月, the day, 日, and then the weekday or relative-day tag in
		 * parentheses.
		 */
		@Override
		protected CharSequence getItemText(int index) {
			String s = "";
			if(index <= mAvaliableDays)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(mStartTime.getTime());
				c.add(Calendar.DAY_OF_MONTH, index);
				int month = c.get(Calendar.MONTH) + 1;
				int date = c.get(Calendar.DAY_OF_MONTH);
				int week = c.get(Calendar.DAY_OF_WEEK);
				
				String weekText;
				// Index 0 is labelled today or tomorrow only when it is that day, else its weekday.
				// Index 1 is labelled tomorrow only after a today.
				if(index == 0)
				{
					if(DateUtils.isToday(c.getTimeInMillis()))
						weekText = new String("今天");
					else{
						weekText = DateUtils.isToday(c.getTimeInMillis() - DateUtils.DAY_IN_MILLIS)
								? new String("明天") : getWeekText(week);
						// The flag is only ever set here and never cleared, so index 1 loses its
						// tomorrow label only when index 0 was rendered first and was not today,
						// as when a 23:55 start rolls over to the next day.
						startFromNextDay = true;
					}
				}else if(index == 1 && ! startFromNextDay)
					weekText = new String("明天");
				else
					weekText = getWeekText(week);
				
				s = new StringBuilder().append(Integer.toString(month)).append("月")
						.append(Integer.toString(date)).append("日").append("(")
						.append(weekText.toString()).append(")").toString();
			}
	        return s;
		}
		
		private String getWeekText(int dayOfWeek)
		{
			String[] weekArray = {"日","一","二","三","四","五","六" };
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
			// this array, which starts with Sunday.
			return new String(weekArray[dayOfWeek-1]);
		}
	}
	
	private class HourAdapter extends AbstractWheelTextAdapter
	{
		private int mFirstHour;
		private int mHoursOfDay = 24;
		
		protected HourAdapter(Context context) {
			super(context, R.layout.date_time_selector_item, 0);
			setItemTextResource(R.id.selector_item_text);
			super.setTextSize(14);
			super.setHighLightTextSize(18);
			super.setTextColor(0xff767d91);
			super.setTextFadeColor(new int[]{0xff767d91,0xff767d91,0xffaab2bd,0xffc3cad5});
			Calendar c = Calendar.getInstance();
			c.setTime(mStartTime.getTime());
			// Needs mStartTime to be set already, so the wheel first opens at the start hour.
			mFirstHour = c.get(Calendar.HOUR_OF_DAY);
		}
		
		public void setFirstHour(int hour)
		{
			mFirstHour = hour;
		}
		
		public int getFirstHour()
		{
			return mFirstHour;
		}
		
		@Override
		public int getItemsCount() {
			// Items run from the first hour to 23: a first hour of 14 gives 10 items, and 0 gives
			// 24.
			return mHoursOfDay - mFirstHour;
		}

		@Override
		protected CharSequence getItemText(int index) {
			String s = "";
			if(index < mHoursOfDay - mFirstHour)
			{
				s = new StringBuilder().append(Integer.toString(mFirstHour + index)).append("时").toString();
			}
			return s;
		}
	}
	
	private class MinuteAdapter extends AbstractWheelTextAdapter
	{
		private int mFirstMinute;
		private int maxCount = 6;//最多60分钟，以10分钟为一个单元，一共6个单元。如果改成1分钟为一个单元，则需要改为60个单元
		
		protected MinuteAdapter(Context context) {
			super(context, R.layout.date_time_selector_item, 0);
			setItemTextResource(R.id.selector_item_text);
			super.setTextSize(14);
			super.setHighLightTextSize(18);
			super.setTextColor(0xff767d91);
			super.setTextFadeColor(new int[]{0xff767d91,0xff767d91,0xffaab2bd,0xffc3cad5});
			Calendar c = Calendar.getInstance();
			c.setTime(mStartTime.getTime());
			setFirstMinute(c.get(Calendar.MINUTE));
		}
		
		public void setFirstMinute(int minute)
		{
			// Converts minutes to ten-minute units, rounding up: 37 gives 4, 40 gives 4 and 0
			// gives 0.
			mFirstMinute = (minute % 10 == 0) ? (minute / 10) : (minute / 10 + 1);
		}
		
		public int getFirstMinute()
		{
			return mFirstMinute;
		}
		
		@Override
		public int getItemsCount() {
			// The start minute is rounded to a multiple of ten no greater than 50, so the first
			// unit is at most 5 and at least one item remains; a first unit of 4 leaves 40 and 50.
			return maxCount - mFirstMinute;
		}

		@Override
		protected CharSequence getItemText(int index) {
			String s = "";
			if(index < maxCount - mFirstMinute)
			{
				s = new StringBuilder().append(Integer.toString((mFirstMinute + index) * 10)).append("分").toString();
			}
			return s;
		}
	}
}
