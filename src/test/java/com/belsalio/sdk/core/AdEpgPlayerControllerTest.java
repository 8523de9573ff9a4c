/*
 * Drives the player controller through the host Player and Screen from PlayerTestBase, checking
 * how loading and exit ad positions hold back the movie start and change what the back key does.
 * Each test registers position ids and feeds ad XML through prepare, then calls onStart and
 * onKeyDown and advances the fake clock. It asserts on the ad container's children, the screen's
 * received event log, the player's playing flag and report hits counted by the test server.
 * Failure paths are covered too: no report URL, an empty-source position, a position without
 * media, and malformed XML.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.view.v30.EpgExitView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdEpgPlayerControllerTest extends PlayerTestBase {

	private String loading() {
		// A length of 3 is what the countdown TextView must show first, and amid=1 lets its report
		// be counted.
		return adpos(VAdType.AD_PLAY_D_LOADING, "", "source=\"%s/loading.png\" length=\"3\" reportvalue=\"amid=1\"");
	}

	private String exit() {
		return adpos(VAdType.AD_PLAY_D_EXIT, "", "source=\"%s/exit.png\" length=\"2\" reportvalue=\"amid=2\"");
	}

	@Test
	public void loadingAdHoldsTheStartAndBackShowsTheExitAd() throws Exception {
		prepare("<adinfo>" + loading() + exit() + "</adinfo>", VAdType.AD_PLAY_D_LOADING, VAdType.AD_PLAY_D_EXIT);
		EpgExitView loadingView = (EpgExitView) adView.getChildAt(0);
		assertEquals("3", TestServer.find(loadingView, TextView.class).getText().toString());
		// The loading ad is already on screen after prepare, before onStart is ever called.
		assertTrue(screen.received.contains("LOADING AD_START"));
		controller.onStart(0);
		// onStart during the loading ad must not start the player; playback waits for the ad's
		// end.
		assertFalse(player.playing);
		// The loading ad's report goes to the /r path with uv=0 and t=0 and also carries its own
		// reportvalue.
		TestServer.await(() -> server.count("/r?b=05&uv=0&t=0&") == 1 && server.count("&amid=1") == 1);
		TestServer.await(() -> screen.received.contains("LOADING AD_END"));
		assertTrue(player.playing);
		assertEquals(0, adView.getChildCount());

		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertTrue(adView.getChildAt(0) instanceof EpgExitView);
		TestServer.await(() -> screen.received.contains("onExit"));
		// The second-to-last event is setCanExit true, so exit is re-enabled just before onExit
		// reaches the screen.
		assertEquals("setCanExit true", screen.received.get(screen.received.size() - 2));
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void doubleExitShowsTheExitAdOnTheSecondBackOnly() throws Exception {
		// Double exit is a global SDK flag; tearDownHost clears it so later tests are unaffected.
		VAdSDK.getInstance().setDoubleExit(true);
		prepare("<adinfo>" + exit() + "</adinfo>", VAdType.AD_PLAY_D_EXIT);
		controller.onStart(0);
		HostExample.play(2100);
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		// The first back only raises a toast and shows no ad; the exit ad appears on the second
		// back.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adView.getChildCount());
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertTrue(adView.getChildAt(0) instanceof EpgExitView);
	}

	@Test
	public void backDuringTheLoadingAdExits() throws Exception {
		prepare("<adinfo>" + loading() + exit() + "</adinfo>", VAdType.AD_PLAY_D_LOADING, VAdType.AD_PLAY_D_EXIT);
		// Back while the loading ad is up exits at once, and no exit ad is shown even though one
		// is registered.
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertEquals(0, adView.getChildCount());
		assertTrue(screen.received.contains("onExit"));
	}

	@Test
	public void registerWithoutReportUrlShowsNoAdAndReopensSeekAndExit() throws Exception {
		// With no default report URL the controller shows no ad at all and re-enables both seek
		// and exit on the screen.
		register.defaultreporturl = null;
		prepare("<adinfo>" + loading() + "</adinfo>", VAdType.AD_PLAY_D_LOADING);
		assertEquals(0, adView.getChildCount());
		assertTrue(screen.received.contains("setCanExit true"));
		assertTrue(screen.received.contains("setCanSeek true"));
	}

	@Test
	public void unregisteredOrUnscheduledPositionsLeaveTheLaterOnes() throws Exception {
		// An empty source shows nothing, but its reportvalue is still reported once.
		String noMidRoll = adpos(VAdType.AD_PLAY_D_TVC_MIDDLE, "", "source=\"\" reportvalue=\"mid=0\"");
		// The loading position is in the XML but its id is not registered, so it never shows.
		prepare("<adinfo>" + loading() + noMidRoll + exit() + "</adinfo>", VAdType.AD_PLAY_D_TVC_MIDDLE, VAdType.AD_PLAY_D_EXIT);
		controller.onStart(0);
		assertEquals(0, adView.getChildCount());
		TestServer.await(() -> server.count("&mid=0") == 1);
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertTrue(adView.getChildAt(0) instanceof EpgExitView);
	}

	@Test
	public void sceneAdPositionWithoutMediaLeavesTheOtherAds() throws Exception {
		// A TVD position with no media elements must not stop the loading ad after it from
		// showing.
		prepare("<adinfo>" + adpos(VAdType.AD_PLAY_D_TVD, "") + loading() + "</adinfo>", VAdType.AD_PLAY_D_TVD, VAdType.AD_PLAY_D_LOADING);
		assertTrue(adView.getChildAt(0) instanceof EpgExitView);
	}

	@Test
	public void unreadableXmlShowsNoAdAndPlaysTheMovie() throws Exception {
		// Truncated XML fails to parse, so onStart plays the movie and sends onMovieStart with no
		// ad views.
		prepare("<adinfo><adpos id=", VAdType.AD_PLAY_D_LOADING);
		controller.onStart(0);
		assertEquals(0, adView.getChildCount());
		assertTrue(player.playing);
		assertTrue(screen.received.contains("onMovieStart"));
	}
}
