/*
 * Runs the ad flow around an on-demand video. onPrepare parses the ad XML asynchronously. It then
 * builds one listener for each registered ad position that has media: loading, pre-roll, mid-roll,
 * exit, pause and in-video scene ads. For mid-rolls it also builds a slice table that alternates
 * movie segments and mid-roll segments. Once onStart schedules it, a Timer task reads the player's
 * raw position every second and posts messages to a weak-referenced Handler, which starts or
 * updates ads and toggles seek and exit on the UI controller. Positions reported to the app are
 * shifted by the pre-roll length. onPrepare must run before onStart because it creates the timer
 * that onStart schedules, and onReset cancels that timer.
 */
package com.belsalio.sdk.core.controller.v30;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.VAdSDK;
import com.belsalio.sdk.core.VAdType;
import com.belsalio.sdk.core.base.AdEvent;
import com.belsalio.sdk.core.base.AdInfo;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.AdRegister;
import com.belsalio.sdk.core.base.Slice;
import com.belsalio.sdk.core.base.interfaces.IAdPlayer;
import com.belsalio.sdk.core.base.interfaces.IAdPlayerUIController;
import com.belsalio.sdk.core.model.v30.AdPosBaseListener;
import com.belsalio.sdk.core.model.v30.AdPosExitListener;
import com.belsalio.sdk.core.model.v30.AdPosLoadingListener;
import com.belsalio.sdk.core.model.v30.AdPosPauseListener;
import com.belsalio.sdk.core.model.v30.AdPosTVCListener;
import com.belsalio.sdk.core.model.v30.AdPosTVCMiddleListener;
import com.belsalio.sdk.core.model.v30.AdPosTVDListener;
import com.belsalio.sdk.core.model.v30.parser.ApiDataParser;
import com.belsalio.sdk.core.model.v30.parser.ApiResponseListener;
import com.belsalio.sdk.core.report.v30.ReportManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 功能：点播EPG模式下的状态机播放控制器
 * 
 */
public class AdEpgPlayerController extends AdBasePlayerController {

	private static final String TAG = "AdEpgPlayerController";
	/**
	 * Message codes sent from the parser callback and the timer task to MyHandler; the handler
	 * switch acts on only some of them, and any other code falls to its default branch.
	 */
	private static final int MSG_PARSER_FINISH = 2001;
	private static final int MSG_TCV_SHOWING = 2002;
	private static final int MSG_TCV_SHOW_END = 2003;
	private static final int MSG_MOVIE_SHOW = 2004;
	private static final int MSG_TVC_MIDDLE_SHOW = 2005;
	private static final int MSG_TVD_SHOWING = 2006;
	private static final int MSG_TVD_SHOW_END = 2007;
	/**
	 * Despite its name, this code drives pre-roll pause detection: the timer posts it one second
	 * late and the handler compares the position it carries with the player's position at that
	 * moment.
	 */
	private static final int MSG_TVD_TIME_PRE = 2008;
	/**
	 * 导流注册接口类
	 */
	private AdRegister mRegister;

	/**
	 * 缓冲广告
	 */
	private AdPosLoadingListener mAdPosLoadingListener = null;
	/**
	 * 暂停广告
	 */
	private AdPosPauseListener mAdPosPauseListener = null;
	/**
	 * 退出广告
	 */
	private AdPosExitListener mAdPosExitListener = null;
	/**
	 * 片头广告
	 */
	private AdPosTVCListener mAdPosTVCListener = null;
	/**
	 * 中贴片广告
	 */
	private AdPosTVCMiddleListener mAdPosTVCMiddleListener = null;
	/**
	 * 片中场景广告
	 */
	private AdPosTVDListener mAdPosTVDListener = null;

	/**
	 * 片中贴片广告的切割列表
	 */
	private List<Slice> mSlices = new CopyOnWriteArrayList<Slice>();

	/**
	 * onSeek后的目标位置(秒)
	 */
	private int onSeekPosition = -1;

	/**
	 * startTime
	 */
	private int textStartTime = -1;
	/**
	 * 当前字幕条的长度
	 */
	private int textLength = 0;

	/**
	 * 广告解析状态(目前用不上)
	 */
	private int status = 0;
	private List<AdPos> adPosList;
	/**
	 * 片头广告时长(秒)
	 */
	private int mTVCAdAllLength = 0;
	/**
	 * mPreviousBreakPoint 上一个断点
	 */
	private int mPreviousBreakPoint = 0;
	/**
	 * 上一次扫描时播放器的原生播放时间
	 */
	private int mMediaPlayerPrePosition = 0;
	/**
	 * VideoView当前播放时间(秒)
	 */
	private int mMediaPlayerCurrentPosition;
	/**
	 * 上下文对象(获得Toast对象)
	 */
	private Context mContext;

	/**
	 * 字幕条上面的文字
	 */
	private String text;

	/**
	 * 字幕条布局
	 */
	private RelativeLayout relativeLayout;

	/**
	 * 当前点播视频页面是不是字幕条
	 */
	private boolean isTextView = false;

	/**
	 * 扫描定时器
	 */
	private Timer mTimer;
	/**
	 * The task that createTimer makes together with mTimer; onStart schedules it only once per
	 * timer, because mHasStartTimer guards the call.
	 */
	private TimerTask mTimerTask;

	/**
	 * 播放器是否已经暂停
	 */
	private boolean isPlayerPause = false;

	/**
	 * 是否已经开始定时
	 */
	private boolean mHasStartTimer = false;

	// ==================================广告播放状态================================================
	boolean isShowLoadingAd = false;

	/**
	 * 是否正在显示TVD广告
	 */
	private boolean isShowTVD = false;
	/**
	 * 是否正在显示TVC广告
	 */
	private boolean isShowTVC = false;
	/**
	 * 是否正在显示TVCMiddle广告
	 */
	private boolean isShowTVCMiddle = false;
	/**
	 * 是否正在显示暂停广告
	 */
	private boolean isShowPauseAd = false;
	/**
	 * 是否正在显示退出广告
	 */
	private boolean isShowExitAd = false;

	/**
	 * 返回键处理的跟踪日志
	 */
	private String mTraceLogType = "-1";

	/**
	 * 上一次按返回键的时间
	 */
	private long mExitTime = 0L;
	/**
	 * 是否在两秒内连续按了返回键
	 */
	private boolean mIsDoubleClickKeyBack;
	/**
	 * Receives every message from the timer thread and the parser callback, so the ad listener and
	 * UI controller calls they trigger run on this handler's thread.
	 */
	private Handler mHandler;

	/**
	 * The handler is created here, before onPrepare, because both the parser callback and the
	 * timer task post to it. mRegister is kept for the position-id checks in setVADTypeData.
	 */
	@Override
	public void init(Context adContext, IAdPlayer mediaPlayer,
			IAdPlayerUIController uiController, AdRegister register) {
		super.init(adContext, mediaPlayer, uiController, register);
		mHandler = new MyHandler(this);
		mRegister = register;
	}


	/**
	 * Sequence: create the (unscheduled) timer, block seeking, run the base prepare, then parse
	 * ads only if the register has a default report URL and ad info. Without them no ad listener
	 * is created, and seek and exit are enabled at once so the movie plays normally.
	 */
	@Override
	public void onPrepare(String xml,Map<String,String> extMap) {
		Lg.i(TAG + " , onPrepare()");
		
		// Only creates the timer and its task; nothing runs until onStart schedules them.
		createTimer();
		
		// This context is used later for the "press again to exit" Toast in onClickKeyBack.
		mContext = mAdPlayerUIController.getAdView().getContext();
		// Seeking stays off until the ad flow turns it back on, for example in the pre-roll
		// onAdEnd or on MSG_MOVIE_SHOW, so the user cannot skip past the pre-roll.
		mAdPlayerUIController.setCanSeek(false);
		Lg.i(TAG + " , onPrepare()-->setCanSeek(false)");
		Lg.d(TAG + " , onPrepare() , mAdRegister = " + mAdRegister);
		invokeSuperPrepare(xml,extMap);
		if ((mAdRegister != null) &&(mAdRegister.defaultreporturl != null) &&(mAdRegister.defaultadinf != null)) {
			Lg.e(TAG + "-->onPrepare-->mAdRegister check ok");
			parserXml(xml);
		} else {
			Lg.e(TAG
					+ "-->onPrepare-->mAdRegister check fail(导流注册失败,不能影响影片的正常流程)");
			if (mAdPlayerUIController != null) {
				mAdPlayerUIController.setCanExit(true);
				mAdPlayerUIController.setCanSeek(true);
			}
		}
	}

	private void invokeSuperPrepare(String xml,Map<String,String> extMap) {
		Lg.e(TAG + " , invokeSuperPrepare()");
		super.onPrepare(xml,extMap);
	}

	/**
	 * position is in milliseconds, as the log line divides it by 1000. When a pre-roll exists, the
	 * movie page and the resume seek wait for the pre-roll's onAdEnd instead of happening here.
	 */
	@Override
	public void onStart(int position) {
		Lg.e(TAG + " , onStart(int pos) , position = " + position);
		Lg.e(TAG + " , onStart(int pos) , position = "
				+ Utils.secondToString(position / 1000));
		// 没有片头广告时直接显示点播影片页面
		if (mAdPosTVCListener == null) {
			mAdPlayerUIController.onMovieStart();
		}
		super.onStart(position);
		// The pre-roll onAdEnd callback reads this saved break point to resume the movie after the
		// ad.
		mPreviousBreakPoint=position;
		if (!mHasStartTimer && mTimer != null) {
			// The first run is immediate and the period is 1000 ms. java.util.Timer throws
			// IllegalStateException if the same task is scheduled twice, so the flag prevents a
			// second onStart from scheduling it again.
			mTimer.schedule(mTimerTask, 0, 1000);
			mHasStartTimer = true;
		}

		if (!isShowTVC) {
			if (mAdPosTVCListener != null) {
				// The countdown starts at the full pre-roll length reported by the listener.
				mAdPosTVCListener.showCountDownTime(mAdPosTVCListener
						.getAdAllLength());
			}
		}

		// Without a pre-roll, a non-zero break point is restored here directly; with a pre-roll,
		// onAdEnd seeks to it instead.
		if ((mAdPosTVCListener == null) && (position != 0)) {// 没有片头广告时从断点处开始播放
			if (mAdPlayerUIController != null) {
				mAdPlayerUIController.setCanSeek(true);
				mAdPlayerUIController.onSeek(position);
			}
		}
	}

	/**
	 * Resume after a pause. The pause ad is stopped whenever a pause listener exists, even if it
	 * was not on screen.
	 */
	@Override
	public void onStart() {
		// 重新播放后，将暂停的标识改为false
		Lg.e(TAG + " , onStart():播放器暂停-->重新播放");
		isPlayerPause = false;
		if (mAdPosPauseListener != null) {
			mAdPosPauseListener.stop();
			isShowPauseAd = false;
		}
		if (mAdPosExitListener != null) {
			mAdPlayerUIController.setCanExit(false);
		}
		// isPlayerPause was cleared just above, so this resumes the pre-roll countdown whenever a
		// pre-roll is showing.
		if (isShowTVC && !isPlayerPause) {
			mAdPosTVCListener.setTVCPause(false);
		}
		super.onStart();

	}

	/**
	 * isShow decides whether a pause ad may appear. Ads already on screen get their open() call
	 * instead, so a pause during an ad opens that ad.
	 */
	@Override
	public void onPause(boolean isShow) {
		Lg.e(TAG + " , onPause() , isShowTVD = " + isShowTVD
				+ " , isShowTVC = " + isShowTVC + " , isShowTVCMiddle = "
				+ isShowTVCMiddle);
		isPlayerPause = true;
		super.onPause(isShow);
		// Freezes the pre-roll countdown so the ad time does not run out while the player is
		// paused.
		if (isShowTVC) {
			if (mAdPosTVCListener != null) {
				mAdPosTVCListener.setTVCPause(true);
				mAdPosTVCListener.open();
			}
		}
		// When the mid-roll and scene-ad flags are both set, only the mid-roll is opened.
		if (isShowTVCMiddle) {
			if (mAdPosTVCMiddleListener != null) {
				mAdPosTVCMiddleListener.open();
			}
		} else {
			if (isShowTVD) {
				if (mAdPosTVDListener != null) {
					mAdPosTVDListener.open();
				}
			}
		}

		// A pause ad appears only when no loading, scene, pre-roll or mid-roll ad is showing and
		// no pause ad is up yet. With isShow false the flag is only cleared; the listener is not
		// told to hide.
		if (!isShowLoadingAd && !isShowTVD && !isShowTVC && !isShowTVCMiddle
				&& !isShowPauseAd) {
			if (mAdPosPauseListener != null) {
				if (isShow) {
					mAdPosPauseListener.showPauseAd();
					isShowPauseAd = true;
				} else {
					isShowPauseAd = false;
				}
			}
		}


	}

	/**
	 * Returns the controller to its pre-prepare state: clears every flag and the slice table,
	 * cancels the timer, stops the ad listeners and drops them. The exit listener is not cleared,
	 * because the exit ad's onAdStart calls this method just before it plays.
	 */
	@Override
	public void onReset() {
		Lg.e(TAG + " , onReset()");
		mHasStartTimer = false;
		isShowLoadingAd = false;
		isShowTVD = false;
		isShowTVC = false;
		isShowTVCMiddle = false;
		isShowPauseAd = false;
		isShowExitAd = false;
		onSeekPosition = -1;
		textStartTime = -1;
		textLength = 0;
		status = 0;
		adPosList = null;
		mTVCAdAllLength = 0;
		mMediaPlayerCurrentPosition = 0;
		text = "";
		relativeLayout = null;
		isTextView = false;
		mSlices.clear();

		// mTimer is set to null, so onStart schedules nothing until a new onPrepare calls
		// createTimer again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		if (mAdPosPauseListener != null) {
			if (isShowPauseAd) {
				mAdPosPauseListener.reset();
			}
		}

		if (mAdPosLoadingListener != null) {
			mAdPosLoadingListener.stop();
		}
		if (mAdPosPauseListener != null) {
			mAdPosPauseListener.stop();
		}
		if (mAdPosTVDListener != null) {
			mAdPosTVDListener.stop();
		}
		if (mAdPosTVCListener != null) {
			mAdPosTVCListener.stop();
		}
		if (mAdPosTVCMiddleListener != null) {
			mAdPosTVCMiddleListener.reset();
		}

		// The listeners are set to null after they are stopped, so the null checks elsewhere (key
		// handling, timer, handler) treat these ads as absent.
		mAdPosLoadingListener = null;
		mAdPosPauseListener = null;
		mAdPosTVCListener = null;
		mAdPosTVCMiddleListener = null;
		mAdPosTVDListener = null;
		super.onReset();
	}

	@Override
	public void onStop() {
		onStopExit();
	}

	private void onStopExit() {
		super.onStop();
	}

	/**
	 * The timer and task are both set to null, so no more position messages are posted after
	 * playback completes.
	 */
	@Override
	public void onCompletion(Runnable appListenerTask) {
		Lg.e(TAG + " , onCompletion()");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
		super.onCompletion(appListenerTask);
	}

	/**
	 * 设置广告位列表
	 * 
	 * @param adPosList
	 */
	public void setAdPosList(List<AdPos> adPosList) {
		this.adPosList = adPosList;
	}

	/**
	 * Takes an app-side position in milliseconds, converts it to player seconds, moves it to a
	 * mid-roll start if it lands inside one, and passes it on to the base class in milliseconds.
	 */
	@Override
	public void onSeek(int position) {
		Log.d("ooxx", TAG + " , onSeek() , position = " + position);
		// Converts app-side milliseconds to player seconds, adding the pre-roll length, as
		// getCurrentPosition subtracts it. Example: a 15 s pre-roll and a seek to 60000 ms give
		// 15 + 60 = 75 s; with no pre-roll the result is 60.
		onSeekPosition = mTVCAdAllLength + position / 1000;
		// Only a real slice table has more than one entry; after parsing, a list without mid-rolls
		// holds just the placeholder slice.
		if (mSlices.size() > 1) {
			for (Slice slice : mSlices) {
				if ((onSeekPosition >= slice.mStartTime)
						&& (onSeekPosition < slice.mEndTime)) {
					if (slice.mIsTVCMiddle) {
						// Example: with a mid-roll slice of 315 to 330 s, a target of 320 becomes
						// 315, and seeking is disabled so the mid-roll plays from its start.
						onSeekPosition = slice.mStartTime;
						Log.d("ooxx", TAG + " ,seek到中贴片 , onSeekPosition = "
								+ onSeekPosition);
						mAdPlayerUIController.setCanSeek(false);
					}
				}
			}
		}
		Log.d("ooxx", TAG + " , onSeek() , onSeekPosition = " + onSeekPosition);
		super.onSeek(onSeekPosition * 1000);
	}

	/**
	 * Reports movie time by removing the pre-roll length in milliseconds and clamping at zero.
	 * Example: with a 15 s pre-roll, a raw 10000 ms returns 0 and a raw 20000 ms returns 5000.
	 */
	@Override
	public int getCurrentPosition() {
		int currentTimeUnit = 1000;
		if (mTVCAdAllLength != -1) {
			if ((super.getCurrentPosition() - mTVCAdAllLength * currentTimeUnit) < 0) {
				return 0;
			} else {
				return super.getCurrentPosition() - mTVCAdAllLength
						* currentTimeUnit;
			}
		}
		return super.getCurrentPosition();
	}

	/**
	 * Same shift as getCurrentPosition but without clamping. Example: a raw 600000 ms with a 15 s
	 * pre-roll returns 585000.
	 */
	@Override
	public int getDuration() {
		int currentTimeUnit = 1000;
		if (mTVCAdAllLength != -1) {
			return super.getDuration() - mTVCAdAllLength * currentTimeUnit;
		} else {
			return super.getDuration();
		}
	}

	/**
	 * 解析导流广告的xml
	 * 
	 * @param xmlRawData
	 */
	private void parserXml(String xmlRawData) {
		// The parse runs asynchronously. Its callback adds a placeholder slice, builds the
		// listeners, and then posts MSG_PARSER_FINISH with no delay so the loading ad is shown
		// from the handler.
		Lg.d(TAG + " , parserXml():解析点播的广告xml数据");
		if (mAdRegister != null) {
			ApiDataParser parser = new ApiDataParser();
			parser.asynGetApiData(xmlRawData,new ApiResponseListener<AdInfo>() {
				@Override
				public void onApiCompleted(AdInfo adInfo) {
					Lg.d(TAG + " , onApiCompleted()");
					// The placeholder (-1, -1, not a mid-roll) keeps the slice count at one when
					// there is no mid-roll; mid-roll slicing clears it again.
					mSlices.add(new Slice(-1, -1, false, null));// 首先添加一个伪切分
					if (adInfo != null) {
						if (adInfo.adPositions != null) {
							if (adInfo.adPositions.size() > 0) {
								setVADTypeData(adInfo.adPositions);
							}
						}
					}

					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_PARSER_FINISH, "解析数据完成"), 0);

				}
			});
		}
	}

	/**
	 * 设置广告类型信息及状态
	 */
	private void setVADTypeData(List<AdPos> data) {
		// Creates one listener per position whose id the register contains and whose media list is
		// not empty. Mid-roll slices use mTVCAdAllLength as it stands at that point, so they
		// include the pre-roll offset only when the pre-roll position comes earlier in the list.
		Lg.d(TAG + " , setVADTypeData()");
		for (AdPos adPos : data) {
			// An unregistered id is skipped; the later positions are still set up.
			if (!mRegister.isContainPosId(adPos.id)) {
				Lg.e("注册接口无此adposId = " + adPos.id);
				continue;
			}
			if (VAdType.AD_PLAY_D_LOADING.equals(adPos.id)) {
				// 缓冲广告
				if (adPos.mediaInfoList.size() > 0) {
					mAdPosLoadingListener = new AdPosLoadingListener();
					mAdPosLoadingListener.setData(adPos);
					mAdPosLoadingListener.setReportUrl( mAdRegister.defaultreporturl);
					mAdPosLoadingListener.setViewGroup(mAdPlayerUIController
							.getAdView());
				}
			} else {
				if (VAdType.AD_PLAY_D_TVC_START.equals(adPos.id)) {
					// 前贴片广告
					if (adPos.mediaInfoList.size() > 0) {
						mAdPosTVCListener = new AdPosTVCListener();
						mAdPosTVCListener
								.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
									@Override
									public void onAdStart() {
										Lg.e(TAG + "-->AdPosTVCListener-->"
												+ "： 前贴片开始");
										notifyAdEvent(new AdEvent(
												AdEvent.AdType.TVC,
												AdEvent.AdStatus.AD_START));
										isShowTVC = true;
										if (mAdPlayerUIController != null) {
											mAdPlayerUIController.setCanSeek(false);
											mAdPlayerUIController.setCanExit(false);
										}
									}

									@Override
									public void onAdEnd() {
										Lg.e(TAG + "-->AdPosTVCListener-->"
												+ "： 前贴片结束");
										notifyAdEvent(new AdEvent(
												AdEvent.AdType.TVC,
												AdEvent.AdStatus.AD_END));
										isShowTVC = false;
										if (mAdPlayerUIController != null) {
											mAdPlayerUIController.onMovieStart();
											mAdPlayerUIController.setCanSeek(true);
										}
										if (mAdPosTVCListener != null) {
											mAdPosTVCListener.stop();
											mAdPosTVCListener = null;
										}
										// With a non-zero break point, the movie resumes there
										// plus the pre-roll length in milliseconds. Example: a
										// break point of 60000 and a 15 s pre-roll give 75000.
										if(mPreviousBreakPoint!=0){
											if (mAdPlayerUIController != null) {
												mAdPlayerUIController.onSeek(mPreviousBreakPoint+mTVCAdAllLength*1000);
											}
										}
									}

								});
						mAdPosTVCListener.setViewGroup(mAdPlayerUIController
								.getAdView());
						mAdPosTVCListener.setData(adPos);
						mAdPosTVCListener.setReportUrl(mAdRegister.defaultreporturl);
						// allLength must be a decimal integer of seconds; Integer.parseInt throws
						// NumberFormatException for anything else.
						mTVCAdAllLength = Integer.parseInt(adPos.allLength);
					}
				} else {
					if (VAdType.AD_PLAY_D_TVC_MIDDLE.equals(adPos.id)) {
						// 中贴片广告
						if (adPos.mediaInfoList != null && adPos.mediaInfoList.size()>0) {
							if (!TextUtils.isEmpty(adPos.mediaInfoList.get(0)
									.getSource())) {
								// Clearing also removes the placeholder slice, so with n mid-rolls
								// the list ends with 2n+1 entries and never one. The size checks
								// in onSeek and in the timer rely on this.
								mSlices.clear();// 数据重复解析时防止重复添加
								// 正片与中贴片交替切割: 偶数下标为正片段, 奇数下标为中贴片段
								for (int k = 0; k < 2 * adPos.mediaInfoList.size() + 1; k++) {
									int start = 0;
									int length = 0;
									int pre = 0;
									if (k % 2 == 0) {
										if (k != 0) {
											// A movie segment after a mid-roll begins where the
											// previous mid-roll ends (start plus length); the
											// first segment begins at the pre-roll offset, because
											// start and length stay 0.
											start = Integer.parseInt(TextUtils
													.isEmpty(adPos.mediaInfoList
															.get(k / 2 - 1).getStarttime()) ? "0"
													: adPos.mediaInfoList.get(
															k / 2 - 1).getStarttime());
											length = Integer
													.parseInt(TextUtils
															.isEmpty(adPos.mediaInfoList
																	.get(k / 2 - 1).getLength()) ? "0"
																	: adPos.mediaInfoList
																	.get(k / 2 - 1).getLength());
										}
										// The final even index has no following mid-roll, so its
										// end is set to -1.
										if (k == 2 * adPos.mediaInfoList.size()) {
											pre = -1;
											mSlices.add(new Slice(mTVCAdAllLength
													+ start + length, pre,
													false, null));
										} else {
											pre = Integer
													.parseInt(TextUtils
															.isEmpty(adPos.mediaInfoList
																	.get(k / 2).getStarttime()) ? "0"
																	: adPos.mediaInfoList
																	.get(k / 2).getStarttime());

											mSlices.add(new Slice(mTVCAdAllLength
													+ start + length,
													mTVCAdAllLength + pre, false,
													null));
										}
									} else {
										// Odd k maps to mid-roll (k - 1) / 2; the slice covers its
										// start to its start plus length and keeps its media info
										// for the listener.
										start = Integer
												.parseInt(TextUtils
														.isEmpty(adPos.mediaInfoList
																.get((k - 1) / 2).getStarttime()) ? "0"
																: adPos.mediaInfoList
																.get((k - 1) / 2).getStarttime());
										length = Integer
												.parseInt(TextUtils
														.isEmpty(adPos.mediaInfoList
																.get((k - 1) / 2).getLength()) ? "0"
																: adPos.mediaInfoList
																.get((k - 1) / 2).getLength());
										mSlices.add(new Slice(mTVCAdAllLength
												+ start, mTVCAdAllLength
												+ start + length, true,
												adPos.mediaInfoList
														.get((k - 1) / 2)));
									}
								}
								Lg.e(TAG + "-->中贴片切割数据 = "
										+ mSlices.toString());

								// The listener receives the same slice list and pre-roll offset
								// that onSeek and the timer use, so all three work on one
								// timeline.
								mAdPosTVCMiddleListener = new AdPosTVCMiddleListener();
								mAdPosTVCMiddleListener.setViewGroup(mAdPlayerUIController.getAdView());
								mAdPosTVCMiddleListener.setData(adPos, mSlices, mTVCAdAllLength);
								mAdPosTVCMiddleListener.setReportUrl(mAdRegister.defaultreporturl);
								mAdPosTVCMiddleListener.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
									@Override
									public  void onAdEnd() {
										mAdPlayerUIController.setCanSeek(true);
										Lg.e(TAG
												+ "-->AdPosTVCMiddleListener-->: 中贴片结束");
									}
									@Override
									public void onAdStart() {
										mAdPlayerUIController.setCanSeek(false);
										Lg.e(TAG
												+ "-->AdPosTVCMiddleListener-->: 中贴片开始");
									}
								});
							} else {
								Lg.e(TAG
										+ "-->AdPosTVCMiddleListener-->: "
										+ "中贴片没有排期 ");
								// When the first media entry has no source, a start report is
								// still sent once, tagged with the first two characters of the
								// position id. The position is then skipped and no mid-roll
								// listener is created.
								ReportManager.getInstance().report(adPos.mediaInfoList.get(0).getReportvalue(), 0, ReportManager.Start,
										mAdRegister.defaultreporturl,VAdType.AD_PLAY_D_TVC_MIDDLE.substring(0, 2));
								continue;
							}
						}
					} else {
						if (VAdType.AD_PLAY_D_EXIT.equals(adPos.id)) {
							// 退出广告
							if (adPos.mediaInfoList.size() > 0) {
								mAdPosExitListener = new AdPosExitListener();
								mAdPosExitListener
										.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
											@Override
											public void onAdStart() {
												Lg.e(TAG
														+ "-->AdPosExitListener-->"
														+ ": 退出 贴片开始");
												// 数据的准备工作
												onReset();
												// onReset runs first, so the flag set after it is
												// not cleared along with the other ad state.
												isShowExitAd = true;
												mAdPlayerUIController.setCanExit(false);
												
											}
											@Override
											public  void onAdEnd() {
												Lg.e(TAG
														+ "-->AdPosExitListener-->"
														+ ": 退出 贴片结束");
												// Only when the exit ad ends are exit permission and
												// onExit triggered, so back presses during the ad
												// never leave the page.
												isShowExitAd = false;
												// 退出广告播放完毕后执行退出,触发退出监听机制
												if (mAdPlayerUIController != null) {
													mAdPlayerUIController.setCanExit(true);
													mAdPlayerUIController.onExit();
												}
											}

										});
								mAdPosExitListener.setData(adPos);
								mAdPosExitListener.setReportUrl(mAdRegister.defaultreporturl);
								mAdPosExitListener.setViewGroup(mAdPlayerUIController.getAdView());
							}
						} else {
							if (VAdType.AD_PLAY_D_PAUSE.equals(adPos.id)) {
								// 暂停广告
								if (adPos.mediaInfoList.size() > 0) {
									mAdPosPauseListener = new AdPosPauseListener();
									mAdPosPauseListener.setData(adPos);
									mAdPosPauseListener.setReportUrl(mAdRegister.defaultreporturl);
									mAdPosPauseListener.setViewGroup(mAdPlayerUIController.getAdView());
								}
							} else {
								if (VAdType.AD_PLAY_D_TVD.equals(adPos.id)) {
									// 片中场景广告
									if (adPos.mediaInfoList.size() > 0&& !TextUtils.isEmpty(adPos.mediaInfoList .get(0).getSource())) {
										mAdPosTVDListener = new AdPosTVDListener(10);
										mAdPosTVDListener
												.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
													@Override
													public  void onAdStart() {
														isShowTVD = true;
														Lg.e(TAG + "-->AdPosTVDListener-->: 片中场景广告开始");
													}
													@Override
													public  void onAdEnd() {
														isShowTVD = false;
														Lg.e(TAG + "-->AdPosTVDListener-->: 片中场景广告结束");
													}
												});
										mAdPosTVDListener.setData(adPos);
										mAdPosTVDListener.setReportUrl(mAdRegister.defaultreporturl);
										mAdPosTVDListener.setViewGroup(mAdPlayerUIController.getAdView());
									}else if (adPos.mediaInfoList.size() > 0) {
										Lg.e("存在片中场景广告位,但是没有广告介质的情况下,在起播的时候要汇报一次");
										ReportManager.getInstance().report(adPos.mediaInfoList.get(0).getReportvalue(), 0, ReportManager.Start,
												mAdRegister.defaultreporturl, adPos.id.substring(0, 2));
									}
								}
							}
						}
					}
				}
			}
		}
		// This runs after the loop, so the scene ad receives the final pre-roll length whatever
		// the order of positions.
		if(mAdPosTVDListener!=null){
			mAdPosTVDListener.setTime(mTVCAdAllLength);//TVD所在广告位的是相对与整个的播发器开始时间,所以广告时长要累加
		}
	}

	/**
	 * Consumes every key by returning true. Back keys go through the double-press check and then
	 * onClickKeyBack; the center key opens the scene ad or, failing that, the pre-roll.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		Lg.d(TAG + " , onKeyDown() , keyCode = " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Presses more than 2000 ms apart start a new window. Example: a press at 10000 stores
			// 10000; a press at 11500 is a double press; mExitTime is not updated then, so a press
			// at 12500 starts a new window again.
			if (System.currentTimeMillis() - mExitTime > 2000) {// 双击退出
				mExitTime = System.currentTimeMillis();
				mIsDoubleClickKeyBack = false;
			} else {
				mIsDoubleClickKeyBack = true;
			}
			onClickKeyBack();
			Lg.e(TAG + " , onClickKeyBack() , traceLogType = " + mTraceLogType);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// 遥控器点击确定时打开正在展示的广告
			if (isShowTVD) {
				mAdPosTVDListener.open();

			} else {
				if (isShowTVC) {
					mAdPosTVCListener.open();
				}
			}

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 返回键处理逻辑
	 */
	private void onClickKeyBack() {
		// Walks a priority chain and takes the first branch that matches: exit ad, loading ad,
		// pre-roll, mid-roll plus scene ad, mid-roll alone, pause ad, a scene ad or exit ad with
		// no other ad, and finally plain exit. mTraceLogType records which branch ran for the log
		// in onKeyDown.
		Lg.e(TAG + " , onClickKeyBack()");
		if (isShowExitAd) {// 如果正在播放退出广告则返回键无效
			mTraceLogType = "0";
			return;
		}
		if (isShowLoadingAd && mAdPosLoadingListener != null) {// 如果正在播放缓冲广告-->停止广告并且退出播放页面
			mTraceLogType = "1";
			isShowLoadingAd = false;
			mAdPosLoadingListener.stop();
			onStop();
			onReset();
			mAdPlayerUIController.onExit();
			return;
		}
		if (isShowTVC && mAdPosTVCListener != null) {
			mTraceLogType = "2";
			isShowTVC = false;
			mAdPosTVCListener.stop();
			onStop();
			onReset();
			mAdPlayerUIController.onExit();
			return;
		}
		// During a mid-roll, back first closes only an overlaid scene ad and stays on the
		// mid-roll.
		if (isShowTVCMiddle && isShowTVD && mAdPosTVDListener != null) {
			mTraceLogType = "3";
			mAdPosTVDListener.stop();
			isShowTVD = false;
			return;
		}
		// A mid-roll with no scene ad: back shows the exit ad if there is one, otherwise it leaves
		// at once without the double-press check.
		if (isShowTVCMiddle && !isShowTVD) {
			isShowTVCMiddle = false;
			if (!isShowExitAd && mAdPosExitListener != null) {
				mTraceLogType = "4.1";
				mAdPosExitListener.show();// 显示退出广告,但是CurrAdType不是Exit
			} else {
				mTraceLogType = "4.2";
				onStop();
				onReset();
				mAdPlayerUIController.onExit();
			}
			return;
		}
		if (isShowPauseAd) {
			mTraceLogType = "5";
			isShowPauseAd = false;
			if (mAdPosPauseListener != null) {
				mAdPosPauseListener.reset();
			}
			return;
		}
		if (!isShowLoadingAd && !isShowTVC && !isShowTVCMiddle&& !isShowPauseAd) {
			if (isShowTVD && mAdPosTVDListener != null) {
				mTraceLogType = "6.1";
				isShowTVD = false;
				mAdPosTVDListener.stop();
				return;
			}
			if (!isShowExitAd && mAdPosExitListener != null) {
				// In double-exit mode the exit ad appears only on a second press within 2 s;
				// otherwise it appears on the first press.
				if ((VAdSDK.getInstance().isDoubleExit() && mIsDoubleClickKeyBack) || (!VAdSDK.getInstance().isDoubleExit())) {
					isShowExitAd = true;
					mTraceLogType = "6.2";
					mAdPosExitListener.show();
				}
				// The first press in double-exit mode only shows the hint Toast, which is why
				// mContext must have been set in onPrepare.
				if (VAdSDK.getInstance().isDoubleExit() && !mIsDoubleClickKeyBack) {
					Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
		mTraceLogType = "9999";
		// Final fallback when no ad branch matched: stop, reset and exit, subject to the same
		// double-press rule.
		if ((VAdSDK.getInstance().isDoubleExit() && mIsDoubleClickKeyBack) || (!VAdSDK.getInstance().isDoubleExit())) {// 返回键退出
			onStop();
			onReset();
			mAdPlayerUIController.onExit();
		}
		if (VAdSDK.getInstance().isDoubleExit() && !mIsDoubleClickKeyBack) {
			Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
		}
	}

	

	/**
	 * 创建定时扫描器[跟广告播放器中的定时器扫描不同,这里设置的播放器中的定时扫描间隔为1秒]
	 */
	private void createTimer() {
		// The task runs on the Timer's own thread and only reads the player position and posts
		// messages; all ad and UI work happens in MyHandler.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				
				if (mAdPlayer != null) {
					int originalPlayerPos = mAdPlayer // 播放器原生时间
							.originalGetCurrentPosition();
					Lg.d(TAG
							+ " , TimerTask#run() , mediaPlayer original position = "
							+ originalPlayerPos);

					// Integer division truncates to whole seconds: 15999 ms becomes 15.
					mMediaPlayerCurrentPosition = originalPlayerPos / 1000;
					Lg.d(TAG + " , TimerTask#run() , mediaPlayer position(player) = "+ mMediaPlayerCurrentPosition+ " , TVC Ad allLength = "+ mTVCAdAllLength);// 广告的位置

					// Sends this tick's raw position one second late, so the handler can compare
					// it with the position one second on.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TVD_TIME_PRE,originalPlayerPos), 1000);
					// Seconds 0 through the pre-roll length, inclusive, count as the pre-roll.
					// Example: with a 15 s pre-roll, 0 to 15 is the pre-roll and 16 onward is the
					// movie.
					if ((mMediaPlayerCurrentPosition <= mTVCAdAllLength)&& (mMediaPlayerCurrentPosition >= 0)) {
						// 前贴片广告时间段
						if (mAdPosTVCListener != null) {
							Message msg = Message.obtain();
							msg.what = MSG_TCV_SHOWING;
							msg.obj = "msg_tcv_showing";
							msg.arg1 = mMediaPlayerCurrentPosition;
							mHandler.sendMessage(msg);
						}
					} else {
						if (mMediaPlayerCurrentPosition > mTVCAdAllLength) {
							// 片中视频播放时间段
							if (mAdPosTVDListener != null) {
								Message msg = Message.obtain();
								msg.what = MSG_TVD_SHOWING;
								msg.obj = "msg_tvd_showing";
								msg.arg1 = mMediaPlayerCurrentPosition;
								mHandler.sendMessage(msg);
							}

							if (isShowTVC) {
								if (mAdPosTVCListener != null) {
									Message msg = Message.obtain();
									msg.what = MSG_TCV_SHOW_END;
									msg.obj = "msg_tcv_show_end";
									msg.arg1 = mMediaPlayerCurrentPosition;
									mHandler.sendMessage(msg);
								}
							}
							// Each slice whose closed range contains the second posts its own
							// message. Example: in the 15 s example, second 315 matches both the
							// movie slice and the mid-roll slice, so MSG_MOVIE_SHOW and then
							// MSG_TVC_MIDDLE_SHOW are posted in list order.
							if ((mSlices.size() != 1)) {
								for (Slice slice : mSlices) {

									if ((mMediaPlayerCurrentPosition >= slice.mStartTime)&&(mMediaPlayerCurrentPosition <= slice.mEndTime)) {
										if (slice.mIsTVCMiddle) {
											// 中贴片广告(start 到 start+length
											// 的时间段内)
											Message msg = Message.obtain();
											msg.what = MSG_TVC_MIDDLE_SHOW;
											msg.obj = "msg_tvc_middle_show";
											msg.arg1 = mMediaPlayerCurrentPosition;
											mHandler.sendMessage(msg);
										} else {
											// 正片播放时间戳
											Message msg = Message.obtain();
											msg.what = MSG_MOVIE_SHOW;
											msg.obj = "msg_movie_show";
											msg.arg1 = mMediaPlayerCurrentPosition;
											mHandler.sendMessage(msg);
										}
									}
									// The last movie slice ends at -1, so the range test above
									// never matches it; this test covers every second from its
									// start onward.
									if (mMediaPlayerCurrentPosition >= slice.mStartTime&& (slice.mEndTime == -1)&& !slice.mIsTVCMiddle) {
										// 正片播放时间戳
										Message msg = Message.obtain();
										msg.what = MSG_MOVIE_SHOW;
										msg.obj = "msg_movie_show";
										msg.arg1 = mMediaPlayerCurrentPosition;
										mHandler.sendMessage(msg);
									}
								}
							} else {
								// 正片播放时间戳
								Message msg = Message.obtain();
								// Without mid-rolls, every movie-time tick reports movie playback.
								msg.what = MSG_MOVIE_SHOW;
								msg.obj = "msg_movie_show";
								msg.arg1 = mMediaPlayerCurrentPosition;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Holds the controller only weakly, so queued messages do not keep it alive; once it is
	 * collected, handleMessage returns without acting.
	 */
	static class MyHandler extends Handler{
		WeakReference<AdEpgPlayerController> mWeakReference;
		MyHandler(AdEpgPlayerController controller){
			mWeakReference=new WeakReference<AdEpgPlayerController>(controller);
		}
		@Override
		public void handleMessage(Message msg) {
			final AdEpgPlayerController controller=mWeakReference.get();
			if(controller==null){
				return ;
			}
			Lg.i(TAG+" , handler what = "+msg.what+" , obj = "+msg.obj);
			switch (msg.what) {
			case MSG_PARSER_FINISH:
				// 解析完成后先展示缓冲广告
				if ((controller.mAdPosLoadingListener != null)&& (controller.mAdPlayerUIController != null)) {
					// Exit is blocked while the loading ad plays. Its end callback clears the
					// loading flags and calls onCountComplete on the base class.
					controller. mAdPlayerUIController.setCanExit(false);
					controller. mAdPosLoadingListener
							.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
								@Override
								public void onAdStart() {
									Lg.d("AdPosLoadingListener-->show()-->onAdStart():缓冲广告开始");
									controller.isShowLoadingAd = true;
									controller.mIsPlayerLoading = true;
									controller.notifyAdEvent(new AdEvent(
											AdEvent.AdType.LOADING,
											AdEvent.AdStatus.AD_START));
								}

								@Override
								public void onAdEnd() {
									Lg.d("AdPosLoadingListener-->show()-->onAdEnd():缓冲广告结束");
									controller.isShowLoadingAd = false;
									controller.mIsPlayerLoading = false;
									controller.notifyAdEvent(new AdEvent(
											AdEvent.AdType.LOADING,
											AdEvent.AdStatus.AD_END));
									controller.onCountComplete();
								}
							});
					if (controller.mAdPosLoadingListener != null) {
						controller.mAdPosLoadingListener.show();
					}
				}
				break;

			case MSG_MOVIE_SHOW:
				// Leaving a mid-roll resets its countdown to 0 once, before the regular countdown
				// update below.
				if (controller.isShowTVCMiddle) {
					if (controller.mAdPosTVCMiddleListener != null) {
						controller.isShowTVCMiddle = false;
						controller.mAdPosTVCMiddleListener.showCountDownTime(0);
					}
				}
				// Clears both mid-roll and pre-roll state on every movie tick and re-enables
				// seeking.
				controller.isShowTVCMiddle = false;
				controller.isShowTVC = false;// 片头也可能为失败状态,就是不播放
				if (controller.mAdPlayerUIController != null) {
					controller.mAdPlayerUIController.setCanExit(false);
					controller.mAdPlayerUIController.setCanSeek(true);
				}
				// Every movie tick passes the controller's current position in seconds to the
				// mid-roll listener.
				if (controller.mAdPosTVCMiddleListener != null) {
					if (controller.mAdPlayerUIController != null) {
						controller.mAdPosTVCMiddleListener
								.showCountDownTime(controller.mMediaPlayerCurrentPosition);
					}
				}
				break;
			// Seeking is blocked by the mid-roll's own onAdStart callback; this case marks the
			// mid-roll as showing and blocks exit.
			case MSG_TVC_MIDDLE_SHOW:
				// 展示片中广告-中贴片
				if (controller.mAdPosTVCMiddleListener != null) {
					if (controller.mAdPlayerUIController != null) {
						controller.isShowTVCMiddle = true;
						controller.mAdPlayerUIController.setCanExit(false);
					}
				}
				break;
			// While no scene ad is showing, start() decides from the position whether one begins,
			// and that position is stored in onSeekPosition. While one is showing, the flag ends
			// as whatever notice() returns.
			case MSG_TVD_SHOWING:
				// 展示TVD广告-片中场景广告
				if (!controller.isShowTVD) {
					if (controller.mAdPosTVDListener != null) {
						if (controller.mAdPlayer != null) {
							controller.isShowTVD = controller.mAdPosTVDListener
									.start(msg.arg1);
							controller.onSeekPosition = msg.arg1;
						}
					}
				} else {
					if (controller.mAdPosTVDListener != null) {
						if (controller.mAdPlayer != null) {
							controller.isShowTVD = controller.mAdPosTVDListener
									.start(msg.arg1);
							controller.isShowTVD = controller.mAdPosTVDListener
									.notice(msg.arg1);
						}
					}
				}
				break;
			// Example: a delayed position of 5000 ms with the player still at 5000 ms pauses the
			// pre-roll countdown; 5000 then 6000 keeps it running.
			case MSG_TVD_TIME_PRE:
				// 一秒前后播放器时间相同则认为片头广告处于暂停状态
				if (controller.mAdPlayer != null) {
					if (controller.mAdPosTVCListener != null) {
						controller.mMediaPlayerPrePosition = (Integer) msg.obj;
						int originalPlayerPos = controller.mAdPlayer
								.originalGetCurrentPosition();
						if (controller.isShowTVC) {
							controller.mAdPosTVCListener
									.setTVCPause(controller.mMediaPlayerPrePosition == originalPlayerPos);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * onInfo监听
	 * 
	 * @param what
	 * @param extra
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		// Pauses the pre-roll countdown on buffering start and resumes it on buffering end. Every
		// info code returns true.
		Lg.e(TAG + " , onInfo() , what = " + what + " , extra = " + extra);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 开始缓冲时暂停片头广告倒计时
			if (isShowTVC) {
				mAdPosTVCListener.setTVCPause(true);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲结束时恢复片头广告倒计时
			if (isShowTVC) {
				mAdPosTVCListener.setTVCPause(false);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
