package com.belsalio.sdk.core;

/**
 * @ClassName: VAdType.java
 * Function: 广告位id。前两位是汇报的大类型(见 ReportManager.Position), 05 为播放视图
 */
public class VAdType {
	/**
	 * 点播缓冲广告
	 */
	public static final String AD_PLAY_D_LOADING = "0501";
	/**
	 * 点播片头广告(前贴片)
	 */
	public static final String AD_PLAY_D_TVC_START = "0502";
	/**
	 * 点播中贴片广告
	 */
	public static final String AD_PLAY_D_TVC_MIDDLE = "0503";
	/**
	 * 点播退出广告
	 */
	public static final String AD_PLAY_D_EXIT = "0504";
	/**
	 * 点播暂停广告
	 */
	public static final String AD_PLAY_D_PAUSE = "0505";
	/**
	 * 点播片中场景广告
	 */
	public static final String AD_PLAY_D_TVD = "0506";
}
