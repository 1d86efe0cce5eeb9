// Stand-in for Play services' LatLngBounds: the box between its south-west and north-east corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  /**
   * No check here; Play services throws IllegalArgumentException when the south-west latitude
   * exceeds the north-east one.
   */
  public LatLngBounds(LatLng southwest, LatLng northeast) {
    this.southwest = southwest;
    this.northeast = northeast;
  }

  /** A box whose west edge lies east of its east edge crosses the antimeridian. */
  public boolean contains(LatLng point) {
    double west = southwest.longitude;
    double east = northeast.longitude;
    double lon = point.longitude;
    boolean inLon = west <= east ? west <= lon && lon <= east : west <= lon || lon <= east;
    return inLon && southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
  }
}
