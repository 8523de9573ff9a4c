/*
 * Parses the ad xml on a new thread into an AdInfo and hands the result to the listener. Each
 * adpos tag opens a new position, and each media tag is attached to the latest one, with its
 * attributes copied by reflection.
 */
package com.belsalio.sdk.core.model.v30.parser;

import android.util.Xml;

import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.base.AdInfo;
import com.belsalio.sdk.core.base.AdPos;
import com.belsalio.sdk.core.base.MediaInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;

/**
 * 广告xml解析: &lt;adinfo&gt;&lt;adpos id allLength&gt;&lt;media .../&gt;&lt;/adpos&gt;&lt;/adinfo&gt;,
 * media 的每个属性写入 MediaInfo 的同名字段
 */
public class ApiDataParser {

	/**
	 * 在新线程中解析, 完成后回调(xml 无法解析时回调 null)
	 */
	public void asynGetApiData(final String xml, final ApiResponseListener<AdInfo> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdInfo adInfo = null;
				try {
					adInfo = parse(xml);
				} catch (Exception e) {
					Lg.e("ApiDataParser , asynGetApiData() , 解析失败 : " + e);
				}
				// Called on the worker thread, not the main thread; listener must be non-null, and
				// any parse failure arrives as null.
				listener.onApiCompleted(adInfo);
			}
		}).start();
	}

	private AdInfo parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		AdInfo adInfo = new AdInfo();
		AdPos adPos = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("adpos".equals(parser.getName())) {
				adPos = new AdPos();
				adPos.id = parser.getAttributeValue(null, "id");
				adPos.allLength = parser.getAttributeValue(null, "allLength");
				adInfo.adPositions.add(adPos);
			} else if ("media".equals(parser.getName()) && adPos != null) {
				MediaInfo mediaInfo = new MediaInfo();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					try {
						Field field = MediaInfo.class.getDeclaredField(parser.getAttributeName(i));
						// A non-String field of that name is left unset; no conversion is
						// attempted.
						if (field.getType() == String.class) {
							field.setAccessible(true);
							field.set(mediaInfo, parser.getAttributeValue(i));
						}
					} catch (NoSuchFieldException e) {
						Lg.d("ApiDataParser , 未知属性 " + parser.getAttributeName(i));
					}
				}
				adPos.mediaInfoList.add(mediaInfo);
			}
		}
		return adInfo;
	}
}
