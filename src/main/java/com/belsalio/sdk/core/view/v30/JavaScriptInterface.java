/*
 * Bridge exposed to ad pages under a fixed name; exit hands the call to the main thread, where the
 * registered listener runs.
 */
package com.belsalio.sdk.core.view.v30;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 网页可调用的接口, 页面中以 window.AdJsInterface.exit() 关闭
 */
public class JavaScriptInterface {

	public static final String NAME = "AdJsInterface";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ExitListener mExitListener;

	public void setExitListener(ExitListener exitListener) {
		mExitListener = exitListener;
	}

	/**
	 * 网页调用时在 JS 线程, 转到主线程回调
	 */
	@JavascriptInterface
	public void exit() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read when the post runs, so an exit before any listener is set does nothing.
				if (mExitListener != null) {
					mExitListener.onExit();
				}
			}
		});
	}

	public interface ExitListener {
		void onExit();
	}
}
