/*
 * Holds application-wide state: a lazily built cache of analytics trackers keyed by TrackerName,
 * and the last purchase status. Screens call sendTrackers from onResume to log a screen view under
 * their tag. BaseActivity reads getPurchaseStatus to decide whether to add a banner ad, and
 * setPurchaseStatus is the only writer of that value here.
 */
package com.dorlavex.transitcore;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.openiab.OnCheckInventoryListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;

import java.util.EnumMap;

/**
 * Holds the analytics trackers and the purchase status that decides whether ads show.
 */
public class MyApplication extends Application {
  public enum TrackerName {
    APP_TRACKER
  }

  /**
   * At most one tracker per enum constant, created on first use and reused after.
   */
  private final EnumMap<TrackerName, Tracker> mTrackers = new EnumMap<TrackerName, Tracker>(TrackerName.class);
  private PurchaseManager.PurchaseStatus mPurchaseStatus;

  /**
   * Synchronized so two threads that both miss cannot create two trackers for the same name; the
   * tracker is created with the constant's name, for example "APP_TRACKER".
   */
  private synchronized Tracker getTracker(TrackerName trackerName) {
    if (!mTrackers.containsKey(trackerName)) {
      mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackerName.name()));
    }
    return mTrackers.get(trackerName);
  }

  /**
   * Sends a screen view named by the screen's tag. Every screen that calls this is a TagListener.
   */
  public void sendTrackers(TrackerName trackerName, Object screen) {
    Tracker tracker = getTracker(trackerName);
    // A screen that is not a TagListener fails here with a ClassCastException before any hit is
    // sent.
    tracker.setScreenName(((TagListener) screen).onGetTag());
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Starts the inventory check and returns; the outcome goes to the listener, and this method
   * stores nothing in mPurchaseStatus itself.
   */
  public void getPurchaseStatus(Activity activity, OnCheckInventoryListener listener) {
    PurchaseManager.checkInventory(listener);
  }

  /** Null until a check has ended; BaseActivity counts null as not owned. */
  public PurchaseManager.PurchaseStatus getPurchaseStatus() {
    return mPurchaseStatus;
  }

  public void setPurchaseStatus(PurchaseManager.PurchaseStatus status) {
    mPurchaseStatus = status;
  }
}
