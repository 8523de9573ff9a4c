/*
 * Performs a media item's second-level action chosen by skipType: a picture in a dialog, a web
 * page in a dialog the page can close, or launching or downloading an app. Any other skipType does
 * nothing, and mediaInfo must be non-null.
 */
package com.belsalio.sdk.core.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belsalio.sdk.core.Utils.v30.DeviceUtil;
import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.Utils.v30.Utils;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.view.v30.AdWebView;
import com.belsalio.sdk.core.view.v30.DownloadAPkManager;
import com.belsalio.sdk.core.view.v30.JavaScriptInterface;
import com.facebook.drawee.view.SimpleDraweeView;
import com.voole.android.client.UpAndAu.util.MD5Util;

/**
 * 广告二级跳转: 1 图片, 2 网页, 3 应用(已安装则启动, 否则下载)
 */
public class MediaHandler {

	public void handlerMediaInfoSkip(String tag, Context context, MediaInfo mediaInfo, String skipType) {
		Lg.d(tag + " , handlerMediaInfoSkip() , skipType = " + skipType);
		String url = mediaInfo.getUrl();
		if ("1".equals(skipType)) {
			// Fresco must be initialized before the SimpleDraweeView below is constructed.
			Utils.initFresco(context);
			SimpleDraweeView picture = new SimpleDraweeView(context);
			picture.setImageURI(url);
			AlertDialog pictureDialog = new AlertDialog.Builder(context).create();
			// Content is set after show so the AlertDialog's own layout, installed when the dialog
			// is shown, does not replace it.
			pictureDialog.show();
			pictureDialog.setContentView(picture);
			DisplayManagers.getInstance().init(context);
			// Re-reading the metrics gives a square 30% of the current width: 1920 pixels gives
			// 576 by 576.
			int side = (int) (DisplayManagers.getInstance().getScreenWidth() * 0.3);
			pictureDialog.getWindow().setLayout(side, side);
		} else if ("2".equals(skipType)) {
			final AlertDialog webDialog = new AlertDialog.Builder(context).create();
			AdWebView adWebView = new AdWebView(context, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			adWebView.setJsExitListener(new JavaScriptInterface.ExitListener() {
				@Override
				public void onExit() {
					webDialog.cancel();
				}
			});
			webDialog.show();
			webDialog.setContentView(adWebView);
			adWebView.loadUrl(url != null && !url.startsWith("http://") && !url.startsWith("https://") ? "http://" + url : url);
		} else if ("3".equals(skipType)) {
			String packageName = mediaInfo.getPkgname();
			if (DeviceUtil.checkPackageExist(context, packageName)) {
				// With no action, the package's launch intent is used; otherwise an implicit
				// intent for that action.
				Intent intent = TextUtils.isEmpty(mediaInfo.getAction())
						? context.getPackageManager().getLaunchIntentForPackage(packageName)
						: new Intent(mediaInfo.getAction());
				context.startActivity(intent);
			} else if (url != null) {
				// The apk name is 16 characters taken from the url's MD5 string, so one url maps
				// to the same file name each time.
				new DownloadAPkManager(context, MD5Util.getMD5String(url).substring(8, 24) + ".apk",
						mediaInfo.getName()).startDownload(url);
			}
		}
	}
}
