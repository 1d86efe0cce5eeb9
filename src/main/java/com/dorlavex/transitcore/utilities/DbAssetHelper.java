package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dorlavex.transitcore.providers.AdditionalTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the app database and replaces it with the database shipped in the assets
 * when the asset file is newer. The asset file name starts with its version number
 * (digits beginning with "20").
 */

public class DbAssetHelper extends SQLiteOpenHelper {

    private Context mContext;
    private String mDbName;
    private int mDbVersion;
    private SQLiteDatabase db;
    private DbAssetHelper instance;
    private int mSystemDbVersion;
    private Object lock = new Object();

    /**
     * The corruption handler only logs. Any recovery happens through the version check in onOpen,
     * not here.
     */
    public DbAssetHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                L.log("database corrupted detected");
            }
        });
        L.log("dbName:" + dbName + " version:" + dbVersion);
        // onOpen copies the asset over the file while this helper's connection is open on it. A
        // rollback journal holds nothing between transactions, so the connection reads the copy
        // afresh; a write-ahead log would lay the old file's pages over it.
        setWriteAheadLoggingEnabled(false);
        this.mContext = context;
        this.mDbName = dbName;
        this.mDbVersion = dbVersion;
    }



    /**
     * Left empty because the schema comes from copying the asset database in onOpen rather than
     * from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Runs before SQLiteOpenHelper stamps the constructor's version on the file, so this reads the
     * version the file held until now (0 for a new file).
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        mSystemDbVersion = db.getVersion();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    /**
     * Compares the version in the asset database file name with the version of the
     * system database. If the asset is newer, it is copied over the system database
     * and the additional tables are created in the copy.
     */

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The user_version the file held before SQLiteOpenHelper stamped mDbVersion on it (read in
        // onConfigure). A copied asset holds its own number, so it decides the next comparison.
        int systemDbVersion = mSystemDbVersion;
        AssetDbInfo assetDbInfo = getAssetDbInfoFromFile(mContext);
        L.log("assetDbVersion:" + assetDbInfo.dbVersion + " systemDbVersion" + systemDbVersion);
        // Example: an asset named "20150615.sqlite" gives version 20150615. It replaces the file
        // only when the database held a smaller user_version before this open.
        if (assetDbInfo.dbVersion > systemDbVersion) {
            /* The asset database is newer, so replace the system database with it. */
            SQLiteDatabase assetDb = null;
            try {
                String replaceSystemDbWithAssetDbPath = replaceSystemDbWithAssetDb(assetDbInfo.dbFilename);
                if (replaceSystemDbWithAssetDbPath != null) {
                    // The copy is opened as its own connection by path. The finally block closes
                    // it so that only the helper's connection stays on the file.
                    assetDb = SQLiteDatabase.openDatabase(replaceSystemDbWithAssetDbPath, null, SQLiteDatabase.OPEN_READWRITE);

                    createOtherTables(assetDb);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(assetDb != null && assetDb.isOpen()) {
                    L.log("closing assetDb");
                    assetDb.close();
                }
            }
        }
    }

    private void createOtherTables(SQLiteDatabase assetDb) {
        L.log();
        AdditionalTables additionalTables = new AdditionalTables(mContext.getPackageName());
        additionalTables.createOtherTablesIfNecessary(assetDb);
    }


    /**
     * Returns the first name in asset listing order that starts with "20", or null when no asset
     * name matches.
     */
    public static AssetDbInfo getAssetDbInfoFromFile(Context context) {
        /*
         *   Here, get all the file names.
         */
        AssetDbInfo assetDbInfo = null;
        String[] files = listFiles(context, "");
        for (String fileName : files) {
            L.log(fileName);
            // The greedy [0-9]+ takes every leading digit. group() is the whole name and group(1)
            // is only those digits. A digit run above 2147483647 makes Integer.valueOf throw
            // NumberFormatException.
            Pattern p = Pattern.compile("^(20[0-9]+).*$");
            Matcher m = p.matcher(fileName);
            if (m.find()) {
                String dbFilename = m.group();
                int dbVersion = Integer.valueOf(m.group(1));
                L.log("match dbFilename:" + dbFilename + " dbVersion: " + dbVersion);
                assetDbInfo = new AssetDbInfo(dbFilename, dbVersion);
                break;
            }
        }
        return assetDbInfo;
    }

    private String replaceSystemDbWithAssetDb(String dbAssetFilename) throws IOException {
        L.log();
        /*
        *   Copies the asset database file over the system database file.
        *   Returns the path of the database file, or null if it does not exist.
        *   Throws when the asset can't be opened or copied, leaving no partial copy.
        */
        
        // our database file name to replace.
        String databaseDirectoryPath = getDbDirectoryPath(mContext);
        // Targets the same file name the helper was built with, so the copy overwrites the
        // database this helper opens.
        File databaseFile = new File(databaseDirectoryPath, mDbName);

        InputStream is = null;
        try {
            is = mContext.getAssets().open(dbAssetFilename);
        } catch (IOException e) {
            L.log("could not open asset " + mDbName);
            e.printStackTrace();
            // Nothing to copy: the database file stays as it is.
            throw e;
        }

        // Creates the databases directory so the output stream can create the file on a first run.
        databaseFile.getParentFile().mkdirs();
        // Opening the output stream truncates any existing database file before a single byte is
        // copied.
        OutputStream os = null;
        try {
            os = new FileOutputStream(databaseFile);
            copyFile(is, os);
        } catch (IOException e) {
            L.log("error copying...");
            e.printStackTrace();
            // A partial copy is no database. Without the file, the next open copies the asset again.
            databaseFile.delete();
            throw e;
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }

        if (databaseFile.exists()) {
            return databaseFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Uses dataDir from API 17 onward. Older releases fall back to the fixed /data/data path.
     */
    public static String getDbDirectoryPath(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ctx.getApplicationInfo().dataDir + "/databases/";
        } else {
            return "/data/data/" + ctx.getPackageName() + "/databases/";
        }
    }
    /**
     * Split a file path into its directory and file name
     *
     * @param file
     * @return String[] {dir, filename}
     */
    private static String[] splitToFilename(File file) {
        L.log();
        String splitString = "/";
        String[] paths = file.getPath().split(splitString);
        StringBuffer dir = new StringBuffer();
        int lastPathIndex = paths.length - 1;
        for (int i = 0; i < lastPathIndex; i++) {
            dir.append(paths[i]);
            dir.append(File.separator);
        }
        dir.deleteCharAt(dir.length() - 1);
        String filename = paths[lastPathIndex];
        L.log("dirPath:" + dir);
        L.log("filename:" + filename);
        return new String[]{dir.toString(), filename};
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        L.log();
        // Copies in 1024-byte chunks and writes only the count actually read, so the last partial
        // chunk adds no padding.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String[] listFiles(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        // An empty array is the fallback when listing fails, so the caller's loop finds no match
        // and returns null.
        String[] assetNames = new String[0];
        try {
            assetNames = assetManager.list(path);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return assetNames;
    }


}
