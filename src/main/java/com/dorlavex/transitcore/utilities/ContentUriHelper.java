/*
 * Builds content URIs for the transit provider from the same path constants TransitContentProvider
 * registers, so both sides share one set of segment names.
 */
package com.dorlavex.transitcore.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

/**
 * Content URIs of the transit provider. A URI nested under a row, such as routes/3/stops, keeps
 * that row's id as its second path segment, where the provider reads it.
 */
public class ContentUriHelper {
    public static final String PATH_ROUTES = "routes";
    public static final String PATH_STOPS = "stops";
    public static final String PATH_DIRECTIONS = "directions";
    public static final String PATH_PATHS = "paths";
    public static final String PATH_POINTS = "points";
    public static final String PATH_SAVED_ITEMS = "saved_items";

    /**
     * The package name plus ".provider": package a.b gives authority a.b.provider, the same value
     * the provider registers its patterns under.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    private static Uri getUri(Context context, String path) {
        return new Uri.Builder().scheme("content").authority(getAuthority(context)).path(path).build();
    }

    public static Uri getRouteUri(Context context) {
        return getUri(context, PATH_ROUTES);
    }

    public static Uri getStopUri(Context context) {
        return getUri(context, PATH_STOPS);
    }

    public static Uri getDirectionUri(Context context) {
        return getUri(context, PATH_DIRECTIONS);
    }

    public static Uri getPathUri(Context context) {
        return getUri(context, PATH_PATHS);
    }

    public static Uri getPointUri(Context context) {
        return getUri(context, PATH_POINTS);
    }

    public static Uri getStopsAtRoute(int routeId, Context context) {
        // Appends the id and then the segment: route 3 gives routes/3/stops, which the provider
        // matches as STOPS_AT_ROUTE.
        return Uri.withAppendedPath(ContentUris.withAppendedId(getRouteUri(context), routeId), PATH_STOPS);
    }
}
