// Stand-in for Play services' GeofencingEvent: reads the transition the geofencing stand-in put in a fence's intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
  static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
  static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

  private final Intent intent;

  private GeofencingEvent(Intent intent) {
    this.intent = intent;
  }

  public static GeofencingEvent fromIntent(Intent intent) {
    return new GeofencingEvent(intent);
  }

  /** -1 when the intent carries no transition. */
  public int getGeofenceTransition() {
    return intent.getIntExtra(EXTRA_TRANSITION, -1);
  }

  public List<Geofence> getTriggeringGeofences() {
    List<Geofence> geofences = new ArrayList<Geofence>();
    ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
    if (requestIds != null) {
      for (String requestId : requestIds) {
        geofences.add(new Geofence.Builder().setRequestId(requestId).build());
      }
    }
    return geofences;
  }
}
