/*
 * Covers TVC ads that occupy part of the stream itself: a pre-roll over the first 10 s (allLength
 * 10) and a mid-roll at 30 s. The controller hides the pre-roll from the host by shifting
 * positions, so movie time is stream time minus the pre-roll length. The tests check the countdown
 * TextView, the order of events on the screen, and how buffering, pausing and seeking hold or move
 * the count. They also check that reset forgets mid-roll state, and how OK and back are handled.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.view.v30.AdWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdPosTVCListenerTest extends PlayerTestBase {

	private String preRoll(String extra) {
		// allLength 10 marks the first 10 s of the stream as pre-roll; extra appends attributes
		// such as skiptype and url.
		return adpos(VAdType.AD_PLAY_D_TVC_START, "10", "source=\"%s/tvc.png\" length=\"10\" reportvalue=\"tvc=1\" " + extra);
	}

	private String midRoll() {
		return adpos(VAdType.AD_PLAY_D_TVC_MIDDLE, "", "source=\"%s/mid.png\" starttime=\"30\" length=\"10\" reportvalue=\"mid=1\"");
	}

	private int countDown() {
		// The countdown is the ad container's first child, a TextView holding whole seconds.
		return Integer.parseInt(((TextView) adView.getChildAt(0)).getText().toString());
	}

	@Test
	public void preRollCountsDownThenTheMovieStarts() throws Exception {
		prepare("<adinfo>" + preRoll("") + "</adinfo>", VAdType.AD_PLAY_D_TVC_START);
		controller.onStart(0);
		assertEquals(10, countDown());
		// Seek is locked both before and after AD_START, and exit is disabled last, in exactly
		// this order.
		assertEquals("[setCanSeek false, TVC AD_START, setCanSeek false, setCanExit false]", screen.received.toString());
		TestServer.await(() -> server.count("&tvc=1") == 1);
		// After 10.5 s the count has run out. onMovieStart must follow AD_END directly, and seek
		// is re-enabled next.
		HostExample.play(10500);
		int end = screen.received.indexOf("TVC AD_END");
		assertEquals("onMovieStart", screen.received.get(end + 1));
		assertEquals("setCanSeek true", screen.received.get(end + 2));
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void bufferingStillPlayerAndPauseHoldTheCount() throws Exception {
		prepare("<adinfo>" + preRoll("") + "</adinfo>", VAdType.AD_PLAY_D_TVC_START);
		controller.onStart(0);
		HostExample.play(1500);
		// The player is paused at its original level and buffering starts, so the count must hold.
		player.originalPause();
		controller.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		HostExample.play(1200);
		int held = countDown();
		HostExample.play(2000);
		assertEquals(held, countDown());
		player.originalStart();
		controller.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		HostExample.play(2000);
		assertTrue(countDown() < held);

		// A host pause also holds the count, and onStart resumes it.
		controller.onPause(true);
		HostExample.play(1200);
		held = countDown();
		HostExample.play(2000);
		assertEquals(held, countDown());
		controller.onStart();
		HostExample.play(2000);
		assertTrue(countDown() < held);
	}

	@Test
	public void seekHidesThePreRollAndStopsAtTheMidRoll() throws Exception {
		prepare("<adinfo>" + preRoll("") + midRoll() + "</adinfo>", VAdType.AD_PLAY_D_TVC_START, VAdType.AD_PLAY_D_TVC_MIDDLE);
		// Movie time 60000 maps to stream 70000, which is 60000 plus the 10000 ms pre-roll, while
		// the controller reports 60000 back.
		controller.onSeek(60000);
		assertEquals(70000, player.originalGetCurrentPosition());
		assertEquals(60000, controller.getCurrentPosition());
		assertEquals(590000, controller.getDuration());
		// Seeking to 31000 passes the mid-roll at 30 s and stops at it: stream 40000 is 30000 plus
		// the 10000 pre-roll, and seek is locked again.
		controller.onSeek(31000);
		assertEquals(40000, player.originalGetCurrentPosition());
		assertEquals("setCanSeek false", screen.received.get(screen.received.size() - 1));
		// Stream 5000 lies inside the pre-roll, so movie position clamps to 0.
		player.originalSeekTo(5000);
		assertEquals(0, controller.getCurrentPosition());
	}

	@Test
	public void resetForgetsTheLastFilmsMidRoll() throws Exception {
		prepare("<adinfo>" + midRoll() + "</adinfo>", VAdType.AD_PLAY_D_TVC_MIDDLE);
		// After reset and a prepare with no ads, movie and stream time coincide, so 35000 passes
		// straight through.
		controller.onReset();
		prepare("<adinfo></adinfo>");
		controller.onSeek(35000);
		assertEquals(35000, player.originalGetCurrentPosition());
	}

	@Test
	public void midRollCountsItsSliceDownWithSeekLocked() throws Exception {
		prepare("<adinfo>" + midRoll() + "</adinfo>", VAdType.AD_PLAY_D_TVC_MIDDLE);
		controller.onStart(0);
		// Seeking to 29.5 s lands just before the mid-roll at 30 s, so it starts within half a
		// second.
		controller.onSeek(29500);
		TestServer.await(() -> adView.getChildCount() == 1);
		assertEquals(10, countDown());
		assertTrue(screen.received.lastIndexOf("setCanSeek false") > screen.received.lastIndexOf("setCanSeek true"));
		HostExample.play(10500);
		assertEquals(0, adView.getChildCount());
		assertTrue(screen.received.lastIndexOf("setCanSeek true") > screen.received.lastIndexOf("setCanSeek false"));
		// The mid-roll is expected to send exactly one t=0 report and then, once it ends, one t=1
		// report.
		TestServer.await(() -> server.count("&t=1&") == 1);
		assertEquals(1, server.count("&t=0&"));
	}

	@Test
	public void okOpensThePreRollTargetAndBackExits() throws Exception {
		prepare("<adinfo>" + preRoll("skiptype=\"2\" url=\"%s/page\"") + "</adinfo>", VAdType.AD_PLAY_D_TVC_START);
		controller.onStart(0);
		// With skiptype 2, OK on the pre-roll opens its page in a dialog web view; back afterwards
		// exits and clears the ad.
		controller.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
		AdWebView page = TestServer.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), AdWebView.class);
		assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertEquals(0, adView.getChildCount());
		assertTrue(screen.received.contains("onExit"));
	}
}
