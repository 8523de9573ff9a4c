/*
 * Stand-in for the upgrade library's download callbacks, which no registry serves: written from
 * its caller (DownloadForTVD).
 */
package com.voole.android.client.UpAndAu.downloader;

public interface FileDownLoaderListener {

	/** size: total bytes, -1 when the server does not say */
	void onFileDownLoadBegin(int size);

	/** size: bytes downloaded so far */
	void onFileDownLoadProgress(int size);

	void onFileDownLoadEnd();

	void onFileDownLoadError(String msg);
}
