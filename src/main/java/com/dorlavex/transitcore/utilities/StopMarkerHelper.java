/*
 * Keeps the map's stop markers in step with the latest stop list. Each finished lookup is matched
 * on the main thread against mMarkers: markers of stops still listed are kept, new stops get a
 * marker, and the rest are removed from the map. The same id-to-marker map answers info-window
 * taps by finding the stop id whose marker was tapped. The constructor makes this helper the map's
 * info-window listener, so a listener set later on the map would replace it.
 */
package com.dorlavex.transitcore.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnStopsLoadListener;
import com.dorlavex.transitcore.models.Stop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the stops of each finished lookup as the map's markers, and opens a stop's detail from its
 * marker's info window.
 */
public class StopMarkerHelper implements OnStopsLoadListener, GoogleMap.OnInfoWindowClickListener {
  private final Activity mActivity;
  private final GoogleMap mMap;
  /** Maps a stop _id to its marker, for the stops now shown. */
  @SuppressLint("UseSparseArrays") private final HashMap<Integer, Marker> mMarkers =
      new HashMap<Integer, Marker>();

  public StopMarkerHelper(Activity activity, GoogleMap map) {
    mActivity = activity;
    mMap = map;
    map.setOnInfoWindowClickListener(this);
  }

  /**
   * Called on the lookup's thread; the markers change on the main thread. A stop already shown
   * keeps its marker, and a shown stop missing from the list loses it.
   */
  @Override
  public void onFinish(final List<Stop> stops) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Built apart from mMarkers so that, after the loop, mMarkers holds only the markers of
        // stops missing from the new list.
        HashMap<Integer, Marker> shown = new HashMap<Integer, Marker>();
        for (Stop stop : stops) {
          // Removing, not just reading, takes a still-listed stop out of the leftovers; e.g. shown
          // ids {2,3} and a new list {3,5} keeps 3's marker, adds one for 5, and leaves only 2 in
          // mMarkers.
          Marker marker = mMarkers.remove(stop._id);
          if (marker == null) {
            marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(stop.mLat, stop.mLon))
                .title(stop.mTitle)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop)));
          }
          shown.put(stop._id, marker);
        }
        // Whatever is left belongs to stops no longer listed, so those markers leave the map.
        for (Marker marker : mMarkers.values()) {
          marker.remove();
        }
        // The contents are replaced rather than the field, which is final and also read by
        // onInfoWindowClick.
        mMarkers.clear();
        mMarkers.putAll(shown);
      }
    });
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    // Linear scan comparing markers; the key of the match is the stop _id handed to the detail
    // screen.
    for (Map.Entry<Integer, Marker> entry : mMarkers.entrySet()) {
      if (entry.getValue().equals(marker)) {
        IntentHelper.startStopDetailActivity(mActivity, entry.getKey());
      }
    }
  }
}
