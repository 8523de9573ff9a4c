/*
 * Implemented by the app to give the SDK direct control of its player; AdBasePlayerController
 * calls these and returns 0 for position and duration when no player is set.
 */
package com.belsalio.sdk.core.base.interfaces;

/**
 * @ClassName: IAdPlayer.java
 * Function: 应用的原生播放器(时间单位:毫秒, 含流中的广告时长)
 */
public interface IAdPlayer {

	public int originalGetCurrentPosition();

	public int originalGetDuration();

	public void originalStart();

	public void originalPause();

	public void originalSeekTo(int msec);

	public void originalStop();
}
