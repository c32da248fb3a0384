/*
 * Turns dates into short display strings. getDate labels a day as today, yesterday or the day
 * before by comparing day-of-month numbers only, and otherwise writes "M月D日". getTime formats a
 * time given in epoch seconds as yyyy-MM-dd.
 */
package com.mirorix.uniona.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static String getDate(String month, String day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = "";
		Date d = new Date();
		String str = simpleDateFormat.format(d);
		str.substring(5,7);
		
		// Characters 8 to 10 of the "yyyy-MM-dd HH:mm:ss" string are the two-digit day of month.
		int  currentDay = Integer.parseInt(str.substring(8,10));
		// Only day numbers are subtracted: if today is the 15th and day is "13", daysAgo is 2 and
		// the result is "前天".
		int  daysAgo = currentDay-Integer.parseInt(day);
		
		switch(daysAgo){
			case 0 :
				date= "今天";
				break;
			case 1 :
				date = "昨天";
				break;
			case 2 :
				date = "前天";
				break;
			default :
				// parseInt drops leading zeros, so month "03" and day "07" give "3月7日".
				date = Integer.parseInt(month)+"月"+Integer.parseInt(day)+"日";
				break;
		}
		return date;

	}

	public static String getTime(int time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = "";
		try {
			Date currentdate = new Date();
			long prevtime = (currentdate.getTime() / 1000 - time) / 60;
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			// time is seconds since the epoch; the first 10 characters keep only yyyy-MM-dd.
			date = simpleDateFormat.format(new Timestamp(IntToLong(time)))
					.substring(0, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}


	public static long IntToLong(int i) {
		// The cast happens before the multiply, so 1700000000 seconds becomes 1700000000000 ms
		// rather than overflowing int.
		return (long) i * 1000;
	}

}
