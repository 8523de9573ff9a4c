/*
 * Stand-in for the statistics library's report sender, which no registry serves: written from
 * its caller (com.belsalio.sdk.core.report.v30.ReportManager). It sends the HTTP GET for a report
 * URL on a background thread and logs the answer code.
 */
package com.voole.statistics.report;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportManager {
	private static final String TAG = "ReportManager";
	private static final ReportManager INSTANCE = new ReportManager();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static ReportManager getInstance() {
		return INSTANCE;
	}

	public void doGetReport(final String url) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					Log.d(TAG, "doGetReport " + url + " -> " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "doGetReport " + url + " failed: " + e);
				}
			}
		});
	}
}
