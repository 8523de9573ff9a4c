/*
 * Shared state for an ad position's listener that subclasses read: the parsed position, the view
 * group ads are drawn into, the report url and the status listener. The setters only store values
 * and should all run before a subclass starts showing.
 */
package com.belsalio.sdk.core.model.v30;

import android.view.ViewGroup;

import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.base.AdPos;

/**
 * 广告位监听基类: 广告位数据、显示广告的布局、汇报地址与广告状态回调
 */
public abstract class AdPosBaseListener {

	protected AdPos mAdPos;
	protected ViewGroup mViewGroup;
	protected String mReportUrl;
	protected IAdPosStatusListener mAdPosStatusListener;

	public void setData(AdPos adPos) {
		mAdPos = adPos;
	}

	public void setReportUrl(String reportUrl) {
		mReportUrl = reportUrl;
	}

	/**
	 * viewGroup must be non-null, because its context is used for Fresco setup.
	 */
	public void setViewGroup(ViewGroup viewGroup) {
		mViewGroup = viewGroup;
		// 广告图片都由 Fresco 显示
		Utils.initFresco(viewGroup.getContext());
	}

	public void setAdPosStatusListener(IAdPosStatusListener listener) {
		mAdPosStatusListener = listener;
	}

	public void show() {
	}

	public void showPauseAd() {
	}

	public interface IAdPosStatusListener {
		void onAdStart();

		void onAdEnd();
	}
}
