/*
 * Opens the app's SQLite database through the Soong base class under one process-wide instance,
 * and adds single-row deletes for matches and players plus a check for whether the database file
 * exists. Each delete runs in its own transaction and looks up the model class's table name in the
 * inherited TABLE_MAP before deleting by id.
 */
package com.lanravo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.Timber;

import io.vokal.soong.Soong;

import java.io.File;

public class LanravoDBHelper extends Soong {

  public static final int DB_VERSION = 6;

  private LanravoDBHelper(Context context) {
    super(context, "lanravo.db", DB_VERSION);
    mContext = context;
  }

  private Context mContext;
  private static LanravoDBHelper sInstance = null;

  /**
   * Built lazily with the application context so the singleton does not hold on to the caller's
   * Activity; the ctx of later calls is ignored.
   */
  public static LanravoDBHelper getInstance(Context ctx) {
    if (sInstance == null) {
      sInstance = new LanravoDBHelper(ctx.getApplicationContext());
    }
    return sInstance;
  }

  /**
   * clearDB runs only when the database file is already on disk.
   */
  public void clearDBOnExists() {
    if (checkDBExist()) {
      clearDB();
    }
  }
  
  public void deleteMatch(String matchID){
    SQLiteDatabase database = getWritableDatabase();
    
    database.beginTransaction();
    try {
      // With no table mapped for Match nothing is deleted, yet the transaction is still marked
      // successful.
      if (TABLE_MAP.containsKey(Match.class)) {
        String key = TABLE_MAP.get(Match.class);
        database.delete(key, "id=?", new String[] { matchID});
        Timber.d(String.format("delete from %s where id=%s;", key, matchID));
      }
      database.setTransactionSuccessful();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }
  
  public void deletePlayer(String playerID){
    SQLiteDatabase database = getWritableDatabase();
    
    database.beginTransaction();
    try {
      if (TABLE_MAP.containsKey(Player.class)) {
        String key = TABLE_MAP.get(Player.class);
        database.delete(key, "id=?", new String[] { playerID});
        Timber.d(String.format("delete from %s where id=%s", key, playerID));
      }
      database.setTransactionSuccessful();
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Checks the file at the default database path without opening it, so the check does not create
   * the database.
   */
  public boolean checkDBExist() {
    File dbFile = mContext.getApplicationContext().getDatabasePath("lanravo.db");
    return dbFile.exists();
  }
}
