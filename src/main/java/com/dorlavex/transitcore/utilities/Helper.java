/*
 * Static lookups that turn content-provider rows into model objects, plus a sqlite_master table
 * check, a Google Play services check and a builder for a container view. Each query method builds
 * a URI from ContentUriHelper and queries the context's ContentResolver. It then walks the cursor
 * from the first row to the last and closes it before returning, so no cursor outlives a call. A
 * missing row gives a default rather than an exception, and the defaults differ by method: a blank
 * object, 0, null or empty strings. Two stop loaders run their query on a new thread and hand the
 * list to a listener on that thread.
 */
package com.dorlavex.transitcore.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dorlavex.transitcore.interfaces.OnStopsLoadListener;
import com.dorlavex.transitcore.models.Direction;
import com.dorlavex.transitcore.models.Route;
import com.dorlavex.transitcore.models.Stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods with no fields, so calls share no state and can run on any thread that
 * may query the provider.
 */
public class Helper {
    /**
     * Returns true when any sqlite_master row has this tbl_name, which holds for a table or a view
     * of that name; DISTINCT folds the table's own row and any index or trigger rows that name it
     * into one.
     */
    public static boolean isTableExists(SQLiteDatabase db, String tableName) {
        L.log();
        // The name is bound as an argument rather than spliced in, so quotes inside it need no
        // escaping.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Gathers the _id of every path row whose route__tag equals the given route tag, in the order
     * the provider returns them; an unknown tag gives a zero-length array.
     */
    public static int[] getPathIdsForRoute(Context context, String tag) { // tag = route tag
        L.log();
        Uri pathUri = ContentUriHelper.getPathUri(context);
        String selection = "route__tag=?";
        Cursor cursor = context.getContentResolver().query(pathUri, new String[]{"_id"}, selection, new String[]{tag}, null);
        // The array is sized from the row count before the walk, and each row fills one slot, so i
        // ends exactly at the array's length.
        int[] pathIds = new int[cursor.getCount()];
        if (cursor.getCount() > 0) {
            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pathIds[i] = cursor.getInt(0);
                i++;
                cursor.moveToNext();
            }
        }
        cursor.close();
        return pathIds;
    }

    /**
     * Loads one path's points; no sort order is passed, so the list keeps whatever row order the
     * provider returns.
     */
    public static List<LatLng> getLatLngPointsForPath(Context context, int pathId) {
        L.log();
        Uri pointUri = ContentUriHelper.getPointUri(context);
        // pathId is an int, so splicing it in needs no quoting: 42 gives the clause path__id=42.
        String selection = "path__id=" + pathId;
        Cursor cursor = context.getContentResolver().query(pointUri, new String[]{"lat", "lon"}, selection, null, null);
        List<LatLng> pathPoints = new ArrayList<LatLng>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is lat and column 1 is lon, following the projection order.
                LatLng latLng = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
                pathPoints.add(latLng);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return pathPoints;
    }

    /**
     * Columns are read by position, so the projection order _id, tag, title, lat, lon must stay in
     * step with the getters below; an empty result gives an empty list, not null.
     */
    public static List<Stop> getStopsForRoute(Context context, int routeId) {
        L.log();

        List<Stop> routeStopObjects;
        Uri stopsAtRouteUri = ContentUriHelper.getStopsAtRoute(routeId, context);
        Cursor stopsCursor = context.getContentResolver().query(
                stopsAtRouteUri,
                new String[]{"Stops._id", "Stops.tag", "Stops.title", "Stops.lat", "Stops.lon"},
                null, // selection
                null, // selectionArgs
                null // sortOrder
        );

        routeStopObjects = new ArrayList<Stop>();
        if (stopsCursor.getCount() > 0) {
            stopsCursor.moveToFirst();
            while (!stopsCursor.isAfterLast()) {
                Stop stopObject = new Stop();
                stopObject._id = stopsCursor.getInt(0);
                stopObject.mTag = stopsCursor.getString(1);
                stopObject.mTitle = stopsCursor.getString(2);
                stopObject.mLat = stopsCursor.getDouble(3);
                stopObject.mLon = stopsCursor.getDouble(4);
                routeStopObjects.add(stopObject);
                stopsCursor.moveToNext();
            }
        }
        stopsCursor.close();
        return routeStopObjects;
    }


    /**
     * Runs the same query and mapping as getStopsForRoute on a new thread and returns at once. The
     * listener receives the list on that worker thread, so any view work must be posted to the
     * main thread. A null listener means the loaded list is dropped.
     */
    public static void getStopsForRouteInBackgroundThread(final Context context, final int routeId, final OnStopsLoadListener listener) {
        Runnable loadStopsRunnable = new Runnable() {
            @Override
            public void run() {
                List<Stop> routeStopObjects;
                Uri stopsAtRouteUri = ContentUriHelper.getStopsAtRoute(routeId, context);
                Cursor stopsCursor = context.getContentResolver().query(
                        stopsAtRouteUri,
                        new String[]{"Stops._id", "Stops.tag", "Stops.title", "Stops.lat", "Stops.lon"},
                        null, // selection
                        null, // selectionArgs
                        null // sortOrder
                );

                routeStopObjects = new ArrayList<Stop>();
                if (stopsCursor.getCount() > 0) {
                    stopsCursor.moveToFirst();
                    while (!stopsCursor.isAfterLast()) {
                        Stop stopObject = new Stop();
                        stopObject._id = stopsCursor.getInt(0);
                        stopObject.mTag = stopsCursor.getString(1);
                        stopObject.mTitle = stopsCursor.getString(2);
                        stopObject.mLat = stopsCursor.getDouble(3);
                        stopObject.mLon = stopsCursor.getDouble(4);
                        routeStopObjects.add(stopObject);
                        stopsCursor.moveToNext();
                    }
                }
                stopsCursor.close();
                if (listener != null) {
                    listener.onFinish(routeStopObjects);
                }
            }
        };
        Thread loadStopsThread = new Thread(loadStopsRunnable);
        // start returns before the query runs, so nothing is loaded when this method returns.
        loadStopsThread.start();
        L.log();
    }

    /**
     * Loads the stops inside a map rectangle on a new thread and calls the listener there, or
     * drops the result when the listener is null.
     */
    public static void getStopsInAreaInBackgroundThread(final Context context, final LatLngBounds latLngBounds, final OnStopsLoadListener stopsLoadListener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String selection;
                // A southwest corner of 37.7, -122.5 and a northeast corner of 37.8, -122.4 give
                // (lat BETWEEN 37.7 AND 37.8) AND (lon BETWEEN -122.5 AND -122.4); BETWEEN
                // includes both ends, so stops lying on an edge are kept.
                selection = "(lat BETWEEN " + latLngBounds.southwest.latitude + " AND " + latLngBounds.northeast.latitude;
                selection += ")";
                selection += " AND ";
                selection += "(lon BETWEEN " + latLngBounds.southwest.longitude + " AND " + latLngBounds.northeast.longitude;
                selection += ")";
                // This projection adds routesCsv, which the route-based loaders do not read, so
                // only stops loaded by area carry mRoutes.
                Cursor cursor = context.getContentResolver().query(ContentUriHelper.getStopUri(context), new String[]{"_id", "tag", "title", "lat", "lon", "routesCsv"}, selection, null, null);
                List<Stop> stops = new ArrayList<Stop>();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Stop stopObject = new Stop();
                        stopObject._id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Index 1 is tag in this projection; the other fields look their index up
                        // by name, and both ways read the same columns.
                        stopObject.mTag = cursor.getString(1);
                        stopObject.mTitle = cursor.getString(cursor.getColumnIndex("title"));
                        stopObject.mLat = cursor.getDouble(cursor.getColumnIndex("lat"));
                        stopObject.mLon = cursor.getDouble(cursor.getColumnIndex("lon"));
                        stopObject.mRoutes = cursor.getString(cursor.getColumnIndex("routesCsv"));
                        stops.add(stopObject);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                if (stopsLoadListener != null) {
                    stopsLoadListener.onFinish(stops);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Runs the same selection and mapping as getStopsInAreaInBackgroundThread, on the calling
     * thread; a column change in one needs the same change in the other.
     */
    public static List<Stop> getStopsInArea(Context context, LatLngBounds latLngBounds) {
        String selection;
        selection = "(lat BETWEEN " + latLngBounds.southwest.latitude + " AND " + latLngBounds.northeast.latitude;
        selection += ")";
        selection += " AND ";
        selection += "(lon BETWEEN " + latLngBounds.southwest.longitude + " AND " + latLngBounds.northeast.longitude;
        selection += ")";
        Cursor cursor = context.getContentResolver().query(ContentUriHelper.getStopUri(context), new String[]{"_id", "tag", "title", "lat", "lon", "routesCsv"}, selection, null, null);
        List<Stop> stops = new ArrayList<Stop>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Stop stopObject = new Stop();
                stopObject._id = cursor.getInt(cursor.getColumnIndex("_id"));
                stopObject.mTag = cursor.getString(1);
                stopObject.mTitle = cursor.getString(cursor.getColumnIndex("title"));
                stopObject.mLat = cursor.getDouble(cursor.getColumnIndex("lat"));
                stopObject.mLon = cursor.getDouble(cursor.getColumnIndex("lon"));
                stopObject.mRoutes = cursor.getString(cursor.getColumnIndex("routesCsv"));
                stops.add(stopObject);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return stops;
    }

    /**
     * Appends the route id to the routes URI and reads that one row. With no row, a blank Route is
     * returned with _id left unset, never null.
     */
    public static Route getRouteObject(Context context, int routeId) {
        L.log();
        Uri routesUri = ContentUriHelper.getRouteUri(context);
        Uri routeUri = ContentUris.withAppendedId(routesUri, routeId);
        Cursor cursor = context.getContentResolver().query(routeUri, new String[]{"tag", "latMin", "latMax", "lonMin", "lonMax", "color", "title"}, null, null, null);
        Route routeObject = new Route();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            routeObject._id = routeId;
            routeObject.mTag = cursor.getString(0);
            routeObject.mLatMin = cursor.getDouble(1);
            routeObject.mLatMax = cursor.getDouble(2);
            routeObject.mLonMin = cursor.getDouble(3);
            routeObject.mLonMax = cursor.getDouble(4);
            routeObject.mColor = cursor.getString(5);
            routeObject.mTitle = cursor.getString(6);
        }
        cursor.close();
        return routeObject;
    }

    public static String[] getStopTagAndTitleForStopId(Context context, int stopId) {
        L.log();
        // Both slots start as empty strings, so an unknown id returns two empty strings rather
        // than null.
        String[] stopTagAndTitle = new String[]{"", ""};
        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopId);
        Cursor cursor = context.getContentResolver().query(stopUri, new String[]{"tag", "title"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stopTagAndTitle[0] = cursor.getString(0);
            stopTagAndTitle[1] = cursor.getString(1);
        }
        cursor.close();
        return stopTagAndTitle;
    }

    /**
     * Returns null when the id has no route row.
     */
    public static String getRouteTagForId(int routeId, Context context) {
        String tag = null;
        Uri routeUri = ContentUris.withAppendedId(ContentUriHelper.getRouteUri(context), routeId);
        Cursor cursor = context.getContentResolver().query(routeUri, new String[]{"tag"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag = cursor.getString(0);
        }
        cursor.close();
        return tag;
    }

    /**
     * Returns 0 when no route has the tag; when several match, only the first row the provider
     * returns is read.
     */
    public static int getIdForRouteTag(String tag, Context context) {
        int id = 0;
        Uri routeUri = ContentUriHelper.getRouteUri(context);
        Cursor cursor = context.getContentResolver().query(routeUri, new String[]{"_id"}, "tag=?", new String[]{tag}, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Same lookup against the direction table: 0 when no row matches, otherwise the first row's
     * _id.
     */
    public static int getIdForDirectionTag(String directionTag, Context context) {
        int id = 0;
        Uri directionUri = ContentUriHelper.getDirectionUri(context);
        Cursor cursor = context.getContentResolver().query(directionUri, new String[]{"_id"}, "tag=?", new String[]{directionTag}, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Unlike the route and stop loaders, returns null rather than a blank object when the id has
     * no row; useForUI is read as an int.
     */
    public static Direction getDirectionObjectForId(Context context, int id) {
        Direction directionObject = null;
        Uri directionUri = ContentUris.withAppendedId(ContentUriHelper.getDirectionUri(context), id);
        Cursor cursor = context.getContentResolver().query(directionUri, new String[]{"name", "route__tag", "tag", "title", "branch", "useForUI"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            directionObject = new Direction();
            directionObject.mName = cursor.getString(0);
            directionObject.mRoute__tag = cursor.getString(1);
            directionObject.mTag = cursor.getString(2);
            directionObject.mTitle = cursor.getString(3);
            directionObject.mBranch = cursor.getString(4);
            directionObject.mUseForUI = cursor.getInt(5);
        }
        cursor.close();
        return directionObject;
    }

    /**
     * Returns null when the id has no direction row.
     */
    public static String getDirectionTagForId(int id, Context context) {
        String tag = null;
        Uri directionUri = ContentUris.withAppendedId(ContentUriHelper.getDirectionUri(context), id);
        Cursor cursor = context.getContentResolver().query(directionUri, new String[]{"tag"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag = cursor.getString(0);
        }
        cursor.close();
        return tag;
    }


    /**
     * Returns 0 when no stop has the tag; only the first matching row is read.
     */
    public static int getIdForStopTag(String stopTag, Context context) {
        int id = 0;
        Uri stopUri = ContentUriHelper.getStopUri(context);
        Cursor cursor = context.getContentResolver().query(stopUri, new String[]{"_id"}, "tag=?", new String[]{stopTag}, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns null when the id has no stop row.
     */
    public static String getStopTagForId(int id, Context context) {
        String tag = null;
        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), id);
        Cursor cursor = context.getContentResolver().query(stopUri, new String[]{"tag"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag = cursor.getString(0);
        }
        cursor.close();
        return tag;
    }

    /**
     * Returns a blank Stop when the id has no row; when one is found, _id is set from the argument
     * rather than read back from a column.
     */
    public static Stop getStopObjectForRowId(int id, Context context) {
        Stop stopObject = new Stop();
        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), id);
        Cursor cursor = context.getContentResolver().query(stopUri, new String[]{"tag", "title", "lat", "lon", "stopId", "routesCsv", "directionName"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stopObject._id = id;
            stopObject.mTag = cursor.getString(0);
            stopObject.mTitle = cursor.isNull(1) ? " " : cursor.getString(1);  // A null title becomes a blank string.
            stopObject.mLat = cursor.getDouble(2);
            stopObject.mLon = cursor.getDouble(3);
            stopObject.mStopId = cursor.getString(4);
            stopObject.mRoutes = cursor.getString(5);
            stopObject.mDirectionName = cursor.getString(6);
        }
        cursor.close();
        return stopObject;
    }

    /**
     * Among stops that share the tag, picks the one whose title sorts first; with no match, a
     * blank Stop is returned.
     */
    public static Stop getStopObjectForStopTag(String stopTag, Context context) {
        Uri stopUri = ContentUriHelper.getStopUri(context);
        String[] projection = new String[]{"title", "lat", "lon", "_id"};
        String selection = "tag= ?";
        String[] selectionArgs = new String[]{stopTag};
        // LIMIT 1 rides inside the sort order string, so it takes effect only where the provider
        // puts sortOrder as given after ORDER BY.
        String sortOrder = "title ASC LIMIT 1";
        Cursor cursor = context.getContentResolver().query(stopUri, projection, selection, selectionArgs, sortOrder);
        Stop stopObject = new Stop();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stopObject.mTitle = cursor.getString(0);
            stopObject.mLat = cursor.getDouble(1);
            stopObject.mLon = cursor.getDouble(2);
            stopObject._id = cursor.getInt(3);
            // The tag is copied from the argument, so the returned Stop carries it only when a row
            // was found.
            stopObject.mTag = stopTag;
        }
        cursor.close();
        return stopObject;
    }


    /**
     * From the stop table, get the stop title, given the database's _id (not the tag) value.
     *
     * @param context
     * @param stopId
     * @return
     */
    public static String getStopTitleForId(Context context, int stopId) {
        // The id is appended to the stops URI as its last path segment; with no row, null is
        // returned.
        L.log("stopId" + stopId);
        String stopTitle = null;
        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopId);
        Cursor cursor = context.getContentResolver().query(stopUri, new String[]{"title"}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stopTitle = cursor.getString(0);
        }
        cursor.close();
        return stopTitle;
    }


    /**
     * Returns true only when the check yields SUCCESS. Any other code tries to show the error
     * dialog on the given activity with request code 0, and false is returned whether or not a
     * dialog appeared.
     */
    public static boolean servicesConnected(Activity activity) {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(activity);

        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
            // Google Play services was not available for some reason
        } else {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    activity,
                    0);

            // If Google Play services can provide an error dialog
            if (errorDialog != null) {
                errorDialog.show();
            }
            return false;
        }
    }

    /**
     * Returns a new, empty FrameLayout whose width and height both match its parent; the caller
     * attaches it and adds its content.
     */
    public static FrameLayout buildFrameLayoutContainer(Context context) {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(containerParams);
        return container;
    }


}
