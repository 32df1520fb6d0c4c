package com.seldara.bigant.utilites;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BTDateUtil {
	/**
	 * "yyyy-MM-dd HH:mm:ss"格式的日期字符串转另一种格式的日期字符串
	 * 
	 * @param date
	 *            待转换的日期字符串
	 * @param format
	 *            转换后的日期字符串的格式
	 * @return 转换后的日期字符串
	 */
	public static String dataStrTodataStr(String date, String format) {
		Date d = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
		return dateToString(d, format);
	}

	/**
	 * 日期字符串转另一种格式的日期字符串
	 * 
	 * @param date
	 *            待转换的日期字符串
	 * @param formatIn
	 *            待转换的日期字符串的格式
	 * @param formatOut
	 *            转换后的日期字符串的格式
	 * @return 转换后的日期字符串
	 */
	public static String dataStrTodataStr(String date, String formatIn,
			String formatOut) {
		Date d = stringToDate(date, formatIn);
		return dateToString(d, formatOut);
	}

	/**
	 * @param date
	 * @param format
	 *            "yyyy-MM-dd mm:ss"
	 * @return
	 */
	public static String dateToString(Date date, String format) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,
				Locale.getDefault());
		return simpleDateFormat.format(date);
	}

	/**
	 * GMT转本地时间
	 * 
	 * @param gmt
	 * @return
	 */
	public static String gmt2local(String gmt) {
		String local = "";
		SimpleDateFormat gmtFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		try {
			Date date = gmtFormat.parse(gmt);
			gmtFormat.setTimeZone(TimeZone.getDefault());
			local = gmtFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return local;
	}

	/*
	 * 将时间转换为时间戳
	 */
	public static long strDateToLong(String date, String format) {
		Date dates = stringToDate(date, format);
		long lTime = dates == null ? 0L : dates.getTime();
		return lTime;
	}

	/**
	 * @param date
	 *            待转换的日期，格式需和第二个参数format一致
	 * @param format
	 *            "yyyy-MM-dd" | "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static Date stringToDate(String date, String format) {
		Date d = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,
				Locale.getDefault());
		try {
			d = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
}
