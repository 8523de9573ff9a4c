/*
 * Root of a parsed ad response, holding the ad positions in document order.
 */
package com.belsalio.sdk.core.base;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdInfo.java
 * Function: 解析后的广告数据
 */
public class AdInfo {
	public List<AdPos> adPositions = new ArrayList<AdPos>();
}
