/*
 * Shows a map of stops near the user. onCreate builds a location client; each onResume connects
 * it, and onConnected centres the map on the last known location or the configured default city
 * point. It also registers this fragment for camera changes. Every camera change asks for the
 * stops inside the visible region on a background thread and passes them to the one
 * StopMarkerHelper created with the map.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.StopMarkerHelper;

/**
 * A map around the last known location, else the default city point, showing the stops in view;
 * a tap on a stop's info window opens the stop.
 */
public class StopFragment extends Fragment implements TagListener, GoogleApiClient.ConnectionCallbacks,
    GoogleMap.OnCameraChangeListener {
  public static final String TAG = StopFragment.class.getName();
  /**
   * Zoom level used each time the map is centred.
   */
  private static final float ZOOM = 15;
  private MapView mMapView;
  private GoogleApiClient mGoogleApiClient;
  private StopMarkerHelper mStopMarkerHelper;

  public static Fragment newInstance() {
    Fragment mFragment = new StopFragment();
    mFragment.setArguments(new Bundle());
    return mFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActivity().getActionBar().setTitle(R.string.title_stops);
    // Built once per fragment, then connected on every resume and disconnected on every pause.
    mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
        .addConnectionCallbacks(this).build();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_stops, container, false);
    mMapView = (MapView) view.findViewById(R.id.stops_map);
    MapsInitializer.initialize(getActivity());
    mMapView.onCreate(savedInstanceState);
    // One helper serves the fragment's whole life, so all camera changes place markers through the
    // same object.
    mStopMarkerHelper = new StopMarkerHelper(getActivity(), mMapView.getMap());
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    mMapView.onResume();
    // Connecting leads to onConnected, which centres the map.
    mGoogleApiClient.connect();
    ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
  }

  @Override
  public void onPause() {
    mMapView.onPause();
    mGoogleApiClient.disconnect();
    super.onPause();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    // With no last location the strings are parsed as doubles; parseDouble throws
    // NumberFormatException if either resource is not a number.
    LatLng target = location != null
        ? new LatLng(location.getLatitude(), location.getLongitude())
        : new LatLng(Double.parseDouble(getString(R.string.default_city_lat_n)),
            Double.parseDouble(getString(R.string.default_city_lon_w)));
    GoogleMap googleMap = mMapView.getMap();
    // The listener is set before moving, so the centring move itself loads the stops for the first
    // view.
    googleMap.setOnCameraChangeListener(this);
    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM));
  }

  @Override
  public void onConnectionSuspended(int cause) {
    L.log();
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    // Runs on each camera change and queries only the stops inside the currently visible bounds.
    Helper.getStopsInAreaInBackgroundThread(mMapView.getContext().getApplicationContext(),
        mMapView.getMap().getProjection().getVisibleRegion().latLngBounds, mStopMarkerHelper);
  }

  @Override
  public String onGetTag() {
    return TAG;
  }
}
