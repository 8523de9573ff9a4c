/*
 * Process-wide SDK settings held in one eagerly created instance; the double-exit flag is its only
 * setting and is read and written without synchronization.
 */
package com.belsalio.sdk.core;

/**
 * @ClassName: VAdSDK.java
 * Function: SDK 全局设置
 */
public class VAdSDK {

	private static VAdSDK mInstance = new VAdSDK();
	/**
	 * 是否两次返回键才退出(默认关闭)
	 */
	private boolean mIsDoubleExit = false;

	public static VAdSDK getInstance() {
		return mInstance;
	}

	public boolean isDoubleExit() {
		return mIsDoubleExit;
	}

	public void setDoubleExit(boolean isDoubleExit) {
		this.mIsDoubleExit = isDoubleExit;
	}
}
