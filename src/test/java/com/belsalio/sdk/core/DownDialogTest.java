/*
 * Tests DownDialog's download flow against the local test server. start shows a prompt, and its
 * negative button confirms and brings up a progress dialog while a background download writes the
 * file into the app's files dir. A finish prompt then appears whose positive button launches the
 * installer. The global Config fields mDownloading and mDownloadUrl track the one active download,
 * so a second start is refused with a toast, and cancelling or failing clears them.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belsalio.sdk.core.example.HostExample;
import com.belsalio.sdk.core.view.v30.DownDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownDialogTest {
	private TestServer server;
	private Activity activity;
	private DownDialog downDialog;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		activity = (Activity) TestServer.adView().getContext();
		downDialog = new DownDialog(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		return shadowOf(latest()).getTitle().toString();
	}

	/** Starts a download of the path and confirms it; returns the progress dialog. */
	private AlertDialog confirm(String url) throws InterruptedException {
		// The prompt is confirmed with BUTTON_NEGATIVE, and the latest dialog after the click is
		// the progress dialog.
		downDialog.start(url, "f.apk", "app.apk");
		assertEquals("请下载安装应用，内容更精彩哦~", title());
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		return latest();
	}

	private static void click(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		// Clicks post work to the main looper; 100 ms of fake clock lets it run before the
		// asserts.
		HostExample.play(100);
	}

	@Test
	public void confirmDownloadsThenInstalls() throws Exception {
		confirm(server.url("/app.apk"));
		TestServer.await(() -> "软件包下载完毕,请您安装".equals(title()));
		File apk = new File(activity.getFilesDir(), "f.apk");
		// The local file takes the name f.apk, not the served app.apk, and must match the served
		// size exactly.
		assertEquals(TestServer.APK_SIZE, apk.length());
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// The install intent is started through the application and carries the view action, the
		// package archive MIME type and the file's path.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void oneDownloadAtATimeAndCancelStopsIt() throws Exception {
		// slow.apk keeps the download running long enough to start a second one.
		AlertDialog progress = confirm(server.url("/slow.apk"));
		TestServer.await(() -> Config.mDownloading);
		// Repeating the same URL gives one toast, and a different URL gives another, while the
		// first download keeps going.
		confirm(server.url("/slow.apk"));
		assertEquals("已经开始下载apk...", ShadowToast.getTextOfLatestToast());
		confirm(server.url("/slow-other.apk"));
		assertEquals("正在下载其他apk,稍后重试", ShadowToast.getTextOfLatestToast());

		// Cancelling from the progress dialog clears the flag and empties the URL at once. The
		// file stays partial, and no finish prompt follows within 3 s.
		click(progress, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Config.mDownloading);
		assertEquals("", Config.mDownloadUrl);
		HostExample.play(3000);
		assertTrue(new File(activity.getFilesDir(), "f.apk").length() < TestServer.APK_SIZE);
		assertFalse("软件包下载完毕,请您安装".equals(title()));
	}

	@Test
	public void failedDownloadsShowTheError() throws Exception {
		confirm(server.url("/missing.apk"));
		TestServer.await(() -> "下载文件时出现异常".equals(title()));
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// Port 1 on loopback refuses the connection, which must give the same error title as a
		// missing file and clear the flag.
		confirm("http://127.0.0.1:1/app.apk");
		TestServer.await(() -> "下载文件时出现异常".equals(title()));
		assertFalse(Config.mDownloading);
	}
}
