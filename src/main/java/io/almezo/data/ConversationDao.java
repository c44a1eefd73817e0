/*
 * Reads and writes rows of the conversations table through Android's SQLite API, mapping each row
 * to a Conversation model and back. Every public method except NewGet builds its own DbHelper,
 * opens the database, runs one query or write and closes it again, so calls need no setup beyond
 * the Context given at construction. Lookups go by local row id, API id or href; update and
 * UpdateList match rows by href, while the deletes go by row id or API id. All reads go through
 * cursorToModel, which depends on the positional COLUMN_ constants following the column order in
 * CREATION_SQL.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationDao {
	public static final String TAG = "ConversationDao";
	
	/**
	 * Handed to each new DbHelper so every call opens the same database file.
	 */
	private Context mContext;
	public ConversationDao(Context context) {
		mContext = context;
	}
	private static final String TABLE_NAME = "conversations";
	private static final String KEY_ID = "id";
	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_TARGET = "target";
	private static final String KEY_LASTUPDATE = "lastUpdate";
	private static final String KEY_LAST = "last";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_SHOPID = "shop";
	private static final String KEY_USERID = "user";
	private static final String KEY_STATUS = "status";
	/**
	 * Public so DbHelper.onCreate can run it; the column order written here fixes the indexes that
	 * cursorToModel reads back.
	 */
	public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_APIID + " TEXT,"
			+ KEY_HREF + " TEXT,"
			+ KEY_TARGET + " TEXT,"
			+ KEY_LASTUPDATE + " TEXT,"
			+ KEY_LAST + " INTEGER,"
			+ KEY_IMAGE + " TEXT,"
			+ KEY_SHOPID + " TEXT,"
			+ KEY_USERID + " TEXT,"
			+ KEY_STATUS + " TEXT" + ")";
	/**
	 * Positions in a full-row query, which returns columns in creation order, id at 0 through
	 * status at 9; adding or reordering a column in CREATION_SQL means renumbering these.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_TARGET = 3;
	private static final int COLUMN_LASTUPDATE = 4;
	private static final int COLUMN_LAST = 5;
	private static final int COLUMN_IMAGE = 6;
	private static final int COLUMN_SHOP = 7;
	private static final int COLUMN_USER = 8;
	private static final int COLUMN_STATUS = 9;
	
	/**
	 * Copies the cursor's current row into a new Conversation; the caller positions the cursor and
	 * closes it, and the query must select all columns because fields are read by fixed index.
	 */
	public Conversation cursorToModel(Cursor cursor) {
		Conversation conversation = new Conversation();
       	conversation.ID = cursor.getInt(COLUMN_ID);
       	conversation.ApiID = cursor.getString(COLUMN_APIID);
       	conversation.href = cursor.getString(COLUMN_HREF);
       	conversation.Target = cursor.getString(COLUMN_TARGET);
       	conversation.lastUpdate = cursor.getString(COLUMN_LASTUPDATE);
       	conversation.TargetImage = cursor.getString(COLUMN_IMAGE);
       	conversation.ShopID = cursor.getString(COLUMN_SHOP);
       	conversation.UserID = cursor.getString(COLUMN_USER);
       	conversation.status = cursor.getString(COLUMN_STATUS);
       	
       	// The last column holds epoch milliseconds written from lastUpdateTime.getTime(), so a
       	// stored 1000 becomes a Date one second after the epoch; lastUpdate keeps its own text
       	// form.
       	long time = cursor.getLong(COLUMN_LAST);
		conversation.lastUpdateTime = new Date(time);
	    return conversation;
	}
	
	/**
	 * Looks up by the autoincrement row id and returns the first matching row, or null when none
	 * matches.
	 */
	public Conversation Get(int id) {
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_ID+"=?",
            new String[] { ""+id },null,null,null);		
	   Conversation result = null;
       if (cursor.moveToFirst()) {
    	   result = cursorToModel(cursor);
       }
       cursor.close();
	   db.close();
	   return result;
	}
	
	/**
	 * Looks up by API id; a null id becomes the text "null" through the concatenation below and is
	 * matched as that text.
	 */
	public Conversation Get(String id) {
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_APIID+"=?",
            new String[] { ""+id },null,null,null);		
	   Conversation result = null;
       if (cursor.moveToFirst()) {
    	   result = cursorToModel(cursor);
       }
       cursor.close();
	   db.close();
	   return result;
	}

	/**
	 * Same API id lookup as Get(String), but on a database the caller opened; only the cursor is
	 * closed, so the caller keeps ownership of db and can run this inside its own transaction.
	 */
	public Conversation NewGet(SQLiteDatabase db, String apiID) {
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_APIID + "=?",
            new String[] { ""+apiID },null,null,null);
	   Conversation result = null;
       if (cursor.moveToFirst()) {
    	   result = cursorToModel(cursor);
       }
       cursor.close();
	   return result;
	}
	
	/**
	 * A null href returns null without opening the database.
	 */
	public Conversation getByHref(String href) {
		if (href == null) return null;
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_HREF+"=?",
            new String[] { ""+href },null,null,null);
	   Conversation conversation = null;
       if (cursor.moveToFirst()) {
    	   conversation = cursorToModel(cursor);
       }
       cursor.close();
	   db.close();
	   return conversation;
	}

	/**
	 * Returns every conversation, newest first by the millisecond column, or an empty list when
	 * the table is empty.
	 */
	public ArrayList<Conversation> GetAll() {
		ArrayList<Conversation> list = new ArrayList<Conversation>();
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            null,
            null,null,null,KEY_LAST+" DESC");
       // moveToFirst is false on an empty result, which skips the do-while so no row is read that
       // isn't there.
       if (cursor.moveToFirst()) {
           do {
        	   Conversation model = cursorToModel(cursor);
        	   list.add(model);
           } while (cursor.moveToNext());
       }
       cursor.close();
	   db.close();
	   return list;
	}

	/**
	 * Inserts one row and writes the new row id back into model.ID; model.lastUpdateTime must be
	 * non-null or getTime() throws.
	 */
	public void Insert(Conversation model) {
		Log.i(TAG, "DB Insert: "+model.href);
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(KEY_APIID, model.ApiID);
	    values.put(KEY_HREF, model.href);
	    values.put(KEY_TARGET, model.Target);
	    values.put(KEY_LASTUPDATE, model.lastUpdate);
	    values.put(KEY_LAST, model.lastUpdateTime.getTime());
	    values.put(KEY_IMAGE, model.TargetImage);
	    values.put(KEY_SHOPID, model.ShopID);
	    values.put(KEY_USERID, model.UserID);
	    values.put(KEY_STATUS, model.status);
	    // db.insert returns -1 on failure, and that value then lands in model.ID; the long row id
	    // is narrowed to int.
	    int id = (int) db.insert(TABLE_NAME, null, values);
	    model.ID = id;
	    db.close();
	}

	/**
	 * Runs every insert inside one transaction so the rows commit together; each model receives
	 * its new row id as in Insert.
	 */
	public void InsertList(List<Conversation> list) {
		Log.i(TAG, "DB Insert: ConversationList");
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.beginTransaction();
	    for (Conversation model : list) {
	    	ContentValues values = new ContentValues();
		    values.put(KEY_APIID, model.ApiID);
		    values.put(KEY_HREF, model.href);
		    values.put(KEY_TARGET, model.Target);
		    values.put(KEY_LASTUPDATE, model.lastUpdate);
		    values.put(KEY_LAST, model.lastUpdateTime.getTime());
		    values.put(KEY_IMAGE, model.TargetImage);
		    values.put(KEY_SHOPID, model.ShopID);
		    values.put(KEY_USERID, model.UserID);
		    values.put(KEY_STATUS, model.status);
		    int id = (int)db.insert(TABLE_NAME, null, values);
		    model.ID = id;
	    }
	    // Marks the transaction for commit; endTransaction without this mark rolls every insert
	    // back.
	    db.setTransactionSuccessful();
	    db.endTransaction();
	    db.close();
	}
	
	/**
	 * Rewrites the mutable fields of rows whose href equals model.href and returns how many rows
	 * changed, 0 when none match; apiid and href themselves are not written.
	 */
	public int update(Conversation model) {
		Log.i(TAG, "DB Update: "+model.href);
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(KEY_TARGET, model.Target);
	    values.put(KEY_LASTUPDATE, model.lastUpdate);
	    values.put(KEY_LAST, model.lastUpdateTime.getTime());
	    values.put(KEY_IMAGE, model.TargetImage);
	    values.put(KEY_SHOPID, model.ShopID);
	    values.put(KEY_USERID, model.UserID);
	    values.put(KEY_STATUS, model.status);
	    int result = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[] {""+model.href});
	    db.close();
	    return result;
	}

	/**
	 * Applies the same per-href update to each model in one transaction; hrefs that match nothing
	 * change nothing, and the per-row counts are discarded.
	 */
	public void UpdateList(List<Conversation> list) {
		Log.i(TAG, "DB Update: ConversationList");
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.beginTransaction();
	    for (Conversation model : list) {
	    	ContentValues values = new ContentValues();
		    values.put(KEY_TARGET, model.Target);
		    values.put(KEY_LASTUPDATE, model.lastUpdate);
		    values.put(KEY_LAST, model.lastUpdateTime.getTime());
		    values.put(KEY_IMAGE, model.TargetImage);
		    values.put(KEY_SHOPID, model.ShopID);
		    values.put(KEY_USERID, model.UserID);
		    values.put(KEY_STATUS, model.status);
		    db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[] {""+model.href});
	    }
	    db.setTransactionSuccessful();
	    db.endTransaction();
	    db.close();

	}
	
	/**
	 * Deletes by local row id; an id with no row deletes nothing.
	 */
	public void Delete(int id){
	    DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.delete(TABLE_NAME, KEY_ID + "=?", new String[] {""+id});
	    db.close();
	}
	
	/**
	 * Removes every row whose apiid equals the given text, so duplicates of one API id all go.
	 */
	public void Delete(String id) {
	    DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.delete(TABLE_NAME, KEY_APIID + "=?", new String[] {""+id});
	    db.close();
	}

}
