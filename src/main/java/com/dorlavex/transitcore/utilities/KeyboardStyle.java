/*
 * Gives each keyboard choice a fixed int id so the choice can be saved as a preference and read
 * back by a linear search over values().
 */
package com.dorlavex.transitcore.utilities;

/**
 * The keyboard offered by the routes filter, stored in the preferences by its id.
 */
public enum KeyboardStyle {
  /**
   * These ids are what gets saved, so changing one makes earlier saved choices read back as
   * another style or as NUMERIC.
   */
  NUMERIC(0), ALPHANUMERIC(1);

  private final int mId;

  KeyboardStyle(int id) {
    mId = id;
  }

  public int getId() {
    return mId;
  }

  /**
   * An unknown id, such as the -1 of a style never saved, gives the numeric keyboard.
   */
  public static KeyboardStyle getFromId(int id) {
    for (KeyboardStyle style : values()) {
      if (style.mId == id) {
        return style;
      }
    }
    return NUMERIC;
  }
}
