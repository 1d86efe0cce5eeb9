// Stand-in for Play services' Polyline: a line on the map, drawn by a plain view of the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
  private final List<LatLng> mPoints;

  public Polyline(List<LatLng> points) {
    mPoints = points;
  }

  public List<LatLng> getPoints() {
    return mPoints;
  }
}
