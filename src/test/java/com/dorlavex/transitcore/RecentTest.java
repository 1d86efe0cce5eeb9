package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.activities.StopDetailActivity;
import com.dorlavex.transitcore.models.RecentItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import transitfeed.FeedServer;

/** Stop _id n is tag 100n; stops 1 to 3 are "Maple / Birch", "Maple / Central", "Maple / Cedar". */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @BeforeClass
    public static void startFeed() throws Exception {
        FeedServer.start();
    }

    @Test
    public void recentListsOpenedStopsNewestFirstWithTimeAndFeedMinutes() throws Exception {
        open(1, 2, 3);
        ListView list = showRecent();
        assertEquals(Arrays.asList("Maple / Cedar", "Maple / Central", "Maple / Birch"), titles(list));
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            times.add(text(row, R.id.recent_when));
            assertTrue(text(row, R.id.recent_routes_result0).matches("10 \n(\\d+ min|due)"));
        }
        assertEquals(Arrays.asList("1 minute ago", "2 minutes ago", "3 minutes ago"), times);
    }

    @Test
    public void aSixthStopDropsTheOldest() throws Exception {
        open(1, 2, 3, 4, 5, 6);
        assertEquals(Arrays.asList("Birch / Maple", "Central / Maple", "Cedar / Maple", "Maple / Cedar",
                "Maple / Central"), titles(showRecent()));
    }

    @Test
    public void openingAStopAgainMovesItToTheTopWithoutACopy() throws Exception {
        open(1, 2, 3, 1);
        assertEquals(Arrays.asList("Maple / Birch", "Maple / Cedar", "Maple / Central"), titles(showRecent()));
    }

    /** Opens the stop detail of each stop, a minute apart. */
    private static void open(int... stopIds) {
        for (int stopId : stopIds) {
            Robolectric.buildActivity(StopDetailActivity.class, new Intent().putExtra("stopId", stopId)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
    }

    /** Shows Recent and waits until every row has its predictions from the feed. */
    private static ListView showRecent() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(R.id.drawer_recent_fragment);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.recent_list_view);
        for (int i = 0; i < 200 && !loaded(list); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded(list));
        return list;
    }

    private static boolean loaded(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((RecentItem) list.getItemAtPosition(i)).mSavedItem.predictions.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((RecentItem) list.getItemAtPosition(i)).mSavedItem.customTitle);
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
