package com.dorlavex.transitcore.models;

/**
 * One arrival prediction from the live feed. minutes is text, "0" when the vehicle is due.
 */
public class Prediction {
  public String routeTag;
  public String directionTitle;
  public String branch;
  public String minutes;
}
