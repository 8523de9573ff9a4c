/*
 * Stand-in for the upgrade library's file downloader, which no registry serves: written from its
 * caller (DownloadForTVD). download() really fetches the URL into saveDir/fileName on the calling
 * thread; stopFileDownLoader() ends the loop from another thread.
 */
package com.voole.android.client.UpAndAu.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	private final String mUrl;
	private final File mFile;
	private final FileDownLoaderListener mListener;
	private volatile boolean mStopped = false;

	public ApkDownloader(String url, String saveDir, String fileName, FileDownLoaderListener listener) {
		mUrl = url;
		mFile = new File(saveDir, fileName);
		mListener = listener;
	}

	public void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mListener.onFileDownLoadError("HTTP " + code);
				return;
			}
			mListener.onFileDownLoadBegin(conn.getContentLength());
			mFile.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
				byte[] buffer = new byte[8192];
				int done = 0;
				for (int n; !mStopped && (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					done += n;
					mListener.onFileDownLoadProgress(done);
				}
			}
			if (!mStopped) {
				mListener.onFileDownLoadEnd();
			}
		} finally {
			conn.disconnect();
		}
	}

	public void stopFileDownLoader() {
		mStopped = true;
	}
}
