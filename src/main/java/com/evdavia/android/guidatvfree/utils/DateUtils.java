/*
 * Static helpers that turn durations and dates into Italian or English text, build seven-day date
 * lists, and parse program dates ("yyyyMMdd" with "HH:mm") and offset timestamps. The formatters
 * are shared static SimpleDateFormat instances that use the default locale.
 */
package com.evdavia.android.guidatvfree.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	static final String FACEBOOK_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	static SimpleDateFormat LONG_FORMAT = new SimpleDateFormat("EEEE dd MMMM");
	static SimpleDateFormat SHORT_WEEKDAY_FORMAT = new SimpleDateFormat("EE");
	static SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("dd MMM");
	static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	static SimpleDateFormat SHORT_FULL_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	public static SimpleDateFormat SHORT_DATETIME = new SimpleDateFormat("EEEE dd 'ore' HH:mm");

	public static String formatDate(Date date) {
		return "";
	}
	/**
	 * Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so the result is "1 ora, 2 minuti e 5
	 * secondi"; 3660 gives "1 ora e 1 minuto".
	 */
	public static String formatDuration(int secondi) {
		if(secondi <= 0) return "0 minuti";
	
	   int ore = secondi / 3600;
	   int minuti = (secondi - (ore * 3600)) / 60;
	   int sec = secondi - (ore * 3600) - (minuti * 60);
	
	   String durata = "";
	
	   if (ore > 0) {
	   	durata += ore + (ore == 1 ? " ora" : " ore");
	   }
	
	   if (minuti > 0 || sec > 0) {
		   if (ore > 0) {
			   durata += sec > 0 ? ", " : " e ";
		   }
		   durata += minuti + " minut" + (minuti == 1 ? "o" : "i");
		   if (sec > 0) {
			   durata += " e " + sec + " second" + (sec == 1 ? "o" : "i");
		   }
	   }
	
	   return durata;
	}
	/**
	 * Example: 61 gives "1 ora e 1 minuto"; 120 gives "2 ore".
	 */
	public static String formatDurationFromMinutes(int minuti) {
		if(minuti <= 0) return "0 minuti";
	
	   int ore = minuti / 60;
	   int minuti2 = minuti - (ore * 60);
	
	   String durata = "";
	
	   if (ore > 0) {
	   	durata += ore + (ore == 1 ? " ora" : " ore");
	   }
	
	   if (minuti2 > 0) {
		   if(ore > 0) {
		   	durata += " e ";
		   }
		   durata += minuti2 + " minut" + (minuti2 == 1 ? "o" : "i");
	   }
	
	   return durata;
	}
	public static String formatLong(Date date) {
		return LONG_FORMAT.format(date);
	}
	public static String formatShort(Date date) {
		return SHORT_WEEKDAY_FORMAT.format(date) + " " + SHORT_FORMAT.format(date);
	}
	public static String formatShortFull(Date date) {
		return SHORT_FULL_FORMAT.format(date);
	}
	public static String formatTime(Date date) {
		return TIME_FORMAT.format(date);
	}
	public static Date[] getNextDates() {
		return getSevenDates(0, false);
	}
	public static Date[] getReplayDates() {
		return getSevenDates(-6-1, true);
	}
	/**
	 * Each date is now plus a whole number of 24-hour days. getReplayDates passes offset -7 with
	 * reverse set, so index 0 is 1 day ago and index 6 is 7 days ago. getNextDates runs from today
	 * to today plus 6.
	 */
	public static Date[] getSevenDates(int offset, boolean reverse) {
		long now = new Date().getTime();
		Date[] dates = new Date[7];
		for(int i=0; i<7; i++) {
			long ms = reverse ? 6 - i + offset : i + offset;
			ms *= 1000 * 60 * 60 * 24;
			ms += now;
			Date date = new Date(ms);
			dates[i] = date;
		}
		return dates;
	}
	/**
	 * Any parse exception returns null.
	 */
	public static Date parseFacebookDate(String str) {
		try {
			return new SimpleDateFormat(FACEBOOK_LONG_DATE_FORMAT).parse(str);
		} catch(Exception e) {
			return null;
		}
	}
	/**
	 * Example: "20150612" gives year "2015", month 6 - 1 = 5 (zero-based June) and day 12. The
	 * deprecated constructor reads its year as years since 1900, so setYear replaces it with 2015
	 * - 1900 = 115. Nothing here catches exceptions, so an input shorter than 8 characters throws.
	 */
	public static Date parseProgramDate(String pDateString) {
		String pD = pDateString;// 20150612
		String xYear = pD.substring(0, 4);
		String xMonth = pD.substring(4, 6);
		String xDay = pD.substring(6, 8);
		Date date = new Date(Integer.parseInt(xYear), Integer.parseInt(xMonth, 10) -1, Integer.parseInt(xDay, 10));
		date.setYear(Integer.parseInt(xYear)-1900);
		return date;
	}
	/**
	 * Same date handling as parseProgramDate, with hours and minutes taken from positions 0-2 and
	 * 3-5 of "08:10"; any exception returns null.
	 */
	public static Date parseProgramDateTime(String pDateString,String pTimeString) {
		try {
			String pD = pDateString;// 20150612
			String pT = pTimeString;// 08:10
			String xYear = pD.substring(0, 4);
			String xMonth = pD.substring(4, 6);
			String xDay = pD.substring(6, 8);
			String xHour = pT.substring(0, 2);
			String xMin = pT.substring(3, 5);
			Date date = new Date(Integer.parseInt(xYear), Integer.parseInt(xMonth, 10) -1, Integer.parseInt(xDay, 10), Integer.parseInt(xHour, 10), Integer.parseInt(xMin, 10));
					date.setYear(Integer.parseInt(xYear)-1900);
			return date;
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Scans from the largest divisor down and keeps the first with a quotient of at least 1.
	 * Example: a diff of 7200 s first reaches 1 at scalar[2] = 3600, giving "2 ore fa". When no
	 * divisor reaches 1, as for a future date, the last quotient is clamped to 0, giving "0
	 * secondi fa".
	 */
	public static String prettyDate(Date d) {
		
		Date now = new Date();
		
		long dateMillis = d.getTime();
		long nowMillis = now.getTime();
		
		long diff = (nowMillis - dateMillis) / 1000;
		
		String[] nouns = {"second", "minute", "hour", "day", "week", "month", "year", "decade"};
		String[] nouns_it = {"secondo", "minuto", "ora", "giorno", "settimana", "mese", "anno", "decade"};
		String[] nouns_it_pl = {"secondi", "minuti", "ore", "giorni", "settimane", "mesi", "anni", "decadi"};
		boolean is_it = LocaleUtils.isItalian();
		
		// Each scalar[i] is the number of seconds dividing diff for the noun at index i.
		long[] scalar = {1, 60, 60*60, 60*60*24, 60*60*24*7, 2630880L, 31570560L, 315705600L};
		
		long count = 0;
		int j = 0;
		
		for(int i=7; i>=0; i--) {
			count = diff / scalar[i];
			if(count >= 1) {
				j = i;
				break;
			}
		}
		
		if(j < 0) j = 0;
		if(count < 0) count = 0;
		
		return count + " " + (is_it ? (count == 1 ? nouns_it[j] : nouns_it_pl[j]) : nouns[j]) + " " + (is_it ? "fa" : "ago");
	}
	
}
