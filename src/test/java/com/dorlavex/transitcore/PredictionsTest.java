/*
 * Checks what PredictionsAsyncTask delivers for stop 1002 against a local transit feed that
 * FeedServer starts before each test. fetch runs the task on a set-up Activity, waits up to 10 s
 * for its result, then drains the main looper so the overridden onPostExecute can record the list.
 * The expected rows come from a timetable model (stop1002 and nextTwo) for the current minute of
 * day. The clock can tick during a fetch, so the check accepts the timetable at the minute read
 * either before or after it.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.utilities.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import transitfeed.FeedServer;

/** Stop 1002 (_id 2) is served by route 10 (_id 1) north and route 22 (_id 2) east. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {
    @Before
    public void startFeed() throws Exception {
        FeedServer.start();
    }

    @Test
    public void stopListsEachServingRouteWithTimetableMinutes() throws Exception {
        // Stop _id 2 alone gives both routes, with route 10's two rows ahead of route 22's.
        assertStop1002(true, 2);
    }

    @Test
    public void routeAtStopGivesOnlyThatRoute() throws Exception {
        // Stop _id 2 with route _id 2 (route 22) must give only route 22's two rows.
        assertStop1002(false, 2, 2);
    }

    @Test
    public void stopNoRouteServesGivesNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Helper.getStopTagForId(13, context)); // also opens the provider's copy of the database
        // Stop 13 is absent at first, so it is written straight into the database file the app
        // reads; its tag then resolves, but no route serves it, so the fetch gives an empty list.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("20151201.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO stops (_id, tag, title) VALUES (?, ?, ?)", new Object[]{13, "1013", "Depot"});
        db.close();
        assertEquals("1013", Helper.getStopTagForId(13, context));
        assertEquals(0, fetch(13).size());
    }

    @Test
    public void stoppedFeedGivesEmptyList() throws Exception {
        FeedServer.stop();
        // With the feed down, the task must still deliver a list: an empty one, not null, since
        // null would not equal the empty ArrayList.
        assertEquals(new ArrayList<Prediction>(), fetch(2));
    }

    /** Route 10 north reaches 1002 at 05:03 every 12 min, route 22 east at 05:19 every 15. */
    private static List<String> stop1002(int now, boolean withRoute10) {
        List<String> rows = new ArrayList<String>();
        if (withRoute10) {
            rows.addAll(nextTwo(now, "10\tNorth to Cedar\t", 5 * 60 + 3, 12));
        }
        rows.addAll(nextTwo(now, "22\tEast to Oak\t", 5 * 60 + 19, 15));
        return rows;
    }

    private static List<String> nextTwo(int now, String routeAndDirection, int arrival, int headway) {
        // Steps the first arrival forward by the headway until it is not before now, then gives
        // that wait and the one a headway later; for now 310 (05:10) on route 10, 303 becomes 315,
        // giving waits of 5 and 17, and an arrival equal to now gives 0.
        while (arrival < now) {
            arrival += headway;
        }
        return Arrays.asList(routeAndDirection + (arrival - now), routeAndDirection + (arrival + headway - now));
    }

    private static int minuteOfDay() {
        // Whole minutes since local midnight, 0 to 1439, with seconds dropped, so 05:10:59 gives
        // 310.
        return LocalTime.now().toSecondOfDay() / 60;
    }

    /** Fetches for ids and compares with the timetable's minutes at the minute before or after. */
    private static void assertStop1002(boolean withRoute10, Integer... ids) throws Exception {
        int before = minuteOfDay();
        List<String> got = new ArrayList<String>();
        for (Prediction p : fetch(ids)) {
            // Joins the fields the same tab-separated way as the timetable rows, so whole lists
            // compare in order.
            got.add(p.routeTag + "\t" + p.directionTitle + "\t" + p.minutes);
        }
        int after = minuteOfDay();
        // The list of fetched rows is the failure message.
        assertTrue(got.toString(), got.equals(stop1002(before, withRoute10)) || got.equals(stop1002(after, withRoute10)));
    }

    /** Runs the task as the screens do and returns what onPostExecute received. */
    private static List<Prediction> fetch(Integer... ids) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<List<Prediction>> delivered = new ArrayList<List<Prediction>>();
        PredictionsAsyncTask task = new PredictionsAsyncTask(activity) {
            @Override
            protected void onPostExecute(List<Prediction> predictions) {
                super.onPostExecute(predictions);
                // This runs on the main looper, so it happens only when the looper is idled below.
                delivered.add(predictions);
            }
        };
        task.execute(ids);
        // Blocks until the background work is done; a timeout throws TimeoutException and fails
        // the test.
        task.get(10, TimeUnit.SECONDS);
        // The result is posted to the main looper, and idling runs onPostExecute so that delivered
        // gets its entry.
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if onPostExecute never ran.
        return delivered.get(0);
    }
}
