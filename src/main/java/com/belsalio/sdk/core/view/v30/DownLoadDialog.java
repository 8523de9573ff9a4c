/*
 * Horizontal progress dialog, plus a Builder that wraps one dialog instance. Builder setters apply
 * to that instance at once, so a caller can keep updating progress, message and maximum through
 * the Builder after create and show. create returns the same dialog on every call.
 */
package com.belsalio.sdk.core.view.v30;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 下载进度对话框, Builder 在对话框创建后继续更新进度与文字
 */
public class DownLoadDialog extends ProgressDialog {

	/**
	 * Protected, so code outside this package and its subclasses gets the dialog through Builder.
	 */
	protected DownLoadDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
	}

	public static class Builder {
		/**
		 * The only dialog this Builder ever touches; it is made in the constructor so every setter
		 * has a target.
		 */
		private DownLoadDialog mDialog;

		public Builder(Context context) {
			mDialog = new DownLoadDialog(context);
			mDialog.setTitle("下载中");
		}

		public Builder setCancelable(boolean cancelable) {
			mDialog.setCancelable(cancelable);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder setProgress(int progress) {
			mDialog.setProgress(progress);
			return this;
		}

		public Builder setMaxProgress(int maxProgress) {
			mDialog.setMax(maxProgress);
			return this;
		}

		public int getMaxProgress() {
			return mDialog.getMax();
		}

		/**
		 * 后台下载: 只关闭对话框
		 */
		public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_POSITIVE, "后台下载", listener);
			return this;
		}

		/**
		 * 取消下载
		 */
		public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_NEGATIVE, "取消下载", listener);
			return this;
		}

		/**
		 * Returns the same instance as before; no new dialog is built here.
		 */
		public DownLoadDialog create() {
			return mDialog;
		}
	}
}
