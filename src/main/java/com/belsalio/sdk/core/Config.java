package com.belsalio.sdk.core;

/**
 * @ClassName: Config.java
 * Function: 全局状态(同一时间只下载一个apk)
 */
public class Config {
	/**
	 * 是否正在下载apk
	 */
	public static boolean mDownloading = false;
	/**
	 * 正在下载的apk地址
	 */
	public static String mDownloadUrl = "";
}
