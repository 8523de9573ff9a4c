/*
 * Full-size overlay layout that shows one media's picture through Fresco and clears it on stopAd;
 * its static helper turns a grid position into RelativeLayout rules.
 */
package com.belsalio.sdk.core.view.v30;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.base.MediaInfo;

/**
 * EPG 页面浮层广告
 */
public class ADView extends RelativeLayout {

	public ADView(Context context) {
		super(context);
		Utils.initFresco(context);
	}

	/**
	 * 九宫格位置: 1-3 上排, 4-6 中排, 7-9 下排, 各自 左/中/右; 其他值不加规则(左上)
	 */
	public static RelativeLayout.LayoutParams setSudokuParams(int pos, RelativeLayout.LayoutParams lp) {
		if (pos < 1 || pos > 9) {
			return lp;
		}
		// Example: pos 6 gives column 2 and row 1, so right edge plus centering, which places it
		// right-middle.
		int column = (pos - 1) % 3;
		int row = (pos - 1) / 3;
		if (column == 0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (column == 2) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (row == 2) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (pos == 2) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		// 边缘规则与居中同用时, 边缘方向保持贴边, 另一方向居中
		if (column == 1 || row == 1) {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		return lp;
	}

	public void setAdMedia(MediaInfo mediaInfo) {
		SudokuView.addPicture(this, mediaInfo.getSource(),
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), null);
	}

	public void stopAd() {
		removeAllViews();
	}
}
