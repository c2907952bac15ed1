// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). Only scanSpan and isNeedAddress
// change what the stand-in LocationClient does; mode, coordinate type and product name are accepted and ignored
// (the fix is handed on in the device's own coordinates).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
