/*
 * Date helpers that build Date values, format them for display with shared or per-call formatters,
 * parse a fixed-layout timestamp string into milliseconds, and compare dates by calendar day.
 * getSmartTimeText picks a today, yesterday or two-days-ago resource string with the time, or
 * falls back to the medium date plus short time format.
 */
package com.garrevex.whichapp.util;

import com.garrevex.whichapp.WhichApp;

import it.whichapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * DateFormat is not thread-safe, so the two shared instances are only used inside blocks
     * synchronized on themselves.
     */
    private static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    /**
     * month is zero-based as in Calendar; the time of day is kept from the current moment, so the
     * result is not midnight.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new Date(calendar.getTimeInMillis());
    }
    
    public static Date getDate(long timestamp){
    	return new Date(timestamp);
    }
    
    public static String getDateString(Date date){
    	// A new formatter on each call, so no locking is needed.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(date);
    }
    
    public static String getDateTimeText(Date date) {
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }    
    
    public static CharSequence getFormattedDate(Date date) {
        // Uses the device's locale date format from the application context.
        return android.text.format.DateFormat.getDateFormat(WhichApp.getInstance().getApplicationContext()).format(date).toString();
    }
    
    public static Date getPickerDefaultDate() {
        return new Date(System.currentTimeMillis());
    }
    
    public static String getSmartTimeText(Date date) {
        if (date == null) {
            return "";
        }

        Date now = new Date();
        
        // Today
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int todayDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        
        // Date
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        int dateDayOfYear = cal1.get(Calendar.DAY_OF_YEAR);
        
        String retDate = null;
        boolean useDateTime = true;

        // Day-of-year numbers are compared, e.g. today 120 and date 119 picks the yesterday
        // string, 118 picks two days ago, and anything else, including 121, gets the full date and
        // time.
        if (todayDayOfYear == dateDayOfYear)
        {
        	retDate = WhichApp.getInstance().getResources().getString(R.string.today_hour_message, getTimeText(date));
        	useDateTime = false;
        }
        else if (todayDayOfYear - 1 == dateDayOfYear)
        {
        	retDate = WhichApp.getInstance().getResources().getString(R.string.yesterday_hour_message, getTimeText(date));
        	useDateTime = false;
        }
        else if (todayDayOfYear - 2 == dateDayOfYear)
        {
        	retDate = WhichApp.getInstance().getResources().getString(R.string.twodaysago_hour_message, getTimeText(date));
        	useDateTime = false;
        }

        if (useDateTime)
        {
        	retDate = getDateTimeText(date);
        }

        return retDate;
    }

    public static String getTimeText(Date date) {
        synchronized (TIME_FORMAT) {
            return TIME_FORMAT.format(date);
        }
    }
    
    public static Long getTimeStampFromDelayDate(String s_date){
    	Long timestamp;
    	AppLogger.logD("getTimeStampFromDelayDate", s_date, DateUtils.class);
    	try {
			// Fields are set in the London time zone rather than the device zone, so the same
			// string gives the same instant on every device.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
			
			// Fixed positions: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15, second
			// 17-18, milliseconds 20-22; separator characters are not checked, and a shorter or
			// non-numeric string falls to the catch.
			Integer year = Integer.parseInt(s_date.substring(0, 4));
			Integer month = Integer.parseInt(s_date.substring(5, 7));
			Integer day = Integer.parseInt(s_date.substring(8, 10));
			Integer hour = Integer.parseInt(s_date.substring(11, 13));
			Integer minute = Integer.parseInt(s_date.substring(14, 16));
			Integer second = Integer.parseInt(s_date.substring(17, 19));
			Integer milliSecond = Integer.parseInt(s_date.substring(20, 23));
			
			cal.set(Calendar.YEAR, year);
			// Calendar months start at 0, so a parsed 1 becomes 0.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			cal.set(Calendar.MILLISECOND, milliSecond);

			timestamp = cal.getTimeInMillis();
		} catch (Exception e) {
	    	AppLogger.logE("getTimeStampFromDelayDate", "formato errate", DateUtils.class);
	    	// Any parse failure, including null input, returns the current time.
	    	timestamp = System.currentTimeMillis();
        }
    	
    	return timestamp;
    }
    
    public static boolean isFistForGroup(Date latest, Date date){
    	Calendar cal1 = Calendar.getInstance();
    	cal1.setTime(latest);
    	int latestDayOfYear = cal1.get(Calendar.DAY_OF_YEAR);
    	
    	Calendar cal2 = Calendar.getInstance();
    	cal2.setTime(date);
    	int dateDayOfYear = cal2.get(Calendar.DAY_OF_YEAR);
    	
    	// True when the two dates have different day-of-year numbers.
    	return dateDayOfYear != latestDayOfYear ? true : false;
    }
    
    public static boolean mustSync(long timeStamp){
        Date msgDate = DateUtils.getDate(timeStamp);
        boolean mustSync = true;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(msgDate);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH);
        int day = cal1.get(Calendar.DAY_OF_MONTH);
        
        Date now = DateUtils.getDate(System.currentTimeMillis());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(now);
        int yearNow = cal2.get(Calendar.YEAR);
        int monthNow = cal2.get(Calendar.MONTH);
        int dayNow = cal2.get(Calendar.DAY_OF_MONTH);
        
        // False only when the timestamp falls on today's year, month and day in the default zone.
        if (yearNow == year && monthNow == month && dayNow == day){
        	mustSync = false;
        }
        
        return mustSync;
    }
}
