/*
 * Tests MainActivity as a whole window: the database load behind its spinner, the first-start
 * dialog and drawer, drawer navigation, view intents, search suggestions, back handling with the
 * info page and the exit interstitial, ads removed by purchase, the GPS dialog and sharing. Each
 * test starts the window through AppStart, and screen reads the tag of the fragment in the content
 * frame. ShadowSearch replaces SearchManager's lookup so the search view can be bound from the
 * manifest's searchable meta-data under Robolectric.
 */
package com.dorlavex.transitcore;

import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.dorlavex.transitcore.activities.*;
import com.dorlavex.transitcore.fragments.*;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.dorlavex.transitcore.utilities.*;

import org.junit.Test;
import org.onepf.oms.OpenIabHelper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;

  /** The search service's answer, read from the manifest's meta-data as the system does. */
  @Implements(SearchManager.class)
  public static class ShadowSearch {
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
    }
  }

  private MainActivity start() {
    controller = AppStart.main();
    return controller.get();
  }

  private static void idle() {
    AppStart.idle();
  }

  /**
   * Positions follow the drawer's order, 0 for routes through 5 for info, as the rotation test
   * lists them.
   */
  private void choose(int position) throws Exception {
    ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, position, position);
    idle();
  }

  private String screen() {
    // The fragment in the content frame must implement TagListener, and its tag tells which screen
    // is shown.
    return ((TagListener) controller.get().getFragmentManager().findFragmentById(R.id.content_frame)).onGetTag();
  }

  /** Robolectric does not draw, so computeScroll is called as drawing would, until the slide ends. */
  private boolean drawerOpen() {
    DrawerLayout drawer = (DrawerLayout) controller.get().findViewById(R.id.drawer_layout);
    // 50 steps of 16 ms, about 800 ms, give the slide time to finish before its state is read.
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      drawer.computeScroll();
    }
    return drawer.isDrawerOpen(START);
  }

  private void assertOpened(Class<?> activity, String key, int id) {
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(activity.getName(), started.getComponent().getClassName());
    // With -1 as the default, a missing extra fails the check unless the expected id is -1.
    assertEquals(id, started.getIntExtra(key, -1));
  }

  @Test
  public void databaseLoadsBehindTheSpinnerAndRoutesShow() throws Exception {
    start();
    // The first dialog shown is the loading spinner; by now it is hidden and the database file
    // exists.
    ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
    assertEquals("Loading...", shadowOf(spinner).getMessage().toString());
    assertFalse(spinner.isShowing());
    assertTrue(app.getDatabasePath(DbAssetHelper.getAssetDbInfoFromFile(app).dbFilename).exists());
    assertEquals(RouteFragment.TAG, screen());
  }

  @Test
  public void whatsNewAndOpenDrawerOnlyOnTheFirstStartOfAVersion() throws Exception {
    MainActivity a = start();
    // On a version's first start the what's-new dialog shows and the drawer is open.
    DialogFragment whatsNew = (DialogFragment) a.getFragmentManager().findFragmentByTag("whats_new");
    assertTrue(drawerOpen());
    ((AlertDialog) whatsNew.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Dismissing removes the dialog's fragment; after a full restart neither the dialog nor the
    // open drawer comes back.
    idle();
    assertNull(a.getFragmentManager().findFragmentByTag("whats_new"));
    controller.pause().stop().destroy();
    assertNull(start().getFragmentManager().findFragmentByTag("whats_new"));
    assertFalse(drawerOpen());
  }

  @Test
  public void eachDrawerItemShowsItsScreenAndTheChoiceSurvivesRotation() throws Exception {
    start();
    String[] tags = {RouteFragment.TAG, StopFragment.TAG, FavoritesFragment.TAG, HotstopFragment.TAG,
        RecentFragment.TAG, InfoFragment.TAG};
    for (int i = 0; i < tags.length; i++) {
      choose(i);
      assertEquals(tags[i], screen());
      // Each choice must also close the drawer, not just swap the screen.
      assertFalse(drawerOpen());
    }
    // Recreated as on rotation; the last choice, Info, must be restored.
    controller.recreate();
    idle();
    assertEquals(InfoFragment.TAG, screen());
  }

  @Test
  public void viewIntentsOpenTheRouteMapOrTheStopDetail() throws Exception {
    start();
    // The first segment picks the target and the second is the id, so route/3 opens the route map
    // with routeId 3.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("route/3")));
    assertOpened(RoutePathMapActivity.class, "routeId", 3);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stop/5")));
    assertOpened(StopDetailActivity.class, "stopId", 5);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("direction/5")));
    // An unknown type such as direction starts nothing.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  @Config(shadows = ShadowSearch.class)
  public void searchViewIsBoundAndASuggestionOpensItsDetail() throws Exception {
    MainActivity a = start();
    SearchView searchView = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_item_search).getActionView();
    assertEquals(a.getString(R.string.search_hint), searchView.getQueryHint().toString());
    SearchManager searchManager = a.getSystemService(SearchManager.class);
    // Asks the provider for suggestions through SearchManager and hands the cursor to the view's
    // adapter, as typing would.
    Cursor rows = searchManager.getSuggestions(searchManager.getSearchableInfo(a.getComponentName()), "Maple");
    searchView.getSuggestionsAdapter().changeCursor(rows);
    AutoCompleteTextView field = (AutoCompleteTextView) searchView.findViewById(
        a.getResources().getIdentifier("search_src_text", "id", "android"));
    // Maple matches 7 rows, routes and stops mixed.
    assertEquals(7, rows.getCount());
    for (int i = 0; i < rows.getCount(); i++) {
      // Clicking suggestion i starts an intent, which is delivered back to MainActivity as a new
      // intent; the screen opened must match the row's type and id.
      field.getOnItemClickListener().onItemClick(null, null, i, i);
      controller.newIntent(shadowOf(app).getNextStartedActivity());
      rows.moveToPosition(i);
      boolean route = "route".equals(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
      assertOpened(route ? RoutePathMapActivity.class : StopDetailActivity.class, route ? "routeId" : "stopId",
          rows.getInt(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
    }
  }

  @Test
  public void backStepsBackInTheInfoPageFirst() throws Exception {
    start();
    choose(5);
    // The Info fragment's view is the WebView itself.
    WebView page = (WebView) controller.get().getFragmentManager().findFragmentByTag(InfoFragment.TAG).getView();
    assertEquals(app.getString(R.string.about_url), shadowOf(page).getLastLoadedUrl());
    // Two history entries, so the first back steps back in the page instead of leaving it.
    shadowOf(page).pushEntryToHistory(app.getString(R.string.about_url));
    shadowOf(page).pushEntryToHistory("file:///android_asset/about2.html");
    controller.get().onBackPressed();
    assertEquals(app.getString(R.string.about_url), page.getUrl());
    // The first back only stepped the page; the second, with no history left, opens the drawer.
    assertFalse(drawerOpen());
    controller.get().onBackPressed();
    assertTrue(drawerOpen());
  }

  @Test
  public void secondBackWithinTheWindowLeavesAndShowsTheInterstitial() throws Exception {
    // Called before the launch, so the drawer starts closed and the first back opens it.
    SharedPreferenceHelper.isNewlyInstalledVersion(app);
    MainActivity a = start();
    a.onBackPressed();
    assertTrue(drawerOpen());
    // After 1600 ms with no press, the next back alone does not finish the window.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    a.onBackPressed();
    assertFalse(a.isFinishing());
    int dialogs = ShadowDialog.getShownDialogs().size();
    // A second press right after it finishes the window and shows one more dialog, the
    // interstitial.
    a.onBackPressed();
    assertTrue(a.isFinishing());
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void anOwnedPurchaseShowsNoAds() throws Exception {
    // The purchase is marked owned for this test only; finally clears it so later tests see ads
    // again.
    OpenIabHelper.setOwned(PurchaseManager.SKU_REMOVE_ADS, true);
    try {
      MainActivity a = start();
      ViewGroup banner = Robolectric.setupActivity(ChooseHotstopMapActivity.class).findViewById(R.id.llAdViewContainer);
      // With ads removed, no banner is added to the container.
      assertEquals(0, banner.getChildCount());
      int dialogs = ShadowDialog.getShownDialogs().size();
      a.onBackPressed();
      // Two quick presses still finish the window, but no interstitial dialog is added.
      a.onBackPressed();
      assertTrue(a.isFinishing());
      assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    } finally {
      OpenIabHelper.setOwned(PurchaseManager.SKU_REMOVE_ADS, false);
    }
  }

  @Test
  public void gpsOffShowsTheDialogWhoseButtonOpensLocationSettings() throws Exception {
    MainActivity a = start();
    ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    // With GPS on, the check shows no new dialog, so the latest dialog is still the same object.
    a.buildAlertMessageIfNoGps();
    assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    a.buildAlertMessageIfNoGps();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.title_turn_on_gps), shadowOf(dialog).getTitle().toString());
    // The dialog's positive button opens the location source settings.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void shareOpensAChooser() throws Exception {
    start();
    // Share is used from the Favorites screen, drawer position 2.
    choose(2);
    shadowOf(controller.get()).clickMenuItem(R.id.menu_item_share);
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps a send intent that carries the share text.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
  }
}
