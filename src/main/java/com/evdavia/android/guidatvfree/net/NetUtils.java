package com.evdavia.android.guidatvfree.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetUtils {

	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
