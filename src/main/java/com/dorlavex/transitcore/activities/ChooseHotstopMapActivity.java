/*
 * Shows bus stops on a map so the user can pick one, and returns the picked stop to the caller.
 * Each resume connects a location client, and its onConnected callback centres the camera and
 * starts a CursorLoader query. The query covers only the stops inside the visible map bounds, and
 * each camera move runs it again. Loaded stops become markers in a table keyed by stop id, which
 * the loader, the camera and info-window listeners and onPause all share. Tapping a marker's info
 * window sets the stop id as the result and finishes.
 */
package com.dorlavex.transitcore.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.ConnectivityHelper;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.L;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ChooseHotstopMapActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, TagListener {

  public final String TAG = ChooseHotstopMapActivity.class.getName();
  /**
   * Request code handed to the Play services error dialog in showErrorDialog.
   */
  private static final int CONNECTION_ERROR_DIALOG_REQUEST = 12;
  /**
   * Request code handed to startResolutionForResult when a connection failure has a resolution.
   */
  private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 158;
  /**
   * Single loader id, used by startLoadingMarkers to destroy and restart the stop query.
   */
  private static final int LOADER_ID_MARKERS = 2531;
  private MapView mapView;
  private GoogleApiClient mGoogleApiClient;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));
    // The client is only built here; onResume connects it, and the map is set up only after
    // onConnected fires.
    mGoogleApiClient =
        new GoogleApiClient.Builder(getApplicationContext()).addApi(LocationServices.API)
            .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

    mapView = (MapView) findViewById(R.id.hot_stop_map);
    MapsInitializer.initialize(ChooseHotstopMapActivity.this);
    setTitle(R.string.choose_stop);
    // The MapView needs its lifecycle forwarded: onCreate here, onResume, onPause and onDestroy
    // below.
    mapView.onCreate(savedInstanceState);
    L.log();
    if (!ConnectivityHelper.hasConnection(this)) {
      Toast.makeText(this, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Runs on each successful connect; when getMap returns null, nothing is set up and no markers
   * load. The camera target is the fused last location, else the default city coordinates from
   * string resources.
   */
  private void onConnectSetupMap() {
    L.log();
    GoogleMap googleMap = mapView.getMap();
    if (googleMap != null) {
      googleMap.setMyLocationEnabled(true);
      // set the map's location and zoom appropriately
      LatLng lastKnownLatLng;
      Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      if (lastLocation != null) {
        lastKnownLatLng =
            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
      } else {
        // try to grab from the defaults
        String strLat = getString(R.string.default_city_lat_n);
        String strLon = getString(R.string.default_city_lon_w);
        try {
          double lat = Double.valueOf(strLat);
          double lon = Double.valueOf(strLon);
          lastKnownLatLng = new LatLng(lat, lon);
        } catch (NumberFormatException e) {
          e.printStackTrace();
          // When either default string fails to parse, the camera falls back to latitude 0,
          // longitude 0.
          lastKnownLatLng = new LatLng(0, 0);
        }
      }
      // Zoom 14 equals the threshold in startLoadingMarkers, so the first load does not start by
      // clearing markers.
      CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lastKnownLatLng, 14);
      googleMap.moveCamera(cu);
      googleMap.setOnCameraChangeListener(mapCameraChangeListener);
      startLoadingMarkers();
      googleMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }
  }

  /**
   * Maps each stop's _id to the marker drawn for it, so a tapped marker can be turned back into a
   * stop id.
   */
  @SuppressLint("UseSparseArrays") private HashMap<Integer, Marker> markersHashMap =
      new HashMap<Integer, Marker>();

  LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Stays null for any other id, or when the map is not yet available.
      CursorLoader loader = null;
      switch (id) {
        case LOADER_ID_MARKERS:
          GoogleMap googleMap = mapView.getMap();
          if (googleMap != null) {
            Projection projection = googleMap.getProjection();
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            // cleanup
            for (Iterator<Marker> ite = markersHashMap.values().iterator(); ite.hasNext(); ) {
              Marker marker = ite.next();
              if (!latLngBounds.contains(marker.getPosition())) {
                marker.remove();
                ite.remove();
              }
            }
            // load items
            String selection = "(lat BETWEEN "
                + latLngBounds.southwest.latitude + " AND " + latLngBounds.northeast.latitude
                + ") AND " + "(lon BETWEEN "
                + latLngBounds.southwest.longitude + " AND " + latLngBounds.northeast.longitude
                + ")";
            Uri stopUri = ContentUriHelper.getStopUri(getApplicationContext());
            String[] STOP_COLUMNS = new String[]{
                "_id",
                "tag",
                "title",
                "lat",
                "lon"};
            String[] selectionArgs = null;
            String sortOrder = null;
            loader = new CursorLoader(ChooseHotstopMapActivity.this, stopUri, STOP_COLUMNS,
                selection, selectionArgs, sortOrder);
          }
          break;
      }
      return loader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          int stopId = cursor.getInt(cursor.getColumnIndex("_id"));
          String stopTitle = cursor.getString(cursor.getColumnIndex("title"));
          double stopLat = cursor.getDouble(cursor.getColumnIndex("lat"));
          double stopLon = cursor.getDouble(cursor.getColumnIndex("lon"));
          LatLng stopPosition = new LatLng(stopLat, stopLon);

          MarkerOptions options = new MarkerOptions()
              .position(stopPosition);

          // A row is skipped when any existing marker sits at the same position within tolerance,
          // so a marker kept by the cleanup is not drawn twice.
          if (!isPositionInMarkerList(stopPosition)) {
            BitmapDescriptor busStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_stop);
            options.title(stopTitle)
                .icon(busStopIcon)
                .snippet("Tap here to select this stop");
            GoogleMap googleMap = mapView.getMap();
            if (googleMap != null) {
              Marker marker = googleMap.addMarker(options);
              marker.setVisible(true);
              // Keyed by the row's _id, which getStopIdForMarker later returns.
              markersHashMap.put(stopId, marker);
            }
          }
          // move onto the next cursor
          cursor.moveToNext();
        }
      }
    }

    // Linear scan over all current markers. A match needs both latitude and longitude to differ by
    // less than 0.00001 degrees; for example, 40.000004 against 40.0 differs by 0.000004 and
    // matches.
    private boolean isPositionInMarkerList(LatLng stopPosition) {
      boolean isPositionInList = false;
      final double TOLERANCE = 0.00001;
      Collection<Marker> markerCollection = markersHashMap.values();
      for (Marker marker : markerCollection) {
          LatLng markerPosition = marker.getPosition();
        double latDifference = Math.abs(markerPosition.latitude-stopPosition.latitude);
          double lonDifference =  Math.abs(markerPosition.longitude-stopPosition.longitude);
          if (latDifference < TOLERANCE && lonDifference < TOLERANCE)  {
          isPositionInList = true;
          break;
        }
      }
      return isPositionInList;
    }

    // Nothing is released here, so the markers stay on the map when the loader resets.
    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }
  };

  private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

    @Override
    public void onInfoWindowClick(Marker marker) {
      L.log();
      // Only markers held in the table produce a result; any other info-window tap is ignored.
      if (markersHashMap.containsValue(marker)) {
        // get the key from value
        int stopId = getStopIdForMarker(marker);
        Intent data = new Intent();
        // The caller reads the chosen stop from the int extra "stopId".
        data.putExtra("stopId", stopId);
        setResult(RESULT_OK, data);
        finish();
      }
    }

    // Compares marker ids across every key, so the last matching key wins. A result of 0 means no
    // match was found, and that case is logged.
    private int getStopIdForMarker(Marker marker) {
      int stopId = 0;
      for (int key : markersHashMap.keySet()) {
        Marker value = markersHashMap.get(key);
        if (marker.getId().equals(value.getId())) {
          stopId = key;
        }
      }
      if (stopId == 0) {
        L.log("stopId is 0");
      }
      return stopId;
    }
  };

  private GoogleMap.OnCameraChangeListener mapCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
      L.log();
      // Each camera move reruns the visible-region query.
      startLoadingMarkers();
    }
  };

  /**
   * Below zoom 14, all markers are removed first, but the query still runs for the wider visible
   * region. destroyLoader before initLoader makes onCreateLoader run again with the current
   * bounds, because initLoader alone would reuse the existing loader with this id.
   */
  private void startLoadingMarkers() {
    L.log();
    GoogleMap googleMap = mapView.getMap();
    if (googleMap != null) {
      if (googleMap.getCameraPosition().zoom < 14) {
        // clear
        for (Marker m : markersHashMap.values()) {
          m.remove();
        }
        markersHashMap.clear();
      }
      getLoaderManager().destroyLoader(LOADER_ID_MARKERS);
      getLoaderManager().initLoader(LOADER_ID_MARKERS, null, loaderCallback);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
    // Off the map as well as out of the table, since the next connect loads them again.
    for (Marker m : markersHashMap.values()) {
      m.remove();
    }
    markersHashMap.clear();
    // Pairs with connect in onResume; the next resume reconnects and redraws.
    mGoogleApiClient.disconnect();
  }

  @Override
  public void onDestroy() {
    mapView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    L.log();
    super.onResume();
    mapView.onResume();
    mGoogleApiClient.connect();
    ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, ChooseHotstopMapActivity.this);
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Nothing reconnects here; the next onResume calls connect again.
    mGoogleApiClient.disconnect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    L.log();
    if (result.hasResolution()) {
      try {
        // start an activity that tries to resolve the error
        result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    } else {
      showErrorDialog(result.getErrorCode());
    }
  }

  private void showErrorDialog(int errorCode) {
    L.log();
    // Get the error dialog from Google Play services
    Dialog errorDialog =
        GooglePlayServicesUtil.getErrorDialog(errorCode, ChooseHotstopMapActivity.this,
            CONNECTION_ERROR_DIALOG_REQUEST);
    // If Google Play services can provide an error dialog
    if (errorDialog != null) {
      errorDialog.show();
    }
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    L.log();
    // The map is set up only here, because it needs the connected client for the last location.
    onConnectSetupMap();
  }

  @Override
  public void doSetContentView() {
    setContentView(R.layout.activity_choose_hotstop);
  }

  @Override public String onGetTag() {
    // Returns the full class name held in TAG.
    return TAG;
  }
}
