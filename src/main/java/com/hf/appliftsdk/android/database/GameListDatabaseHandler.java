/*
 * Stores the promoted-games list in a local SQLite table so it can be read back without a network
 * request. putGames wipes the table and inserts one row per Game. getGames reads every row back
 * and builds each Game from the cursor. Both methods open the database through SQLiteOpenHelper
 * and close it before returning, so each call stands on its own. onCreate builds the schema on
 * first open, and a version change drops and rebuilds the table, discarding the cached rows.
 */
package com.hf.appliftsdk.android.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.utils.ALLog;

import java.util.ArrayList;

public class GameListDatabaseHandler extends SQLiteOpenHelper {
	
	private static final String TAG = GameListDatabaseHandler.class.getSimpleName();
    
    private static final int DATABASE_VERSION = 1;
 
    private static final String DATABASE_NAME = "gameListManager"; 
    private static final String TABLE_GAMES = "games";
 
    /**
     * Column names are public so that code outside this class that reads these rows can use the
     * same names.
     */
    public static final String KEY_ID = "id";
    public static final String GAME_ID = "game_id";
    public static final String NAME = "name";
    public static final String ICON_URL = "icon_url";  
    public static final String PROMO_TEXT = "promo_text";
    public static final String GOD_IMAGE_PORT_URL = "god_image_port_url";
    public static final String GOD_IMAGE_LAND_URL = "god_image_land_url";
    public static final String LINK = "link";
    public static final String DIRECT_LINK = "direct_link";
	
	public GameListDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public GameListDatabaseHandler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@SuppressLint("NewApi")
	public GameListDatabaseHandler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key column is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and putGames
		// never sets it. The landscape image column is NOT NULL, so a Game whose landscape image
		// is null has its insert rejected and that row is not stored.
		String CREATE_GAMES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GAMES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + 
				GAME_ID + " INTEGER DEFAULT 0," +
				NAME + " TEXT," +
				ICON_URL + " TEXT," +
				GOD_IMAGE_PORT_URL + " TEXT," +
				GOD_IMAGE_LAND_URL + " TEXT NOT NULL," +
				PROMO_TEXT + " TEXT," +
				LINK + " TEXT," +
				DIRECT_LINK + " TEXT" + ")";
        db.execSQL(CREATE_GAMES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: any upgrade drops the table with its cached games and builds it
		// afresh.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAMES);
        onCreate(db);	
	}
	
	/**
	 * Replaces the stored rows with the list. The database is closed when the loop ends.
	 */
	public void putGames(ArrayList<Game> games){
		ALLog.d(TAG, "Storing games in DB: "+games.size());
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row first, so the table then holds only this list; an
		// empty list leaves the table empty.
		db.delete(TABLE_GAMES, null, null);
		for(Game game:games){
	        ContentValues values = new ContentValues();
	        values.put(GAME_ID, game.getId());
	        values.put(NAME, game.getName());
	        values.put(ICON_URL, game.getIconUrl());
	        values.put(GOD_IMAGE_PORT_URL, game.getGodImagePort());
	        values.put(GOD_IMAGE_LAND_URL, game.getGodImageLandscape());
	        values.put(PROMO_TEXT, game.getPromoText());
	        values.put(LINK, game.getLink());
	        values.put(DIRECT_LINK, game.getDirectLink());
	        // The insert result is not checked, so a rejected row is skipped silently while the
	        // other rows are still stored.
	        db.insert(TABLE_GAMES, null, values);	      
		}
		db.close();
	}
	
	public ArrayList<Game> getGames(){
		ALLog.d(TAG, "Getting games from DB..");
		ArrayList<Game> games = new ArrayList<Game>();
	    String selectQuery = "SELECT  * FROM " + TABLE_GAMES;
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	Game game = new Game(cursor);
	        	games.add(game);
	        } while (cursor.moveToNext());
	    }
	    // All rows are turned into Game objects before the cursor is closed, and the cursor is
	    // closed before the database.
	    cursor.close();
	    db.close();
	    ALLog.d(TAG, "Returned from DB games count: "+games.size());
	    return games;
	}

}
