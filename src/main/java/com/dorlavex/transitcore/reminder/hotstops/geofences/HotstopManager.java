/*
 * Keeps geofence registration and the hotstop list stored through SharedPreferenceHelper in step.
 * Adding and removing are both asynchronous: the stored list changes only inside the result
 * callback and only on success, so a failed request leaves storage as it was. Each stored change
 * is followed by a local ACTION_HOTSTOPS_CHANGED broadcast. A single shared PendingIntent sends
 * every fence's transitions to GeofenceTransitionReceiver, which reads the list back through
 * getUnExpiredHotstops.
 */
package com.dorlavex.transitcore.reminder.hotstops.geofences;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorlavex.transitcore.interfaces.OnHotstopActive;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps each hotstop's geofence and its stored copy together. A hotstop is stored only once its
 * geofence is registered, and deleted once its geofence is removed; either change is broadcast
 * locally so the hotstops list reloads.
 */
public class HotstopManager {
  /**
   * Action of the local broadcast sent after every stored change; receivers must register for this
   * exact string.
   */
  public static final String ACTION_HOTSTOPS_CHANGED = "ASZXVL GEOFENCE ADDED";
  /**
   * Each fence is a circle of this radius around the stop, so coming within 150 m of it triggers
   * the fence.
   */
  private static final float GEOFENCE_RADIUS_IN_METERS = 150;
  private static HotstopManager sInstance;

  /**
   * Created on first call; synchronized so that concurrent first calls still share one instance.
   */
  public static synchronized HotstopManager getInstance() {
    if (sInstance == null) {
      sInstance = new HotstopManager();
    }
    return sInstance;
  }

  /**
   * Registers a geofence around the stop that expires with the hotstop. On success the hotstop is
   * stored, replacing one for the same stop, and an OnHotstopActive activity is asked to warn when
   * GPS is off.
   */
  public void addHotstop(final Activity activity, final Hotstop hotstop, GoogleApiClient client) {
    // The callback may run after the activity is finished, so storage uses the application
    // context; the activity is kept only for the OnHotstopActive call.
    final Context context = activity.getApplicationContext();
    // Expiration is the time left until mExpiryInMilli; a hotstop made just now has about
    // 7,200,000 ms left, after which the location service drops the fence.
    Geofence geofence = new Geofence.Builder()
        .setRequestId(String.valueOf(hotstop._id))
        .setCircularRegion(hotstop.mLat, hotstop.mLon, GEOFENCE_RADIUS_IN_METERS)
        .setExpirationDuration(hotstop.mExpiryInMilli - System.currentTimeMillis())
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
        .build();
    GeofencingRequest request = new GeofencingRequest.Builder().addGeofence(geofence).build();
    LocationServices.GeofencingApi.addGeofences(client, request, getTransitionPendingIntent(context))
        .setResultCallback(new ResultCallback<Status>() {
          @Override
          public void onResult(Status status) {
            if (status.isSuccess()) {
              List<Hotstop> hotstops = SharedPreferenceHelper.getHotstops(context);
              // Removing first and then adding replaces an older entry for the same stop, since
              // equals compares only _id, and puts the new copy with its fresh expiry at the end.
              hotstops.remove(hotstop);
              hotstops.add(hotstop);
              SharedPreferenceHelper.setHotstops(context, hotstops);
              notifyHotstopsChanged(context);
              if (activity instanceof OnHotstopActive) {
                ((OnHotstopActive) activity).buildAlertMessageIfNoGps();
              }
            }
          }
        });
  }

  /**
   * Removes the fence whose request id is the hotstop's _id as text; the stored copy is deleted
   * and the change broadcast only after the removal succeeds.
   */
  public void removeHotstop(Activity activity, final Hotstop hotstop, GoogleApiClient client) {
    final Context context = activity.getApplicationContext();
    LocationServices.GeofencingApi
        .removeGeofences(client, Collections.singletonList(String.valueOf(hotstop._id)))
        .setResultCallback(new ResultCallback<Status>() {
          @Override
          public void onResult(Status status) {
            if (status.isSuccess()) {
              SharedPreferenceHelper.deleteHotstops(context, Collections.singletonList(hotstop));
              notifyHotstopsChanged(context);
            }
          }
        });
  }

  /**
   * Returns the stored list minus expired hotstops without writing back, so expired entries stay
   * in storage; removal goes through the iterator, so the list getHotstops returns must support
   * remove.
   */
  public List<Hotstop> getUnExpiredHotstops(Context context) {
    List<Hotstop> hotstops = SharedPreferenceHelper.getHotstops(context);
    long now = System.currentTimeMillis();
    for (Iterator<Hotstop> iterator = hotstops.iterator(); iterator.hasNext(); ) {
      // An expiry equal to the current time already counts as expired.
      if (iterator.next().mExpiryInMilli <= now) {
        iterator.remove();
      }
    }
    return hotstops;
  }

  private static void notifyHotstopsChanged(Context context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_HOTSTOPS_CHANGED));
  }

  /** One intent for every fence: the event names the fences that were entered. */
  private static PendingIntent getTransitionPendingIntent(Context context) {
    // Same intent, request code 0 and FLAG_UPDATE_CURRENT give back the one matching PendingIntent
    // on every call, rather than a new one for each hotstop.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // The location service fills the transition into the intent, so it must stay mutable.
      flags |= PendingIntent.FLAG_MUTABLE;
    }
    return PendingIntent.getBroadcast(context, 0,
        new Intent(context, GeofenceTransitionReceiver.class), flags);
  }
}
