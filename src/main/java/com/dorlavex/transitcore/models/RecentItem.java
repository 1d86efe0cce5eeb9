/*
 * Pairs a SavedItem with the time it was viewed and stores lists of them as JSON. Equality and
 * hashing delegate to the wrapped item and ignore the timestamp, so a list's remove or contains
 * finds an older view of the same item. Serialising splits the list into two parallel arrays, and
 * parsing zips them back together by index.
 */
package com.dorlavex.transitcore.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A SavedItem the user viewed, and when. Two recent items are equal when they wrap equal saved
 * items, so viewing the same stop again replaces the older entry.
 */
public class RecentItem {
  public SavedItem mSavedItem;
  public long mTimestampInMilli;

  public RecentItem(SavedItem savedItem, long timestampInMilli) {
    mSavedItem = savedItem;
    mTimestampInMilli = timestampInMilli;
  }

  @Override
  public String toString() {
    return "RecentItem{" + mSavedItem + ", at=" + mTimestampInMilli + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RecentItem)) {
      return false;
    }
    SavedItem other = ((RecentItem) o).mSavedItem;
    // Null-aware comparison: two entries that both wrap null are equal.
    return mSavedItem == null ? other == null : mSavedItem.equals(other);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: null maps to 0, otherwise the saved item's own hash, which ignores
    // title and colour.
    return mSavedItem == null ? 0 : mSavedItem.hashCode();
  }

  /**
   * The wrapped items go through SavedItem's own list format, with the timestamps beside them in
   * the same order: {"timestamps":[...],"savedItems":[...]}.
   */
  public static String toJsonStringFromList(List<RecentItem> recentItems) {
    List<SavedItem> savedItems = new ArrayList<SavedItem>();
    JSONArray timestamps = new JSONArray();
    // Both arrays are filled in one pass, so index i in each belongs to the same entry; two items
    // give timestamps [t0,t1] and savedItems [s0,s1].
    for (RecentItem item : recentItems) {
      savedItems.add(item.mSavedItem);
      timestamps.put(item.mTimestampInMilli);
    }
    // JSONArray.toString writes a compact JSON array, so plain concatenation yields a valid
    // object.
    return "{\"timestamps\":" + timestamps + ",\"savedItems\":"
        + SavedItem.toJsonStringFromList(savedItems) + "}";
  }

  /** The list is an ArrayList, so its iterator can remove. */
  public static List<RecentItem> buildListFromJson(String json) throws JSONException {
    JSONObject object = new JSONObject(json);
    JSONArray timestamps = object.getJSONArray("timestamps");
    List<SavedItem> savedItems =
        SavedItem.buildListFromJson(object.getJSONArray("savedItems").toString());
    List<RecentItem> recentItems = new ArrayList<RecentItem>();
    // The loop runs over the saved items: a shorter timestamps array makes getLong throw
    // JSONException, while extra timestamps are ignored.
    for (int i = 0; i < savedItems.size(); i++) {
      recentItems.add(new RecentItem(savedItems.get(i), timestamps.getLong(i)));
    }
    return recentItems;
  }
}
