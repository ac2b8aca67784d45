/*
 * Opens one SQLite database holding two tables of the same shape, followers and friends, and
 * passes inserts, raw queries and SQL statements straight through to it. Constructing the outer
 * class builds the inner open-helper, which creates the schema on first open and stores the
 * writable handle in the shared database field.
 */
package com.galvodex.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {

	public SQLiteDatabase database;
	public String TABLE_FOLLOWER = "followers";
	public String TABLE_FRIEND = "friends";
	
	public  String KEY_USER_ID = "userId";
	public  String KEY_OTHER_ID = "otherId";
	public  String KEY_IS_NEW = "isNew";
	public  String KEY_IS_LOST = "isLost";

	private static final String DATABASE_NAME = "MyFollowersDB.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Field initializers run before this body, so the table and column names are already set when
	 * the helper's onCreate reads them.
	 */
	public DBHelper(Context context) {
		DBHelpers db = new  DBHelpers(context);
		database = db.getWritableDatabase();
	}
	/**
	 * Returns the new row id, or -1 if the insert fails; strKey names the column SQLite fills with
	 * NULL when cv is empty.
	 */
	public long Insert(String tblName, String strKey, ContentValues cv) {
		return database.insert(tblName, strKey, cv);
	}
	public Cursor getResult(String query) {
		// No selection arguments are passed, so the query must be complete SQL with no ?
		// placeholders.
		return database.rawQuery(query, null);
	}
	public void deleteData(String strSQL) {
		database.execSQL(strSQL);
	}
	public void UpdateData(String strSQL) {
		database.execSQL(strSQL);
	}
	/**
	 * Inner rather than static so onCreate and onUpgrade can read the outer instance's table and
	 * column names.
	 */
	public class DBHelpers extends SQLiteOpenHelper {

		public DBHelpers(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

			database = this.getWritableDatabase();

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each row pairs userId with otherId; isNew and isLost start at 0 when omitted.
			String CREATE_FOLLOWER_TABLE = "CREATE TABLE " + TABLE_FOLLOWER
					+ "("
					
					+ KEY_USER_ID + " TEXT DEFAULT (null) ,"
					+ KEY_OTHER_ID + " TEXT DEFAULT (null) ,"
					+ KEY_IS_NEW +" BOOL DEFAULT 0 ,"
					+ KEY_IS_LOST+ " BOOL DEFAULT 0 " + ")";
			
			String CREATE_FRIEND_TABLE = "CREATE TABLE " + TABLE_FRIEND
					+ "("
					
					+ KEY_USER_ID + " TEXT DEFAULT (null) ,"
					+ KEY_OTHER_ID + " TEXT DEFAULT (null) ,"
					+ KEY_IS_NEW +" BOOL DEFAULT 0 ,"
					+ KEY_IS_LOST+ " BOOL DEFAULT 0 " + ")";
			
			db.execSQL(CREATE_FOLLOWER_TABLE);			
			db.execSQL(CREATE_FRIEND_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			
			// Any version change drops both tables, discarding their rows, and then rebuilds the
			// schema.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIEND);
			// Create tables again
			onCreate(db);
		}

	}
}
