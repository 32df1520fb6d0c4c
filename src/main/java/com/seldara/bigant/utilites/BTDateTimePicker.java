/*
 * Shows a date and/or time picker dialog and returns the chosen value as a formatted string. The
 * constructor inflates the layout, hides one picker and picks the output format by mode, then
 * parses the start string in that format into mCalendar. Both picker change callbacks write into
 * mCalendar while keeping the fields they do not own. The OK button formats mCalendar with the
 * current output format and passes it to the listener. Call setListener before the user can press
 * OK, because the click handler calls the listener without a null check.
 */
package com.seldara.bigant.utilites;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.seldara.bigant.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BTDateTimePicker implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	public static final String OUT_FORMAT_HHMM = "HHmm";
	public static final String OUT_FORMAT_YYYYMMDDHHMM = "yyyyMMddHHmm";
	public static final String OUT_FORMAT_YYYYMMDD = "yyyyMMdd";

	public static final int MODE_SELECT_ALL = 0;
	public static final int MODE_SELECT_DATE = 1;
	public static final int MODE_SELECT_TIME = 2;

	private Context mContext;
	private View mPickView;

	/**
	 * The default applies only in MODE_SELECT_ALL, because initView overwrites it for the
	 * date-only and time-only modes.
	 */
	private String mOutFormat = OUT_FORMAT_YYYYMMDDHHMM;
	private int mMode = MODE_SELECT_ALL;

	DatePicker mDatePicker;
	TimePicker mTimePicker;
	Calendar mCalendar;

	BIDateTimePickListener mDateTimePickListener;

	final SimpleDateFormat getDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(mOutFormat, Locale.getDefault());
		return sdf;
	}

	/**
	 * The mode is stored before initPicker runs because initView reads it to choose the format
	 * that parsing then uses.
	 */
	public BTDateTimePicker(Context c, String sDate, int mode) {
		mContext = c;
		mMode = mode;
		initPicker(sDate);
	}

	public static interface BIDateTimePickListener {
		public void onDateTimePickListener(String sDateTime);
	}

	/**
	 * @param sDate
	 *            格式为mOutFormat
	 */
	private void initPicker(String sDate) {
		// This must run before parsing so that mOutFormat already matches the mode, for example
		// yyyyMMdd in date mode.
		initView();
		Date date = null;
		try {
			// A null or empty string starts the pickers at the current time.
			if (TextUtils.isEmpty(sDate))
				date = new Date(System.currentTimeMillis());
			else
				date = getDateFormat().parse(sDate);
			mCalendar = Calendar.getInstance();
			mCalendar.setTime(date);
			// 初始化DatePicker
			mDatePicker.init(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH), this);
			// 初始化Time
			mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
			// The 24-hour view matches the HH pattern used by every built-in format.
			mTimePicker.setIs24HourView(true);// 设置为24小时制
			mTimePicker.setOnTimeChangedListener(this);// 设置TimePicker的时间改动监听器
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing failed before mCalendar was set, the method retries with null so it falls
			// back to now. The retry inflates a fresh view and replaces mPickView and both
			// pickers. A failure after mCalendar is set is only logged.
			if (mCalendar == null)
				initPicker(null);
		}

	}

	@SuppressLint("InflateParams")
	private void initView() {
		mPickView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_date_time_pick, null);
		mDatePicker = (DatePicker) mPickView.findViewById(R.id.date_pick);
		mTimePicker = (TimePicker) mPickView.findViewById(R.id.time_pick);
		if (mMode == MODE_SELECT_DATE) {
			mTimePicker.setVisibility(View.GONE);
			mOutFormat = OUT_FORMAT_YYYYMMDD;
		} else if (mMode == MODE_SELECT_TIME) {
			mDatePicker.setVisibility(View.GONE);
			mOutFormat = OUT_FORMAT_HHMM;
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// 天数变动时改变Calendar的天数，需要变动年月日，否则切换月份年份 天数会不正确
		mCalendar.set(year, monthOfYear, dayOfMonth,
				mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE));

	}

	/**
	 * Only hour and minute come from the picker; year, month and day are read back from mCalendar
	 * so a date already chosen is kept.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	}

	/**
	 * 设置日期时间选择结果监听器
	 */
	public void setListener(BIDateTimePickListener listener) {
		mDateTimePickListener = listener;
	}

	/**
	 * 设置结果输出时间格式
	 * 
	 * @param format
	 */
	public void setOutFormat(String format) {
		// This changes only how the result is formatted. The start string was already parsed with
		// the mode's format in the constructor.
		mOutFormat = format;
	}

	/**
	 * 弹出日期时间选择框
	 */
	public void showDialog() {
		AlertDialog ad = new AlertDialog.Builder(mContext)
				.setTitle(R.string.set_date_time).setView(mPickView)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus lets a value still being edited in a picker go through
						// the change listeners before mCalendar is read.
						mDatePicker.clearFocus();
						mTimePicker.clearFocus();
						Date date = mCalendar.getTime();
						String outString = getDateFormat().format(date);
						mDateTimePickListener
								.onDateTimePickListener(outString);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
