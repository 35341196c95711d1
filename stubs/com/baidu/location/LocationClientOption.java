/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient uses
 * (GPS or network provider, address wanted, scan span). The coordinate type and the mode are
 * accepted only: fixes come from Android as they are, in WGS84.
 */
package com.baidu.location;

public class LocationClientOption {

	/** Location modes; the stand-in picks its provider from setOpenGps alone. */
	public enum LocationMode {
		/**
		 * Only Hight_Accuracy exists here; the Baidu enum also has Battery_Saving and
		 * Device_Sensors.
		 */
		Hight_Accuracy
	}

	boolean openGps;
	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/**
	 * Milliseconds between fixes while started; below 1000 only requestLocation gives a fix.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
