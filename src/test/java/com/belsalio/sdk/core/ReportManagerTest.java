/*
 * Checks three things, all read from ShadowLog: the SDK report call returns at once while another
 * thread fetches the filled-in URL, a failed send is logged, and memory analysis logs heap and
 * memory figures.
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.assertTrue;

import com.belsalio.sdk.core.manager.MemoryRecorder;
import com.belsalio.sdk.core.report.v30.ReportManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

	private static String logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages.toString();
	}

	@Test
	public void reportSendsTheFilledTemplateOffTheCallersThread() throws Exception {
		TestServer server = new TestServer();
		long start = System.nanoTime();
		ReportManager.getInstance().report("amid=7", 1, "0", server.url("/slow?b={bigtype}&uv=<uv>&t=<type>&s=<starttime>&id=<sessionid>"), "0506");
		// The /slow path holds its answer for a second, so this shows that report does not wait
		// for the send.
		assertTrue(System.nanoTime() - start < 500_000_000L);
		TestServer.await(() -> server.count("/slow") == 1);
		// Expects b from the first two digits of "0506", uv and t from the 1 and "0" arguments,
		// and the report value appended last.
		assertTrue(server.requests.get(0), server.requests.get(0).matches("/slow\\?b=05&uv=1&t=0&s=\\d{14}&id=\\d+&amid=7"));
		server.stop();

		ReportManager.getInstance().report("amid=8", 0, "1", "http://127.0.0.1:1/r?b={bigtype}", "05");
		// The failure log quotes the URL, which ends with the appended amid=8.
		TestServer.await(() -> logs("ReportManager").contains("amid=8 failed"));
	}

	@Test
	public void analyzeLogsTheMemorySnapshot() {
		MemoryRecorder.analyze(RuntimeEnvironment.getApplication());
		String logged = logs("SDK");
		for (String property : new String[] {"heapstartsize", "heapgrowthlimit", "heapsize", "heaptargetutilization", "heapminfree", "heapmaxfree"}) {
			assertTrue(logged, logged.matches(".*dalvik\\.vm\\." + property + " = \\S+,.*"));
		}
		assertTrue(logged, logged.matches(".*nativeMax = \\d+, .*dalvikMax = \\d+, .*availMem = \\d+, lowMemory = (true|false), threshold = \\d+,.*"));
	}
}
