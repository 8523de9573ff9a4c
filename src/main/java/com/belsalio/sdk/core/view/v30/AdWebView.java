/*
 * WebView for ad pages, with JavaScript on and one bridge object registered through which a page
 * can ask to close.
 */
package com.belsalio.sdk.core.view.v30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告网页
 */
public class AdWebView extends WebView {

	private final JavaScriptInterface mJavaScriptInterface = new JavaScriptInterface();

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public AdWebView(Context context, ViewGroup.LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		getSettings().setJavaScriptEnabled(true);
		// 链接在本视图内打开
		setWebViewClient(new WebViewClient());
		// Added in the constructor, before any page loads, because a bridge appears only to pages
		// loaded after it is added.
		addJavascriptInterface(mJavaScriptInterface, JavaScriptInterface.NAME);
	}

	public void setJsExitListener(JavaScriptInterface.ExitListener exitListener) {
		mJavaScriptInterface.setExitListener(exitListener);
	}
}
