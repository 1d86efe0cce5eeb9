// Stand-in for Play services' PolylineOptions: the points, colour and width of a new line.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
  public final List<LatLng> points = new ArrayList<LatLng>();
  public int color = Color.BLACK;
  public float width = 10;

  public PolylineOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      this.points.add(point);
    }
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions width(float width) {
    this.width = width;
    return this;
  }
}
