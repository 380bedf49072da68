/*
 * Keeps all data in one SQLite table, reached through a single process-wide helper.
 * setCurrentStatus writes a status by updating first and inserting only when no row matched.
 * getLastStatus reads that status back as a Target, and updateLastMessages sets one message on
 * every row.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of each target's last condition status and the last message received.
 */
public class TargetsDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "targets";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "targets";
	private static final String ID = "id";
	private static final String LAST_STATUS = "laststatus";
	private static final String LAST_MESSAGE = "lastmessage";

	private static TargetsDB instance;

	/**
	 * Synchronized so that concurrent first calls create only one helper; keeping the application
	 * context means the static field never holds an activity.
	 */
	public synchronized static TargetsDB getHelper(Context context) {
		if (instance == null)
			instance = new TargetsDB(context.getApplicationContext());
		return instance;
	}

	private TargetsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no unique constraint, so the rule of one row per id is kept only by
		// setCurrentStatus.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " TEXT, " + LAST_STATUS + " INTEGER, " + LAST_MESSAGE + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored status and message.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void updateLastMessages(String lastMessage) {
		ContentValues values = new ContentValues();
		values.put(LAST_MESSAGE, lastMessage);
		// A null where clause matches every row.
		getWritableDatabase().update(TABLE_NAME, values, null, null);
	}

	/**
	 * Inserts the target's row or updates it, so each target keeps one row.
	 */
	public void setCurrentStatus(Target target) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(LAST_STATUS, target.getLastStatus());
		// update returns the number of rows changed: the first call for id "x" gets 0 and inserts
		// the row, and later calls change that row in place.
		if (db.update(TABLE_NAME, values, ID + " = ?", new String[]{target.getId()}) == 0) {
			values.put(ID, target.getId());
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Null when the target has no row.
	 */
	public Target getLastStatus(String id) {
		Cursor c = getReadableDatabase().query(TABLE_NAME, new String[]{ID, LAST_STATUS}, ID + " = ?", new String[]{id}, null, null, null, "1");
		try {
			if (!c.moveToFirst())
				return null;
			Target target = new Target();
			target.setId(c.getString(0));
			target.setLastStatus(c.getInt(1));
			return target;
		} finally {
			// Closed in finally, so the cursor is also closed on the early null return.
			c.close();
		}
	}
}
