/*
 * Receives the two outcomes of a location request: a usable position, or word that the provider
 * seems to be off.
 */
package com.dormevel.youzhuanjz.userlocation;

import com.baidu.location.BDLocation;

public interface LocationCallBack {

	//GPS关闭的回调
	public void providerDisabled();
	
	//定位成功后的回调
	public void onCurrentLocation(BDLocation mLocation); 
}
