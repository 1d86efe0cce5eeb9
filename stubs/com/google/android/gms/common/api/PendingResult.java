// Stand-in for Play services' PendingResult: the result is known at once and delivered on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
  private final R mResult;

  /**
   * The result is fixed here; Play services' PendingResult is abstract.
   */
  public PendingResult(R result) {
    mResult = result;
  }

  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onResult(mResult);
      }
    });
  }
}
