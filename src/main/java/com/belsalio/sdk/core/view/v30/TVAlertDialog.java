/*
 * Builds a platform AlertDialog with a title and up to two buttons. The Builder only records
 * values, and create() applies them all to a new dialog in one pass, so setter calls made after
 * create() do not reach a dialog already returned.
 */
package com.belsalio.sdk.core.view.v30;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框: 标题与确认/取消按钮
 */
public class TVAlertDialog extends AlertDialog {

	protected TVAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		/**
		 * Defaults to true, so the built dialog can be cancelled unless setCancelable(false) is
		 * called before create().
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public TVAlertDialog create() {
			TVAlertDialog dialog = new TVAlertDialog(mContext);
			dialog.setTitle(mTitle);
			// A button is added only when its text is non-null, so a listener given with null text
			// is dropped. A button with text but a null listener is still added.
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			dialog.setCancelable(mCancelable);
			return dialog;
		}
	}
}
