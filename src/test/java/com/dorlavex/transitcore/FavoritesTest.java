/*
 * Drives the Favorites screen of MainActivity under Robolectric against a local feed server. Most
 * tests save favorites for stop 1002 into preferences, make Favorites the starting screen, launch
 * through AppStart and wait until every adapter row has predictions. They then act through a row's
 * popup, menu items, a fragment detach and attach, or a broadcast. One test uses FavoritesAdapter
 * alone to check row recycling.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.adapters.FavoritesAdapter;
import com.dorlavex.transitcore.fragments.FavoritesFragment;
import com.dorlavex.transitcore.fragments.RenameFavoriteDialogFragment;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import transitfeed.FeedServer;

/** Stop 1002 is served by routes 10 and 22; the feed gives two arrivals per route. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
  /**
   * Matches one arrival as a row prints it: either due or a whole number of minutes such as 7 min.
   */
  private static final String MINUTES = "(due|\\d+ min)";
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;

  @Before
  public void setUp() throws Exception {
    // Started before any window opens, because loading waits until every row has predictions.
    FeedServer.start();
    // Called before the launch, as MainWindowTest's back-button test also does, so this start is
    // not taken as the version's first.
    SharedPreferenceHelper.isNewlyInstalledVersion(app);
    // Makes Favorites the screen MainActivity opens on.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putInt("default_feature", R.id.drawer_favorites_fragment).commit();
  }

  private void saveStopAndRouteAtStop() {
    // Two favorites at stop 1002: the whole stop, and route 10 only at that stop.
    SharedPreferenceHelper.putFavorites(app, item("stop", null, "Maple / Central"));
    SharedPreferenceHelper.putFavorites(app, item("route", "10", "10 at Maple / Central"));
  }

  private static SavedItem item(String type, String routeTag, String title) {
    SavedItem item = new SavedItem();
    item.itemType = type;
    item.routeTag = routeTag;
    item.stopTag = "1002";
    item.customTitle = title;
    return item;
  }

  /** Opens Favorites in a new main window and waits until every row has its predictions. */
  private ListView start() throws Exception {
    controller = AppStart.main();
    return waitLoaded(list());
  }

  private static ListView waitLoaded(ListView list) throws Exception {
    // Polls at most 300 times, sleeping 20 ms and then running 500 ms of looper time each round,
    // until no row's predictions are null.
    for (int i = 0; i < 300 && !loaded(list); i++) {
      Thread.sleep(20);
      idle();
    }
    assertTrue(loaded(list));
    return list;
  }

  private ListView list() {
    idle();
    return (ListView) controller.get().getFragmentManager().findFragmentByTag(FavoritesFragment.TAG)
        .getView().findViewById(R.id.favorites_list_view);
  }

  private static boolean loaded(ListView list) {
    for (int i = 0; i < list.getCount(); i++) {
      // null predictions mark a row that is still loading; with no rows this returns true at once.
      if (((FavoritesAdapter) list.getAdapter()).getItem(i).predictions == null) {
        return false;
      }
    }
    return true;
  }

  private static void idle() {
    // idleFor also moves the looper clock forward, so delayed posts due within 500 ms run as well.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Looks only at rows that are laid out, so the title must be on screen; otherwise it fails,
   * naming the title.
   */
  private View row(String title) {
    ListView list = list();
    for (int i = 0; i < list.getChildCount(); i++) {
      if (text(list.getChildAt(i), R.id.recent_listview_row_txtTitle).equals(title)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError(title);
  }

  private PopupWindow popup(String title) {
    row(title).findViewById(R.id.imgBtnOptions).performClick();
    // The popup opened by the row's options button is the latest one Robolectric recorded.
    return shadowOf(app).getLatestPopupWindow();
  }

  @Test
  public void favoritesShowTitlesAndMinutesAndRefreshFetchesAgain() throws Exception {
    saveStopAndRouteAtStop();
    ListView list = start();
    View stop = row("Maple / Central");
    View route = row("10 at Maple / Central");
    // The stop row lists both routes, each with its tag above the minutes: route 10 in result0 and
    // route 22 in result3.
    assertTrue(text(stop, R.id.recent_routes_result0).matches("10\n" + MINUTES));
    assertTrue(text(stop, R.id.recent_routes_result3).matches("22\n" + MINUTES));
    // The route row shows minutes without a tag, and result2 stays empty.
    assertTrue(text(route, R.id.recent_routes_result1).matches(MINUTES));
    assertEquals("", text(route, R.id.recent_routes_result2));

    shadowOf(controller.get()).clickMenuItem(R.id.menu_item_refresh);
    // Refresh clears the predictions at once, so the list reads as unloaded before the new fetch
    // returns.
    assertFalse(loaded(list));
    waitLoaded(list);
  }

  @Test
  public void recolourRenameAndDeleteFromThePopupSurviveARestart() throws Exception {
    saveStopAndRouteAtStop();
    start();
    // The second colour is chosen; it must still show after the restart below.
    popup("Maple / Central").getContentView().findViewById(R.id.option_color_2).performClick();
    popup("Maple / Central").getContentView().findViewById(R.id.btn_edit).performClick();
    idle();
    AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getFragmentManager()
        .findFragmentByTag(RenameFavoriteDialogFragment.TAG)).getDialog();
    // The dialog's custom view holds the name field as its first child, filled with the current
    // title.
    EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    assertEquals("Maple / Central", field.getText().toString());
    field.setText("Home");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    popup("10 at Maple / Central").getContentView().findViewById(R.id.btn_delete).performClick();
    // Deleting the route favorite leaves only the renamed stop.
    assertEquals(1, list().getCount());

    // Ends the window fully, so the next start must read the colour, the name and the deletion
    // back from preferences.
    controller.pause().stop().destroy();
    assertEquals(1, start().getChildCount());
    // The chosen colour is the row background, as a ColorDrawable.
    assertEquals(app.getColor(R.color.favorite_color_2),
        ((ColorDrawable) row("Home").getBackground()).getColor());
  }

  @Test
  public void favoritesShowAgainWhenTheirViewIsMadeAgain() throws Exception {
    saveStopAndRouteAtStop();
    start();
    FragmentManager fragments = controller.get().getFragmentManager();
    Fragment screen = fragments.findFragmentByTag(FavoritesFragment.TAG);
    // commitNow detaches and reattaches at once, tearing down and rebuilding the fragment's view
    // while the fragment itself stays.
    fragments.beginTransaction().detach(screen).commitNow();
    fragments.beginTransaction().attach(screen).commitNow();
    assertEquals(2, waitLoaded(list()).getCount());
  }

  private static Prediction prediction(String minutes) {
    Prediction prediction = new Prediction();
    prediction.routeTag = "10";
    prediction.minutes = minutes;
    return prediction;
  }

  @Test
  public void aRecycledRowShowsNothingOfTheItemBefore() {
    SavedItem four = item("stop", null, "Four"), one = item("stop", null, "One");
    // Four arrivals fill result0 to result3; the one-arrival item then reuses the same row view.
    four.predictions = Arrays.asList(prediction("3"), prediction("5"), prediction("8"), prediction("13"));
    one.predictions = Arrays.asList(prediction("4"));
    FavoritesAdapter adapter = new FavoritesAdapter(app, Arrays.asList(four, one, item("stop", null, "Loading")), null);
    View row = adapter.getView(0, null, null);
    // The fourth arrival, 13 minutes, is printed with its route tag.
    assertEquals("10\n13 min", text(row, R.id.recent_routes_result3));
    adapter.getView(1, row, null);
    // Reusing the view for a one-arrival item must clear the slot the four-arrival item filled.
    assertEquals("", text(row, R.id.recent_routes_result3));
    adapter.getView(2, row, null);
    // An item with null predictions still shows its own title in the reused row.
    assertEquals("Loading", text(row, R.id.recent_listview_row_txtTitle));
  }

  @Test
  public void shareOpensTheChooser() throws Exception {
    // No favorites are saved, so share must work on an empty list.
    start();
    shadowOf(controller.get()).clickMenuItem(R.id.menu_item_share);
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void openPopupClosesWhenTheDrawerOpens() throws Exception {
    saveStopAndRouteAtStop();
    start();
    PopupWindow popup = popup("Maple / Central");
    assertTrue(popup.isShowing());
    // What the drawer toggle sends when the drawer opens.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast_for_drawer_status_changed"));
    idle();
    // The popup must be dismissed once the looper has handled the broadcast.
    assertFalse(popup.isShowing());
  }

  @Test
  public void emptyListShowsTheEmptyText() throws Exception {
    ListView list = start();
    // With no favorites saved, the empty view is shown in place of rows, holding the no-favorites
    // text.
    assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    assertEquals(app.getString(R.string.no_favorites), text(list.getEmptyView(), R.id.empty));
  }
}
