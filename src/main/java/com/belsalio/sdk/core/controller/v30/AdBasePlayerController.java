/*
 * Base controller that relays the app's play, pause, seek and stop requests to the IAdPlayer, and
 * ad events to the UI controller. init must run first; until then every call is a no-op and
 * position and duration read 0. While a loading ad covers the player, a start request is held and
 * replayed by onCountComplete, and pause and stop cancel a held start. Subclasses set
 * mIsPlayerLoading and supply key and info handling.
 */
package com.belsalio.sdk.core.controller.v30;

import android.content.Context;

import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.AdEvent;
import com.belsalio.sdk.core.base.AdRegister;
import com.belsalio.sdk.core.base.interfaces.IAdPlayer;
import com.belsalio.sdk.core.base.interfaces.IAdPlayerUIController;

import java.util.Map;

/**
 * 功能：播放控制器基类, 驱动应用的原生播放器并把广告事件交给应用
 */
public abstract class AdBasePlayerController {

	private static final String TAG = "AdBasePlayerController";

	protected Context mAdContext;
	protected IAdPlayer mAdPlayer;
	protected IAdPlayerUIController mAdPlayerUIController;
	protected AdRegister mAdRegister;
	/**
	 * 缓冲广告正在遮住播放器
	 */
	protected boolean mIsPlayerLoading = false;
	/**
	 * 缓冲广告期间应用要求播放, 等广告倒计时结束再开始
	 */
	private boolean mIsStartPending = false;

	public void init(Context adContext, IAdPlayer mediaPlayer,
			IAdPlayerUIController uiController, AdRegister register) {
		mAdContext = adContext;
		mAdPlayer = mediaPlayer;
		mAdPlayerUIController = uiController;
		mAdRegister = register;
	}

	public void onPrepare(String xml, Map<String, String> extMap) {
		mIsPlayerLoading = false;
		mIsStartPending = false;
	}

	public void onStart(int position) {
		startPlayer();
	}

	public void onStart() {
		startPlayer();
	}

	/**
	 * Single path for both onStart overloads, so a start during the loading ad is deferred and
	 * does not reach the player.
	 */
	private void startPlayer() {
		if (mIsPlayerLoading) {
			Lg.d(TAG + " , onStart() , 缓冲广告中, 倒计时结束后开始播放");
			mIsStartPending = true;
		} else if (mAdPlayer != null) {
			mAdPlayer.originalStart();
		}
	}

	public void onPause(boolean isShow) {
		// Clearing the held start lets pause win: start and then pause during the loading ad leave
		// the player paused when the count ends.
		mIsStartPending = false;
		if (mAdPlayer != null) {
			mAdPlayer.originalPause();
		}
	}

	public void onSeek(int position) {
		if (mAdPlayer != null) {
			mAdPlayer.originalSeekTo(position);
		}
	}

	public void onStop() {
		mIsStartPending = false;
		if (mAdPlayer != null) {
			mAdPlayer.originalStop();
		}
	}

	public int getCurrentPosition() {
		return mAdPlayer == null ? 0 : mAdPlayer.originalGetCurrentPosition();
	}

	public int getDuration() {
		return mAdPlayer == null ? 0 : mAdPlayer.originalGetDuration();
	}

	public void onCompletion(Runnable appListenerTask) {
		if (appListenerTask != null) {
			appListenerTask.run();
		}
	}

	public void onReset() {
		mIsPlayerLoading = false;
		mIsStartPending = false;
	}

	public void notifyAdEvent(AdEvent event) {
		// event must be non-null, since it is read here before the controller is checked.
		Lg.d(TAG + " , notifyAdEvent() , " + event.getAdType() + " " + event.getAdStatus());
		if (mAdPlayerUIController != null) {
			mAdPlayerUIController.onAdEvent(event);
		}
	}

	/**
	 * 缓冲广告倒计时结束
	 */
	public void onCountComplete() {
		// Loading is cleared before the start is replayed; otherwise startPlayer would only set
		// the pending flag again.
		mIsPlayerLoading = false;
		if (mIsStartPending) {
			mIsStartPending = false;
			startPlayer();
		}
	}

	public abstract boolean onKeyDown(int keyCode);

	public abstract boolean onInfo(int what, int extra);
}
