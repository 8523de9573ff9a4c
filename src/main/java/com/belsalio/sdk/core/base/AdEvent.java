/*
 * Pairs an ad type with a start or end status in a small value object; both are set once in the
 * constructor and only read afterwards.
 */
package com.belsalio.sdk.core.base;

/**
 * @ClassName: AdEvent.java
 * Function: 广告事件，包含广告类型与广告状态
 */
public class AdEvent {
	
	public enum AdType{
		LOADING,
		TVC,
		PAUSE,
		FLOATING,
		EXIT;
	}
	
	public enum AdStatus{
		AD_START,
		AD_END;
	}

	private AdType mAdType = null;
	private AdStatus mAdStatus = null;
	
	public AdEvent(AdType adType, AdStatus adStatus){
		this.mAdType = adType;
		this.mAdStatus = adStatus;
	}
	
	public AdType getAdType(){
		return this.mAdType;
	}
	
	public AdStatus getAdStatus(){
		return this.mAdStatus;
	}
}
