/*
 * Single-method callback that returns the name a screen is reported under.
 */
package com.dorlavex.transitcore.interfaces;

/**
 * A screen that names itself for the analytics screen views.
 */
public interface TagListener {
  String onGetTag();
}
