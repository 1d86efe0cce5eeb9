/*
 * HotstopManager calls this on the activity once a hotstop is stored.
 */
package com.dorlavex.transitcore.interfaces;

/**
 * An activity that warns the user when a hotstop is active but GPS is off.
 */
public interface OnHotstopActive {
  void buildAlertMessageIfNoGps();
}
