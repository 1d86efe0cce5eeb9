package com.dorlavex.transitcore;

import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.fragments.*;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.utilities.DbAssetHelper;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;

  /** The search service's answer, read from the manifest as the system reads it. */
  @Implements(SearchManager.class)
  public static class ShadowSearch {
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
    }
  }

  private MainActivity start() {
    controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    idle();
    return controller.get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void choose(int position) {
    ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, position, position);
    idle();
  }

  private String screen() {
    return ((TagListener) controller.get().getFragmentManager().findFragmentById(R.id.content_frame)).onGetTag();
  }

  private boolean drawerOpen() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).isDrawerOpen(START);
  }

  private void assertOpened(Class<?> activity, String key, int id) {
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(activity.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getIntExtra(key, -1));
  }

  @Test
  public void databaseLoadsBehindTheSpinnerAndRoutesShow() throws Exception {
    start();
    ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
    assertEquals("Loading...", shadowOf(spinner).getMessage().toString());
    for (int i = 0; i < 500 && spinner.isShowing(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertFalse(spinner.isShowing());
    assertTrue(app.getDatabasePath(DbAssetHelper.getAssetDbInfoFromFile(app).dbFilename).exists());
    assertEquals(RouteFragment.TAG, screen());
  }

  @Test
  public void whatsNewAndOpenDrawerOnlyOnTheFirstStartOfAVersion() {
    DialogFragment whatsNew = (DialogFragment) start().getFragmentManager().findFragmentByTag("whats_new");
    assertTrue(drawerOpen());
    ((AlertDialog) whatsNew.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(whatsNew.getDialog() != null && whatsNew.getDialog().isShowing());
    controller.pause().stop().destroy();
    assertNull(start().getFragmentManager().findFragmentByTag("whats_new"));
    assertFalse(drawerOpen());
  }

  @Test
  public void eachDrawerItemShowsItsScreenAndTheChoiceSurvivesRotation() {
    start();
    String[] tags = {RouteFragment.TAG, StopFragment.TAG, FavoritesFragment.TAG, HotstopFragment.TAG,
        RecentFragment.TAG, InfoFragment.TAG};
    for (int i = 0; i < tags.length; i++) {
      choose(i);
      assertEquals(tags[i], screen());
      assertFalse(drawerOpen());
    }
    controller.recreate();
    idle();
    assertEquals(InfoFragment.TAG, screen());
  }

  @Test
  public void viewIntentsOpenTheRouteMapOrTheStopDetail() {
    start();
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("route/3")));
    assertOpened(RoutePathMapActivity.class, "routeId", 3);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stop/5")));
    assertOpened(StopDetailActivity.class, "stopId", 5);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("direction/5")));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  @Config(shadows = ShadowSearch.class)
  public void searchViewIsBoundAndASuggestionOpensItsDetail() {
    MainActivity a = start();
    SearchView searchView = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_item_search).getActionView();
    assertEquals(a.getString(R.string.search_hint), searchView.getQueryHint().toString());
    SearchManager searchManager = (SearchManager) a.getSystemService(SearchManager.class);
    Cursor rows = searchManager.getSuggestions(searchManager.getSearchableInfo(a.getComponentName()), "Maple");
    searchView.getSuggestionsAdapter().changeCursor(rows);
    AutoCompleteTextView field = (AutoCompleteTextView) searchView.findViewById(
        a.getResources().getIdentifier("search_src_text", "id", "android"));
    assertEquals(7, rows.getCount());
    for (int i = 0; i < rows.getCount(); i++) {
      field.getOnItemClickListener().onItemClick(null, null, i, i);
      controller.newIntent(shadowOf(app).getNextStartedActivity());
      rows.moveToPosition(i);
      boolean route = "route".equals(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
      assertOpened(route ? RoutePathMapActivity.class : StopDetailActivity.class, route ? "routeId" : "stopId",
          rows.getInt(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
    }
  }

  @Test
  public void backStepsBackInTheInfoPageFirst() {
    start();
    choose(5);
    WebView page = (WebView) controller.get().getFragmentManager().findFragmentByTag(InfoFragment.TAG).getView();
    assertEquals(app.getString(R.string.about_url), shadowOf(page).getLastLoadedUrl());
    shadowOf(page).pushEntryToHistory(app.getString(R.string.about_url));
    shadowOf(page).pushEntryToHistory("file:///android_asset/about2.html");
    controller.get().onBackPressed();
    assertEquals(app.getString(R.string.about_url), page.getUrl());
    assertFalse(drawerOpen());
    controller.get().onBackPressed();
    assertTrue(drawerOpen());
  }

  @Test
  public void secondBackWithinTheWindowLeavesAndShowsTheInterstitial() throws Exception {
    SharedPreferenceHelper.isNewlyInstalledVersion(app);
    MainActivity a = start();
    a.onBackPressed();
    assertTrue(drawerOpen());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    a.onBackPressed();
    assertFalse(a.isFinishing());
    int dialogs = ShadowDialog.getShownDialogs().size();
    a.onBackPressed();
    assertTrue(a.isFinishing());
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void gpsOffShowsTheDialogWhoseButtonOpensLocationSettings() {
    MainActivity a = start();
    LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    a.buildAlertMessageIfNoGps();
    assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    a.buildAlertMessageIfNoGps();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.title_turn_on_gps), shadowOf(dialog).getTitle().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void shareOpensAChooser() {
    start();
    choose(2);
    shadowOf(controller.get()).clickMenuItem(R.id.menu_item_share);
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
  }
}
