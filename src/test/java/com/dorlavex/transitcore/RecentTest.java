/*
 * Tests the Recent screen. view() records a stop as a RecentItem through SharedPreferenceHelper,
 * stamped minutes in the past on Robolectric's clock. showRecent opens the Recent fragment in
 * MainActivity and polls the main looper until every row has predictions from the feed, which
 * starts once for the class. Assertions read row views made by the list's adapter, and stop tags
 * come back by stripping the "Stop " prefix that view() puts on the title. The recycled-row test
 * builds RecentAdapter directly from hand-made predictions, without the feed.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.adapters.RecentAdapter;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.RecentItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import transitfeed.FeedServer;

/** Stops are recorded as the stop detail does; stop 1001 is on route 10 only. */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @BeforeClass
    public static void startFeed() throws Exception {
        FeedServer.start();
    }

    @Test
    public void recentListsViewedStopsNewestFirstWithTimeAndFeedMinutes() throws Exception {
        // Viewed 3, 2 and 1 minutes ago, so 1003 is the newest and must come first.
        view("1001", 3);
        view("1002", 2);
        view("1003", 1);
        ListView list = showRecent();
        assertEquals(Arrays.asList("1003", "1002", "1001"), stopTags(list));
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            times.add(text(list.getAdapter().getView(i, null, list), R.id.recent_when));
        }
        // Exact counts rely on the clock that view() read not having moved while Recent loaded.
        assertEquals(Arrays.asList("1 minute ago", "2 minutes ago", "3 minutes ago"), times);
        View oldest = list.getAdapter().getView(2, null, list);
        // Stop 1001 has only route 10, so its first result is the route tag, a space and a
        // newline, then either "N min" or "due".
        assertTrue(text(oldest, R.id.recent_routes_result0).matches("10 \n(\\d+ min|due)"));
    }

    @Test
    public void aSixthStopDropsTheOldest() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Stops 1001 to 1006 are viewed 9 down to 4 minutes ago, and only the five newest may
            // remain.
            view("100" + i, 10 - i);
        }
        assertEquals(Arrays.asList("1006", "1005", "1004", "1003", "1002"), stopTags(showRecent()));
    }

    @Test
    public void viewingAStopAgainMovesItToTheTopWithoutACopy() throws Exception {
        view("1001", 3);
        view("1002", 2);
        view("1001", 1);
        // 1001, viewed again most recently, must appear once, at the top.
        assertEquals(Arrays.asList("1001", "1002"), stopTags(showRecent()));
    }

    @Test
    public void aRecycledRowKeepsNoTimesOfTheItemBefore() {
        // The first item fills result slot 3 with its fourth prediction; the second item has one
        // prediction, so that slot must be cleared when the same view is reused.
        RecentItem four = new RecentItem(stop("1001", "3", "5", "8", "13"), 0), one = new RecentItem(stop("1002", "4"), 0);
        RecentAdapter adapter = new RecentAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(four, one));
        View row = adapter.getView(0, null, null);
        assertEquals("10 \n13 min", text(row, R.id.recent_routes_result3));
        // Passing row as convertView makes the adapter rebind that view for position 1.
        adapter.getView(1, row, null);
        assertEquals("", text(row, R.id.recent_routes_result3));
    }

    /**
     * Builds a stop whose predictions are all on route 10, with the given minutes, so the adapter
     * can be tested without the feed.
     */
    private static SavedItem stop(String stopTag, String... minutes) {
        SavedItem stop = new SavedItem();
        stop.itemType = "stop";
        stop.stopTag = stopTag;
        stop.predictions = new ArrayList<Prediction>();
        for (String m : minutes) {
            Prediction prediction = new Prediction();
            prediction.routeTag = "10";
            prediction.minutes = m;
            stop.predictions.add(prediction);
        }
        return stop;
    }

    private static void view(String stopTag, int minutesAgo) {
        SavedItem stop = new SavedItem();
        stop.itemType = "stop";
        stop.stopTag = stopTag;
        stop.customTitle = "Stop " + stopTag;
        // Backdates by minutesAgo minutes, so 3 stamps the clock's time minus 180000 ms.
        SharedPreferenceHelper.putRecentItem(RuntimeEnvironment.getApplication(),
                new RecentItem(stop, ShadowSystem.currentTimeMillis() - minutesAgo * 60000L));
    }

    /** Shows Recent and waits until every row has its predictions from the feed. */
    private static ListView showRecent() throws InterruptedException {
        MainActivity main = AppStart.main().get();
        main.showFragment(R.id.drawer_recent_fragment);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.recent_list_view);
        // Polls up to 400 times at 25 ms (about 10 s), idling the main looper each time so
        // delivered predictions reach the rows.
        for (int i = 0; i < 400 && !loaded(list); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded(list));
        return list;
    }

    private static boolean loaded(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            // An empty predictions list marks a row as not yet loaded, so a stop the feed gives
            // nothing for would fail the wait.
            if (((RecentItem) list.getItemAtPosition(i)).mSavedItem.predictions.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static List<String> stopTags(ListView list) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            String title = text(list.getAdapter().getView(i, null, list), R.id.recent_listview_row_txtTitle);
            // Relies on the row title showing the customTitle that view() set.
            tags.add(title.substring("Stop ".length()));
        }
        return tags;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
