// Stand-in for Play services' GeofencingRequest: the fences of one addGeofences call.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
  final List<Geofence> geofences;

  private GeofencingRequest(List<Geofence> geofences) {
    this.geofences = geofences;
  }

  public static class Builder {
    private final List<Geofence> geofences = new ArrayList<Geofence>();

    public Builder addGeofence(Geofence geofence) {
      geofences.add(geofence);
      return this;
    }

    /**
     * An empty request builds here; Play services throws IllegalArgumentException.
     */
    public GeofencingRequest build() {
      return new GeofencingRequest(new ArrayList<Geofence>(geofences));
    }
  }
}
