/*
 * Drives the app's screens under Robolectric. Each test opens an activity, through AppStart.main
 * or an Intent carrying an id extra, then waits for asynchronous content by polling and idling the
 * main looper. It then checks what is shown and which activity a tap starts, reading the intent
 * Robolectric recorded rather than running the target. Maps are inspected by walking the whole
 * view tree: markers and lines are the views whose tag is a Marker or a Polyline, and markers are
 * keyed by their text. Only tests that need predictions start the feed, through openStop.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.activities.RoutePathMapActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.fragments.RouteFragment;
import com.dorlavex.transitcore.fragments.StopFragment;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import transitfeed.FeedServer;

/** Route 3 "35" has two paths and stops 3, 11, 12, 4; stop 2 "Maple / Central" (1002) is served by routes 10 and 22. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void routesListsTheDatabaseRoutesByTitleAndATapOpensTheRoute() {
        MainActivity main = AppStart.main().get();
        ListView list = main.findViewById(android.R.id.list);
        // Three routes from the database, sorted by title.
        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Central Crosstown", "Harbour Express", "Maple Avenue"),
                Arrays.asList(text(list, 0), text(list, 1), text(list, 2)));
        // Row 1 (Harbour Express) must start the route map for route _id 3; a null view is enough
        // for performItemClick to reach the list's listener.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertOpened(RoutePathMapActivity.class, "routeId", 3);
    }

    @Test
    public void routeMapShowsItsLinesAndStopsAndAStopTapOpensTheStop() {
        Activity map = open(RoutePathMapActivity.class, "routeId", 3);
        // Waits until all four of route 3's stops have markers.
        waitFor(() -> markers(map).size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("Maple / Cedar", "Harbour Station", "Lighthouse Point", "Cedar / Maple")),
                markers(map).keySet());
        // Counts views tagged with a Polyline; route 3's two paths must give two lines.
        int lines = 0;
        for (View child : children(map)) {
            lines += child.getTag() instanceof Polyline ? 1 : 0;
        }
        assertEquals(2, lines);
        // Harbour Station is stop _id 11.
        markers(map).get("Harbour Station").performClick();
        assertOpened(StopDetailActivity.class, "stopId", 11);
    }

    @Test
    public void stopDetailListsTheFeedPredictionsAndIsRecorded() {
        ListView list = openStop().findViewById(R.id.listViewPredictions);
        // Four rows, two predictions each for routes 10 and 22.
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10", ((TextView) row.findViewById(R.id.textViewRoute)).getText());
        assertEquals("North to Cedar", ((TextView) row.findViewById(R.id.textViewDescription)).getText());
        // Digits run straight into "min" with no space here, unlike Recent's "N min".
        assertTrue(((TextView) row.findViewById(R.id.textViewTime)).getText().toString().matches("due|\\d+min"));
        // Opening the detail must record the stop at the head of Recent.
        assertEquals("1002", SharedPreferenceHelper.getRecentItems(RuntimeEnvironment.getApplication()).get(0).mSavedItem.stopTag);
    }

    @Test
    public void stopsShowTheStopsInViewAroundTheCityPointAndATapOpensTheStop() {
        MainActivity main = AppStart.main().get();
        main.showFragment(R.id.drawer_stop_fragment);
        waitFor(() -> markers(main).containsKey("Maple / Central"));
        // Lighthouse Point is one of route 3's stops and must lie outside the area shown at first.
        assertFalse(markers(main).containsKey("Lighthouse Point"));
        markers(main).get("Maple / Central").performClick();
        assertOpened(StopDetailActivity.class, "stopId", 2);
    }

    @Test
    public void detailMenuAddsTheStopAndARowTapAddsItsRouteAtTheStop() {
        Activity detail = openStop();
        // Saves the stop itself, which becomes the first saved item.
        shadowOf(detail).clickMenuItem(R.id.menu_item_add_favorite);
        ListView list = detail.findViewById(R.id.listViewPredictions);
        // Position 2 is route 22's first row, since route 10's two rows come first; tapping it
        // saves route 22 at this stop under a composed title.
        list.performItemClick(null, 2, 0);
        List<SavedItem> saved = SharedPreferenceHelper.getSavedItems(detail);
        assertEquals(2, saved.size());
        // The fields are itemType, routeTag, stopTag and customTitle; a saved stop has no route
        // tag.
        assertEquals(Arrays.asList("stop", null, "1002", "Maple / Central"), fields(saved.get(0)));
        assertEquals(Arrays.asList("route", "22", "1002", "22 @ Maple / Central"), fields(saved.get(1)));
    }

    @Test
    public void upFromADetailComesBackToItsScreen() {
        // MainActivity is built first so that each Up intent can be delivered to it as a new
        // intent.
        ActivityController<MainActivity> main = AppStart.main();
        Activity stop = open(StopDetailActivity.class, "stopId", 2);
        Activity route = open(RoutePathMapActivity.class, "routeId", 1);
        for (Activity detail : new Activity[]{stop, route}) {
            shadowOf(detail).clickMenuItem(android.R.id.home);
            // Hands the intent started by Up to the existing MainActivity, pausing and resuming
            // around it; afterwards the matching fragment must be findable by its tag.
            main.pause().newIntent(shadowOf(detail).getNextStartedActivity()).resume();
            idle();
            String tag = detail == stop ? StopFragment.TAG : RouteFragment.TAG;
            assertNotNull(main.get().getFragmentManager().findFragmentByTag(tag));
        }
    }

    private static Activity openStop() {
        try {
            // Any IOException from starting the feed becomes a test failure.
            FeedServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Activity detail = open(StopDetailActivity.class, "stopId", 2);
        assertEquals("Maple / Central", detail.getTitle());
        // Waits until the feed's predictions have filled the list.
        waitFor(() -> ((ListView) detail.findViewById(R.id.listViewPredictions)).getCount() > 0);
        return detail;
    }

    private static Activity open(Class<? extends Activity> screen, String key, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpened(Class<?> screen, String key, int id) {
        // Takes the next started intent Robolectric recorded, removing it, so each call checks a
        // different start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // 0 is the default when the extra is missing, so a missing id fails for any nonzero
        // expected id.
        assertEquals(id, next.getIntExtra(key, 0));
    }

    private static List<Object> fields(SavedItem item) {
        return Arrays.asList(item.itemType, item.routeTag, item.stopTag, item.customTitle);
    }

    private static String text(ListView list, int position) {
        // The route list's row views are TextViews themselves.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** The map's views, found under the activity's content. */
    private static List<View> children(Activity activity) {
        List<View> views = new ArrayList<View>();
        // Walks the window from its decor view depth-first, parents before children, so the map's
        // views are included wherever they sit.
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static Map<String, View> markers(Activity activity) {
        // TreeMap keys by marker text, so two markers with the same text keep only the last one
        // found.
        Map<String, View> markers = new TreeMap<String, View>();
        for (View view : children(activity)) {
            if (view.getTag() instanceof Marker) {
                markers.put(((TextView) view).getText().toString(), view);
            }
        }
        return markers;
    }

    private static void waitFor(BooleanSupplier done) {
        // Checks up to 200 times at 25 ms (about 5 s), idling the looper between checks; the final
        // assert makes a timeout fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
