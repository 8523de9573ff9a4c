/*
 * Keeps one shared instance whose screen width and height are read from the display metrics by
 * init, and uses them to scale sizes. Callers must run init before scaling; MediaHandler runs it
 * again before each use.
 */
package com.belsalio.sdk.core.Utils.v30;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @ClassName: DisplayManagers.java
 * Function: 按 1280x720 的设计尺寸换算到当前屏幕
 */
public class DisplayManagers {
	private static final int DESIGN_WIDTH = 1280;
	private static final int DESIGN_HEIGHT = 720;
	private static DisplayManagers mInstance = new DisplayManagers();
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	public static DisplayManagers getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	/**
	 * init 之前原样返回
	 */
	public int changeWidthSize(int width) {
		// Multiplying before dividing limits integer loss: 100 on a 1920-wide screen gives
		// 100*1920/1280 = 150.
		return mScreenWidth == 0 ? width : width * mScreenWidth / DESIGN_WIDTH;
	}

	public int changeHeightSize(int height) {
		return mScreenHeight == 0 ? height : height * mScreenHeight / DESIGN_HEIGHT;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5+0.5 = 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
