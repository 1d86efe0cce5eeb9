// Stand-in for Play services' availability check: the stand-ins in stubs/ are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
  public static int isGooglePlayServicesAvailable(Context context) {
    // Fixed result; the real check reports missing or outdated Play services.
    return ConnectionResult.SUCCESS;
  }

  /** There is no error to explain, so there is no dialog. */
  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    return null;
  }
}
