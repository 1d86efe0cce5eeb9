/*
 * Plain holder for one routes row: its id, tag, title, colour and bounding box.
 */
package com.dorlavex.transitcore.models;

/**
 * A row of the routes table.
 */
public class Route {
  public int _id;
  public String mTag;
  public String mTitle;
  public String mColor;
  public double mLatMin;
  public double mLatMax;
  public double mLonMin;
  public double mLonMax;
}
