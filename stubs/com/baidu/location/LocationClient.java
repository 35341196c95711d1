/*
 * Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
 * requestLocation delivers the newest last known fix (or asks the provider for one), and while
 * started with a scan span of 1000 ms or more the provider's updates at that interval are
 * delivered too. The address comes from Android's Geocoder, or is the coordinates as text when it
 * has none. Fixes reach the listeners on the main thread; stop() drops the pending ones.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Android's listener: one for the timed updates, one for a single requested fix. */
	private class Updates implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private final Updates timed = new Updates();
	private final Updates single = new Updates();

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		// With a scan span under 1000, start() delivers nothing here until requestLocation is
		// called, while the Baidu client locates once on start.
		if (option.scanSpan >= 1000) {
			try {
				manager.requestLocationUpdates(provider(), option.scanSpan, 0, timed, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no location permission or no such provider: no timed fixes
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void requestLocation() {
		if (!started) {
			return;
		}
		try {
			Location last = null;
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				deliver(last);
			} else {
				manager.requestSingleUpdate(provider(), single, Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			// no location permission or no such provider: no fix
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		manager.removeUpdates(timed);
		manager.removeUpdates(single);
	}

	private String provider() {
		return option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
	}

	/** Looks the address up off the main thread (Geocoder may ask a server), then delivers. */
	private void deliver(final Location location) {
		new Thread() {
			@Override
			public void run() {
				final String address = option.needAddress ? address(location) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), address);
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(fix);
						}
					}
				});
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private String address(Location location) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no geocoder service or no network
		}
		return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
	}
}
