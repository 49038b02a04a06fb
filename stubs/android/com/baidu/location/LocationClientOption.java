// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in device answers the same way
// whatever is asked (bd09ll, with address and nearby places, one fix per request), so the options are
// accepted and not kept.
package com.baidu.location;

public final class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * The span is ignored here. In the Baidu SDK, a span of 1000 ms or more repeats fixes.
	 */
	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setTimeOut(int millis) {
	}
}
