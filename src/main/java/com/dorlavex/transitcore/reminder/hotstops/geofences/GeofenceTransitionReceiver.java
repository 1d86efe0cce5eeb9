/*
 * Turns geofence broadcasts into notifications: onReceive keeps only enter transitions, matches
 * each triggering fence's request id against the stored, unexpired hotstops, and posts a
 * notification for each match. Request ids are the hotstop's _id written as text, the form
 * HotstopManager registers them with, and that is how a fence leads back to its stop.
 */
package com.dorlavex.transitcore.reminder.hotstops.geofences;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Hotstop;

import java.util.List;

/**
 * Receives the hotstop geofences' transitions and, on entering one, posts a notification naming
 * the stop. The notification id is the stop's _id, so a stop has at most one.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {
  /**
   * Channel id used on Android O and later; creating a channel again with the same id does not add
   * a second channel.
   */
  private static final String CHANNEL_ID = "hotstops";

  @Override
  public void onReceive(Context context, Intent intent) {
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    // Exit and dwell transitions end here without a notification.
    if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
      return;
    }
    // Loaded once per broadcast; expired hotstops are dropped, so a fence that fires after its
    // hotstop expired posts nothing.
    List<Hotstop> hotstops = HotstopManager.getInstance().getUnExpiredHotstops(context);
    for (Geofence geofence : event.getTriggeringGeofences()) {
      for (Hotstop hotstop : hotstops) {
        // Compared as strings because request ids are strings: _id 42 matches request id "42".
        if (String.valueOf(hotstop._id).equals(geofence.getRequestId())) {
          postNotification(context, hotstop);
        }
      }
    }
  }

  private static void postNotification(Context context, Hotstop hotstop) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    // Notification channels exist only from API 26, and older versions use the constructor without
    // a channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.title_hotstops), NotificationManager.IMPORTANCE_HIGH));
      builder = new Notification.Builder(context, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(context);
    }
    // Auto-cancel removes the notification when the user taps it.
    builder.setSmallIcon(R.drawable.ic_stop)
        .setContentTitle(context.getString(R.string.title_hotstops))
        .setContentText(context.getString(R.string.hotstop_reached, hotstop.mTitle))
        .setAutoCancel(true);
    manager.notify(hotstop._id, builder.build());
  }
}
