/*
 * Stores app flags, version markers and JSON-encoded lists of saved items, recent items and
 * hotstops in the default SharedPreferences for a Context. Every method fetches the preferences
 * afresh, so calls share state only through the stored keys. List updates follow read, modify in
 * memory, write back: a getter decodes the stored string into a list, that list is edited, and a
 * setter re-encodes the whole list under the same key. Flags and hotstops are written with commit,
 * while saved and recent lists use apply.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class SharedPreferenceHelper {
  /**
   * Returns true until setAppRunFirstTime stores a value under the same key, because true is the
   * default for an absent key.
   */
  public static boolean isAppRunFirstTimeAfterInstall(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
        "is_app_run_first_time_after_install", true);
  }

  public static void setAppRunFirstTime(Context context, boolean didRunBefore) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    // The flag is stored as passed, and isAppRunFirstTimeAfterInstall returns it unchanged from
    // then on.
    editor.putBoolean("is_app_run_first_time_after_install", didRunBefore);
    editor.commit();
  }

  /**
   * Compares the installed versionCode with the one stored by the previous call, then overwrites
   * the stored value, so only the first call after an upgrade returns true. With nothing stored,
   * the default -1 makes the first ever call true. With 12 stored and 13 installed it returns true
   * once, and a second call in the same run sees 13 and returns false. Throws if the package
   * manager cannot find this app's own package name.
   */
  public static boolean isNewlyInstalledVersion(Context context) throws PackageManager.NameNotFoundException {
    boolean isNewVersionInstalled = false;
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    int savedVersionCode =
        pref.getInt("app_version_compare_this_to_know_if_first_time_launch", -1);
    PackageInfo packageInfo =
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    if (packageInfo.versionCode > savedVersionCode) {
      isNewVersionInstalled = true;
    }
    // The write happens whether or not the version changed, so a downgrade resets the marker to
    // the lower code.
    Editor editor = pref.edit();
    editor.putInt("app_version_compare_this_to_know_if_first_time_launch",
        packageInfo.versionCode);
    editor.commit();

    return isNewVersionInstalled;
  }

  public static boolean hasRatedApp(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
        "has ever rated the app", false);
  }

  public static void setHasRatedApp(Context context, boolean rated) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    editor.putBoolean("has ever rated the app", rated);
    editor.commit();
  }

  public static int getLastKnownDbVersion(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // Returns 0 when no database version has been recorded yet.
    return pref.getInt("LAST KNOWN DB VERSION", 0);
  }

  public static void setLastKnownDbVersion(Context context, int dbVersion) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    editor.putInt("LAST KNOWN DB VERSION", dbVersion);
    editor.commit();
  }

  // ///////////////////////// SAVED ITEMS ////////////////////////////////////
  public static void deleteFavorites(Context context, SavedItem savedItemToDelete) {
    List<SavedItem> existingSavedItems = getSavedItems(context);
    // remove drops only the first entry equal to the argument under SavedItem.equals; if none
    // matches, the list is rewritten unchanged.
    existingSavedItems.remove(savedItemToDelete);
    setSavedItems(context, existingSavedItems);
  }

  public static void putFavorites(Context context, SavedItem favoriteToPut) {
    List<SavedItem> existingSavedItems = getSavedItems(context);
    L.log("savedItem size" + existingSavedItems.size());
    // Removing every equal entry before appending makes this an upsert: an edited item replaces
    // its old copy and moves to the end of the list instead of appearing twice.
    for (Iterator<SavedItem> iterator = existingSavedItems.iterator(); iterator.hasNext();) {
      SavedItem item = iterator.next();
      if (item.equals(favoriteToPut)) {
        iterator.remove();
      }
    }
    existingSavedItems.add(favoriteToPut);
    setSavedItems(context, existingSavedItems);
    L.log("savedItem size after saving:" + getSavedItems(context).size());
  }

  private static void setSavedItems(Context context, List<SavedItem> saveItems) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    String jsonString = SavedItem.toJsonStringFromList(saveItems);
    L.log("jsonString: " + jsonString);
    editor.putString("saved_items_pref", jsonString);
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // getSavedItems call right after this already sees the new list.
    editor.apply();
  }

  public static List<SavedItem> getSavedItems(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key or a JSONException leaves this empty list as the result instead of raising an
    // exception.
    List<SavedItem> savedItems = new CopyOnWriteArrayList<SavedItem>();
    if (pref.contains("saved_items_pref")) {
      String jsonFormatSavedItemsArray = pref.getString("saved_items_pref", "");
      L.log("jsonFormatSavedItemsArray:" + jsonFormatSavedItemsArray);
      try {
        savedItems = SavedItem.buildListFromJson(jsonFormatSavedItemsArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return savedItems;
  }

  // ///////////////////////// END SAVED ITEMS

  // ///////////////////////// RECENT ITEMS ////////////////////////////////////
  public static void putRecentItem(Context context, RecentItem itemToPut) {
    List<RecentItem> existingRecentItems = getRecentItems(context);
    L.log("RecentItem size" + existingRecentItems.size());
    // As with favorites, an equal older entry is dropped so that the re-added item carries the
    // timestamp of itemToPut into the sort in setRecentItems.
    for (Iterator<RecentItem> iterator = existingRecentItems.iterator(); iterator.hasNext();) {
      RecentItem recentItem = iterator.next();
      if (recentItem.equals(itemToPut)) {
        iterator.remove();
      }
    }
    existingRecentItems.add(itemToPut);
    setRecentItems(context, existingRecentItems);
    L.log("savedItem size after saving:" + getSavedItems(context).size());
  }

  /**
   * Sorts the given list in place, newest first by mTimestampInMilli, and persists at most the
   * five newest, so the caller's list is reordered as a side effect.
   */
  private static void setRecentItems(Context context, List<RecentItem> saveItems) {
    L.log(saveItems.size());
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    final int number_of_items_to_limit_to = 5;
    if (saveItems.size() > 1) {
      Collections.sort(saveItems, new Comparator<RecentItem>() {
        @Override
        public int compare(RecentItem lhs, RecentItem rhs) {
          if ((lhs == rhs) || (lhs.mTimestampInMilli == rhs.mTimestampInMilli)) {
            return 0;
          }
          // The inverted result gives descending timestamps: for 300 against 500 the comparator
          // returns 1, which places 500 first.
          return lhs.mTimestampInMilli < rhs.mTimestampInMilli ? 1 : -1;
        }
      });
    }
    String jsonString;
    // With six items stamped 100 to 600, the sorted order is 600 down to 100, and subList(0, 5)
    // keeps 600 to 200, so 100 is dropped from storage.
    if (saveItems.size() > number_of_items_to_limit_to) {
      List<RecentItem> mostRecentItems = saveItems.subList(0, number_of_items_to_limit_to);
      jsonString = RecentItem.toJsonStringFromList(mostRecentItems);
    } else {

      jsonString = RecentItem.toJsonStringFromList(saveItems);
    }
    L.log("jsonString: " + jsonString);
    editor.putString("recent_items_pref", jsonString);
    editor.apply();
  }

  public static List<RecentItem> getRecentItems(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    List<RecentItem> recentItems = new CopyOnWriteArrayList<RecentItem>();
    if (pref.contains("recent_items_pref")) {
      String jsonFormatRecentItemsArray = pref.getString("recent_items_pref", "");
      L.log("jsonFormatSavedItemsArray:" + jsonFormatRecentItemsArray);
      try {
        recentItems = RecentItem.buildListFromJson(jsonFormatRecentItemsArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return recentItems;
  }

  // ///////////////////////// END RECENT ITEMS ////////////////////////////////////

  // ///////////////////////// HOTSTOPS ////////////////////////////////////
  public static List<Hotstop> getHotstops(Context c) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
    // Parse failures here are caught as Gson's JsonSyntaxException rather than org.json's
    // JSONException, and they leave the list empty.
    List<Hotstop> existingHotstops = new CopyOnWriteArrayList<Hotstop>();
    if (pref.contains("hotstop_items_pref")) {
      String jsonFormatHotstopsArray = pref.getString("hotstop_items_pref", "");
      L.log("jsonFormatHotstopsArray:" + jsonFormatHotstopsArray);
      try {
        existingHotstops = Hotstop.buildListFromJson(jsonFormatHotstopsArray);
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
    L.log("size:" + existingHotstops.size());
    return existingHotstops;
  }

  public static void setHotstops(Context c, List<Hotstop> hotstopsToSave) {
    L.log("size:" + hotstopsToSave.size());
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
    Editor editor = pref.edit();
    String jsonFormatArray = Hotstop.toJsonFromList(hotstopsToSave);
    editor.putString("hotstop_items_pref", jsonFormatArray);
    // commit blocks until the write reaches disk, unlike the apply used for saved and recent
    // lists.
    editor.commit();
  }

  public static void deleteHotstops(Context context, List<Hotstop> hotStopsToDelete) {
    L.log();
    List<Hotstop> existingHotStops = SharedPreferenceHelper.getHotstops(context);
    // Each stored hotstop found in hotStopsToDelete through contains, and so through equals, is
    // removed; entries in hotStopsToDelete that are not stored are ignored.
    for (Iterator<Hotstop> ite = existingHotStops.iterator(); ite.hasNext();) {
      Hotstop hotstop = ite.next();
      if (hotStopsToDelete.contains(hotstop)) {
        ite.remove();
      }
    }
    SharedPreferenceHelper.setHotstops(context, existingHotStops);
  }

  // ///////////////////////// END HOTSTOPS ////////////////////////////////////

  public static KeyboardStyle getRouteFilterKeyboardType(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // -1 is passed to KeyboardStyle.getFromId when no style has been saved.
    int intForStyle = pref.getInt("keyboard_style_for_routes_filter", -1);
    return KeyboardStyle.getFromId(intForStyle);
  }

  public static void saveRouteFilterKeyboardType(Context context, KeyboardStyle keyboardStyle) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    Editor editor = pref.edit();
    editor.putInt("keyboard_style_for_routes_filter", keyboardStyle.getId());
    editor.commit();
  }

  public static int getDefaultFeature(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // The numeric default is returned when no default_feature entry exists.
    return pref.getInt("default_feature", 36734330);
  }
}
