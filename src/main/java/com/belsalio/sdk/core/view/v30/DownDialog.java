/*
 * Shows a dialog offering to download an app. The button labelled confirm cancels the dialog and
 * starts a download into the app's internal files directory through a lazily created
 * DownloadForTVD.
 */
package com.belsalio.sdk.core.view.v30;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DownDialog {
	private Context context;
	private DownloadForTVD downloader;
	private ProgressDialog progressDialog;
	private String fileSaveDirStr;
	private String fileName;
	private String url;
	private String appName;

	/**
	 * The context must be an Activity, because startDownload casts it when creating the
	 * downloader.
	 */
	public DownDialog(Context context) {
		this.context = context;
	}

	public void start(String url, String fileName, String appName) {
		initDialog(url, fileName, appName);
	}
	
	private void startDownload(){
		// The downloader is created once and reused by later downloads from the same DownDialog
		// instance.
		if (downloader ==null) {
			downloader = new DownloadForTVD((Activity)context);
		}
		downloader.startToDownload(url, context.getFilesDir().getAbsolutePath(), fileName);
	}
	
	private void initDialog(String url, String fileName, String appName) {
		// These values are stored so the click listener can start the download later.
		this.url = url;
		this.fileName = fileName;
		this.appName = appName;
		TVAlertDialog.Builder builder = new TVAlertDialog.Builder(context);
		builder.setTitle("请下载安装应用，内容更精彩哦~");
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				startDownload();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		TVAlertDialog dialog = builder.create();
		dialog.show();
	}

}
