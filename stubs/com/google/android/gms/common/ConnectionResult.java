// Stand-in for Play services' ConnectionResult: Play services cannot be had here; connections always succeed.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
  public static final int SUCCESS = 0;

  private final int mErrorCode;

  public ConnectionResult(int errorCode) {
    mErrorCode = errorCode;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  /** The stand-in has no resolution to offer. */
  public boolean hasResolution() {
    return false;
  }

  public void startResolutionForResult(Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
  }
}
