/*
 * Plain holder for one stops row: id, tag, title, coordinates and related text fields.
 */
package com.dorlavex.transitcore.models;

/**
 * A row of the stops table.
 */
public class Stop {
  public int _id;
  public String mTag;
  public String mTitle;
  public double mLat;
  public double mLon;
  public String mStopId;
  public String mRoutes;
  public String mDirectionName;
}
