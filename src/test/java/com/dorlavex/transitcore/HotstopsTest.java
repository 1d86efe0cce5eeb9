/*
 * Tests hotstop alarms: stops chosen on ChooseHotstopMapActivity, listed in HotstopFragment, kept
 * in preferences and turned into a notification when a location enters the fence. showHotstops
 * sets the location providers, launches MainActivity and picks the hotstop item from the drawer.
 * pick walks the add flow by hand: it starts the map activity from the recorded intent, waits for
 * the marker, taps it and feeds the result back to MainActivity. Markers are found as MapView
 * children tagged with a Marker, and most steps idle the main looper so posted work runs before
 * anything is asserted.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.ChooseHotstopMapActivity;
import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.fragments.HotstopFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stops 2 "Maple / Central" and 3 "Maple / Cedar" lie around the default city point. */
@RunWith(RobolectricTestRunner.class)
public class HotstopsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    /** The support library's singleton would keep the previous test's application. */
    @Before
    public void freshLocalBroadcasts() {
        // With the static instance cleared, getInstance builds a new manager bound to this test's
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void twoStopsPickedOnTheMapAreListedAndAThirdIsRefused() throws Exception {
        showHotstops(true, true);
        // The map from the first pick opens at zoom 14, centred on 45.5017, -73.5673.
        CameraPosition camera = ((MapView) pick("Maple / Central").findViewById(R.id.hot_stop_map)).getMap().getCameraPosition();
        assertEquals(14, camera.zoom, 0);
        assertEquals(45.5017, camera.target.latitude, 1e-9);
        assertEquals(-73.5673, camera.target.longitude, 1e-9);
        // A second pick is still allowed, and the list keeps the order in which stops were added.
        pick("Maple / Cedar");
        assertEquals(Arrays.asList("Maple / Central", "Maple / Cedar"), titles());
        // A third add starts no map activity and shows the two-alarm limit toast instead.
        clickAdd();
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.only_two_alarms_remove_one_to_create_another_), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addWithLocationOffShowsTheLocationDialog() {
        // With the network provider off, Add stops at the location dialog and no map opens.
        showHotstops(false, false);
        clickAdd();
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.location_dialog_message), latestDialogMessage());
    }

    @Test
    public void addWithGpsOffShowsTheGpsDialog() throws Exception {
        // Network on but GPS off: the pick still goes through, and the GPS dialog is the latest
        // shown afterwards.
        showHotstops(true, false);
        pick("Maple / Central");
        assertEquals(Arrays.asList("Maple / Central"), titles());
        assertEquals(app.getString(R.string.gps_dialog_message), latestDialogMessage());
    }

    @Test
    public void deleteAsksThenRemoves() {
        // Stored before the launch, so the list shows it on the first load.
        store(hotstop(2, "Maple / Central"));
        showHotstops(true, true);
        // The row is built through the adapter directly, so its delete button can be reached
        // whether or not rows are laid out.
        list().getAdapter().getView(0, null, list()).findViewById(R.id.hotstop_row_delete).performClick();
        assertEquals(app.getString(R.string.delete_this_hotstop_), latestDialogMessage());
        // Confirming removes it; idle lets the list refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(titles().isEmpty());
        // The deletion reaches the stored preferences too, not just the list.
        assertTrue(SharedPreferenceHelper.getHotstops(app).isEmpty());
    }

    @Test
    public void enteringAHotstopsFencePostsANotification() throws Exception {
        showHotstops(true, true);
        pick("Maple / Cedar");
        // A GPS fix at 45.5035, -73.5672 near Maple / Cedar; exactly one notification naming that
        // stop must follow.
        Location near = new Location("gps");
        near.setLatitude(45.5035);
        near.setLongitude(-73.5672);
        shadowOf(locationManager()).simulateLocation(near);
        // Runs what the location delivery posted to the main looper before the notifications are
        // counted.
        idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.hotstop_reached, "Maple / Cedar"), shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void expiredHotstopIsGoneOnTheNextResume() {
        Hotstop hotstop = hotstop(2, "Maple / Central");
        store(hotstop);
        showHotstops(true, true);
        assertEquals(1, titles().size());
        // Expiry set one millisecond in the past, then stored again.
        hotstop.mExpiryInMilli = System.currentTimeMillis() - 1;
        store(hotstop);
        // Only a pause and resume, with no relaunch: resuming must reload the list and drop the
        // expired entry.
        main.pause().resume();
        idle();
        assertTrue(titles().isEmpty());
    }

    @Test
    public void mapShowsTheBannerAd() {
        // With no purchase owned, the map activity's banner container holds an AdView first.
        ChooseHotstopMapActivity map = Robolectric.setupActivity(ChooseHotstopMapActivity.class);
        ViewGroup ads = map.findViewById(R.id.llAdViewContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The AdView is read as a TextView here, showing the text Ad.
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    @Test
    public void aClosedHotstopsScreenLetsGoOfItsBroadcastsAndItsClient() {
        showHotstops(true, true);
        Fragment screen = main.get().getFragmentManager().findFragmentByTag(HotstopFragment.TAG);
        ListView list = list();
        Adapter shown = list.getAdapter();
        // After destroy, a geofence broadcast must not reach the old screen, so the list keeps the
        // adapter it had.
        main.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ASZXVL GEOFENCE ADDED"));
        idle();
        assertSame(shown, list.getAdapter());
        // The screen's GoogleApiClient, read from its private field, must be disconnected.
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(screen, "mGoogleApiClient")).isConnected());
    }

    @Test
    public void theMapShowsEachStopOnceAfterAPauseAndItsMarkersStillPick() throws Exception {
        // Built without an intent, unlike in pick, so its markers can be counted on their own.
        ActivityController<ChooseHotstopMapActivity> map = Robolectric.buildActivity(ChooseHotstopMapActivity.class).setup();
        MapView mapView = map.get().findViewById(R.id.hot_stop_map);
        // Counts once at least one marker shows, then again after the pause and resume; equal
        // counts mean no stop got a second marker.
        int shown = markersAfterLoad(mapView, 1);
        map.pause().resume();
        assertEquals(shown, markersAfterLoad(mapView, shown));
        marker(mapView, "Maple / Cedar").performClick();
        // Tapping a marker after the pause still picks that stop and finishes the map activity.
        assertTrue(map.get().isFinishing());
    }

    /** Waits for at least the given count of markers, then a while longer for any more. */
    private static int markersAfterLoad(MapView mapView, int least) throws Exception {
        int count = 0;
        // Polls while fewer than least markers show or fewer than 20 rounds have run, never more
        // than 100 rounds of 20 ms; e.g. with least 1 and a first marker in round 3 it still waits
        // to round 20, so markers that load late are counted.
        for (int tries = 0; tries < 100 && (count < least || tries < 20); tries++) {
            idle();
            Thread.sleep(20);
            count = 0;
            for (int i = 0; i < mapView.getChildCount(); i++) {
                // A child tagged with a Marker stands for one marker on the map.
                count += mapView.getChildAt(i).getTag() instanceof Marker ? 1 : 0;
            }
        }
        return count;
    }

    private void showHotstops(boolean locationOn, boolean gpsOn) {
        // Set before the launch, so the screen starts out with these provider states.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        main = AppStart.main();
        ListView drawer = main.get().findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The hotstop entry is found by its drawer id, not by a fixed position.
            if (((DrawerItem) drawer.getItemAtPosition(i)).mDrawerId == R.id.drawer_hotstop_fragment) {
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Adds through the map: taps the stop's marker, once loaded, and hands the result back. */
    private ChooseHotstopMapActivity pick(String title) throws Exception {
        clickAdd();
        // The request MainActivity made is replayed by building the map activity from that same
        // intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChooseHotstopMapActivity.class.getName(), intent.getComponent().getClassName());
        ChooseHotstopMapActivity map = Robolectric.buildActivity(ChooseHotstopMapActivity.class, intent).setup().get();
        MapView mapView = map.findViewById(R.id.hot_stop_map);
        // Waits at most 100 rounds of 20 ms for the stop's marker to load.
        for (int tries = 0; marker(mapView, title) == null && tries < 100; tries++) {
            idle();
            Thread.sleep(20);
        }
        marker(mapView, title).performClick();
        assertTrue(map.isFinishing());
        // Hands the map's result code and data back to MainActivity, as the system would after the
        // map finishes.
        shadowOf(main.get()).receiveResult(intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
        return map;
    }

    private static View marker(MapView mapView, String title) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // A marker child's text is the stop title.
            if (child.getTag() instanceof Marker && ((TextView) child).getText().toString().equals(title)) {
                return child;
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void clickAdd() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_item_add_new_hotstop);
        idle();
    }

    private ListView list() {
        return main.get().findViewById(R.id.listview_hotstops);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++) {
            titles.add(((Hotstop) list().getItemAtPosition(i)).mTitle);
        }
        return titles;
    }

    private static Hotstop hotstop(int id, String title) {
        Stop stop = new Stop();
        stop._id = id;
        stop.mTitle = title;
        // A Stop with only its id and title set is enough for the list to show the hotstop.
        return new Hotstop(stop);
    }

    private void store(Hotstop hotstop) {
        // Replaces every stored hotstop with just this one.
        SharedPreferenceHelper.setHotstops(app, Arrays.asList(hotstop));
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static void idle() {
        // Runs only tasks already due; unlike FavoritesTest's idle it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
