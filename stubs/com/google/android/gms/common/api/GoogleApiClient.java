// Stand-in for Play services' GoogleApiClient: connecting always succeeds, reported on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
  }

  public static class Builder {
    private final GoogleApiClient mClient;

    public Builder(Context context) {
      mClient = new GoogleApiClient(context.getApplicationContext());
    }

    public Builder addApi(Api api) {
      // The Api is ignored; the real builder registers it for the client.
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mClient.mCallbacks.add(callbacks);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      // The listener is dropped, so no failure is ever reported; the real client calls it when a
      // connection fails.
      return this;
    }

    public GoogleApiClient build() {
      return mClient;
    }
  }

  private final Context mContext;
  private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
  private boolean mConnected;
  private boolean mConnecting;

  private GoogleApiClient(Context context) {
    mContext = context;
  }

  public Context getContext() {
    return mContext;
  }

  /** A disconnect before the connection is reported drops it, as a pending connect is dropped. */
  public void connect() {
    mConnecting = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (mConnecting && !mConnected) {
          mConnecting = false;
          mConnected = true;
          for (ConnectionCallbacks callbacks : mCallbacks) {
            callbacks.onConnected(null);
          }
        }
      }
    });
  }

  public void disconnect() {
    mConnecting = false;
    mConnected = false;
  }

  public boolean isConnected() {
    return mConnected;
  }
}
