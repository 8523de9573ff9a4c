/*
 * Mid-video scene ad: a layout sized from design units and placed by grid position, holding a
 * full-size picture and an optional inner picture with caption. Its countdown draws nothing; it
 * only tells the TimerText listener each remaining second and calls removeView at zero. addPicture
 * and addInner are shared with ADView and EpgExitView.
 */
package com.belsalio.sdk.core.view.v30;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.base.MediaInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 片中场景广告: 九宫格位置上的图片, 可带内嵌小图与文字
 */
public class SudokuView extends RelativeLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TimerText mTimerText;
	private int mTime;
	private final Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			// Decrements first: time 3 reports 2, 1 and 0, and removeView follows the 0.
			mTime--;
			if (mTimerText != null) {
				mTimerText.getCurrentTime(mTime);
			}
			if (mTime > 0) {
				mHandler.postDelayed(this, 1000);
			} else if (mTimerText != null) {
				mTimerText.removeView();
			}
		}
	};

	/**
	 * @param width 设计宽度(1280x720)
	 * @param height 设计高度
	 * @param pos 九宫格位置
	 * @param isLive 是否直播(点播为 false)
	 */
	public SudokuView(Context context, int width, int height, int pos, boolean isLive) {
		super(context);
		// Fresco must be set up before any SimpleDraweeView is built in this view.
		Utils.initFresco(context);
		// Size is scaled before placement: 640 by 360 on a 1920x1080 screen becomes 960 by 540; it
		// stays unchanged if DisplayManagers was never initialized.
		setLayoutParams(ADView.setSudokuParams(pos, new RelativeLayout.LayoutParams(
				DisplayManagers.getInstance().changeWidthSize(width),
				DisplayManagers.getInstance().changeHeightSize(height))));
	}

	/**
	 * @param time 显示秒数, 0 表示不计时(由调用者移除)
	 */
	public void setDataEmbedded(String innerText, String source, int time, int innerPos,
			String innersource, String innernamepos, MediaInfo mediaInfo) {
		addPicture(this, source, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), null);
		addInner(this, innerText, innerPos, innersource, innernamepos, mediaInfo);
		mTime = time;
		// A negative time is treated like 0, and no tick is posted.
		if (time > 0) {
			mHandler.postDelayed(mTimerTask, 1000);
		}
	}

	public void setOnTimerTextListener(TimerText timerText) {
		mTimerText = timerText;
	}

	public void stopTask() {
		mHandler.removeCallbacks(mTimerTask);
	}

	public interface TimerText {
		void removeView();

		void getCurrentTime(int time);
	}

	/**
	 * 用 Fresco 在 parent 中显示一张图片
	 */
	static SimpleDraweeView addPicture(RelativeLayout parent, String source,
			RelativeLayout.LayoutParams lp, ControllerListener<ImageInfo> listener) {
		SimpleDraweeView picture = new SimpleDraweeView(parent.getContext());
		// listener may be null; animated images start playing on their own.
		picture.setController(Fresco.newDraweeControllerBuilder().setUri(source)
				.setAutoPlayAnimations(true).setControllerListener(listener).build());
		parent.addView(picture, lp);
		return picture;
	}

	/**
	 * 内嵌小图(九宫格位置 innerPos, 默认 180x180)与其旁边的文字: innernamepos 10 左, 11 上, 12 右, 其他 下
	 */
	static void addInner(RelativeLayout parent, String innerText, int innerPos, String innersource,
			String innernamepos, MediaInfo mediaInfo) {
		if (TextUtils.isEmpty(innersource)) {
			return;
		}
		// Sizes are in design units and default to 180; non-numeric text throws
		// NumberFormatException.
		int width = Integer.parseInt(TextUtils.isEmpty(mediaInfo.getInnerwidth()) ? "180" : mediaInfo.getInnerwidth());
		int height = Integer.parseInt(TextUtils.isEmpty(mediaInfo.getInnerheight()) ? "180" : mediaInfo.getInnerheight());
		SimpleDraweeView inner = addPicture(parent, innersource, ADView.setSudokuParams(innerPos,
				new RelativeLayout.LayoutParams(DisplayManagers.getInstance().changeWidthSize(width),
						DisplayManagers.getInstance().changeHeightSize(height))), null);
		// A generated id lets the caption's rules below refer to the inner picture.
		inner.setId(View.generateViewId());
		if (TextUtils.isEmpty(innerText)) {
			return;
		}
		TextView caption = new TextView(parent.getContext());
		caption.setText(innerText);
		caption.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Side captions line up with the inner picture's top edge; captions above or below line up
		// with its left edge.
		if ("10".equals(innernamepos) || "12".equals(innernamepos)) {
			lp.addRule("10".equals(innernamepos) ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, inner.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, inner.getId());
		} else {
			// Any value other than 10, 11 or 12, null included, puts the caption below.
			lp.addRule("11".equals(innernamepos) ? RelativeLayout.ABOVE : RelativeLayout.BELOW, inner.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, inner.getId());
		}
		parent.addView(caption, lp);
	}
}
