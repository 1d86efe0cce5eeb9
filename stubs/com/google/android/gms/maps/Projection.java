// Stand-in for Play services' Projection: Web Mercator, 256 px per tile, from the camera and the map's size in px.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
  static final int TILE_SIZE = 256;
  private final CameraPosition mCamera;
  private final int mWidth;
  private final int mHeight;

  Projection(CameraPosition camera, int width, int height) {
    mCamera = camera;
    mWidth = width;
    mHeight = height;
  }

  /** Longitude to the world's x, from 0 (west edge) to 1 (east edge). */
  static double x(double longitude) {
    return (longitude + 180) / 360;
  }

  /** Latitude to the world's y, from 0 (north edge) to 1 (south edge). */
  static double y(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  static LatLng latLng(double x, double y) {
    return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
  }

  private double scale() {
    return TILE_SIZE * Math.pow(2, mCamera.zoom);
  }

  public Point toScreenLocation(LatLng location) {
    double scale = scale();
    return new Point(
        (int) Math.round((x(location.longitude) - x(mCamera.target.longitude)) * scale + mWidth / 2.0),
        (int) Math.round((y(location.latitude) - y(mCamera.target.latitude)) * scale + mHeight / 2.0));
  }

  public LatLng fromScreenLocation(Point point) {
    double scale = scale();
    return latLng(x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / scale,
        y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / scale);
  }

  public VisibleRegion getVisibleRegion() {
    return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)),
        fromScreenLocation(new Point(mWidth, 0))));
  }
}
