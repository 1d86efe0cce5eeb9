/*
 * Holds the query side shared by the transit content providers. The static uriMatcher turns each
 * incoming URI into one of the integer codes declared here. getType maps that code to a dir or
 * item MIME type, and query maps it to a SQL read on the protected db field. Nothing in this class
 * assigns either field, so both must be set before getType or query is called. For single-row and
 * nested URIs, the second path segment carries an _id. Search suggestions read the FTS Suggestions
 * table, rename its columns to the search framework's suggest_ names, and turn each typed word
 * into a prefix match.
 */
package com.dorlavex.transitcore.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import com.dorlavex.transitcore.utilities.L;

import junit.framework.Assert;

/**
 * This class hosts commonly used code across all content providers.
 */
abstract public class TheBaseContentProvider extends ContentProvider 
{
	protected static UriMatcher uriMatcher;
	protected SQLiteDatabase db;
	/**
	 * These codes are switch labels in both getType and query, so every value must stay distinct;
	 * they are grouped in tens by table.
	 */
	protected static final int ROUTES=10, ROUTES_SINGLE=11, ROUTES_AT_STOP=12;
	protected static final int DIRECTIONS_AT_ROUTE=20,DIRECTIONS_SINGLE=21, DIRECTIONS_AT_STOP=23, DIRECTIONS=22;
	protected static final int STOPS_WITH_DIRECTION=30, STOPS=31, STOPS_SINGLE=32, STOPS_AT_ROUTE=33;
	protected static final int PATHS = 40, PATHS_SINGLE=41;
	protected static final int POINTS = 50, POINTS_SINGLE=51;
	protected static final int SAVED_ITEMS = 61;
	protected static final int SEARCH_SUGGEST_QUERY = 80;

	@Override
	public boolean onCreate()
	{
		// Returns true without opening anything, so db is still unset after this.
		return true;
	}

	@Override
	public String getType(Uri uri) 
	{
		L.log();
		String retVal = null;
		// A URI that matches no registered pattern reaches default and throws
		// IllegalArgumentException.
		switch (uriMatcher.match(uri)) 
		{
			case ROUTES:
			case ROUTES_AT_STOP:
				// The dir type is used for codes that return a list of rows, and the item type for
				// codes that return one row by _id.
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.routes";
				break;
			case ROUTES_SINGLE:
				retVal="vnd.android.cursor.item/vnd.thuptencho.transitbus.routes";
				break;
			case DIRECTIONS_AT_ROUTE:
			case DIRECTIONS_AT_STOP:
			case DIRECTIONS:
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
				break;
			case DIRECTIONS_SINGLE:
				retVal="vnd.android.cursor.item/vnd.thuptencho.transitbus.directions";
				break;
			case STOPS:
			case STOPS_WITH_DIRECTION:
			case STOPS_AT_ROUTE:
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
				break;
			case STOPS_SINGLE:
				retVal="vnd.android.cursor.item/vnd.thuptencho.transitbus.stops";
				break;
			case PATHS:
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.paths";
				break;
			case PATHS_SINGLE:
				retVal="vnd.android.cursor.item/vnd.thuptencho.transitbus.paths";
				break;
			case POINTS:
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.points";
				break;
			case POINTS_SINGLE:
				retVal="vnd.android.cursor.item/vnd.thuptencho.transitbus.points";
				break;
			case SAVED_ITEMS:
				retVal="vnd.android.cursor.dir/vnd.thuptencho.transitbus.saved_items";
				break;
			case SEARCH_SUGGEST_QUERY:
				retVal = "vnd.android.cursor.item/vnd.thuptencho.transitbus.search";
				break;
			default:
				throw new IllegalArgumentException("invalid uri " + uri);
		}
		return retVal;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		L.log();
		L.log(uri.toString());
		Cursor c = null;
		switch (uriMatcher.match(uri))
		{
			case ROUTES:
				c = db.query("routes", projection, selection, selectionArgs, null,  null,
						sortOrder);
				break;
			case ROUTES_AT_STOP:
			{
				// The second path segment is the stop's _id, which is bound as the only argument.
				String stopIdString = uri.getPathSegments().get(1);
				String columns = "";
				// No projection asks for all the columns.
				if (projection == null) projection = new String[]{"*"};
				// Joins the projection with commas and then cuts off the trailing comma, e.g.
				// {"_id","title"} gives "_id,title,", then "_id,title". An empty array would make
				// the substring bound -1 and throw.
				for (String column : projection){
					columns = columns + column+ "," ;
				}
				columns = columns.substring(0, columns.length()-1);
				// Resolves in three steps: stop _id to stop tag, stop tag to route tags through
				// routes_stops, then route tags to routes. This case does not use selection,
				// selectionArgs or sortOrder.
				String sql = "SELECT " + columns + " FROM routes \t"
						+ "WHERE tag IN (SELECT route__tag FROM routes_stops "
						+ "\t\t\t\t\t\tWHERE stop__tag IN (SELECT tag FROM stops WHERE _id = ?))"
						+ " ORDER BY _id";
				c = db.rawQuery(sql, new String[]{stopIdString});
			}
				break;
			case ROUTES_SINGLE:
			{
				String idString = uri.getPathSegments().get(1);
				String where = "";
				// The id clause goes after the caller's selection, so the id argument must be
				// appended last to match it. For example, "title=?" with {"X"} and id "7" becomes
				// "title=? AND (_id=?)" with {"X","7"}.
				if(selection == null){
					where = "_id=?";
				}
				else{
					where = selection + " AND (_id=?)";
				}
				c = db.query("routes", projection, where, appendSelectionArg(selectionArgs, idString), null,  null,  sortOrder);
			}
				break;
			case DIRECTIONS_AT_ROUTE:
			{
				String routeIdString = uri.getPathSegments().get(1);
				// Parsing to int first means only a number gets concatenated into the SQL; a
				// non-numeric segment throws NumberFormatException.
				int id = Integer.parseInt(routeIdString);
				// Unlike the single-row cases, an empty selection is treated the same as null
				// here.
				String where = (selection != null && !selection.isEmpty() ? selection + " AND " : "") + "route__tag IN (SELECT tag FROM routes WHERE _id ="+id+")";
				c = db.query("directions", projection, where, selectionArgs, null,  null,  null);
			}
				break;
			case DIRECTIONS_AT_STOP:
			{
				int stopId = Integer.valueOf(uri.getPathSegments().get(1));

				String columns = "";
				// The default "directions.*" keeps the joined directions_stops columns out of the
				// result.
				if (projection == null) projection = new String[]{"directions.*"};
				for (String column : projection){
					columns = columns + column+ "," ;
				}
				columns = columns.substring(0, columns.length()-1);

				// "limit 1" makes the subquery yield a single stop tag even if several stops share
				// the _id lookup.
				String sql = "select " + columns + " from directions join directions_stops on directions.tag=directions_stops.direction__tag where directions_stops.stop__tag = (select tag from stops where _id=? limit 1)";
				c = db.rawQuery(sql, new String[]{String.valueOf(stopId)});
			}
				break;
			case DIRECTIONS_SINGLE:
			{
				String idString = uri.getPathSegments().get(1);
				String where = "";
				if(selection == null){
					where = "_id=?";
				}
				else{
					where = selection + " AND (_id=?)";
				}
				c = db.query("directions", projection, where, appendSelectionArg(selectionArgs, idString), null,  null,  sortOrder);
			}
				break;
			case DIRECTIONS:
				c = db.query("directions", projection, selection, selectionArgs, null,  null,  sortOrder);
				break;
			case STOPS_AT_ROUTE:
			{
				String routeIdString = uri.getPathSegments().get(1);
				String columns = "";
				if (projection == null) projection = new String[]{"stops.*"};

				for (String column : projection){
					columns = columns + column + "," ;
				}
				columns = columns.substring(0, columns.length()-1);

				String sql = "SELECT " + columns + " FROM stops JOIN routes_stops ON stops.tag = " +
						"routes_stops.stop__tag " +
						"WHERE routes_stops.route__tag IN " +
						"(select tag from routes where _id = ?)";
				c = db.rawQuery(sql, new String[]{routeIdString});
			}
				break;
			case STOPS_WITH_DIRECTION:
			{
				// The direction's _id comes from the second path segment.
				String directionId = uri.getPathSegments().get(1);
				StringBuilder columns = new StringBuilder();
				if(projection != null){
					// Adds a comma after every element except the last, so no trimming is needed;
					// a null projection selects the columns of both joined tables.
					for(int i=0,l=projection.length;i<l;i++){
						columns.append(projection[i]);
						if(i != l-1) columns.append(",");
					}
				}
				else{
					columns.append("*");
				}
				// The direction's id binds first, then the caller's arguments for the selection.
				String[] args = new String[]{directionId};
				if (selectionArgs != null) {
					// For example, id "5" with selectionArgs {"a"} becomes {"5","a"}.
					args = Arrays.copyOf(args, 1 + selectionArgs.length);
					System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
				}
				// The caller's selection is added after the direction clause, which is the order
				// args was built in.
				String xtraSelectionString = " AND ";// don't forget space
				if(selection == null){
					xtraSelectionString = "";
				}else{
					xtraSelectionString += selection;
				}
				String sql = "SELECT " + columns + " FROM stops JOIN directions_stops" +
						" ON(stops.tag = directions_stops.stop__tag) " +
						"\tWHERE directions_stops.direction__tag IN " +
						"\t\t(SELECT directions.tag FROM directions WHERE directions._id = ?)"
						+ xtraSelectionString
						+ " ORDER BY stops._id; ";
				c = db.rawQuery(sql, args);
			}
				break;
			case STOPS:
				c = db.query("stops", projection, selection, selectionArgs,null,null,sortOrder);
				break;
			case STOPS_SINGLE:
			{
				String idString = uri.getPathSegments().get(1);
				String where = "";
				if(selection == null){
					where = "_id=?";
				}
				else{
					where = selection + " AND (_id=?)";
				}
				c = db.query("stops", projection, where, appendSelectionArg(selectionArgs, idString), null,  null,  sortOrder);
			}
				break;
			case PATHS:
				// The eighth argument is the row limit; null means no limit.
				c = db.query("paths", projection, selection, selectionArgs, null,  null, sortOrder, null);
				break;
			case POINTS:
				c = db.query("points", projection, selection, selectionArgs, null,  null, sortOrder, null);
				break;
			case SAVED_ITEMS:
				break;
			case SEARCH_SUGGEST_QUERY:
			{
				L.log(uri.toString());
				// Each alias renames a Suggestions column to a SearchManager suggestion column.
				// The FTS table's implicit rowid is exposed as _id because cursor adapters need
				// that column.
				String[] searchColumns = new String [] {
						"rowid as _id", // must for suggestions
						"title as suggest_text_1",
						"subTitle as suggest_text_2",
						"idType as suggest_intent_data",
						"idIcon as suggest_icon_1",
						"directionIcon as suggest_icon_2",
						"id as suggest_intent_data_id",
				};
				// Requires selectionArgs with at least one element. Only the rewritten first
				// argument is bound, so the caller's selection must hold exactly one placeholder.
				String querySpec = getAppendedWildcardSelectionArgs(selectionArgs[0]);
				c = db.query("Suggestions", searchColumns, selection, new String[]{querySpec}, 
						null, null, null);
				L.log(c);
			}
			break;
			default:
				throw new IllegalArgumentException("invalid uri " + uri);
		}
		return c;
	}
	
	/**
	 * Returns a new array with arg as the last element, e.g. null gives {"7"} and {"a"} gives
	 * {"a","7"}.
	 */
	private static String[] appendSelectionArg(String[] selectionArgs, String arg) {
		if (selectionArgs == null) {
			return new String[]{arg};
		}
		String[] args = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		args[selectionArgs.length] = arg;
		return args;
	}

	/**
	 * Adds "*" after each space-separated word so that FTS matches it as a prefix, e.g. "bay st"
	 * becomes "bay* st*". Null or empty input is returned unchanged.
	 */
	private String getAppendedWildcardSelectionArgs(String selectionStr) {
        String queryWithWildcard = selectionStr;
        if ( ! TextUtils.isEmpty(selectionStr)) {
            StringBuilder sb = new StringBuilder();
            for (String s : TextUtils.split(selectionStr, " ")) {
            	sb.append(s).append("*").append(" ");
            }
            queryWithWildcard = sb.toString().trim();
        }
        return queryWithWildcard;
    }

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		uriMatcher.match(uri);
		Assert.fail("not implemented");
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		Assert.fail("not implemented");
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		Assert.fail("not implemented");
		return 0;
	}
}
