// Stand-in for Play services' Status: a status code, 0 for success.
package com.google.android.gms.common.api;

public class Status implements Result {
  public static final Status SUCCESS = new Status(0);

  private final int mStatusCode;

  public Status(int statusCode) {
    mStatusCode = statusCode;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public boolean isSuccess() {
    // Only 0 counts as success here; Play services also counts negative codes as success.
    return mStatusCode == 0;
  }

  @Override
  public Status getStatus() {
    return this;
  }
}
