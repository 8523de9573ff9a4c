/*
 * Static helpers: a reflective system property read, a seconds-to-clock formatter, and one-time
 * Fresco setup that the SDK's image views call before they create any drawee view.
 */
package com.belsalio.sdk.core.Utils.v30;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * @ClassName: Utils.java
 */
public class Utils {

	/**
	 * 读取系统属性(android.os.SystemProperties 为隐藏类, 反射调用), 取不到时返回 def
	 */
	public static String getSystemProperties(String key, String def) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			// The method is static, so invoke gets a null receiver; any failure, such as the class
			// or method being absent, is logged and falls back to def.
			return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
		} catch (Exception e) {
			Lg.e("Utils , getSystemProperties() , " + e);
			return def;
		}
	}

	/**
	 * 秒 转为 HH:mm:ss
	 */
	public static String secondToString(int seconds) {
		// Hours are not capped at 24: 3725 gives 01:02:05, since 3725/3600 = 1, 125/60 = 2 and
		// 3725%60 = 5.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 初始化 Fresco(只一次, 不用 native 代码), 在创建第一个 SimpleDraweeView 之前调用
	 */
	public static synchronized void initFresco(Context context) {
		// synchronized plus this check keep concurrent or repeated calls from initializing Fresco
		// twice.
		if (!Fresco.hasBeenInitialized()) {
			// Uses the application context whatever context is passed; buffer memory chunks and
			// the Java transcoder are chosen together with disabling native code.
			ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context.getApplicationContext())
					.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
					.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
					.experiment().setNativeCodeDisabled(true).build();
			Fresco.initialize(context.getApplicationContext(), config, null, false);
		}
	}
}
