/*
 * Checks the pause ad, first through the controller's onPause and then by driving
 * AdPosPauseListener directly. The ad container is added invisible, turns visible only once its
 * image has loaded, and sends its report only then. The tests also pin the layout of the picture,
 * inner image and caption, and check that resuming or pressing back removes the ad without
 * exiting.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;
import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.model.v30.AdPosPauseListener;

import org.junit.Test;

public class AdPosPauseListenerTest extends PlayerTestBase {

	private static int rule(View view, int verb) {
		// Returns 0 for an unset rule, and RelativeLayout.TRUE or an anchor view id for a set one.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void pauseShowsTheAdOnceLoadedAndStartOrBackRemovesIt() throws Exception {
		// innermediapos 9 is expected to put the inner image at bottom right, and innernamepos 13
		// to put the caption below it.
		prepare("<adinfo>" + adpos(VAdType.AD_PLAY_D_PAUSE, "", "source=\"%s/pause.png\" innersource=\"%s/inner.png\""
				+ " innermediapos=\"9\" innercontent=\"caption\" innernamepos=\"13\" reportvalue=\"pause=1\"")
				+ "</adinfo>", VAdType.AD_PLAY_D_PAUSE);
		controller.onStart(0);
		// Playing 1.5 s first makes the pause land during the movie rather than at its start.
		HostExample.play(1500);
		controller.onPause(true);
		RelativeLayout container = (RelativeLayout) adView.getChildAt(0);
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertEquals(0, server.count("&pause=1"));
		TestServer.await(() -> container.getVisibility() == View.VISIBLE);
		TestServer.await(() -> server.count("&pause=1") == 1);
		// Ids 1 and 4 are the ids given to the picture and inner image; the caption's BELOW rule
		// value 4 ties it to the inner image.
		View picture = container.findViewById(1);
		// The picture uses a fixed 950x530 base size scaled to the screen and is centred.
		assertEquals(DisplayManagers.getInstance().changeWidthSize(950), picture.getLayoutParams().width);
		assertEquals(DisplayManagers.getInstance().changeHeightSize(530), picture.getLayoutParams().height);
		assertEquals(RelativeLayout.TRUE, rule(picture, RelativeLayout.CENTER_IN_PARENT));
		View inner = container.findViewById(4);
		assertEquals(RelativeLayout.TRUE, rule(inner, RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, rule(inner, RelativeLayout.ALIGN_PARENT_RIGHT));
		TextView caption = TestServer.find(container, TextView.class);
		assertEquals("caption", caption.getText().toString());
		assertEquals(4, rule(caption, RelativeLayout.BELOW));

		// onStart removes the ad and a new pause adds it back; back then only closes the ad and
		// does not send onExit.
		controller.onStart();
		assertEquals(0, adView.getChildCount());
		controller.onPause(true);
		assertEquals(1, adView.getChildCount());
		controller.onKeyDown(KeyEvent.KEYCODE_BACK);
		assertEquals(0, adView.getChildCount());
		assertFalse(screen.received.contains("onExit"));
	}

	@Test
	public void emptySourceShowsNothingAndOnlyReports() throws Exception {
		AdPos adPos = new AdPos();
		adPos.id = VAdType.AD_PLAY_D_PAUSE;
		MediaInfo media = new MediaInfo();
		// An empty source adds no view but still sends the report.
		media.setSource("");
		media.setReportvalue("pause=0");
		adPos.mediaInfoList.add(media);
		AdPosPauseListener pause = new AdPosPauseListener();
		pause.setData(adPos);
		pause.setReportUrl(server.reportUrl());
		pause.setViewGroup(adView);
		pause.showPauseAd();
		assertEquals(0, adView.getChildCount());
		TestServer.await(() -> server.count("&pause=0") == 1);
	}
}
