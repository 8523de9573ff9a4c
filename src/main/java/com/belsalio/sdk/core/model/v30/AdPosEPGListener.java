/*
 * Runs a timed sequence of full-screen overlay ads for one ad position from a one-second tick.
 * startShowAd posts message 1000, and each handled tick adds 1000 ms to mCurrentTime and walks
 * mAdPos.mediaInfoList by index. Entry start times and lengths are in seconds, counted from the
 * first tick. An entry is shown through showAd and ended through onAdEnd and hideAd once its
 * window passes. setContext and setAdPosEPGListener must be called before startShowAd, because the
 * tick and key paths use both without null checks.
 */
package com.belsalio.sdk.core.model.v30;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.manager.MediaHandler;
import com.belsalio.sdk.core.report.v30.ReportManager;
import com.belsalio.sdk.core.view.v30.ADView;

public class AdPosEPGListener extends AdPosBaseListener {

	private Context mContext;
	private WindowManager mWindowManager;
	private ADView mADView = null;
	/**
	 * Milliseconds since the timeline started, growing by 1000 per tick and never reset here.
	 */
	private int mCurrentTime = 0;
	/**
	 * True only when the last built overlay was really added to the window, so hideAd knows
	 * whether removeView is needed.
	 */
	private boolean isAdd = false;
	private IAdPosEPGListener mIAdPosEPGListener = null;

	private int mAdSize = 0;
	/**
	 * Starts at 0, the first entry, which has its own branch in the tick.
	 */
	private int mCurrentAdIndex;
	private RelativeLayout mRelativeLayout;
	/**
	 * Set by the first showAd call that gets past its mADView check and never cleared here, so at
	 * most one start report per instance.
	 */
	private boolean isReport = false;
	private boolean mIsShowCurrentAd = false;
	/**
	 * Marks that the first entry's window was entered, so its end branch runs once.
	 */
	private boolean mIsFirstAd = false;

	/**
	 * The no-argument constructor binds ticks to the looper of the thread that creates this
	 * listener. Each branch that wants another tick reposts message 1000 with a 1000 ms delay, and
	 * a tick that reposts nothing ends the timeline.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				mCurrentTime = mCurrentTime + 1000;
				// With no entries or a null first source, the tick reposts nothing and the
				// timeline stops.
				if (mAdPos != null && mAdPos.mediaInfoList != null &&
						mAdPos.mediaInfoList.size() > 0 &&
						mAdPos.mediaInfoList.get(0).getSource() != null) {
					mAdSize = mAdPos.mediaInfoList.size();// 广告大小
					Lg.d("AdPosEPGListener , handleMessage() , ad size = " + mAdSize);
					Lg.d("AdPosEPGListener , handleMessage() , mCurrentTime = " + mCurrentTime);

					// start 判断是否需要显示第一个广告
					// 开始时间
					int firstAdStartTime = Integer.valueOf(!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getStarttime()) ?
							mAdPos.mediaInfoList.get(0).getStarttime() :
								"5") * 1000;
					if (mCurrentTime < firstAdStartTime) {
						mIsShowCurrentAd = false;
						Lg.d("AdPosEPGListener , handleMessage() , mCurrentTime = " + mCurrentTime + " , firstAdStartTime = " + firstAdStartTime);
						sendEmptyMessageDelayed(1000, 1000);
						return;
					}

					// 时长
					int firstAdLength = Integer.valueOf(!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getLength()) ?
							mAdPos.mediaInfoList.get(0).getLength() :
								"10")* 1000;
					if (mCurrentTime >= firstAdStartTime && mCurrentTime <= (firstAdStartTime + firstAdLength)) {
						// showAd builds nothing while mADView exists, so repeat calls inside the
						// window show the first entry once.
						showAd(mAdPos.mediaInfoList.get(0));
						mIsShowCurrentAd = true;
						mIsFirstAd = true;
						sendEmptyMessageDelayed(1000, 1000);
						return;
					} else if (mIsFirstAd && mCurrentTime > (firstAdStartTime + firstAdLength)) {
						Lg.e("AdPosEPGListener , firstAd hideAd() , mCurrentAdIndex = " + mCurrentAdIndex);
						mIAdPosEPGListener.onAdEnd();
						hideAd();
						mCurrentAdIndex++;
						mIsFirstAd = false;
						mIsShowCurrentAd = false;
					} // end 判断是否需要显示第一个广告

					// mCurrentAdIndex names the entry waited for or shown; it moves on when that
					// entry ends or its window has passed, and past the last entry the ticks stop.
					if (mCurrentAdIndex >= mAdSize) {
						// 如果广告播放完毕就移除Handler任务
						if (handler != null) {
							if (handler.hasMessages(1000)) {
								handler.removeMessages(1000);
							}
						}
						return;
					}
					// 开始时间
					int nextAdStartTime = Integer.valueOf(!TextUtils.isEmpty(mAdPos.mediaInfoList.get(mCurrentAdIndex).getStarttime()) ?
							mAdPos.mediaInfoList.get(mCurrentAdIndex).getStarttime() :
								"0") * 1000;
					// 时长
					int nextAdLength = Integer.valueOf(!TextUtils.isEmpty(mAdPos.mediaInfoList.get(mCurrentAdIndex).getLength()) ?
							mAdPos.mediaInfoList.get(mCurrentAdIndex).getLength() :
								"10")* 1000;

					Lg.d("AdPosEPGListener , mCurrentTime = " + mCurrentTime + " , nextAdStartTime = " + nextAdStartTime + " , isShowCurrentAd = " + mIsShowCurrentAd);
					if (mCurrentTime < nextAdStartTime) {
						mIsShowCurrentAd = false;
						sendEmptyMessageDelayed(1000, 1000);
						return;
					} else if (!mIsShowCurrentAd && mCurrentTime > (nextAdStartTime + nextAdLength)) {
						mCurrentAdIndex = (mCurrentAdIndex + 1);
						mIsShowCurrentAd = false;
						if (mCurrentAdIndex == mAdSize) {
							// 如果广告播放完毕就移除Handler任务
							if (handler != null && handler.hasMessages(1000)) {
								handler.removeMessages(1000);
								mContext = null;
							}
						} else {
							sendEmptyMessageDelayed(1000, 1000);
						}
						return;
					} else if (!mIsShowCurrentAd && mCurrentTime >= nextAdStartTime) {
						showAd(mAdPos.mediaInfoList.get(mCurrentAdIndex));
						mIsShowCurrentAd = true;
						sendEmptyMessageDelayed(1000, 1000);
						return;
					} else if (mIsShowCurrentAd && mCurrentTime > nextAdStartTime && mCurrentTime <= (nextAdStartTime + nextAdLength)) {
						showAd(mAdPos.mediaInfoList.get(mCurrentAdIndex));
						mIsShowCurrentAd = true;
						sendEmptyMessageDelayed(1000, 1000);
						return;
					} else if (mIsShowCurrentAd && mCurrentTime > (nextAdStartTime + nextAdLength)) {
						Lg.e("AdPosEPGListener , hideAd() , mCurrentAdIndex = " + mCurrentAdIndex);
						mIAdPosEPGListener.onAdEnd();
						hideAd();
						mIsShowCurrentAd = false;
						if (mCurrentAdIndex + 1 == mAdSize) {
							// 如果广告播放完毕就移除Handler任务
							if (handler != null && handler.hasMessages(1000)) {
								handler.removeMessages(1000);
								mContext = null;
							}
						} else if (mCurrentAdIndex + 1 < mAdSize) {
							mCurrentAdIndex++;
							sendEmptyMessageDelayed(1000, 1000);
						}
					}
				}
				break;

			default:
				break;
			}
		}
		
	};

	/**
	 * Acts only when no overlay exists. An entry whose source is empty adds nothing, but still
	 * counts as played through its window.
	 */
	private void showAd(final MediaInfo mediaInfo) {
		if (mADView == null) {
			Lg.e("AdPosEPGListener , showAd() , amid = " + mediaInfo.getAmid());
			if (!TextUtils.isEmpty(mediaInfo.getSource())) {
				// A full-screen window anchored top-left holds a RelativeLayout, and the ad is a
				// sized, positioned child inside it.
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				mWindowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
	
				wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				wmParams.format = PixelFormat.RGBA_8888;
				wmParams.gravity = Gravity.TOP | Gravity.LEFT;
	
				wmParams.x = 0;
				wmParams.y = 0;
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	
				mRelativeLayout = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams adlayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				mRelativeLayout.setLayoutParams(adlayoutParams);
	
				mADView = new ADView(mContext);
				int width = Integer
						.valueOf(!TextUtils.isEmpty(mediaInfo.getWidth()) ? mediaInfo
								.getWidth() : "0");
				int height = Integer
						.valueOf(!TextUtils.isEmpty(mediaInfo.getHeight()) ? mediaInfo
								.getHeight() : "0");
				int pos = Integer
						.valueOf(!TextUtils.isEmpty(mediaInfo.getMediapos()) ? mediaInfo
								.getMediapos() : "7");
				// If width or height is missing or zero, 400 by 240 is used instead, and both
				// values then pass through changeWidthSize and changeHeightSize. mediapos defaults
				// to 7 and goes to setSudokuParams.
				if (width != 0 && height != 0) {
					width = DisplayManagers.getInstance().changeWidthSize(
							width);
					height = DisplayManagers.getInstance().changeHeightSize(
							height);
				} else {
					width = DisplayManagers.getInstance().changeWidthSize(
							400);
					height = DisplayManagers.getInstance().changeHeightSize(
							240);
				}
	
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				layoutParams = mADView.setSudokuParams(pos, layoutParams);
				mADView.setLayoutParams(layoutParams);
				mADView.setAdMedia(mediaInfo);
				mRelativeLayout.addView(mADView);
				wmParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				mRelativeLayout.setFocusable(true);
				mRelativeLayout.setFocusableInTouchMode(true);
				mRelativeLayout.requestFocus();
	
				setKeyListener(mRelativeLayout, mediaInfo);
				// 加载的界面不确定是不是一直存在
				if (!((Activity) mContext).isFinishing()) {
					mWindowManager.addView(mRelativeLayout, wmParams);
					isAdd = true;
					Lg.i("AdPosEPGListener ADView MeasuredWidth = "
							+ mADView.getMeasuredWidth()
							+ " , MeasuredHeight = "
							+ mADView.getMeasuredHeight());
					Lg.i("AdPosEPGListener ADView width = " + mADView.getWidth()
							+ " , height = " + mADView.getHeight());
					mIAdPosEPGListener.onAdStart();
				} else {
					isAdd = false;
				}
			}
			
			// The start report passes the full position id, whereas the click report passes only
			// its first two characters.
			if (!isReport) {
				isReport = true;
				ReportManager.getInstance().report(mediaInfo.getReportvalue(), 0, ReportManager.Start, mReportUrl, mAdPos.id);
			}
		}
	}

	private void setKeyListener(View v, final MediaInfo mediaInfo) {
		v.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				Lg.e("onKey() , keyCode = " + keyCode + " , event = " + event.getAction());

				// Back ends and hides the ad and stops the timeline. DPAD_CENTER or
				// play/pause opens the skip target and reports a click.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
						mIAdPosEPGListener.onAdEnd();
						hideAd();
						// Removing pending ticks ends the timeline, and mCurrentTime and
						// mCurrentAdIndex keep their values.
						if (handler != null) {
							if (handler.hasMessages(1000)) {
								handler.removeMessages(1000);
							}
						}
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { // 确定键
						// Without a skip type the key is consumed and nothing happens.
						if (TextUtils.isEmpty(mediaInfo.getSkiptype())) {
							return true;
						}
						MediaHandler mediaHandler = new MediaHandler();
						mediaHandler.handlerMediaInfoSkip(AdPosEPGListener.class
										.getSimpleName(), mContext, mediaInfo,
								mediaInfo.getSkiptype());
						Lg.e("AdPosEPGListener , ReportManager.getInstance().report()");
						// substring(0, 2) throws StringIndexOutOfBoundsException for an id shorter
						// than two characters.
						ReportManager.getInstance().report(mediaInfo.getReportvalue(),
								1,
								ReportManager.Start, mReportUrl, mAdPos.id.substring(0, 2));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void hideAd() {
		Lg.d("AdPosEPGListener , hideAd()");
		// Teardown happens only when the overlay exists and counts as shown. Clearing the three
		// references lets the next showAd build a fresh overlay.
		if (mADView != null && mRelativeLayout != null && mIsShowCurrentAd) {
			mIsShowCurrentAd = false;
			mADView.setVisibility(View.GONE);
			mADView.stopAd();
			mRelativeLayout.removeView(mADView);
			if (isAdd) {
				mWindowManager.removeView(mRelativeLayout);
			}

			mWindowManager = null;
			mRelativeLayout = null;
			mADView = null;
		}
	}

	/**
	 * Nothing is reset here, and calling this while ticks are pending starts a second chain, so
	 * time would advance 2000 ms per second.
	 */
	public void startShowAd() {
		handler.sendEmptyMessageDelayed(1000, 0);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setAdPosEPGListener(IAdPosEPGListener iAdPosEPGListener) {
		mIAdPosEPGListener = iAdPosEPGListener;
	}

	public interface IAdPosEPGListener {
		void onAdStart();
		void onAdEnd();
	}
}
