/*
 * Snapshot of a Stop plus an expiry time, converted to and from a JSON list with Gson for storage.
 * Identity rests on _id alone, so a list can find, remove or replace a hotstop whatever its
 * expiry.
 */
package com.dorlavex.transitcore.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop the user wants to be reminded of when getting near it, until it expires. Two hotstops are
 * equal when they are for the same stop.
 */
public class Hotstop {
  /**
   * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
   */
  private static final long LIFETIME_IN_MILLI = 2 * 60 * 60 * 1000;

  public int _id;
  public String mTag;
  public String mTitle;
  public double mLat;
  public double mLon;
  public long mExpiryInMilli;

  public Hotstop(Stop stop) {
    _id = stop._id;
    mTag = stop.mTag;
    mTitle = stop.mTitle;
    mLat = stop.mLat;
    mLon = stop.mLon;
    // Expiry is fixed at construction: a copy made at time t expires at t + 7,200,000 ms.
    mExpiryInMilli = System.currentTimeMillis() + LIFETIME_IN_MILLI;
  }

  /** Text that is not a JSON array of hotstops throws JsonSyntaxException. */
  public static List<Hotstop> buildListFromJson(String json) {
    // Gson gives null for null or empty text, which becomes an empty list below.
    List<Hotstop> hotstops = new Gson().fromJson(json, new TypeToken<List<Hotstop>>() {}.getType());
    // An ArrayList, whose iterator can remove, as SharedPreferenceHelper.deleteHotstops needs.
    return hotstops == null ? new ArrayList<Hotstop>() : new ArrayList<Hotstop>(hotstops);
  }

  public static String toJsonFromList(List<Hotstop> hotstops) {
    return new Gson().toJson(hotstops);
  }

  @Override
  public boolean equals(Object o) {
    // Expiry, title and position are ignored, so two copies of the same stop are equal.
    return o instanceof Hotstop && ((Hotstop) o)._id == _id;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal ids give equal hashes.
    return _id;
  }
}
