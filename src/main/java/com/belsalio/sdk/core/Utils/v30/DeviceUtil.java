/*
 * Reports whether a package is installed by asking the package manager for it; a blank name
 * answers false without any lookup.
 */
package com.belsalio.sdk.core.Utils.v30;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * @ClassName: DeviceUtil.java
 */
public class DeviceUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean checkPackageExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 asks only for basic info; an absent package throws NameNotFoundException,
			// which becomes false below.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
