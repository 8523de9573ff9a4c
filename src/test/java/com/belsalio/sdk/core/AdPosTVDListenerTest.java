/*
 * Tests scene (TVD) ads laid over the playing movie at given seconds: a picture with an inner
 * image and caption in a SudokuView, then running text in a CustomMarqueeView. The first test goes
 * through the controller. The others build AdPos data by hand and drive AdPosTVDListener's start,
 * stop, reset and open directly. They cover start reports sent once and each click skip type:
 * enlarged picture, web page, download prompt, and launching an installed app with extras from
 * apkinfo.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.model.v30.AdPosBaseListener;
import com.belsalio.sdk.core.model.v30.AdPosTVDListener;
import com.belsalio.sdk.core.view.v30.AdWebView;
import com.belsalio.sdk.core.view.v30.CustomMarqueeView;
import com.belsalio.sdk.core.view.v30.JavaScriptInterface;
import com.belsalio.sdk.core.view.v30.SudokuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdPosTVDListenerTest extends PlayerTestBase {

	@Test
	public void pictureThenRunningTextShowAtTheirSeconds() throws Exception {
		// A picture at 5 s for 3 s, 300 wide, with mediapos 3 on the right. viewtype 3 makes the
		// second entry running text whose source is the text itself, at 9 s.
		prepare("<adinfo>" + adpos(VAdType.AD_PLAY_D_TVD, "",
				"source=\"%s/tvd.png\" starttime=\"5\" length=\"3\" width=\"300\" height=\"200\" mediapos=\"3\""
						+ " innersource=\"%s/inner.png\" innercontent=\"caption\" reportvalue=\"tvd=1\"",
				"viewtype=\"3\" source=\"running text\" starttime=\"9\" length=\"3\" reportvalue=\"tvd=2\"")
				+ "</adinfo>", VAdType.AD_PLAY_D_TVD);
		controller.onStart(0);
		TestServer.await(() -> adView.getChildCount() == 1);
		SudokuView picture = (SudokuView) adView.getChildAt(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picture.getLayoutParams();
		assertEquals(DisplayManagers.getInstance().changeWidthSize(300), lp.width);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// The three children are the picture, the inner image and the caption.
		assertEquals(3, picture.getChildCount());
		assertEquals("caption", TestServer.find(picture, TextView.class).getText().toString());
		TestServer.await(() -> server.count("&tvd=1") == 1);
		TestServer.await(() -> adView.getChildCount() == 0);
		// The picture is gone only once the stream reaches 8000 ms, its 5 s start plus its 3 s
		// length.
		assertTrue(player.originalGetCurrentPosition() >= 8000);

		TestServer.await(() -> adView.getChildCount() == 1);
		CustomMarqueeView text = TestServer.find(adView, CustomMarqueeView.class);
		assertEquals("running text", text.getText().toString());
		assertTrue(text.isShown());
		// Showing the running text must not send the picture's report a second time.
		assertEquals(1, server.count("&tvd=1"));
	}

	private AdPosTVDListener listener(AdPos adPos) {
		AdPosTVDListener tvd = new AdPosTVDListener(10);
		// The status callbacks are left empty; these tests assert on views and server reports
		// instead.
		tvd.setAdPosStatusListener(new AdPosBaseListener.IAdPosStatusListener() {
			public void onAdStart() {
			}

			public void onAdEnd() {
			}
		});
		tvd.setData(adPos);
		tvd.setReportUrl(server.reportUrl());
		tvd.setViewGroup(adView);
		return tvd;
	}

	@Test
	public void reportsEachStartOnceAndResetsDuringRunningText() throws Exception {
		AdPos adPos = new AdPos();
		adPos.id = VAdType.AD_PLAY_D_TVD;
		// Entry 1 is a picture and entry 3 is running text, and each one's start second reuses its
		// viewtype string.
		for (String viewType : new String[] {"1", "3"}) {
			MediaInfo media = new MediaInfo();
			media.setViewtype(viewType);
			media.setSource(viewType.equals("3") ? "running text" : server.url("/tvd.png"));
			media.setStarttime(viewType);
			media.setReportvalue("tvd=" + viewType);
			adPos.mediaInfoList.add(media);
		}
		AdPosTVDListener tvd = listener(adPos);
		// start, stop, then start again on the same second must send the tvd=1 report only once.
		tvd.start(1);
		tvd.stop();
		tvd.start(1);
		TestServer.await(() -> server.count("&tvd=1") == 1);
		HostExample.play(500);
		assertEquals(1, server.count("&tvd=1"));

		// start(3) returns true for the running text, and reset returns false while that text
		// shows.
		assertTrue(tvd.start(3));
		assertFalse(tvd.reset());
	}

	@Test
	public void okOpensEachSkipType() throws Exception {
		AdPos adPos = new AdPos();
		adPos.id = VAdType.AD_PLAY_D_TVD;
		// Four entries at seconds 1 to 4: skiptype 1 enlarges an image URL, and 2 opens a page
		// given without its seven-character scheme prefix, which the assert shows is restored.
		// Type 3 with an APK URL prompts a download, and 3 with no URL launches the package.
		String[][] skips = {{"1", server.url("/big.png")}, {"2", server.url("/page").substring(7)}, {"3", server.url("/a.apk")}, {"3", null}};
		for (String[] skip : skips) {
			MediaInfo media = new MediaInfo();
			media.setSource(server.url("/tvd.png"));
			media.setStarttime(String.valueOf(adPos.mediaInfoList.size() + 1));
			media.setSkiptype(skip[0]);
			media.setUrl(skip[1]);
			media.setPkgname("com.example.game");
			media.setAction("com.example.game.PLAY");
			media.setApkinfo("{\"intentMid\":\"m1\",\"fromApp\":\"sdk\"}");
			// click=0 to click=3 follow each entry's index in the list.
			media.setReportvalue("click=" + adPos.mediaInfoList.size());
			adPos.mediaInfoList.add(media);
		}
		AdPosTVDListener tvd = listener(adPos);
		tvd.start(1);
		tvd.open();
		View pictureDialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// The enlarged picture loads in the background, so the test waits for its drawable.
		TestServer.await(() -> TestServer.find(pictureDialog, ImageView.class).getDrawable() != null);

		tvd.start(2);
		tvd.open();
		AlertDialog webDialog = ShadowAlertDialog.getLatestAlertDialog();
		AdWebView page = TestServer.find(webDialog.getWindow().getDecorView(), AdWebView.class);
		assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface(JavaScriptInterface.NAME)).exit();
		HostExample.play(100);
		// Calling exit on the page's registered JavaScript interface closes the web dialog once
		// the posted work has run.
		assertFalse(webDialog.isShowing());

		tvd.start(3);
		tvd.open();
		assertEquals("请下载安装应用，内容更精彩哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Installing the package in the shadow package manager makes skiptype 3 without a URL
		// launch the app instead of prompting.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(adView.getContext().getPackageManager()).installPackage(game);
		tvd.start(4);
		tvd.open();
		// The started intent uses the entry's action, and each apkinfo JSON key becomes a string
		// extra.
		Intent started = shadowOf((Activity) adView.getContext()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.example.game.PLAY", started.getAction());
		assertEquals("m1", started.getStringExtra("intentMid"));
		assertEquals("sdk", started.getStringExtra("fromApp"));
		// Each of the four opens sends one uv=1 click report.
		TestServer.await(() -> server.count("&uv=1&") == 4);
	}
}
