/*
 * Sets up the content provider over the transit database: onCreate registers every URI pattern
 * with its match code, then opens the database that ships as an asset. uriMatcher, db and the
 * match constants are not declared in this class, so they are inherited from
 * TheBaseContentProvider, which uses them to answer queries.
 */
package com.dorlavex.transitcore.providers;

import android.app.SearchManager;
import android.content.Context;
import android.content.UriMatcher;

import com.dorlavex.transitcore.utilities.AssetDbInfo;
import com.dorlavex.transitcore.utilities.DbAssetHelper;

import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_DIRECTIONS;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_PATHS;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_POINTS;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_ROUTES;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_SAVED_ITEMS;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.PATH_STOPS;
import static com.dorlavex.transitcore.utilities.ContentUriHelper.getAuthority;

/**
 * Serves the bundled transit database, opened through DbAssetHelper on the same asset file
 * that MainActivity opens.
 */
public class TransitContentProvider extends TheBaseContentProvider {

	@Override
	public boolean onCreate() {
		Context context = getContext();
		// The authority is the package name plus ".provider", so it has to match both the
		// authority declared for this provider and the one ContentUriHelper builds URIs with.
		String authority = getAuthority(context);
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// # matches only a numeric segment: routes/3 gives ROUTES_SINGLE, while routes/abc matches
		// nothing and gives NO_MATCH (-1).
		uriMatcher.addURI(authority, PATH_ROUTES, ROUTES);
		uriMatcher.addURI(authority, PATH_ROUTES + "/#", ROUTES_SINGLE);
		// Nested patterns keep the parent row's id as the second segment; routes/#/stops below
		// matches what ContentUriHelper.getStopsAtRoute builds.
		uriMatcher.addURI(authority, PATH_STOPS + "/#/" + PATH_ROUTES, ROUTES_AT_STOP);
		uriMatcher.addURI(authority, PATH_ROUTES + "/#/" + PATH_DIRECTIONS, DIRECTIONS_AT_ROUTE);
		uriMatcher.addURI(authority, PATH_DIRECTIONS + "/#", DIRECTIONS_SINGLE);
		uriMatcher.addURI(authority, PATH_STOPS + "/#/" + PATH_DIRECTIONS, DIRECTIONS_AT_STOP);
		uriMatcher.addURI(authority, PATH_DIRECTIONS, DIRECTIONS);
		uriMatcher.addURI(authority, PATH_DIRECTIONS + "/#/" + PATH_STOPS, STOPS_WITH_DIRECTION);
		uriMatcher.addURI(authority, PATH_STOPS, STOPS);
		uriMatcher.addURI(authority, PATH_STOPS + "/#", STOPS_SINGLE);
		uriMatcher.addURI(authority, PATH_ROUTES + "/#/" + PATH_STOPS, STOPS_AT_ROUTE);
		uriMatcher.addURI(authority, PATH_PATHS, PATHS);
		uriMatcher.addURI(authority, PATH_PATHS + "/#", PATHS_SINGLE);
		uriMatcher.addURI(authority, PATH_POINTS, POINTS);
		uriMatcher.addURI(authority, PATH_POINTS + "/#", POINTS_SINGLE);
		uriMatcher.addURI(authority, PATH_SAVED_ITEMS, SAVED_ITEMS);
		// Matches the path the search framework appends for suggestions, so search-suggestion
		// queries reach this provider.
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST_QUERY);

		// File name and version are read first so the helper opens the matching bundled database;
		// read access is all the provider needs.
		AssetDbInfo info = DbAssetHelper.getAssetDbInfoFromFile(context);
		db = new DbAssetHelper(context, info.dbFilename, info.dbVersion).getReadableDatabase();
		return true;
	}
}
