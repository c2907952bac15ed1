// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix from Android's LocationManager,
// with the address parts from android.location.Geocoder when asked for. Only the getters the app calls.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String addrStr;

	BDLocation(double latitude, double longitude, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
