/*
 * Stand-in for the upgrade library's installer, which no registry serves: written from its caller
 * (DownloadForTVD). It hands the APK file to the system package installer.
 */
package com.voole.android.client.UpAndAu.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UpgradeManager {
	private static final UpgradeManager INSTANCE = new UpgradeManager();

	public static UpgradeManager GetInstance() {
		return INSTANCE;
	}

	public void install(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
