/*
 * Single-method callback through which a lookup hands back the list of Stop rows it loaded.
 */
package com.dorlavex.transitcore.interfaces;

import com.dorlavex.transitcore.models.Stop;

import java.util.List;

/**
 * Receives the stops that a background lookup in Helper found, on that lookup's thread.
 */
public interface OnStopsLoadListener {
  void onFinish(List<Stop> stops);
}
