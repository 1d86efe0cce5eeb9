package com.dorlavex.transitcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.ChooseHotstopMapActivity;
import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Stops 2 "Maple / Central" and 3 "Maple / Cedar" lie around the default city point. */
@RunWith(RobolectricTestRunner.class)
public class HotstopsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Test
    public void twoStopsPickedOnTheMapAreListedAndAThirdIsRefused() {
        MainActivity activity = showHotstops(true, true);
        ChooseHotstopMapActivity map = openMap(activity);
        CameraPosition camera = ((MapView) map.findViewById(R.id.hot_stop_map)).getMap().getCameraPosition();
        assertEquals(14, camera.zoom, 0);
        assertEquals(45.5017, camera.target.latitude, 1e-9);
        assertEquals(-73.5673, camera.target.longitude, 1e-9);
        pick(activity, map, "Maple / Central");
        pick(activity, openMap(activity), "Maple / Cedar");
        assertEquals(Arrays.asList("Maple / Central", "Maple / Cedar"), titles());
        clickAdd(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.only_two_alarms_remove_one_to_create_another_), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addWithLocationOffShowsTheLocationDialog() {
        MainActivity activity = showHotstops(false, false);
        clickAdd(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addWithGpsOffShowsTheGpsDialog() {
        MainActivity activity = showHotstops(true, false);
        pick(activity, openMap(activity), "Maple / Central");
        assertEquals(Arrays.asList("Maple / Central"), titles());
        assertEquals(app.getString(R.string.title_turn_on_gps), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void deleteAsksThenRemoves() {
        store(hotstop(2, "Maple / Central"));
        showHotstops(true, true);
        list().getAdapter().getView(0, null, list()).findViewById(R.id.hotstop_row_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_this_hotstop_), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(titles().isEmpty());
        assertTrue(SharedPreferenceHelper.getHotstops(app).isEmpty());
    }

    @Test
    public void enteringAHotstopsFencePostsANotification() {
        MainActivity activity = showHotstops(true, true);
        pick(activity, openMap(activity), "Maple / Cedar");
        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(45.5035);
        near.setLongitude(-73.5672);
        shadowOf(locationManager()).simulateLocation(near);
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.hotstop_reached, "Maple / Cedar"),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void expiredHotstopIsGoneOnTheNextResume() {
        store(hotstop(2, "Maple / Central"));
        showHotstops(true, true);
        assertEquals(1, titles().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(Hotstop.LIFETIME_IN_MILLI));
        main.pause().resume();
        idle();
        assertTrue(titles().isEmpty());
    }

    @Test
    public void mapShowsTheBannerAd() {
        ChooseHotstopMapActivity map = Robolectric.setupActivity(ChooseHotstopMapActivity.class);
        ViewGroup ads = map.findViewById(R.id.llAdViewContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    private MainActivity showHotstops(boolean locationOn, boolean gpsOn) {
        shadowOf(locationManager()).setLocationEnabled(locationOn);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().showFragment(R.id.drawer_hotstop_fragment);
        idle();
        return main.get();
    }

    private ChooseHotstopMapActivity openMap(MainActivity activity) {
        clickAdd(activity);
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ChooseHotstopMapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseHotstopMapActivity.class, intent).setup().get();
    }

    /** Taps the stop's marker, once loaded, and hands the map's result back to the list. */
    private void pick(MainActivity activity, ChooseHotstopMapActivity map, String title) {
        MapView mapView = map.findViewById(R.id.hot_stop_map);
        for (int tries = 0; marker(mapView, title) == null && tries < 100; tries++) {
            idle();
            sleep();
        }
        marker(mapView, title).performClick();
        assertTrue(map.isFinishing());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
    }

    private static View marker(MapView mapView, String title) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child.getTag() instanceof Marker && ((TextView) child).getText().toString().equals(title)) {
                return child;
            }
        }
        return null;
    }

    private void clickAdd(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_item_add_new_hotstop);
        idle();
    }

    private ListView list() {
        return main.get().findViewById(R.id.listview_hotstops);
    }

    private java.util.List<String> titles() {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++) {
            titles.add(((Hotstop) list().getItemAtPosition(i)).mTitle);
        }
        return titles;
    }

    private static Hotstop hotstop(int id, String title) {
        Stop stop = new Stop();
        stop._id = id;
        stop.mTitle = title;
        return new Hotstop(stop);
    }

    private void store(Hotstop hotstop) {
        SharedPreferenceHelper.setHotstops(app, Arrays.asList(hotstop));
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
