/*
 * Thin wrappers over android.util.Log at debug, error and info level, each passing the message
 * unchanged with the shared tag.
 */
package com.belsalio.sdk.core.Utils.v30;

import android.util.Log;

/**
 * @ClassName: Lg.java
 * Function: SDK 日志, 统一使用一个tag
 */
public class Lg {
	private static final String TAG = "BelsalioSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
