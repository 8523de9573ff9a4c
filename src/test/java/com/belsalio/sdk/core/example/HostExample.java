/*
 * Shows a host wiring the SDK's EPG player controller to its own player and screen. Player derives
 * its position from the uptime clock while playing, Screen writes down every callback, and an
 * AdRegister with an inline ad XML describes a loading position and an exit position. run()
 * follows the host's call order of init, onPrepare, onStart and Back, with play() letting time
 * pass between steps. It then prints what Screen received and asserts nothing.
 */
package com.belsalio.sdk.core.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belsalio.sdk.core.VAdType;
import com.belsalio.sdk.core.base.AdEvent;
import com.belsalio.sdk.core.base.AdRegister;
import com.belsalio.sdk.core.base.interfaces.IAdPlayer;
import com.belsalio.sdk.core.base.interfaces.IAdPlayerUIController;
import com.belsalio.sdk.core.controller.v30.AdEpgPlayerController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example: a host video player's part. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/** The host's raw player: milliseconds, its clock runs while it plays. */
	public static class Player implements IAdPlayer {
		public boolean playing;
		/**
		 * Position at the last pause or seek; while playing, the position is mBase plus the uptime
		 * passed since mSince.
		 */
		private int mBase;
		private long mSince;

		public synchronized int originalGetCurrentPosition() {
			// After a seek to 1000 at uptime 5000 while playing, a read at uptime 5300 gives 1300.
			return playing ? mBase + (int) (SystemClock.uptimeMillis() - mSince) : mBase;
		}

		public int originalGetDuration() {
			return 600000;
		}

		public synchronized void originalStart() {
			// mBase is kept, so playback resumes where it paused: paused at 2000, started at
			// uptime 9000, read at 9500 gives 2500.
			mSince = SystemClock.uptimeMillis();
			playing = true;
		}

		public synchronized void originalPause() {
			// The position must be read before playing is cleared, or the time played since mSince
			// would be lost.
			mBase = originalGetCurrentPosition();
			playing = false;
		}

		public synchronized void originalSeekTo(int msec) {
			mBase = msec;
			mSince = SystemClock.uptimeMillis();
		}

		public void originalStop() {
			originalPause();
		}
	}

	/** The host's player screen: ads go into its RelativeLayout; it writes down what it gets. */
	public static class Screen implements IAdPlayerUIController {
		public final List<String> received = new ArrayList<String>();
		private final ViewGroup mAdView;

		public Screen(ViewGroup adView) {
			mAdView = adView;
		}

		public ViewGroup getAdView() {
			return mAdView;
		}

		public void setCanSeek(boolean canSeek) {
			received.add("setCanSeek " + canSeek);
		}

		public void setCanExit(boolean canExit) {
			received.add("setCanExit " + canExit);
		}

		public void onMovieStart() {
			received.add("onMovieStart");
		}

		public void onSeek(int position) {
			received.add("onSeek " + position);
		}

		public void onExit() {
			received.add("onExit");
		}

		public void onAdEvent(AdEvent event) {
			received.add(event.getAdType() + " " + event.getAdStatus());
		}
	}

	/** Lets the player's time and the main thread's time pass together. */
	public static void play(long millis) throws InterruptedException {
		// Each 100 ms slice sleeps so background threads get real time, then advances the main
		// looper's clock and runs whatever falls due; the Player reads that clock through
		// SystemClock. play(150) takes two slices, 200 ms.
		for (long i = 0; i < millis; i += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout adView = new RelativeLayout(activity);
		activity.setContentView(adView);
		Player player = new Player();
		Screen screen = new Screen(adView);

		AdRegister register = new AdRegister();
		register.defaultreporturl = "http://127.0.0.1:9/report?b={bigtype}&uv=<uv>&t=<type>&s=<starttime>&id=<sessionid>";
		register.defaultadinf = "http://127.0.0.1:9/ad";
		register.adposids.add(VAdType.AD_PLAY_D_LOADING);
		register.adposids.add(VAdType.AD_PLAY_D_EXIT);
		String adXml = "<adinfo>"
				+ "<adpos id=\"0501\"><media viewtype=\"1\" source=\"http://127.0.0.1:9/loading.png\" length=\"3\" reportvalue=\"amid=1\"/></adpos>"
				+ "<adpos id=\"0504\"><media viewtype=\"1\" source=\"http://127.0.0.1:9/exit.png\" length=\"2\" reportvalue=\"amid=2\"/></adpos>"
				+ "</adinfo>";

		AdEpgPlayerController controller = new AdEpgPlayerController();
		controller.init(activity, player, screen, register);
		controller.onPrepare(adXml, null);
		play(500); // the player gets ready
		controller.onStart(0);
		play(5000);
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		play(3000);
		for (String event : screen.received) {
			System.out.println("host received: " + event);
		}
	}
}
