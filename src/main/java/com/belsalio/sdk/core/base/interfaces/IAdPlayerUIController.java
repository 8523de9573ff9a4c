/*
 * Callbacks the app implements so the SDK can place ads in its layout, lock seeking or exit, and
 * learn of ad events; AdBasePlayerController forwards events here through notifyAdEvent.
 */
package com.belsalio.sdk.core.base.interfaces;

import android.view.ViewGroup;

import com.belsalio.sdk.core.base.AdEvent;

/**
 * @ClassName: IAdPlayerUIController.java
 * Function: 应用的播放界面
 */
public interface IAdPlayerUIController {

	/**
	 * 广告显示在此布局中
	 */
	public ViewGroup getAdView();

	public void setCanSeek(boolean canSeek);

	public void setCanExit(boolean canExit);

	/**
	 * 正片开始
	 */
	public void onMovieStart();

	/**
	 * 界面跳转到指定位置
	 */
	public void onSeek(int position);

	/**
	 * 退出播放
	 */
	public void onExit();

	/**
	 * 广告事件
	 */
	public void onAdEvent(AdEvent event);
}
