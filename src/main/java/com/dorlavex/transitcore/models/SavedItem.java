/*
 * Describes a saved favourite and converts lists of them to and from a JSON array of objects.
 * Equality and hashing share one three-field key, so items that differ only in id, title, colour
 * or predictions count as the same item in lists and sets. Predictions are left out of the JSON in
 * both directions.
 */
package com.dorlavex.transitcore.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A favorite route at a stop ("route") or a whole stop ("stop"). Two items are equal when they
 * name the same thing (type, route tag and stop tag), whatever their title or colour.
 */
public class SavedItem {
  public int _id;
  public String itemType;
  public String routeTag;
  public String stopTag;
  public String customTitle;
  public int backgroundColor;
  /** Live results, never stored. */
  public List<Prediction> predictions;

  /**
   * No-argument constructor used by buildListFromJson, which then sets the fields one by one.
   */
  public SavedItem() {
  }

  @Override
  public String toString() {
    return "SavedItem{" + itemType + ", route=" + routeTag + ", stop=" + stopTag + ", title="
        + customTitle + ", color=" + Integer.toHexString(backgroundColor) + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SavedItem)) {
      return false;
    }
    SavedItem other = (SavedItem) o;
    // Arrays.equals compares element by element with equals, so a null tag matches only a null
    // tag.
    return Arrays.equals(key(), other.key());
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode over the same key keeps hashCode consistent with equals.
    return Arrays.hashCode(key());
  }

  /**
   * A fresh array on each call; equals and hashCode both rely on it, so a field added here changes
   * identity everywhere.
   */
  private Object[] key() {
    return new Object[] {itemType, routeTag, stopTag};
  }

  public static String toJsonStringFromList(List<SavedItem> savedItems) {
    JSONArray array = new JSONArray();
    try {
      for (SavedItem item : savedItems) {
        // JSONObject.put with a null value removes the key, so null tags and titles are left out
        // of the output.
        array.put(new JSONObject().put("_id", item._id).put("itemType", item.itemType)
            .put("routeTag", item.routeTag).put("stopTag", item.stopTag)
            .put("customTitle", item.customTitle).put("backgroundColor", item.backgroundColor));
      }
    } catch (JSONException e) {
      // Only non-finite numbers throw, and every value here is an int or a string.
      throw new IllegalStateException(e);
    }
    return array.toString();
  }

  /** The list is an ArrayList, so its iterator can remove. */
  public static List<SavedItem> buildListFromJson(String json) throws JSONException {
    JSONArray array = new JSONArray(json);
    List<SavedItem> savedItems = new ArrayList<SavedItem>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject o = array.getJSONObject(i);
      SavedItem item = new SavedItem();
      item._id = o.optInt("_id");
      // itemType is required and a missing one throws JSONException; every other field falls back
      // to null or 0.
      item.itemType = o.getString("itemType");
      // A null fallback keeps absent tags null rather than empty strings, so a round trip does not
      // change equals.
      item.routeTag = o.optString("routeTag", null);
      item.stopTag = o.optString("stopTag", null);
      item.customTitle = o.optString("customTitle", null);
      item.backgroundColor = o.optInt("backgroundColor");
      savedItems.add(item);
    }
    return savedItems;
  }
}
