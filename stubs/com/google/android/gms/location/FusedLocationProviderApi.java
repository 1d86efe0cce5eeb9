// Stand-in for Play services' FusedLocationProviderApi: the newest last known fix of the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
  /**
   * No connection check here; Play services throws IllegalStateException when the client is not
   * connected.
   */
  public Location getLastLocation(GoogleApiClient client) {
    LocationManager locationManager =
        (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    for (String provider : locationManager.getProviders(true)) {
      Location location = locationManager.getLastKnownLocation(provider);
      if (location != null && (newest == null || location.getTime() > newest.getTime())) {
        newest = location;
      }
    }
    return newest;
  }
}
