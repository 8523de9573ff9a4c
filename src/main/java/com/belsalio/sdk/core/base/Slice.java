/*
 * Holds one time window tied to a MediaInfo, with its precomputed length and two report flags that
 * start false; all fields are public and mutable.
 */
package com.belsalio.sdk.core.base;

/**
 * @ClassName: Slice.java
 */
public class Slice {
	
	public MediaInfo mCurrentMediaInfo;
	public int mStartTime;
	public int mEndTime;
	public int mLength;
	public boolean mIsTVCMiddle;
	public boolean mHasReportStart;
	public boolean mHasReportStop;

	public Slice(int start, int end, boolean isTVCMiddle, MediaInfo mediaInfo) {
		this.mStartTime = start;
		this.mEndTime = end;
		// Computed once here: for example, start 10 and end 25 give 15. Later writes to the public
		// start or end fields do not update it.
		this.mLength = this.mEndTime - this.mStartTime;		
		this.mIsTVCMiddle = isTVCMiddle;
		
		this.mHasReportStart = false;
		this.mHasReportStop = false;
		
		this.mCurrentMediaInfo = mediaInfo;
	}

	@Override
	public String toString() {
		return "{start=" + mStartTime + " , end=" + mEndTime + " , isTVCM= " + mIsTVCMiddle + "}";
	}
	
}
