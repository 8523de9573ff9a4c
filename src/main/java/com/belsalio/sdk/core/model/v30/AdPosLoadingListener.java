/*
 * Shows the loading-position ad from the first media entry as an EpgExitView added to mViewGroup;
 * an entry with an empty source instead reports at once and ends. The view's callbacks drive the
 * rest: removeView detaches it and calls onAdEnd, and success sends the start report. stop and
 * reset both cancel the view's task and detach it without calling onAdEnd.
 */
package com.belsalio.sdk.core.model.v30;

import android.text.TextUtils;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.report.v30.ReportManager;
import com.belsalio.sdk.core.view.v30.EpgExitView;

public class AdPosLoadingListener extends AdPosBaseListener {

	private ReportManager reportManager;
	private EpgExitView mEpgExitView;
	/**
	 * Set when the exit view is added, cleared by stop or reset.
	 */
	boolean isView;

	@Override
	public void show() {
		Lg.d("AdPosLoadingListener , show()");
		reportManager = ReportManager.getInstance();
		// mAdPos.mediaInfoList must hold at least one entry, or get(0) throws
		// IndexOutOfBoundsException.
		if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getSource())) {
			mAdPosStatusListener.onAdStart();
			Lg.i("AdPosLoadingListener , show() , mViewGroup width = "
					+ mViewGroup.getWidth() + ", height = "
					+ mViewGroup.getHeight());
			Lg.i("AdPosLoadingListener , show() , width = "
					+ DisplayManagers.getInstance().getScreenWidth()
					+ ", height = "
					+ DisplayManagers.getInstance().getScreenHeight());
			mEpgExitView = new EpgExitView(mViewGroup, mViewGroup.getContext(),
					10);
			String innerText = mAdPos.mediaInfoList.get(0).getInnercontent();// 浮窗文字
			String source = mAdPos.mediaInfoList.get(0).getSource();// 图片地址
			String length = mAdPos.mediaInfoList.get(0).getLength();// 时长
			// The inner position defaults to 0 and the length to "5"; a non-numeric value throws
			// NumberFormatException.
			int mediapos = 0;
			if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getInnermediapos())) {
				mediapos = Integer.valueOf(mAdPos.mediaInfoList.get(0).getInnermediapos());//位置
			}
			mEpgExitView.setData(
					innerText,
					source,
					Integer.parseInt(!TextUtils.isEmpty(length) ? length
							: "5"),
					mediapos,
					mAdPos.mediaInfoList.get(0).getInnersource(),
					mAdPos.mediaInfoList.get(0).getInnernamepos(),
					mAdPos);
			mEpgExitView
					.setOnTimerTextListener(new EpgExitView.TimerText() {
						@Override
						public void removeView() {
							Lg.d("AdPosLoadingListener , show()#TimerText.removeView()==>mAdPosStatusListener.onAdEnd()");
							mViewGroup.removeView(mEpgExitView);
							mAdPosStatusListener.onAdEnd();
						}

						@Override
						public void success() {
							Lg.d("AdPosLoadingListener , show()#TimerText.success()-->成功后汇报");
							// Both reports pass only the first two characters of the position id,
							// so the id needs at least two.
							reportManager.report(mAdPos.mediaInfoList.get(0)
									.getReportvalue(), 0,
									ReportManager.Start, mReportUrl, mAdPos.id.substring(0, 2));
						}

						@Override
						public void getCurrentTime(int currentTime) {
							Lg.d("AdPosLoadingListener , show()#TimerText.getCurrentTime() , second = " + currentTime);
						}
					});

			mViewGroup.addView(mEpgExitView);

			isView = true;
		} else {
			reportManager.report(mAdPos.mediaInfoList.get(0).getReportvalue(),
					0, ReportManager.Start,
					mReportUrl, mAdPos.id.substring(0, 2));
			mAdPosStatusListener.onAdEnd();
		}
	}

	public void stop() {
		Lg.e("AdPosLoadingListener , stop()");
		// mEpgExitView is kept after removal, so a later stop or reset repeats stopTask and
		// removeView on the same view.
		if (mEpgExitView != null) {
			mEpgExitView.stopTask();
			mViewGroup.removeView(mEpgExitView);
			isView = false;
		}

	}

	public void reset() {
		Lg.e("AdPosLoadingListener , reset()");
		if (mEpgExitView != null) {
			mEpgExitView.stopTask();
			mViewGroup.removeView(mEpgExitView);
			isView = false;
		}
	}
}
