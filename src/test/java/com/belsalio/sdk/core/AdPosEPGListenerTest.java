/*
 * Drives AdPosEPGListener directly, without the player controller, to check timed overlay ads that
 * are added as their own windows. setUp gives the listener a context, the server's report URL and
 * a callback that logs "start" and "end" into events. data builds an AdPos whose media entries
 * carry start second, length, mediapos and skip type, and hands it over with setData. Tests then
 * call startShowAd, advance the clock, and find the overlay by scanning the window manager's root
 * views.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.model.v30.AdPosEPGListener;
import com.belsalio.sdk.core.view.v30.ADView;
import com.belsalio.sdk.core.view.v30.AdWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdPosEPGListenerTest {
	private TestServer server;
	private final List<String> events = new ArrayList<String>();
	/**
	 * JUnit makes a new test instance per test, so each test gets its own listener and event list.
	 */
	private AdPosEPGListener epg = new AdPosEPGListener();

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		epg.setContext(TestServer.adView().getContext());
		epg.setReportUrl(server.reportUrl());
		epg.setAdPosEPGListener(new AdPosEPGListener.IAdPosEPGListener() {
			public void onAdStart() {
				events.add("start");
			}

			public void onAdEnd() {
				events.add("end");
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Each media: starttime, length, mediapos, skiptype. */
	private AdPos data(String[]... medias) {
		// Every entry gets the same 400x240 size, image and click page. Its reportvalue is epg=
		// plus its start second, so each entry's report can be counted apart.
		AdPos adPos = new AdPos();
		adPos.id = "0301";
		for (String[] m : medias) {
			MediaInfo media = new MediaInfo();
			media.setSource(server.url("/epg.png"));
			media.setStarttime(m[0]);
			media.setLength(m[1]);
			media.setWidth("400");
			media.setHeight("240");
			media.setMediapos(m[2]);
			media.setSkiptype(m[3]);
			media.setUrl(server.url("/page"));
			media.setReportvalue("epg=" + m[0]);
			adPos.mediaInfoList.add(media);
		}
		epg.setData(adPos);
		return adPos;
	}

	private ADView overlay() {
		// Overlays are added as separate window roots, not into a view group, so the lookup walks
		// every window view for a RelativeLayout holding an ADView. It returns null when none is
		// shown.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root instanceof RelativeLayout && TestServer.find(root, ADView.class) != null) {
				return TestServer.find(root, ADView.class);
			}
		}
		return null;
	}

	@Test
	public void adsShowAtTheirSecondsForTheirLengths() throws Exception {
		// The first ad shows at 2 s for 3 s with mediapos 9, the second at 7 s for 2 s with
		// mediapos 1. The asserts show that 9 puts the overlay at bottom right and 1 sets no
		// bottom rule.
		data(new String[] {"2", "3", "9", null}, new String[] {"7", "2", "1", null});
		epg.startShowAd();
		HostExample.play(500);
		// At 0.5 s neither ad has reached its start second.
		assertEquals(null, overlay());
		TestServer.await(() -> overlay() != null);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlay().getLayoutParams();
		// Width is the configured 400 scaled to the screen by DisplayManagers.
		assertEquals(DisplayManagers.getInstance().changeWidthSize(400), lp.width);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals("[start]", events.toString());
		TestServer.await(() -> overlay() == null);
		assertEquals("[start, end]", events.toString());
		TestServer.await(() -> overlay() != null);
		assertEquals(0, ((RelativeLayout.LayoutParams) overlay().getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		TestServer.await(() -> overlay() == null);
		assertEquals("[start, end, start, end]", events.toString());
		assertEquals(1, server.count("&epg=2"));
		assertEquals(0, server.count("&epg=7"));
	}

	@Test
	public void eachOfThreeAdsShowsInItsOwnWindow() throws Exception {
		// Three one-second ads at 1, 3 and 6 s. The first two give four events, nothing is shown
		// in the gap, then the third appears at the right for mediapos 3.
		data(new String[] {"1", "1", "9", null}, new String[] {"3", "1", "1", null}, new String[] {"6", "1", "3", null});
		epg.startShowAd();
		TestServer.await(() -> events.size() == 4);
		assertEquals(null, overlay());
		TestServer.await(() -> overlay() != null);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) overlay().getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		TestServer.await(() -> events.size() == 6);
	}

	@Test
	public void adStartingBeforeThePreviousEndsStillShows() throws Exception {
		// The first ad covers 1 to 3 s and the second starts at 3 s, the same second the first
		// ends; both must still give a start and an end.
		data(new String[] {"1", "2", "9", null}, new String[] {"3", "2", "1", null});
		epg.startShowAd();
		TestServer.await(() -> events.size() == 4);
		assertEquals("[start, end, start, end]", events.toString());
	}

	@Test
	public void entryWithoutSourceDoesNotSkipTheNext() throws Exception {
		// Clearing the first entry's source must not stop the second entry, at 4 s, from showing.
		data(new String[] {"1", "2", "9", null}, new String[] {"4", "1", "1", null}).mediaInfoList.get(0).setSource("");
		epg.startShowAd();
		TestServer.await(() -> overlay() != null);
	}

	@Test
	public void okOpensTheSkipAndBackHidesTheOverlay() throws Exception {
		// Skip type 2 makes OK open the click URL in a web view inside an alert dialog, and the
		// click report carries uv=1.
		data(new String[] {"1", "5", "5", "2"});
		epg.startShowAd();
		TestServer.await(() -> overlay() != null);
		View root = overlay().getRootView();
		// Keys go to the overlay's own root view because it is a separate window, not through a
		// controller.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		AdWebView page = TestServer.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), AdWebView.class);
		assertEquals(server.url("/page"), shadowOf(page).getLastLoadedUrl());
		TestServer.await(() -> server.count("&uv=1&") == 1);

		// Back removes the overlay early. The 6 s that follow add no further events, so hiding
		// ends the ad exactly once.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, overlay());
		HostExample.play(6000);
		assertEquals("[start, end]", events.toString());
	}

	@Test
	public void okWithoutSkipTypeOnlyConsumesTheKey() throws Exception {
		// With no skip type, OK is still consumed (dispatch returns true), but no new dialog opens
		// and no click report is sent.
		data(new String[] {"1", "5", "5", null});
		epg.startShowAd();
		TestServer.await(() -> overlay() != null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(overlay().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		HostExample.play(500);
		assertEquals(0, server.count("&uv=1&"));
	}
}
