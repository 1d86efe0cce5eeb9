/*
 * Immutable pair of a drawer id and the title the row displays.
 */
package com.dorlavex.transitcore.models;

/**
 * A row of the navigation drawer: the drawer id of its screen and the title the row shows.
 */
public class DrawerItem {
  public final int mDrawerId;
  public final String mTitle;

  public DrawerItem(int drawerId, String title) {
    mDrawerId = drawerId;
    mTitle = title;
  }

  /**
   * An adapter that renders items by toString shows the title as the row text.
   */
  @Override
  public String toString() {
    return mTitle;
  }
}
