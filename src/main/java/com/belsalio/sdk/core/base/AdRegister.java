/*
 * Plain holder the app fills with the report url template, the ad interface address and the
 * registered position ids.
 */
package com.belsalio.sdk.core.base;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdRegister.java
 * Function: 导流注册信息, 由应用填写后交给 init
 */
public class AdRegister {
	/**
	 * 汇报地址模板, 含 {bigtype} <uv> <type> <starttime> <sessionid>
	 */
	public String defaultreporturl;
	/**
	 * 广告接口地址
	 */
	public String defaultadinf;
	/**
	 * 已注册的广告位id
	 */
	public List<String> adposids = new ArrayList<String>();

	public boolean isContainPosId(String id) {
		// Exact match through List.contains and equals; a null id matches only a null entry.
		return adposids.contains(id);
	}
}
