// Stand-in for Play services' Marker: a point on the map shown by a plain view of the map.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
  private final String mId;
  private final LatLng mPosition;
  private final View mView;

  public Marker(String id, LatLng position, View view) {
    mId = id;
    mPosition = position;
    mView = view;
  }

  public String getId() {
    return mId;
  }

  public LatLng getPosition() {
    return mPosition;
  }

  public void setVisible(boolean visible) {
    mView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void remove() {
    if (mView.getParent() != null) {
      ((ViewGroup) mView.getParent()).removeView(mView);
    }
  }
}
