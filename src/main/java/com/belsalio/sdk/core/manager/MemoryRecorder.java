/*
 * Logs a one-shot memory snapshot under the tag "SDK": native heap and Java runtime heap figures,
 * six dalvik.vm heap properties, and system-wide memory info from ActivityManager, between
 * separator lines. Byte counts are shown in KB by integer division, so fractions are dropped.
 */
package com.belsalio.sdk.core.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.belsalio.sdk.core.Utils.v30.Utils;

public class MemoryRecorder {
	private static final String TAG = "SDK";

	public static void analyze(Context context) {
		long nativeMax = android.os.Debug.getNativeHeapSize() / 1024;
		long nativeAllocated = android.os.Debug.getNativeHeapAllocatedSize() / 1024;
		long nativeFree = android.os.Debug.getNativeHeapFreeSize() / 1024;
		Runtime runtime = Runtime.getRuntime();
		long dalvikMax = runtime.maxMemory() / 1024;
		long dalvikTotal = runtime.totalMemory() / 1024;
		long dalvikFree = runtime.freeMemory() / 1024;
		// Used Java heap is total minus free, taken from the already truncated KB values; for
		// example total 8192 and free 2048 log dalvikAllocated = 6144.
		long dalvikAllocated = dalvikTotal - dalvikFree;
		android.util.Log.i(TAG, "============================================");
		// Each property goes through Utils.getSystemProperties with "0" passed as the fallback
		// argument.
		android.util.Log.i(TAG, "dalvik.vm.heapstartsize = " +
		Utils.getSystemProperties("dalvik.vm.heapstartsize", "0"));
		android.util.Log.i(TAG, "dalvik.vm.heapgrowthlimit = " +
		Utils.getSystemProperties("dalvik.vm.heapgrowthlimit", "0"));
		android.util.Log.i(TAG, "dalvik.vm.heapsize = "+
		Utils.getSystemProperties("dalvik.vm.heapsize", "0"));
		android.util.Log.i(TAG, "dalvik.vm.heaptargetutilization = "+
		Utils.getSystemProperties("dalvik.vm.heaptargetutilization", "0"));
		android.util.Log.i(TAG, "dalvik.vm.heapminfree = "+
		Utils.getSystemProperties("dalvik.vm.heapminfree", "0"));
		android.util.Log.i(TAG, "dalvik.vm.heapmaxfree = "+
		Utils.getSystemProperties("dalvik.vm.heapmaxfree", "0"));
		android.util.Log.i(TAG, "nativeMax = " + nativeMax);
		android.util.Log.i(TAG, "nativeAllocated = " + nativeAllocated);
		android.util.Log.i(TAG, "nativeFree = " + nativeFree);
		android.util.Log.i(TAG, "dalvikMax = " + dalvikMax);
		android.util.Log.i(TAG, "dalvikTotal = " + dalvikTotal);
		android.util.Log.i(TAG, "dalvikFree = " + dalvikFree);
		android.util.Log.i(TAG, "dalvikAllocated = " + dalvikAllocated);

		// context must be non-null and return an ActivityManager for ACTIVITY_SERVICE, or
		// getMemoryInfo throws NullPointerException.
		ActivityManager activityManager = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		
		// availMem and threshold are converted to KB like the heap values.
		android.util.Log.i(TAG, "availMem = " + (info.availMem / 1024));
		android.util.Log.i(TAG, "lowMemory = " + info.lowMemory);
		android.util.Log.i(TAG, "threshold = " + (info.threshold / 1024));
		android.util.Log.i(TAG, "============================================");
	}
}
