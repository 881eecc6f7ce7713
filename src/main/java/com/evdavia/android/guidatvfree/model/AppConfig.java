/*
 * Model for the app's JSON configuration, read through Gson's SerializedName keys. Data holds a
 * list of UrlConfig and an AppReview block. AppReview holds the event and screen entries plus one
 * AppReviewIntervals of long settings, and it looks entries up by id.
 */
package com.evdavia.android.guidatvfree.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.ArrayList;

public class AppConfig {

	public static class AppReview{

		public ArrayList<AppEventReviewInfo> events;
		public ArrayList<AppScreenViewInfo> screens;
		public AppReviewIntervals intervals;

		/**
		 * Linear scan that returns the first event whose id equals name, or null when none
		 * matches.
		 */
		public AppEventReviewInfo getEvent(String name){
			Log.d(TAG, "getEvent: "+events.size());
			for(AppEventReviewInfo eventReviewInfo:events){
				Log.d(TAG, "getEvent: "+eventReviewInfo);
				// Events with a null id are skipped, so they can never be returned.
				if(eventReviewInfo.id==null || eventReviewInfo.id.compareTo(name)!=0)continue;
				return eventReviewInfo;
			}
			return null;
		}
		/**
		 * Returns the first screen whose id equals id, or null. Unlike getEvent, it does not skip
		 * entries with a null id.
		 */
		public AppScreenViewInfo getReviewScreen(String id) {
			for(AppScreenViewInfo reviewScreen:screens){
				if(reviewScreen.id.compareTo(id)==0)return reviewScreen;
			}
			return null;
		}
	}

	public static class AppReviewIntervals{
		/**
		 * Each key starts with "@", so these fields are filled only from JSON attributes written
		 * with that prefix.
		 */
		@SerializedName("@first") public long first;
		@SerializedName("@snooze") public long snooze;
		@SerializedName("@optout") public long optout;
		@SerializedName("@accept") public long accept;
		@SerializedName("@minimum") public long minimum;
		@SerializedName("@screen") public long screen;
	}

	/**
	 * Root payload read from the "data" field of the config.
	 */
	public static class Data{
		@SerializedName("urls") public ArrayList<UrlConfig> urls;
		@SerializedName("app_review") public AppReview appReview;
	}
	
	public static class AppScreenViewInfo {
		@SerializedName("@id") public String id;
		@SerializedName("@current_duration") public long currentDuration;
		@SerializedName("@session_duration") public long sessionDuration;

	}

	public static class AppEventReviewInfo {
		@SerializedName("@id") public String id;
		@SerializedName("@count") public int count;
		@SerializedName("@delay") public int delay;

		@Override
		public String toString() {
			return "AppEventReviewInfo{" +
					"id='" + id + '\'' +
					", count=" + count +
					", delay=" + delay +
					'}';
		}
	}

	public Data data;

	private static final String TAG = "AppConfig";
}
