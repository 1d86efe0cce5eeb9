// Stand-in for Play services' GeofencingApi: keeps the fences and, on each GPS update of the device's
// LocationManager, sends the PendingIntent of every fence the location has entered.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi implements LocationListener {
  private final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
  private Context context;

  private static class Fence {
    final Geofence geofence;
    final PendingIntent pendingIntent;
    final long expiresAt;
    boolean inside;

    Fence(Geofence geofence, PendingIntent pendingIntent) {
      this.geofence = geofence;
      this.pendingIntent = pendingIntent;
      this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
          : SystemClock.elapsedRealtime() + geofence.expirationDuration;
    }
  }

  public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
      PendingIntent pendingIntent) {
    // The fences belong to one running app: a new application context starts afresh.
    if (context != client.getContext()) {
      fences.clear();
      context = client.getContext();
    }
    for (Geofence geofence : request.geofences) {
      fences.put(geofence.requestId, new Fence(geofence, pendingIntent));
    }
    // Only GPS fixes drive the fences here; Play services works from its own fused location.
    locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this,
        Looper.getMainLooper());
    return new PendingResult<Status>(Status.SUCCESS);
  }

  public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
    fences.keySet().removeAll(requestIds);
    if (fences.isEmpty()) {
      locationManager(client).removeUpdates(this);
    }
    return new PendingResult<Status>(Status.SUCCESS);
  }

  private static LocationManager locationManager(GoogleApiClient client) {
    return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void onLocationChanged(Location location) {
    float[] distance = new float[1];
    for (Iterator<Fence> iterator = fences.values().iterator(); iterator.hasNext(); ) {
      Fence fence = iterator.next();
      if (SystemClock.elapsedRealtime() >= fence.expiresAt) {
        iterator.remove();
        continue;
      }
      Location.distanceBetween(location.getLatitude(), location.getLongitude(),
          fence.geofence.latitude, fence.geofence.longitude, distance);
      boolean inside = distance[0] <= fence.geofence.radius;
      boolean entered = inside && !fence.inside;
      fence.inside = inside;
      // Only entries are sent here, one intent per fence; Play services also reports exit and
      // dwell transitions for fences that ask for them.
      if (entered && (fence.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
        Intent fillIn = new Intent()
            .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
            .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                new ArrayList<String>(Collections.singletonList(fence.geofence.requestId)));
        try {
          fence.pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
          iterator.remove();
        }
      }
    }
  }
}
