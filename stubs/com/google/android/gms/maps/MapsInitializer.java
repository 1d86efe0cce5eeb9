// Stand-in for Play services' MapsInitializer: the stand-in map needs nothing loaded first.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
  public static int initialize(Context context) {
    // Always SUCCESS; Play services can return an error code.
    return ConnectionResult.SUCCESS;
  }
}
