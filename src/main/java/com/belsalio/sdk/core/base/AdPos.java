/*
 * One ad position from the response, with its id, total length text and ordered media list.
 */
package com.belsalio.sdk.core.base;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdPos.java
 * Function: 广告位
 */
public class AdPos {
	/**
	 * 广告位id(见 VAdType)
	 */
	public String id;
	/**
	 * 片头广告总时长(秒)
	 */
	public String allLength;
	public List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
}
