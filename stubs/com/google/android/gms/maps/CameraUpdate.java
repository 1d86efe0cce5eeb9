// Stand-in for Play services' CameraUpdate: a target and zoom, or bounds to fit in the map with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
  private static final float MAX_ZOOM = 21;
  private final CameraPosition mPosition;
  private final LatLngBounds mBounds;
  private final int mPadding;

  CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
    mPosition = position;
    mBounds = bounds;
    mPadding = padding;
  }

  /** The camera this update gives on a map of the given size in px. */
  CameraPosition toCameraPosition(int width, int height) {
    if (mBounds == null) {
      return mPosition;
    }
    LatLng sw = mBounds.southwest;
    LatLng ne = mBounds.northeast;
    double west = Projection.x(sw.longitude);
    double east = Projection.x(ne.longitude);
    double north = Projection.y(ne.latitude);
    double south = Projection.y(sw.latitude);
    double scale = Math.min(Math.max(1, width - 2 * mPadding) / (east - west),
        Math.max(1, height - 2 * mPadding) / (south - north)) / Projection.TILE_SIZE;
    float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
    return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2), zoom);
  }
}
