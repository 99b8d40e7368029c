/*
 * Fills the latitude and longitude in AppPreferences that the login and near-by request builders
 * later read, then ends itself. onStartCommand first tries a cached fix, GPS before network. Only
 * when both caches are empty does it ask an enabled provider, GPS first, for one update. That
 * update is delivered on the main looper to the listener, which saves it, unregisters and stops
 * the service.
 */
package com.torletec.zing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.torletec.zing.util.AppPreferences;

/**
 * Stores the device location (latitude and longitude as strings) for the near-by search: the last
 * known GPS or network fix, or else one fresh update. Stops itself once a location is stored or
 * when no provider is enabled.
 */
public class LocationService extends Service {

	private LocationManager locationManager;

	/**
	 * Unregisters before stopping so the manager keeps no reference to this listener once the
	 * service is gone.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			saveLocation(location);
			locationManager.removeUpdates(this);
			stopSelf();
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
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The age of the cached fix is not checked, and GPS is taken first even when a network fix
		// exists.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location != null) {
			saveLocation(location);
			stopSelf();
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
		} else {
			stopSelf();
		}
		// If the process is killed while waiting for the update, the system does not restart the
		// service, so the last saved position stays.
		return START_NOT_STICKY;
	}

	private void saveLocation(Location location) {
		// Stored as String.valueOf of the double, e.g. 12.5 becomes "12.5", which is sent
		// unchanged as user_lat.
		AppPreferences.getInstance().setLatitude(String.valueOf(location.getLatitude()));
		AppPreferences.getInstance().setLongitude(String.valueOf(location.getLongitude()));
	}
}
