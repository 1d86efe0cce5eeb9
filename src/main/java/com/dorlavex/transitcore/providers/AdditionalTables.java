/*
 * Builds the full-text Suggestions table once and fills it from the routes and stops tables, so
 * that search can match typed words against route and stop titles. createOtherTablesIfNecessary
 * checks sqlite_master first. If the table is missing, it creates the table and calls
 * refillVirtualTableSuggestion. That method reads every route and every stop and hands each cursor
 * to doInsertsForSuggestionTable, which writes one Suggestions row per source row. For stops, the
 * direction name is first turned into an icon id.
 */
package com.dorlavex.transitcore.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.utilities.L;

/**
 * Sets up tables in the database apart from the routes, stops,
 * directions etc. tables, such as the full text search Suggestions table.
 */
public class AdditionalTables
{
	/**
	 * Statements are reached by array index, so their order matters: createOtherTablesIfNecessary
	 * runs only index 0, the FTS4 Suggestions table.
	 */
	private final String[] CREATE_TABLES = new String[]{
		"CREATE VIRTUAL TABLE Suggestions USING FTS4 (id INTEGER NOT NULL, "
			+ "idType VARCHAR(45) NOT NULL,"
			+ "subTitle VARCHAR(45) NOT NULL,"
			+ "idIcon VARCHAR(150) NULL,"
			+ "directionIcon VARCHAR(150) NULL,"
			+ "title VARCHAR(145) NULL)",
			
			// SavedItem table
			"CREATE TABLE IF NOT EXISTS SavedItem ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "saved_item_type VARCHAR(45) NOT NULL,"
				+ "title VARCHAR(45) NULL,"
				+ "route_tag VARCHAR(45) NULL,"
				+ "direction_tag VARCHAR(45) NULL,"
				+ "stop_tag VARCHAR(45) NULL);"
	};
	/**
	 * Used to build android.resource URIs for stop icons, so it must be the package that owns
	 * R.drawable.
	 */
	String mPackageName;
	
	public AdditionalTables(String pkgName){
		mPackageName = pkgName;
	}
	
	public void createOtherTablesIfNecessary(SQLiteDatabase db)
	{
		L.log();
		// An existing table is left exactly as it is, so the refill only happens in the same call
		// that creates the table.
		if (isTableExists(db, "Suggestions")){
			L.log("Suggestions  table already exists..returning");
		}
		else{
			L.log("creating Suggestions table");
			db.execSQL(CREATE_TABLES[0]); // create suggestions table
			refillVirtualTableSuggestion(db);
		}
	}
	
	private boolean isTableExists(SQLiteDatabase db, String tableName){
		Cursor cursor;
		// sqlite_master also lists indexes and triggers under their table's tbl_name, so DISTINCT
		// collapses them to at most one row per name.
		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+ tableName+"'";
		L.log(sql);
		cursor = db.rawQuery(sql, null);
		// A null cursor is treated the same as a missing table.
		if (cursor != null){
			if (cursor.getCount() > 0 ){
				cursor.close();
				L.log("yes..table " + tableName + " exists");
				return true;
			}
			cursor.close();
		}
		L.log("no..table " + tableName + " does not exists");
		return false;
	}
	
	private int getRowCount(SQLiteDatabase db, String table)
	{
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		int count = 0;
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
	
	private void refillVirtualTableSuggestion(SQLiteDatabase db){
		L.log();
		// The where clause " 1" is true for every row, so all old rows go before the refill and
		// running it again leaves no duplicates.
		db.delete("Suggestions", " 1", null); // wipe out and refill with fresh values
		Cursor routesCursor = db.query("routes", new String[] { "_id", "title" }, null,
				null, null, null, null);
		// Besides _id and title, the stop rows must provide routesCsv and directionName, which are
		// read later for each stop.
		Cursor stopsCursor = db.query("stops", new String[] { "_id", "title", "routesCsv", "directionName" }, null,
				null, null, null, null);
		doInsertsForSuggestionTable(db, routesCursor, "route");
		doInsertsForSuggestionTable(db, stopsCursor, "stop");
		routesCursor.close();
		stopsCursor.close();
	}
	
	
	/**
	 * based on idType=route or stop, fill the corresponding information in the suggestions table
	 */
	private void doInsertsForSuggestionTable(SQLiteDatabase db, Cursor c, String idType)
	{
		L.log();
		// An empty cursor inserts nothing and opens no transaction.
		if(c.getCount() > 0){
			c.moveToFirst();
			try {
				// Each source type is committed in one transaction; if an insert throws before
				// setTransactionSuccessful, endTransaction rolls back that whole batch.
				db.beginTransaction();
				while (!c.isAfterLast()) {
					ContentValues cv = new ContentValues();
					cv.put("idType", idType);
					if(idType.equalsIgnoreCase("route")){
						cv.put("id", c.getInt(c.getColumnIndex("_id")));
						// Routes store the raw drawable id here, while stops store a full
						// android.resource URI.
						cv.put("idIcon", R.drawable.ic_route);
						cv.put("directionIcon", "");
						cv.put("title", c.getString(c.getColumnIndex("title")));
						// subTitle is NOT NULL in the Suggestions schema, so routes get "-" in its
						// place.
						cv.put("subTitle", "-");
					}
					else if(idType.equalsIgnoreCase("stop")){
						cv.put("id", c.getInt(c.getColumnIndex("_id")));
						String dir = c.getString(c.getColumnIndex("directionName"));
						// Gives 0 when the name is null or unrecognised, so the stop row then
						// stores 0 as its direction icon.
						int dirResId = getDirectionResourceIdForDirectionName(dir);

						cv.put("directionIcon", dirResId);
						cv.put("idIcon", "android.resource://" + mPackageName +"/" + R.drawable.ic_stop);
						cv.put("title", c.getString(c.getColumnIndex("title")));
						cv.put("subTitle", c.getString(c.getColumnIndex("routesCsv")));
					}
					db.insert("Suggestions", null, cv);
					c.moveToNext();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/*
	 * Maps an English or French direction name to its icon resource, 0 if unknown.
	 */
	private int getDirectionResourceIdForDirectionName(String dir){
		// Matching ignores case, e.g. "NORD" gives ic_north; a null or unmatched name falls
		// through to 0.
		int resId = 0;
		if (dir != null){
		if(dir.equalsIgnoreCase("north")||dir.equalsIgnoreCase("nord"))
			resId = R.drawable.ic_north;
		else if(dir.equalsIgnoreCase("south")||dir.equalsIgnoreCase("sud"))
			resId = R.drawable.ic_south;
		else if(dir.equalsIgnoreCase("east")||dir.equalsIgnoreCase("est"))
			resId = R.drawable.ic_east;
		else if(dir.equalsIgnoreCase("west")||dir.equalsIgnoreCase("ouest"))
			resId = R.drawable.ic_west;
		else if(dir.equalsIgnoreCase("outbound"))
			resId = R.drawable.ic_outbound;
		else if(dir.equalsIgnoreCase("inbound"))
			resId = R.drawable.ic_inbound;
		}
		return resId;
	}
}
