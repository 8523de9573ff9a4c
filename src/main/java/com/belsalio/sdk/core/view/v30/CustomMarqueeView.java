/*
 * Single-line white text scrolled left two pixels every 30 ms while it is shown; the tick runs
 * from attach to detach.
 */
package com.belsalio.sdk.core.view.v30;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 跑码文字: 显示时从右向左循环滚动
 */
public class CustomMarqueeView extends TextView {

	private static final int STEP = 2;
	private static final int INTERVAL = 30;
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (isShown()) {
				// Example: text 300 px wide in a 200 px view scrolls until x passes 300, then
				// restarts at -200, entering at the right edge.
				int x = getScrollX() + STEP;
				// 文字全部移出左边后从右边重新进入
				if (x > getPaint().measureText(getText().toString())) {
					x = -getWidth();
				}
				scrollTo(x, 0);
			}
			// Re-posted even when hidden, so scrolling resumes as soon as the view is shown.
			postDelayed(this, INTERVAL);
		}
	};

	public CustomMarqueeView(Context context) {
		super(context);
		setSingleLine(true);
		setHorizontallyScrolling(true);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 回到起点
	 */
	public void stopScroll() {
		// The task keeps running, so scrolling restarts from x 0 on the next tick while shown.
		scrollTo(0, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(mScrollTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
