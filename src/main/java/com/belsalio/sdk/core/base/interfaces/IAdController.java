package com.belsalio.sdk.core.base.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.view.v30.ExitAdView;

import java.util.List;

/**
 * @ClassName: IAdController.java
 * Function:广告控制器。广告控制器模块：注册、播保、中插广告、开机广告、退出广告、应用内广告。
 */
public interface IAdController {
	
	/**
	 * 注册
	 * @Title register
	 * @param deviceId 设备id
	 * @return 是否注册成功
	 */
	public boolean register(String deviceId);

	/**
	 * 注册
	 * @Title register
	 * @param appId
	 * @param channel
	 * @param deviceId
	 * @return 是否注册成功
	 */
	public boolean register(String appId, String channel, String deviceId);

	/**
	 * 释放资源
	 * @Title release
	 * @return void
	 */
	public void release();
	
	/**
	 * 获取Epg操作处理器(用于epg接入)
	 * @Title getEpgOperationHandler
	 * @return
	 */
	public IAdEpgOperationHandler getEpgOperationHandler();
	
	/**
	 * 获取HomeEpg操作处理器(用于homeEpg接入)
	 * @Title getHomeEpgOperationHandler
	 * @return
	 */
	public IAdHomeEpgOperationHandler getHomeEpgOperationHandler();
	
	/**
	 * 显示、关闭互动广告
	 * @Title showAd
	 * @param method
	 * @param context
	 * @param layout
	 * @param url
	 * @param r
	 * @param g
	 * @param b
	 * @param listener
	 * @return void
	 */
	public void showAd(String method, Context context, ViewGroup layout, String url, String r, String g, String b, ExitAdView.OnItemClickListener listener);
	
	/**
	 * start a start-up ad.
	 * @param parent
	 * @param adStartListener
	 * @param useCache 是否使用缓存的广告来显示
	 * @return
	 */
	public boolean showApkStartAd(ViewGroup parent, IAdStartupListener adStartListener, boolean useCache);
	
	/**
	 * 更新开机广告.
	 * @param context
	 */
	public void updateApkStartAd(final Context context);
	
	/**
	 * 申请广告
	 * @Title getAdInfos
	 * @param urlPath
	 * @param playerId
	 * @param videoId
	 * @param url
	 * @param currentplayerType
	 * @param contentTitle
	 * @return
	 */
	public List<AdPos> getAdInfos(String urlPath, String playerId, String videoId, String url, String currentplayerType, String contentTitle);

	/**
	 * 申请广告
	 * @Title getAdInfos
	 * @param url
	 * @return
	 */
	public List<AdPos> getAdInfos(String url);
	
	/**
	 * get Ad Version.
	 * @Title getAdVersion
	 * @return ad version.
	 */
	public String getAdVersion();
	
	/**
	 * 获得播保url
	 * @Title getPlayerAdUrl
	 * @param playerType 播放器类型，PLAY_TYPE_EPG或PLAY_TYPE_LIVE
	 * @param vid 影片id
	 * @param ticket 影片票据
	 * @param subType
	 * @param liveId 
	 * @param onAd
	 */
	public String getPlayerAdUrl(int playerType, String vid, String ticket, String subType, String liveId, boolean onAd);
	

	/**
	 * 播放类型 -- 点播
	 */
	public final int PLAY_TYPE_EPG = 1;
	/**
	 * 播放类型 -- 直播
	 */
	public final int PLAY_TYPE_LIVE = 2;
	/**
	 * 初始化中插广告播放界面 
	 * @param playerType：PLAY_TYPE_EPG，PLAY_TYPE_LIVE
	 * @param activity
	 * @param player 播放器对象
	 * @param ctrl 播放器操作
	 */
	public void initPlayerAd(int playerType, Context activity, IAdPlayer player, IAdPlayerUIController ctrl);
	
	/**
	 * 关闭中插播广告
	 */
	public void releasePlayerAd();
	
	/**
	 * 获取应用退出广告信息
	 * @param packageName 应用包名
	 * @return 广告信息列表
	 */
	public List<MediaInfo> getApkExitAdInfos(String packageName);
	
	/**
	 * 跳转
	 * @Title open
	 * @param mediaInfo MediaInfo
	 * @param context
	 * @param url Url
	 */
	public void open(MediaInfo mediaInfo, Context context, String url);
}
