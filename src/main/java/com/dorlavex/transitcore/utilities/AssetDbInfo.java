/*
 * Immutable value that DbAssetHelper.getAssetDbInfoFromFile returns and TransitContentProvider
 * uses to open the database.
 */
package com.dorlavex.transitcore.utilities;

/**
 * The asset database's file name and the version number that the name starts with.
 */
public class AssetDbInfo {
  public final String dbFilename;
  public final int dbVersion;

  public AssetDbInfo(String dbFilename, int dbVersion) {
    this.dbFilename = dbFilename;
    this.dbVersion = dbVersion;
  }
}
