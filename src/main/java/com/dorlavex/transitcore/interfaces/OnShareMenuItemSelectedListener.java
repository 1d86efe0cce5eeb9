/*
 * Callback through which a screen hands its selected share menu item to the host.
 */
package com.dorlavex.transitcore.interfaces;

import android.view.MenuItem;

/**
 * The host activity shares the app when a screen's share menu item is selected.
 */
public interface OnShareMenuItemSelectedListener {
  void launchShareIntent(MenuItem item);
}
