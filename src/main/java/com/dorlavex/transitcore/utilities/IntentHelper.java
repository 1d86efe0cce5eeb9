/*
 * Starts the route and stop detail screens with the row id as an int extra, launched from the
 * application context.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.content.Intent;

import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;

/**
 * Opens the detail screens of a route or a stop from the application context.
 */
public class IntentHelper {
  public static void startRouteDetailActivity(Context context, int routeId) {
    // The route screen gets its id under "routeId" and the stop screen under "stopId"; each screen
    // must read the key it is given.
    startDetailActivity(context, RoutePathMapActivity.class, "routeId", routeId);
  }

  public static void startStopDetailActivity(Context context, int stopId) {
    startDetailActivity(context, StopDetailActivity.class, "stopId", stopId);
  }

  private static void startDetailActivity(Context context, Class<?> activityClass, String idKey, int id) {
    Context appContext = context.getApplicationContext();
    Intent intent = new Intent(appContext, activityClass);
    intent.putExtra(idKey, id);
    // The application context is not an activity, and startActivity from such a context throws
    // without this flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    appContext.startActivity(intent);
  }
}
