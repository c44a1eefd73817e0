/*
 * Formats dates as relative Chinese labels for lists, posts and countdowns, and parses "yyyy-MM-dd
 * HH:mm" strings to epoch milliseconds. The boundaries today, yesterday and lastWeek are computed
 * once in the constructor, and the shared singleton is built when the class loads, so they stay
 * fixed from that moment. Several methods instead measure elapsed time from the current clock on
 * each call.
 */
package io.almezo.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QmDateFormatter {
	private static final String TAG = "QmDateFormatter";
	private Date now;
	private Date today;
	private Date yesterday;
	private Date lastWeek;
	private static QmDateFormatter singleton = new QmDateFormatter();
	
	public static QmDateFormatter getInstance(){
		return singleton;
	}
	
	public QmDateFormatter(){
		now = new Date();
		// The deprecated Date constructor takes year minus 1900, which getYear() already returns;
		// the time part is dropped to give midnight.
		today = new Date(now.getYear(), now.getMonth(), now.getDate());
		
		Calendar yesterCal = Calendar.getInstance();
		yesterCal.add(Calendar.DAY_OF_MONTH, -1);
		// Here 1900 is subtracted because Calendar.YEAR holds the full year.
		yesterday = new Date(yesterCal.get(Calendar.YEAR)-1900, yesterCal.get(Calendar.MONTH), yesterCal.get(Calendar.DAY_OF_MONTH));
		
		
		Calendar lastWkCal = Calendar.getInstance();
		// Six days back, so together with today the range covers seven calendar days.
		lastWkCal.add(Calendar.DAY_OF_MONTH, -6);
		lastWeek = new Date(lastWkCal.get(Calendar.YEAR)-1900, lastWkCal.get(Calendar.MONTH), lastWkCal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * SimpleDateFormat instances are static and shared by every caller of these methods.
	 */
	private static final DateFormat timeFormat     = new SimpleDateFormat("HH:mm");
	private static final DateFormat dateFormat     = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat fullFormat     = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private static final DateFormat fullFormat2     = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final DateFormat thisYearFormat = new SimpleDateFormat("MM月dd日 HH:mm");
	private static final DateFormat dateFormat2    = new SimpleDateFormat("MM-dd");
	public  static final DateFormat fullFormat_c  = new SimpleDateFormat("yyyy年MM月dd日");
	private static final String[] week     = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	
	public String formatForList(Date newDate){
		String s;
		// Checks run from the newest boundary down: same day shows the time, yesterday a label,
		// the last week the weekday name, older the full date.
		if(newDate.compareTo(today)>=0){
			s = timeFormat.format(newDate);
		}else if(newDate.compareTo(yesterday)>=0){
			s = "昨天";
		}else if(newDate.compareTo(lastWeek)>=0){
			Calendar cal = Calendar.getInstance();
			cal.setTime  (newDate);
			s = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA);
		}else{
			s = dateFormat.format(newDate);
		}
		return s;
	}
	
	public String formatForPost(Date oldDate) {
		Date now = new Date();
		long l = now.getTime() - oldDate.getTime();
		// Integer division splits the gap into whole days, leftover hours and leftover minutes;
		// for 90 minutes, day is 0, hour is 1 and min is 30, giving "1小时前".
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);

		String str = "刚刚";
		if (day > 0) {
			// Exactly one elapsed day shows the "yesterday" label; under one minute keeps the
			// "just now" default.
			if (day == 1) {
				str = "昨天";
			} else {
				str = day + "天前";
			}
		} else if (hour > 0) {
			str = hour + "小时前";
		} else if (min > 0) {
			str = min + "分钟前";
		}

		return str;
	}
	
	public String formatForShopPost(Date oldDate){
		Date now = new Date();
		long l = now.getTime() - oldDate.getTime();
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);

		String str = "刚刚";

		// Calendar day boundaries are checked before elapsed days, so anything since midnight is
		// "today" regardless of hours passed.
		if(oldDate.compareTo(today)>=0){
			str = "今天";
		}else if(oldDate.compareTo(yesterday)>=0){
			str = "昨天";
		}else if (day > 0){
			str = day + "天前";
		} 

		return str;
	}
	
	public String format(Date newDate){
		String s;
		if(newDate.compareTo(today)>=0){
			s = timeFormat.format(newDate);
		}else if(newDate.compareTo(yesterday)>=0){
			s = "昨天 " + timeFormat.format(newDate);
		}else if(newDate.compareTo(lastWeek)>=0){
			Calendar cal = Calendar.getInstance();
			cal.setTime  (newDate);
			s = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA) + " " + timeFormat.format(newDate);
		}else{
			s = fullFormat.format(newDate);
		}
		return s;
	}
	
	public String formatFlowsDate(Date date){
		Date now = new Date();
		long l   = now.getTime() - date.getTime();
		long day = l / (24 * 60 * 60 * 1000);
		
		String s;
		if(date.compareTo(today)>=0){
			s = "今天 " + timeFormat.format(date);
		}else if(date.compareTo(yesterday)>=0){
			Log.i("date 0", yesterday+"");
			s = "昨天 " + timeFormat.format(date);
		}else if(day>0){
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			s = week[cal.get(Calendar.DAY_OF_WEEK)-1] + " " + dateFormat2.format(date);
		}else{
			s = thisYearFormat.format(date);
		}
		return s;
	}
	
	public String FormatTimeProductDate(Date date){
		Date now = new Date();
		// Measured forward from now; for a date in the past or less than a minute away, the result
		// is an empty string.
		long l = date.getTime() - now.getTime();
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		String str = "";
		if (day > 0) {
			str = day + "天后结束";
		} else if (hour > 0) {
			str = hour + "小时后结束";
		} else if (min > 0) {
			str = min + "分钟后结束";
		}
		return str;
	}
	public Long DateStrToLong(String str) throws ParseException
	{
		Long Longtime = null;
		Date date = null;
		// Returns null for a null or empty string; a string not matching the pattern throws
		// ParseException.
		if(!TextUtils.isEmpty(str))
		{
			date =  fullFormat2.parse(str);
			Longtime = date.getTime();
		}
		return Longtime;
		
	}
}
