/*
 * Tests the bundled SQLite asset and the content provider over it. DbAssetHelper copies the asset
 * into a file and copies it again only when the file's version is behind; one test checks this by
 * deleting a row and then lowering the version. The other tests query the provider through its
 * route, stop and direction URIs, nested paths such as stop 2's routes, the Helper lookups, and
 * the suggestion URI taken from the searchable XML. Results are compared as rows flattened into
 * strings.
 */
package com.dorlavex.transitcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorlavex.transitcore.utilities.AssetDbInfo;
import com.dorlavex.transitcore.utilities.ContentUriHelper;
import com.dorlavex.transitcore.utilities.DbAssetHelper;
import com.dorlavex.transitcore.utilities.Helper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final ContentResolver r = c.getContentResolver();

    /**
     * Every open uses the file name copy.sqlite, so repeated opens within a test see the same file
     * on disk.
     */
    private SQLiteDatabase open(int version) {
        return new DbAssetHelper(c, "copy.sqlite", version).getWritableDatabase();
    }

    /**
     * Flattens a cursor into one string, columns joined by | and rows by a space; e.g. one row (3,
     * 12) gives "3|12". Closes the cursor.
     */
    private static String rows(Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) sb.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "|" : " ");
        }
        cursor.close();
        return sb.toString().trim();
    }

    @Test
    public void copiesTheAssetWhenTheFileHoldsAnOlderVersion() {
        // Opens at the asset's own version: the first open copies the asset, and later opens at
        // that version keep the file as it is.
        int version = DbAssetHelper.getAssetDbInfoFromFile(c).dbVersion;
        SQLiteDatabase db = open(version);
        assertEquals("3|12", rows(db.rawQuery("SELECT (SELECT count(*) FROM routes), (SELECT count(*) FROM Suggestions WHERE idType='stop')", null)));
        // A change to the copied file, which must survive the next open at the same version.
        db.delete("routes", "_id=3", null);
        db.close();
        db = open(version);
        // Still 2 routes, so no copy happened while the versions matched.
        assertEquals("2", rows(db.rawQuery("SELECT count(*) FROM routes", null)));
        // Marking the file one version behind makes the next open replace it with the asset.
        db.setVersion(version - 1);
        db.close();
        db = open(version);
        // The deleted route is back, there are 3 route suggestions, and the file now reports the
        // current version.
        assertEquals("3|3 " + version, rows(db.rawQuery("SELECT count(*), (SELECT count(*) FROM Suggestions WHERE idType='route') FROM routes", null)) + " " + db.getVersion());
        db.close();
    }

    /** One named column of every row, sorted. */
    private static String column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        Collections.sort(values);
        return String.join(" ", values);
    }

    @Test
    public void providerGivesAllColumnsWithoutAProjectionAndBindsTheCallersSelectionArguments() {
        Uri routes = ContentUriHelper.getRouteUri(c), stops = ContentUriHelper.getStopUri(c), directions = ContentUriHelper.getDirectionUri(c);
        // With a null projection the columns must still be named, so tag can be read; stop 2 is
        // served by routes 10 and 22.
        assertEquals("10 22", column(r.query(nested(stops, 2, "routes"), null, null, null, null), "tag"));
        assertEquals("10_N 22_E", column(r.query(nested(stops, 2, "directions"), null, null, null, null), "tag"));
        assertEquals("11 12 3 4", column(r.query(nested(routes, 3, "stops"), null, null, null, null), "_id"));
        // The ? is bound from the caller's own argument, narrowing direction 6's stops to tag
        // 1011.
        assertEquals("1011", column(r.query(nested(directions, 6, "stops"), new String[]{"stops.tag"}, "stops.tag = ?", new String[]{"1011"}, null), "tag"));
    }

    /**
     * Builds base/id/path; e.g. the stop URI, 2 and routes give the URI of stop 2's routes.
     */
    private Uri nested(Uri base, int id, String path) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(base, id), path);
    }

    private String suggest(String typed) throws Exception {
        // Reads the searchable XML: the first start tag is its root element, whose suggestion
        // selection and authority are used as the search framework would use them.
        XmlResourceParser x = c.getResources().getXml(R.xml.searchable);
        while (x.next() != XmlPullParser.START_TAG) ;
        String selection = x.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestSelection");
        Uri uri = new Uri.Builder().scheme("content").authority(x.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority"))
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();
        x.close();
        // The typed text is the one selection argument.
        Cursor s = r.query(uri, null, selection, new String[]{typed}, null);
        // Columns 1, 2, 3 and 6 are printed as title|text|type/id, e.g. Lighthouse
        // Point|35|stop/12.
        StringBuilder sb = new StringBuilder();
        while (s.moveToNext()) sb.append(s.getString(1)).append('|').append(s.getString(2)).append('|').append(s.getString(3)).append('/').append(s.getString(6)).append(' ');
        s.close();
        return sb.toString().trim();
    }

    @Test
    public void providerAnswersTheLookups() throws Exception {
        Uri routes = ContentUriHelper.getRouteUri(c), stops = ContentUriHelper.getStopUri(c), directions = ContentUriHelper.getDirectionUri(c);
        assertEquals("10 22 35", rows(r.query(routes, new String[]{"tag"}, null, null, "_id")));
        assertEquals("22|C62828", Helper.getRouteObject(c, 2).mTag + "|" + Helper.getRouteObject(c, 2).mColor);
        assertEquals("10 22", rows(r.query(nested(stops, 2, "routes"), new String[]{"tag"}, null, null, null)));
        assertEquals(4, Helper.getStopsForRoute(c, 3).size());
        // The box spans 0.006 degrees of latitude and 0.0011 of longitude and must hold 6 stops.
        assertEquals(6, Helper.getStopsInArea(c, new LatLngBounds(new LatLng(45.4985, -73.5680), new LatLng(45.5045, -73.5669))).size());
        assertEquals(5, Helper.getStopObjectForStopTag("1005", c)._id);
        // Stop row 12 carries its title, the routes that serve it and its direction name in one
        // object.
        assertEquals("Lighthouse Point 35 inbound", Helper.getStopObjectForRowId(12, c).mTitle + " " + Helper.getStopObjectForRowId(12, c).mRoutes + " " + Helper.getStopObjectForRowId(12, c).mDirectionName);
        assertEquals("10_N 10_S", rows(r.query(nested(routes, 1, "directions"), new String[]{"tag"}, null, null, null)));
        assertEquals("10_N 22_E", rows(r.query(nested(stops, 2, "directions"), new String[]{"tag"}, null, null, null)));
        assertEquals("1004 1011 1012", rows(r.query(nested(directions, 6, "stops"), new String[]{"stops.tag"}, null, null, null)));
        // Route 35 has paths 3 and 4, and path 3 has 3 points.
        assertEquals("[3, 4]", Arrays.toString(Helper.getPathIdsForRoute(c, "35")));
        assertEquals(3, Helper.getLatLngPointsForPath(c, 3).size());
        assertEquals("Lighthouse Point|35|stop/12", suggest("lighth"));
        // A route suggestion has no second line, shown as -, and points to route/2.
        assertEquals("Central Crosstown|-|route/2", suggest("Crossto"));
        // An unknown path under the routes URI is refused with IllegalArgumentException instead of
        // giving an empty cursor.
        assertThrows(IllegalArgumentException.class, () -> r.query(Uri.withAppendedPath(routes, "nothing"), null, null, null, null));
    }
}
