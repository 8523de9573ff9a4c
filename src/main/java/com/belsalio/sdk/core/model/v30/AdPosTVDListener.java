/*
 * Shows timed overlay ads on top of a playing video and handles clicks on them. setData groups the
 * ad's media items into a map keyed by start time. The player then calls start each tick to show
 * the item due at that moment, and notice to remove it once its length has run out. stop and reset
 * tear down the shown view, and open runs the click action: an image popup, a web page, or an app
 * launch or download. setTime must be called first with the length of the preceding ads, because
 * every lookup subtracts it from the player time.
 */
package com.belsalio.sdk.core.model.v30;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belsalio.sdk.core.Utils.v30.DeviceUtil;
import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.report.v30.ReportManager;
import com.belsalio.sdk.core.view.v30.AdWebView;
import com.belsalio.sdk.core.view.v30.CustomMarqueeView;
import com.belsalio.sdk.core.view.v30.DownloadAPkManager;
import com.belsalio.sdk.core.view.v30.JavaScriptInterface;
import com.belsalio.sdk.core.view.v30.SudokuView;
import com.voole.android.client.UpAndAu.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPosTVDListener extends AdPosBaseListener {
	/**
	 * mTVCAdAllLength is the offset subtracted from player time to get a map key. mRealtime holds
	 * the key of the item now shown, and open reads it.
	 */
	private int mAdPosition,mTVCAdAllLength=0,mRealtime;
	/**
	 * isView is true while any overlay is shown. isTextView marks that the shown item is the
	 * scrolling text bar rather than a SudokuView.
	 */
	private boolean isView = false,isTextView;
	private CustomMarqueeView mCustomMarqueeView;
	private RelativeLayout relativeLayout;
	private AdWebView webView;
	private Image mCurrentImage;
	private DownloadAPkManager mAPkManager;
	private ReportManager mReportManager;
	private AlertDialog dialog;
	private ImageView imageview;
	/**
	 * Holds the popup image bytes downloaded by the worker thread in open, which the handler then
	 * decodes.
	 */
	private byte[] picByte;
	private Thread thread;
	/**
	 * Player time at which the current item must end, compared in notice; -1 means no end is set.
	 */
	private int endTime = -1;
	/**
	 * Items keyed by start time; only the first item for each start time is kept.
	 */
	private Map<Integer, Image> mImages;
    private SudokuView sudokuView;
	/**
	 * Runs on the main looper, so the popup ImageView is only touched from the UI thread after the
	 * download thread posts message 1.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (picByte != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(picByte, 0,
							picByte.length);
					imageview.setImageBitmap(bitmap);
					thread = null;
					bitmap = null;
				}
			}
		}
	};
	/**
	 * One scheduled item: its size, its placement slot pos, its source url, its click-target
	 * webUrl and whether its start and stop have been reported. setData always stores r as -1.
	 */
	class Image{
		boolean mHasReportStart=false,mHasReportStop=false;
		int width,height,r,pos;
		String webUrl, url;
		MediaInfo mediaInfo;
		public Image(int w,int h,int r,String url,int pos,String webUrl,MediaInfo mediaInfo) {
			this.width=w;
			this.height=h;
			this.r=r;
			this.pos=pos;
			this.webUrl=webUrl;
			this.url=url;
			this.mediaInfo=mediaInfo;
		}
		@Override
		public String toString() {
			return "<width="+width+",height="+ height+",r="+r+",pos="+pos+",webUrl="+webUrl+",url="+url+",mediaInfo="+mediaInfo+">";
		}
	}
	public AdPosTVDListener(int position) {
		this.mAdPosition = position;
		mImages = new HashMap<Integer, Image>();
	}

	@Override
	public void setData(AdPos adpos) {
		Lg.e("AdPosTVDListener , setData()");
		mReportManager = ReportManager.getInstance();
		for (MediaInfo mediaInfo : adpos.mediaInfoList) {
			if (!"3".equals(mediaInfo.getViewtype())) { // 图片
				int w = Integer.valueOf(TextUtils.isEmpty(mediaInfo.getWidth()) ? "200" : mediaInfo.getWidth()); // 默认宽高
				int h = Integer.valueOf(TextUtils.isEmpty(mediaInfo.getHeight()) ? "200" : mediaInfo.getHeight());
				int pos = Integer.valueOf(TextUtils.isEmpty(mediaInfo.getMediapos()) ? "9" : mediaInfo.getMediapos()); // 默认占位 9
				int startTime = Integer.valueOf(TextUtils.isEmpty(mediaInfo.getStarttime()) ? "0" : mediaInfo.getStarttime()); // 默认0
				if (!mImages.containsKey(startTime))
					mImages.put(startTime, new Image(w, h, -1, mediaInfo.getSource(), pos, mediaInfo.getUrl(), mediaInfo));
			} else if ("3".equals(mediaInfo.getViewtype())) { // 跑码文本
				// Text items take slot 0 only when mediapos is exactly "0"; any other value,
				// including empty, gives 9.
				int pos = Integer.valueOf(("0".equals(mediaInfo.getMediapos()) ? mediaInfo.getMediapos() : "9"));// 默认占位
				int startTime = Integer.valueOf(TextUtils.isEmpty(mediaInfo.getStarttime()) ? "0" : mediaInfo.getStarttime());// 默认0
				if (!mImages.containsKey(startTime))
					mImages.put(startTime, new Image(0, 0, -1, mediaInfo.getSource(), pos, mediaInfo.getUrl(), mediaInfo));// 设置宽高0
			}
		}
		super.setData(adpos);
	}
	/**
	 * Shows the item whose key equals currentTime minus the offset. For example, currentTime 45
	 * with offset 15 looks up key 30. Returns false when nothing is scheduled at that key, true
	 * when a view was shown.
	 */
	public boolean start(int currentTime) {
		Lg.e("AdPosTVDListener , start() , mpCurrentPosition = " + currentTime);
		if (mImages.get(currentTime - mTVCAdAllLength)==null)
			return false;
		if (currentTime != -1)
			mRealtime = currentTime - mTVCAdAllLength;
		else
			mRealtime = -1;
		// Clears any overlay still shown before the new one replaces it.
		if (sudokuView != null || isTextView)
			stop();//清空
		mCurrentImage=mImages.get(mRealtime);
        mAdPosStatusListener.onAdStart();
        
		// The start report is sent only once per item, even if start runs again for the same key.
		if(!mCurrentImage.mHasReportStart){
			Lg.e("片中场景广告--开始--汇报");
			mReportManager.report(mCurrentImage.mediaInfo.getReportvalue(), 0, ReportManager.Start, mReportUrl,  mAdPos.id.substring(0, 2));
			mCurrentImage.mHasReportStart = true;
		}else{
			Lg.e("片中场景广告--开始--已经汇报过,不在汇报");
		}
		int itemtime = Integer.valueOf(TextUtils.isEmpty(mCurrentImage.mediaInfo.getLength()) ? "5" : mCurrentImage.mediaInfo.getLength());
		// The end time is measured in raw player time, like the argument to notice. For example,
		// currentTime 45 with no length gives 45 + 5 = 50.
		endTime = itemtime + currentTime;
		String viewType =mCurrentImage.mediaInfo.getViewtype();
		Lg.e("AdPosTVDListener , start() , viewType = " + viewType );
		if ("3".equals(viewType)) {
			isView=true;
			isTextView = true;
			String text = mCurrentImage.mediaInfo.getSource();
			// The marquee container is built only once and kept until stop removes it. It is 70dp
			// high, pinned to the bottom, semi-transparent black, with 30dp of bottom padding. It
			// starts invisible and is shown just below.
			if (text != null && mCustomMarqueeView == null && relativeLayout == null) {//初始化跑码
				relativeLayout = new RelativeLayout(mViewGroup.getContext());
				LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayManagers.dip2px(mViewGroup.getContext(), 70.0F));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relativeLayout.setGravity(Gravity.RIGHT);
				relativeLayout.setBackgroundColor(Color.parseColor("#4b000000"));
				relativeLayout.setPadding(0, 0, 0,
						DisplayManagers.dip2px(mViewGroup.getContext(), 30.0F));
				mCustomMarqueeView = new CustomMarqueeView(mViewGroup.getContext());
				LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mCustomMarqueeView.setText(text);
				relativeLayout.addView(mCustomMarqueeView, lp);
				mViewGroup.addView(relativeLayout, params);
				relativeLayout.setVisibility(View.INVISIBLE);
			}
			if (text != null) {//设置word
			mCustomMarqueeView.setText(text);
			mCustomMarqueeView.stopScroll();
			relativeLayout.setVisibility(View.VISIBLE);
			return true;
			} else { return false; }
		}
        
       // Position 10 lets each item choose its own size and slot. Any other listener position
       // passes zero size and uses the listener's own position as the slot.
       sudokuView = new SudokuView(mViewGroup.getContext(), (mAdPosition==10?mCurrentImage.width:0), (mAdPosition==10?mCurrentImage.height:0), (mAdPosition==10?mCurrentImage.pos: mAdPosition),false);
        String innerText=mCurrentImage.mediaInfo.getInnercontent();
	    String source = mCurrentImage.mediaInfo.getSource();
		 String innerSource = mCurrentImage.mediaInfo.getInnersource();
		 String innerNamePos = mCurrentImage.mediaInfo.getInnernamepos();
		 int innerPos;
		if (!TextUtils.isEmpty(mCurrentImage.mediaInfo.getInnermediapos())) {
			innerPos = Integer.valueOf(mCurrentImage.mediaInfo.getInnermediapos());
		} else {
			innerPos = 9;
		}

		// Because setData stores r as -1, the source string is passed as it is; the other branch
		// applies only when r is set elsewhere.
		if (mImages.get(mRealtime).r==-1) {
			sudokuView.setDataEmbedded(innerText, source, 0, innerPos, innerSource, innerNamePos, mCurrentImage.mediaInfo);
		} else {	
			sudokuView.setDataEmbedded(innerText, (mAdPosition==10?String.valueOf(mCurrentImage.r):source), 0, innerPos, innerSource, innerNamePos, mCurrentImage.mediaInfo);
		}
		// When the SudokuView's own timer asks for removal, the whole overlay is torn down through
		// stop.
		sudokuView.setOnTimerTextListener(new SudokuView.TimerText() {
			@Override
			public void removeView() {
				stop();
			}
			@Override
			public void getCurrentTime(int time) {

			}
		});
		mViewGroup.addView(sudokuView);
		isView = true;
		return true;
	}
	/**
	 * Returns false only when this call ended the ad through stop; otherwise it returns true.
	 */
	public boolean notice(int currentTime) {
		Lg.d("AdPosTVDListener , notice() , currentTime = " + currentTime);
		if (isView && endTime != -1 && endTime <= currentTime) {
			return stop();
		}
		return true;

	}
	/**
	 * Returns false after tearing down a shown overlay and firing onAdEnd, or true when nothing
	 * was shown.
	 */
	public boolean stop() {
		if (isView) {
			Lg.d("AdPosTVDListener , stop()");
			isView = false;
			if (picByte != null || thread != null) {
				picByte = null;
				thread = null;
			}
			if (sudokuView != null) {
				sudokuView.stopTask();
				mViewGroup.removeView(sudokuView);
				sudokuView = null;
			}
			if(webView!=null){
				mViewGroup.removeView(webView);
				sudokuView = null;
			}
			// The marquee is removed only while it is visible and marked as the current text item,
			// and it is rebuilt on the next text start.
			if (relativeLayout != null&& relativeLayout.getVisibility()==View.VISIBLE && isTextView) {
				isTextView = false;
				mCustomMarqueeView.stopScroll();
				relativeLayout.setVisibility(View.INVISIBLE);
				mViewGroup.removeView(relativeLayout);
				relativeLayout = null;
				mCustomMarqueeView = null;
			}
			if(!mCurrentImage.mHasReportStop){//汇报
				Lg.e("片中场景广告--结束--汇报");
			}
			mAdPosStatusListener.onAdEnd();
			return false;
		}
		return true;
	}
	/**
	 * Runs the click action of the current item by its skip type. Clicks are ignored when nothing
	 * is shown or no item exists at mRealtime.
	 */
	public void open() {
		// 点击事件
		Lg.e("AdPosTVDListener , open()");
		if (isView) {
			if(mImages.get(mRealtime) == null){
				return;
			}
			String skipType = mImages.get(mRealtime).mediaInfo.getSkiptype();
			Lg.e("AdPosTVDListener , open() , skipType = " + skipType );
			if ("1".equals(skipType)) {
				if (picByte != null || thread != null) {
					picByte = null;
					thread = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mViewGroup.getContext());
				dialog = builder.create();
				dialog.show();
				DisplayManagers.getInstance().init(mViewGroup.getContext());
				// The popup is a square 30% of the screen width on each side; for example, a
				// 1920px-wide screen gives 576 x 576.
				int width = (int) (DisplayManagers.getInstance().getScreenWidth() * 0.3);
				Lg.e("handlerMediaInfoSkip() , width = " + width);
				dialog.getWindow().setLayout(width, width);
				imageview = new ImageView(mViewGroup.getContext());
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imageview.setLayoutParams(imageParams);
				dialog.setContentView(imageview);
				// Downloads webUrl on a background thread with a 10 second read timeout. Only an
				// HTTP 200 reply stores the bytes and posts message 1. Other replies and
				// IOExceptions leave the popup empty.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							String uri = mImages.get(mRealtime).webUrl;
							URL url = new URL(uri);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setRequestMethod("GET");
							conn.setReadTimeout(10 * 1000);
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream fis = conn.getInputStream();
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								byte[] bytes = new byte[1024];
								int length = -1;
								while ((length = fis.read(bytes)) != -1) {
									bos.write(bytes, 0, length);
								}
								picByte = bos.toByteArray();
								bos.close();
								fis.close();
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				};
				thread = new Thread(runnable);
				thread.start();
		}
		else if ("2".equals(skipType)) {// URL
			AlertDialog.Builder builder = new AlertDialog.Builder(mViewGroup.getContext());
			final AlertDialog webDialog = builder.create();
			webDialog.show();
			webDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			AdWebView adWebView = new AdWebView(mViewGroup.getContext(), lp);
			adWebView.setJsExitListener(new JavaScriptInterface.ExitListener() {
				@Override
				public void onExit() {
					webDialog.cancel();
				}
			});
			webDialog.setContentView(adWebView);
			String url =mImages.get(mRealtime).webUrl;
			Lg.e("AdPosTVDListener , open() , skip WebView  url = " + url);
			if (url != null && !url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
				Lg.e("AdPosTVDListener , open() , skip WebView  url = " + url);
			}
			adWebView.loadUrl(url);
		} else if ("3".equals(skipType)) {
			String packageName = mImages.get(mRealtime).mediaInfo.getPkgname();
			String url = mImages.get(mRealtime).mediaInfo.getUrl();

			String fileName = "";
			if (url != null) {
				// The APK file name is characters 8 to 23 of the URL's MD5 string plus ".apk", so
				// the same URL always maps to the same file.
				fileName = MD5Util.getMD5String(url).substring(8, 24) + ".apk";
			}
			String appName = mImages.get(mRealtime).mediaInfo.getName();

			boolean isInstall = DeviceUtil.checkPackageExist(
					mViewGroup.getContext(), packageName);
			if (isInstall) {
				Intent intent = new Intent();
				// A configured action takes precedence; otherwise the package's launch intent is
				// used.
				if (!TextUtils.isEmpty(mImages.get(mRealtime).mediaInfo.getAction())) {
					intent.setAction(mImages.get(mRealtime).mediaInfo.getAction());

				} else {
					intent = mViewGroup.getContext()
							.getPackageManager()
							.getLaunchIntentForPackage(packageName);
				}
				// The intentMid and fromApp extras come from the item's apkinfo JSON. If parsing
				// fails, the app is still started without them.
				try {
					JSONObject jsonObject = new JSONObject(mImages.get(mRealtime).mediaInfo.getApkinfo());
					String intentMid = jsonObject.getString("intentMid");
					intent.putExtra("intentMid", intentMid);
					String fromApp = jsonObject.getString("fromApp");
					intent.putExtra("fromApp", fromApp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mViewGroup.getContext().startActivity(intent);
			} else {
				// The download manager is created on the first click and reused, so it keeps the
				// first file name and app name it was given.
				if (mAPkManager == null) {
					mAPkManager = new DownloadAPkManager(
							mViewGroup.getContext(), fileName, appName);
				}
				mAPkManager.startDownload(url);
			}
		  }
			// Click reports use type 1, and start reports use type 0.
			if ("1".equals(skipType) || "2".equals(skipType)|| "3".equals(skipType)) {
				Lg.d("播放中浮层配了二级跳转,需要汇报,go to report");
				ReportManager.getInstance().report(mImages.get(mRealtime).mediaInfo.getReportvalue(), 1, ReportManager.Start, mReportUrl, mAdPos.id.substring(0, 2));
			}
		}
	}
	/**
	 * Tears down the SudokuView like stop does, but leaves the marquee in place and does not call
	 * onAdEnd. Returns false when something was shown, true otherwise.
	 */
	public boolean reset() {
		if (isView) {
			if (picByte != null || thread != null) {
				picByte = null;
				thread = null;
			}
			isView = false;
			if (sudokuView != null) {
				sudokuView.stopTask();
			}
            mViewGroup.removeView(sudokuView);
            if(webView!=null){
            	mViewGroup.removeView(webView);
            }
            sudokuView = null;
			return false;
		}
		return true;
	}
	/**
	 * Sets the offset that start subtracts from player time before looking up an item.
	 */
	public void setTime(int tvcAdAllLength) {
		this.mTVCAdAllLength = tvcAdAllLength;
	}
   
}
