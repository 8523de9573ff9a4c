/*
 * Mid-roll variant driven by playback position. Each call finds the mid-roll slice covering the
 * position, and only when that differs from the slice shown does it hide the old one and count
 * down the new one. Start and Stop are each reported once per slice, because the flags live on the
 * Slice and survive seeking.
 */
package com.belsalio.sdk.core.model.v30;

import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.Slice;
import com.belsalio.sdk.core.report.v30.ReportManager;

import java.util.List;

/**
 * 中贴片广告: 播放到中贴片段时显示该段剩余秒数并倒计时, 正片位置或 0 时隐藏
 */
public class AdPosTVCMiddleListener extends AdPosTVCListener {

	private List<Slice> mSlices;
	/**
	 * 正在显示的中贴片段
	 */
	private Slice mCurrentSlice;

	/**
	 * @param slices 已含片头时长的切割列表(秒)
	 */
	public void setData(AdPos adPos, List<Slice> slices, int tvcLength) {
		setData(adPos);
		mSlices = slices;
	}

	/**
	 * @param position 播放器时间(秒)
	 */
	@Override
	public void showCountDownTime(int position) {
		Slice slice = null;
		for (Slice temp : mSlices) {
			// Half-open range with no break, so the last matching slice wins; position 135 lies
			// outside a 120-135 slice.
			if (temp.mIsTVCMiddle && position >= temp.mStartTime && position < temp.mEndTime) {
				slice = temp;
			}
		}
		// Also returns when both are null, so repeated calls within one slice do not restart the
		// count.
		if (slice == mCurrentSlice) {
			return;
		}
		hide();
		if (slice == null) {
			return;
		}
		Lg.d("AdPosTVCMiddleListener , showCountDownTime() , slice = " + slice);
		mCurrentSlice = slice;
		// Counts the slice's remaining seconds: position 125 in a 120-135 slice starts at 10.
		startCountDown(slice.mEndTime - position);
		mAdPosStatusListener.onAdStart();
		if (!slice.mHasReportStart) {
			slice.mHasReportStart = true;
			ReportManager.getInstance().report(slice.mCurrentMediaInfo.getReportvalue(), 0,
					ReportManager.Start, mReportUrl, mAdPos.id);
		}
	}

	@Override
	protected void onCountDownEnd() {
		hide();
	}

	private void hide() {
		// Returning when nothing is shown keeps each onAdEnd paired with an earlier onAdStart.
		if (mCurrentSlice == null) {
			return;
		}
		stop();
		if (!mCurrentSlice.mHasReportStop) {
			mCurrentSlice.mHasReportStop = true;
			ReportManager.getInstance().report(mCurrentSlice.mCurrentMediaInfo.getReportvalue(), 0,
					ReportManager.Stop, mReportUrl, mAdPos.id);
		}
		mCurrentSlice = null;
		mAdPosStatusListener.onAdEnd();
	}

	@Override
	public void open() {
		if (mCurrentSlice != null) {
			openMedia(mCurrentSlice.mCurrentMediaInfo);
		}
	}

	public void reset() {
		hide();
	}
}
