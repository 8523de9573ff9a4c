/*
 * Shared fixture that wires the host example's Player and Screen to a new AdEpgPlayerController
 * per test, backed by a local TestServer, with ShadowReusingBitmapFactory installed for every
 * subclass. setUpHost points the register's report and ad-info URLs at the server before init.
 * prepare adds position ids and hands XML to the controller. tearDownHost resets the controller,
 * stops the server and clears the global double-exit flag.
 */
package com.belsalio.sdk.core;

import com.belsalio.sdk.core.base.AdRegister;
import com.belsalio.sdk.core.controller.v30.AdEpgPlayerController;
import com.belsalio.sdk.core.example.HostExample;

import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A host player (README example's Player and Screen) driving AdEpgPlayerController. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class)
public abstract class PlayerTestBase {
	protected TestServer server;
	protected RelativeLayout adView;
	protected HostExample.Player player = new HostExample.Player();
	protected HostExample.Screen screen;
	protected AdRegister register = new AdRegister();
	protected AdEpgPlayerController controller = new AdEpgPlayerController();

	@Before
	public void setUpHost() throws Exception {
		server = new TestServer();
		adView = TestServer.adView();
		screen = new HostExample.Screen(adView);
		// These URLs are set before init, and a test can still null defaultreporturl before
		// calling prepare.
		register.defaultreporturl = server.reportUrl();
		register.defaultadinf = server.url("/ad");
		controller.init(adView.getContext(), player, screen, register);
	}

	@After
	public void tearDownHost() {
		controller.onReset();
		server.stop();
		VAdSDK.getInstance().setDoubleExit(false);
	}

	/** Registers the position ids, hands the ad XML to the controller and lets it parse. */
	protected void prepare(String xml, String... posIds) throws InterruptedException {
		// Ids accumulate on the register across prepare calls in one test, and only registered
		// positions are shown.
		register.adposids.addAll(Arrays.asList(posIds));
		controller.onPrepare(xml, null);
		// 300 ms of fake clock lets the parse and the view work it posts finish.
		HostExample.play(300);
	}

	/** An adpos element with one media element per attribute string; %s in one is this server. */
	protected String adpos(String id, String allLength, String... media) {
		StringBuilder xml = new StringBuilder("<adpos id=\"" + id + "\" allLength=\"" + allLength + "\">");
		for (String attributes : media) {
			// Every %s becomes the server's base URL, url(""), so "%s/exit.png" points to the
			// server's /exit.png.
			xml.append("<media ").append(attributes.replace("%s", server.url(""))).append("/>");
		}
		return xml.append("</adpos>").toString();
	}
}
