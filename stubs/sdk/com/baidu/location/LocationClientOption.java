// Stand-in for Baidu's location options: accepted and not used (the stand-in client reports one fixed position).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}
	public void setCoorType(String coorType) {
	}
	public void setScanSpan(int span) {
	}
	public void setIsNeedAddress(boolean need) {
	}
	public void setOpenGps(boolean open) {
	}
	public void setLocationNotify(boolean notify) {
	}
	public void setIsNeedLocationPoiList(boolean need) {
	}
	public void setIgnoreKillProcess(boolean ignore) {
	}
	public void SetIgnoreCacheException(boolean ignore) {
	}
	public void setEnableSimulateGps(boolean enable) {
	}
}
