/*
 * Reports whether an active network exists and is connected; when getActiveNetworkInfo gives null,
 * the result is false.
 */
package com.selvirex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneUtil {
	/**
	 * 判断手机网络是否可用
	 */
	public static boolean isNetworkAvailable(Context cont) {
		ConnectivityManager cm = (ConnectivityManager) cont
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
