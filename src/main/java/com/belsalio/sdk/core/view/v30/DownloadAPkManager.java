/*
 * Holds the file and app names and forwards them with the url to a DownDialog created for each
 * manager.
 */
package com.belsalio.sdk.core.view.v30;

import android.content.Context;

/**
 * 应用下载入口, 交给 DownDialog(同一个 DownDialog 保证同时只下载一个)
 */
public class DownloadAPkManager {

	private DownDialog mDownDialog;
	private String mFileName;
	private String mAppName;

	public DownloadAPkManager(Context context, String fileName, String appName) {
		mDownDialog = new DownDialog(context);
		mFileName = fileName;
		mAppName = appName;
	}

	public void startDownload(String url) {
		mDownDialog.start(url, mFileName, mAppName);
	}
}
