/*
 * Loading or exit ad view: a full-size picture, an optional inner picture with caption, and a
 * countdown in the top-right. setData draws everything and starts a main-thread tick once a
 * second. The TimerText listener hears each remaining second, success once the picture has loaded,
 * and removeView at zero. The view never removes itself, and stopTask cancels a pending tick.
 */
package com.belsalio.sdk.core.view.v30;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.base.AdPos;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 缓冲/退出广告: 铺满的图片, 右上角显示倒计时, 到 0 时通知移除
 */
public class EpgExitView extends RelativeLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TimerText mTimerText;
	private TextView mCountDownView;
	private int mTime;
	private final Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			// Decrements before showing, so length 5 displays 5, then 4 down to 0, and removeView
			// comes with the 0.
			mTime--;
			mCountDownView.setText(String.valueOf(mTime));
			if (mTimerText != null) {
				mTimerText.getCurrentTime(mTime);
			}
			// A length of 0 or less still ticks once, showing -1 before removeView.
			if (mTime > 0) {
				mHandler.postDelayed(this, 1000);
			} else if (mTimerText != null) {
				mTimerText.removeView();
			}
		}
	};

	public EpgExitView(ViewGroup parent, Context context, int type) {
		super(context);
		Utils.initFresco(context);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param length 显示秒数
	 * @param mediapos 内嵌小图的九宫格位置
	 */
	public void setData(String innerText, String source, int length, int mediapos, String innersource,
			String innernamepos, AdPos adPos) {
		SudokuView.addPicture(this, source,
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT),
				new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
						// 图片显示出来才算展示成功
						if (mTimerText != null) {
							mTimerText.success();
						}
					}
				});
		// adPos must hold at least one media, because its inner size settings are read.
		SudokuView.addInner(this, innerText, mediapos, innersource, innernamepos, adPos.mediaInfoList.get(0));
		mCountDownView = addCountDownView(this);
		mTime = length;
		mCountDownView.setText(String.valueOf(mTime));
		// The listener is read on each tick, so setting it within the first second still catches
		// every update.
		mHandler.postDelayed(mTimerTask, 1000);
	}

	public void setOnTimerTextListener(TimerText timerText) {
		mTimerText = timerText;
	}

	public void stopTask() {
		mHandler.removeCallbacks(mTimerTask);
	}

	/**
	 * 在 parent 右上角加一个倒计时文字
	 */
	public static TextView addCountDownView(ViewGroup parent) {
		TextView countDownView = new TextView(parent.getContext());
		countDownView.setTextColor(Color.WHITE);
		countDownView.setBackgroundColor(Color.parseColor("#80000000"));
		countDownView.setPadding(16, 8, 16, 8);
		// The rules take effect only when parent is a RelativeLayout; AdPosTVCListener passes its
		// ad view group here too.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parent.addView(countDownView, lp);
		return countDownView;
	}

	public interface TimerText {
		void removeView();

		void success();

		void getCurrentTime(int currentTime);
	}
}
