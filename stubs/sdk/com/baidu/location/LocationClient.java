// Stand-in for Baidu's location client (the device): start() reports one position from system property shop.location ("latitude,longitude,city,address"), or null when it is unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}
	public void setLocOption(LocationClientOption option) {
	}
	/**
	 * Reports once and ignores the scan span, which in Baidu's client repeats the report at that
	 * interval.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				String setting = System.getProperty("shop.location");
				String[] p = setting == null ? null : setting.split(",", 4);
				BDLocation location = p == null || p.length < 4 ? null
						: new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), p[2], p[3]);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
	public void stop() {
		started = false;
	}
}
