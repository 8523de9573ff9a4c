/*
 * Downloads an APK on a background thread, shows its progress in a system-alert dialog, and offers
 * to install the file through UpgradeManager once it is complete. startToDownload checks the
 * process-wide Config flags and this instance's own fields to reject a duplicate or concurrent
 * download. It then builds the dialog and an ApkDownloader. The downloader's listener callbacks
 * store sizes in fields and post message codes to the handler, which updates the dialog, sets or
 * clears the Config flags, and on end or error closes the dialog and shows a confirmation dialog.
 */
package com.belsalio.sdk.core.view.v30;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.belsalio.sdk.core.Config;
import com.belsalio.sdk.core.R;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.voole.android.client.UpAndAu.downloader.ApkDownloader;
import com.voole.android.client.UpAndAu.downloader.FileDownLoaderListener;
import com.voole.android.client.UpAndAu.upgrade.UpgradeManager;

import java.io.File;
import java.text.NumberFormat;

public class DownloadForTVD {

	/**
	 * Message codes that the listener and the worker thread post and the handler switches on.
	 * HAS_UPGRADE is public and has no branch here.
	 */
	private static final int END_UPGRADE = 100;
	public static final int HAS_UPGRADE = 101;
	private static final int ERROR_UPGRADE = 102;
	private static final int UPGRADE_PROGRESS = 103;
	private static final int START_UPGRADE = 104;

	private String apkName = null;
	private String saveFilePath = null;

	private Activity mActivity = null;
	private boolean mIsLoading = false;

	/**
	 * 创建进度条对话框
	 */
	private DownLoadDialog.Builder downLoadDialogBuilder = null;
	private DownLoadDialog downloadProgressDialog = null;

	private String mCurrentDownloadUrl;
	private ApkDownloader apkLoader;
	/**
	 * Both sizes are in kilobytes. Listener callbacks write them and the handler reads them, so
	 * the bar's maximum and its current value share one unit.
	 */
	private int fileSize = 0;
	private int currentSize = 0;
	/**
	 * The constructor limits this formatter to whole percents, so 512 of 2048 KB shows as "25%".
	 */
	private final NumberFormat numberFormat = NumberFormat.getPercentInstance();

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * every dialog update runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case END_UPGRADE:
				// 下载完成
				if (downloadProgressDialog != null) {
					downLoadDialogBuilder
							.setProgress(downLoadDialogBuilder.getMaxProgress());
					downLoadDialogBuilder.setMessage("下载完毕");
					downloadProgressDialog.dismiss();
					downloadProgressDialog = null;
					mCurrentDownloadUrl = null;
					mIsLoading = false;
				}
				// The install prompt cannot be cancelled, so the user must press its button, which
				// is the only path to installApp.
				new TVAlertDialog.Builder(mActivity)
						.setTitle("软件包下载完毕,请您安装")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int whichButton) {
										installApp();
										dialog.cancel();
										mCurrentDownloadUrl = null;
										downLoadDialogBuilder = null;
										mIsLoading = false;
									}
								}).create().show();
				// Clearing the global flags lets a later startToDownload for the same URL pass the
				// first duplicate check.
				Config.mDownloading = false;
				Config.mDownloadUrl = "";
				break;
			case ERROR_UPGRADE:
				if (downloadProgressDialog != null) {
					downloadProgressDialog.dismiss();
					downloadProgressDialog = null;// 关闭
				}
				new TVAlertDialog.Builder(mActivity)
						.setCancelable(false)
						.setTitle("下载文件时出现异常")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
										mCurrentDownloadUrl = null;
										mIsLoading = false;
										downLoadDialogBuilder = null;
										killMyself();
									}
								}).create().show();
				Config.mDownloading = false;
				Config.mDownloadUrl = "";
				break;
			case UPGRADE_PROGRESS:
				// onFileDownLoadProgress sets currentSize before posting this message. For
				// example, 1048576 bytes becomes 1024 KB, which against a fileSize of 4096 shows
				// "下载中25%".
				downLoadDialogBuilder.setProgress(currentSize);
				String result = numberFormat
						.format((float) currentSize / fileSize);
				downLoadDialogBuilder.setMessage("下载中" + result);
				break;
			case START_UPGRADE:
				// 开始下载
				downLoadDialogBuilder.setMaxProgress(fileSize);
				Config.mDownloading = true;
				Config.mDownloadUrl = mCurrentDownloadUrl;
				break;
			}
		};
	};

	public DownloadForTVD(final Activity context) {
		super();
		mActivity = context;
		numberFormat.setMaximumFractionDigits(0);
	}

	/**
	 * 
	 * 文件下载
	 */
	public synchronized void startToDownload(String downLoadUrl,
			String saveFilePath, String apkName) {
		Lg.e("startToDownload--->downLoadUrl-->" + downLoadUrl
				+ "---saveFilePath-->" + saveFilePath + "--apkName-->"
				+ apkName);
		// Two checks apply. The Config state rejects the same URL while any instance is
		// downloading it. This instance's fields also reject a different URL while mIsLoading is
		// true. mIsLoading is set only in onFileDownLoadBegin, so until that callback runs, the
		// instance check does not block a new call.
		boolean isDownloading = Config.mDownloading;
		String downloadingUrl = Config.mDownloadUrl;
		Lg.e("startToDownload---> is downloading?--->downloadingUrl-->"
				+ downloadingUrl + "---isDownloading-->" + isDownloading);
		if (!TextUtils.isEmpty(downloadingUrl) && isDownloading
				&& downloadingUrl.equals(downLoadUrl)) {
			Toast.makeText(mActivity, "已经开始下载apk...", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!TextUtils.isEmpty(mCurrentDownloadUrl)) {
				if (mCurrentDownloadUrl.equals(downLoadUrl) && mIsLoading) {
					Toast.makeText(mActivity, "已经开始下载apk...", Toast.LENGTH_LONG)
							.show();
					return;
				} else if (!mCurrentDownloadUrl.equals(downLoadUrl)
						&& mIsLoading) {
					Toast.makeText(mActivity, "正在下载其他apk,稍后重试",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		// installApp later rebuilds the file path from these fields, so they must be stored before
		// the download begins.
		this.saveFilePath = saveFilePath;
		this.apkName = apkName;
		mCurrentDownloadUrl = downLoadUrl;
		// The dialog and its builder must exist before the downloader starts, because the START
		// and PROGRESS branches of the handler dereference downLoadDialogBuilder.
		initProgressDialog();
		apkLoader = new ApkDownloader(downLoadUrl, saveFilePath, apkName,
				new FileDownLoaderListener() {

					@Override
					public void onFileDownLoadProgress(int size) {
						Lg.d("DownloadForTVD , startDownload()#onFileDownLoadProgress , size = "
								+ size);
						// Integer division turns bytes into kilobytes to match fileSize. For
						// example, 3500000 bytes becomes 3417.
						currentSize = size / 1024;
						handler.sendEmptyMessage(UPGRADE_PROGRESS);
					}

					@Override
					public void onFileDownLoadError(String msg) {
						Lg.e("DownloadForTVD , startDownload()#onFileDownLoadError , msg = "
								+ msg);
						Message message = Message.obtain();
						message.what = ERROR_UPGRADE;
						message.obj = msg;
						handler.sendMessage(message);
					}

					@SuppressLint("NewApi")
					@Override
					public void onFileDownLoadEnd() {
						Lg.e("DownloadForTVD , startDownload()#onFileDownLoadEnd");
						// The same directory and name that installApp uses. Passing false makes
						// the file readable by every user, not only its owner, so another process
						// can read it.
						File apkFile = new File(saveFilePath + "/" + apkName);
						apkFile.setReadable(true, false);
						handler.sendEmptyMessage(END_UPGRADE);
					}

					@Override
					public void onFileDownLoadBegin(int size) {
						Lg.e("DownloadForTVD , startDownload()#onFileDownLoadBegin , fileSize = "
								+ fileSize);
						mIsLoading = true;
						fileSize = size / 1024;
						handler.sendEmptyMessage(START_UPGRADE);
					}
				});

		// If download throws, the exception becomes ERROR_UPGRADE, so the user sees the same error
		// dialog as when the listener reports an error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					apkLoader.download();
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = ERROR_UPGRADE;
					message.obj = mActivity.getResources().getString(
							R.string.server_conn_error);
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the non-cancelable progress dialog and shows it. The negative button stops the
	 * downloader and clears both the instance state and the Config state so a new download can
	 * start. The positive button only closes the dialog, and the download keeps running.
	 */
	private void initProgressDialog() {
		downLoadDialogBuilder = new DownLoadDialog.Builder(mActivity);
		downLoadDialogBuilder.setCancelable(false);// 按返回键对话框不消失

		downLoadDialogBuilder.setNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Lg.e("DownloadForTVD,#apkLoader.stopFileDownLoader()");
						apkLoader.stopFileDownLoader();
						mCurrentDownloadUrl = null;
						mIsLoading = false;
						apkLoader = null;
						Config.mDownloading = false;
						Config.mDownloadUrl = "";
					}
				});

		downLoadDialogBuilder.setPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		downloadProgressDialog = downLoadDialogBuilder.create();
		// The window type is set before show so the dialog appears as a system alert window.
		downloadProgressDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		Lg.e("DownloadForTVD,#initProgressDialog--->downloadProgressDialog show");
		Lg.e("DownloadForTVD,#initProgressDialog--->downloadProgressDialog create");
		downloadProgressDialog.show();
	}

	/**
	 * 安装APK
	 */
	private void installApp() {
		Lg.d("DownloadForTVD--->#installApp-->saveFilePath-->" + saveFilePath
				+ "--apkName-->" + apkName);
		// Built from the fields stored by startToDownload. If the file is missing, a toast is
		// shown and no install is attempted.
		File apkFile = new File(saveFilePath, apkName);
		if (!apkFile.exists()) {
			Toast.makeText(mActivity.getApplicationContext(), "找不到安装文件",
					Toast.LENGTH_LONG).show();
			return;
		}
		UpgradeManager.GetInstance().install(mActivity.getApplicationContext(),
				apkFile);
	}

	private void killMyself() {
	}

}
