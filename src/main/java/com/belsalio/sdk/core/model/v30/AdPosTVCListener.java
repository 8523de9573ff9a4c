/*
 * Runs a once-per-second countdown on the main thread for the pre-roll position, in a view added
 * to the top-right of mViewGroup. showCountDownTime starts it, reports Start and fires onAdStart;
 * reaching 0 fires onAdEnd; stop cancels the tick and removes the view without firing onAdEnd.
 * open maps elapsed seconds to the media playing now.
 */
package com.belsalio.sdk.core.model.v30;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.manager.MediaHandler;
import com.belsalio.sdk.core.report.v30.ReportManager;
import com.belsalio.sdk.core.view.v30.EpgExitView;

/**
 * 片头广告(前贴片): 广告在片源中播放, 这里在广告布局上显示倒计时, 每秒减一, 到 0 时 onAdEnd
 */
public class AdPosTVCListener extends AdPosBaseListener {

	private static final String TAG = "AdPosTVCListener";
	/**
	 * 在主线程计时(本对象可在解析线程中创建)
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mCountDownView;
	private int mRemainTime;
	private int mCountStartTime;
	private boolean mIsPause = false;
	private final Runnable mCountDownTask = new Runnable() {
		@Override
		public void run() {
			// While paused, the task still re-posts each second but leaves the count unchanged.
			if (!mIsPause) {
				mRemainTime--;
			}
			// At 0 no further tick is posted, and the view stays until stop.
			if (mRemainTime <= 0) {
				onCountDownEnd();
				return;
			}
			mCountDownView.setText(String.valueOf(mRemainTime));
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 片头广告总时长(秒)
	 */
	public int getAdAllLength() {
		// Empty or null means 0; non-numeric text throws NumberFormatException.
		return Integer.parseInt(TextUtils.isEmpty(mAdPos.allLength) ? "0" : mAdPos.allLength);
	}

	public void showCountDownTime(int seconds) {
		Lg.d(TAG + " , showCountDownTime() , seconds = " + seconds);
		mCountStartTime = seconds;
		startCountDown(seconds);
		mAdPosStatusListener.onAdStart();
		// Reports with the first media, so mediaInfoList must not be empty.
		ReportManager.getInstance().report(mAdPos.mediaInfoList.get(0).getReportvalue(), 0,
				ReportManager.Start, mReportUrl, mAdPos.id);
	}

	/**
	 * 显示倒计时并开始计时
	 */
	protected void startCountDown(int seconds) {
		mRemainTime = seconds;
		if (mCountDownView == null) {
			mCountDownView = EpgExitView.addCountDownView(mViewGroup);
		}
		mCountDownView.setText(String.valueOf(seconds));
		// Removing first keeps a restart from running two tick chains at once.
		mHandler.removeCallbacks(mCountDownTask);
		mHandler.postDelayed(mCountDownTask, 1000);
	}

	protected void onCountDownEnd() {
		mAdPosStatusListener.onAdEnd();
	}

	/**
	 * 暂停/恢复倒计时(播放器暂停或缓冲时)
	 */
	public void setTVCPause(boolean isPause) {
		mIsPause = isPause;
	}

	/**
	 * 打开当前广告的二级跳转
	 */
	public void open() {
		// Example: start 30 with 18 left gives elapsed 12; with lengths 10, 10, 10, 12-10 = 2 and
		// then 2-10 = -8, so the second media opens. Past the total length, nothing opens.
		int elapsed = mCountStartTime - mRemainTime;
		for (MediaInfo mediaInfo : mAdPos.mediaInfoList) {
			elapsed -= Integer.parseInt(TextUtils.isEmpty(mediaInfo.getLength()) ? "0" : mediaInfo.getLength());
			if (elapsed < 0) {
				openMedia(mediaInfo);
				return;
			}
		}
	}

	protected void openMedia(MediaInfo mediaInfo) {
		if (!TextUtils.isEmpty(mediaInfo.getSkiptype())) {
			new MediaHandler().handlerMediaInfoSkip(TAG, mViewGroup.getContext(), mediaInfo, mediaInfo.getSkiptype());
		}
	}

	public void stop() {
		mHandler.removeCallbacks(mCountDownTask);
		if (mCountDownView != null) {
			mViewGroup.removeView(mCountDownView);
			mCountDownView = null;
		}
	}
}
