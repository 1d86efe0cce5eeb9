/*
 * Shows one route on a map. onCreate reads the routeId extra, loads that route, draws each of its
 * paths as a polyline in the route's colour and frames the camera on the route's bounding box.
 * Stop markers are loaded off the main thread and handed to a StopMarkerHelper bound to this map.
 * The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.dorlavex.transitcore.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.StopMarkerHelper;

/**
 * The map of the route given by the "routeId" extra: its paths as lines and its stops as markers;
 * a tap on a stop's info window opens the stop.
 */
public class RoutePathMapActivity extends BaseActivity implements TagListener {
  public final String TAG = RoutePathMapActivity.class.getName();
  private static final int BOUNDS_PADDING_PX = 40;
  private MapView mapView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The ad container only exists after super.onCreate has set the layout.
    super.initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));
    mapView = (MapView) findViewById(R.id.route_map);
    // Maps must be initialized, and the MapView must get its onCreate with the saved state, before
    // getMap is used.
    MapsInitializer.initialize(this);
    mapView.onCreate(savedInstanceState);
    // A missing extra gives 0.
    int routeId = getIntent().getIntExtra("routeId", 0);
    Route route = Helper.getRouteObject(this, routeId);
    setTitle(route.mTitle);
    GoogleMap googleMap = mapView.getMap();
    for (int pathId : Helper.getPathIdsForRoute(this, route.mTag)) {
      googleMap.addPolyline(new PolylineOptions()
          .addAll(Helper.getLatLngPointsForPath(this, pathId))
          .color(Color.parseColor("#" + route.mColor)));
    }
    // Southwest corner is (mLatMin, mLonMin) and northeast is (mLatMax, mLonMax); the 40 px
    // padding keeps the route off the map edges.
    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
        new LatLng(route.mLatMin, route.mLonMin), new LatLng(route.mLatMax, route.mLonMax)),
        BOUNDS_PADDING_PX));
    // Stops are queried off the main thread; the helper receives them and places the markers on
    // this map.
    Helper.getStopsForRouteInBackgroundThread(this, routeId, new StopMarkerHelper(this, googleMap));
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The MapView must see every pause the activity gets, as it did the resume.
    mapView.onPause();
  }

  @Override
  public void doSetContentView() {
    setContentView(R.layout.activity_route_path_map);
  }

  @Override
  public String onGetTag() {
    return TAG;
  }
}
