/*
 * Wraps system-service checks for the location providers and the active network, and offers a
 * dialog leading to the system location settings. Each check queries the service at call time and
 * keeps no state.
 */
package com.dorlavex.transitcore.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dorlavex.transitcore.R;

/**
 * Checks for the network and the location providers, and leads the user to the location settings.
 */
public class ConnectivityHelper {
  /**
   * True only when the GPS provider is on; network location alone gives false here.
   */
  public static boolean isGpsEnabled(Context context) {
    return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /** GPS or the network location provider, either one gives a location. */
  public static boolean isLocationOn(Context context) {
    // GPS is asked first, and the network provider only when GPS is off.
    return isGpsEnabled(context)
        || getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  private static LocationManager getLocationManager(Context context) {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /** Started from the application context, so it needs a new task. */
  public static void openLocationSourceSetting(Context context) {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    // startActivity from a context that is not an activity throws without this flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.getApplicationContext().startActivity(intent);
  }

  public static boolean hasConnection(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, as in airplane mode, which
    // counts as no connection.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /** Offers the location settings, where GPS or Wi-Fi location can be turned on. */
  public static void showGpsWifiDialog(final Activity activity) {
    // The positive button leaves the app for the settings screen and no result comes back; the
    // negative button's null listener only closes the dialog.
    new AlertDialog.Builder(activity)
        .setTitle(R.string.title_turn_on_gps)
        .setMessage(R.string.location_dialog_message)
        .setPositiveButton(R.string.label_gps_settings, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The activity is passed as a plain context; openLocationSourceSetting switches to the
            // application context itself.
            openLocationSourceSetting(activity);
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }
}
