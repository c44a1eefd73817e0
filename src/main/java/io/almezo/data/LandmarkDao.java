/*
 * Stores and reads rows of the landmark table, converting between them and Landmark models. Each
 * method opens its own DbHelper database and closes it before returning, so calls need no setup
 * beyond the Context. Reads go by API id, href or user, all through cursorToModel, which reads
 * columns by position and so depends on the COLUMN_ constants following the order in CREATION_SQL;
 * update and Delete match rows by API id.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Landmark;

import java.util.ArrayList;

public class LandmarkDao {
	public static final String TAG = "LandmarkDao";
	
	private Context mContext;
	public LandmarkDao(Context context) {
		mContext = context;
	}
	private static final String TABLE_NAME = "landmark";
	private static final String KEY_ID = "id";
	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_TYPE = "type";
	private static final String KEY_FULLNAME = "fullName";
	private static final String KEY_FULLADDRESS = "fullAddress";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_USER = "user";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	/**
	 * Public so DbHelper.onCreate creates the table from this same definition; distance is
	 * INTEGER, and lat and lng are FLOAT, which SQLite stores as REAL.
	 */
	public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_APIID + " TEXT,"
			+ KEY_HREF + " TEXT,"
			+ KEY_TYPE + " TEXT,"
			+ KEY_FULLNAME + " TEXT,"
			+ KEY_FULLADDRESS + " TEXT,"
			+ KEY_DISTANCE + " INTEGER,"
			+ KEY_USER + " TEXT,"
			+ KEY_LAT + " FLOAT,"
			+ KEY_LNG + " FLOAT)";
	/**
	 * Indexes into a full-row query, in creation order from id at 0 to lng at 9.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_TYPE = 3;
	private static final int COLUMN_FULLNAME = 4;
	private static final int COLUMN_FULLADDRESS = 5;
	private static final int COLUMN_DISTANCE = 6;
	private static final int COLUMN_USER = 7;
	private static final int COLUMN_LAT = 8;
	private static final int COLUMN_LNG = 9;

	/**
	 * Fills a new Landmark from the cursor's current row, reading every column except user; lat
	 * and lng come back as doubles.
	 */
	public Landmark cursorToModel(Cursor cursor) {
		Landmark landmark = new Landmark();
       	landmark.ID = cursor.getInt(COLUMN_ID);
       	landmark.apiID = cursor.getString(COLUMN_APIID);
       	landmark.href = cursor.getString(COLUMN_HREF);
       	landmark.distance = cursor.getInt(COLUMN_DISTANCE);
       	landmark.type = cursor.getString(COLUMN_TYPE);
       	landmark.fullName = cursor.getString(COLUMN_FULLNAME);
       	landmark.fullAddress = cursor.getString(COLUMN_FULLADDRESS);
       	landmark.lat = cursor.getDouble(COLUMN_LAT);
       	landmark.lng = cursor.getDouble(COLUMN_LNG);
	   return landmark;
	}
	
	/**
	 * A null id returns null before the database is opened; otherwise the first row with that API
	 * id wins, or null when none matches.
	 */
	public Landmark Get(String id) {
		if (id == null) return null;
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_APIID+"=?",
            new String[] { ""+id },null,null,null);
	   Landmark landmark = null;
       if (cursor.moveToFirst()) {
    	   landmark = cursorToModel(cursor);
       }
       cursor.close();
	   db.close();   
	   return landmark;
	}
	
	/**
	 * Same lookup as Get, matching on href instead of API id.
	 */
	public Landmark getByHref(String href) {
		if (href == null) return null;
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_HREF+"=?",
            new String[] { ""+href },null,null,null);
	   Landmark landmark = null;
       if (cursor.moveToFirst()) {
    	   landmark = cursorToModel(cursor);
       }
       cursor.close();
	   db.close();   
	   return landmark;
	}
	
	/**
	 * Collects every landmark whose user column equals userID, in whatever order SQLite returns
	 * since no ordering is given; a null userID or no match yields an empty list, never null.
	 */
	public ArrayList<Landmark> GetAllByUserID(String userID) {
		ArrayList<Landmark> list = new ArrayList<Landmark>();
		if (userID == null) return list;
	   DbHelper dbHelper = new DbHelper(mContext);
       SQLiteDatabase db = dbHelper.getReadableDatabase();
	   Cursor cursor = db.query(
            TABLE_NAME,
            null,
            KEY_USER+"=?",
            new String[] { ""+userID },null,null,null);
       if (cursor.moveToFirst()) {
           do {
        	   Landmark model = cursorToModel(cursor);
        	   list.add(model);
           } while (cursor.moveToNext());
       }
       cursor.close();
	   db.close();
	   return list;
	}
	
	/**
	 * Inserts one row and stores the new row id in model.ID; db.insert returns -1 on failure and
	 * that value is stored as well.
	 */
	public void Insert(Landmark model) {
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(KEY_APIID, model.apiID);
	    values.put(KEY_HREF, model.href);
	    values.put(KEY_TYPE, model.type);
	    values.put(KEY_FULLNAME, model.fullName);
	    values.put(KEY_FULLADDRESS, model.fullAddress);
	    values.put(KEY_DISTANCE, model.distance);
	    values.put(KEY_LAT, model.lat);
	    values.put(KEY_LNG, model.lng);
	    int id = (int) db.insert(TABLE_NAME, null, values);
	    model.ID = id;
	    db.close();
	}
	
	/**
	 * Overwrites the row whose apiid equals model.apiID, rewriting apiid and href too, and returns
	 * the count of rows changed, 0 when no row has that API id.
	 */
	public int update(Landmark model) {
		Log.i(TAG, "Update: ID: " + model.apiID+", Href: "+model.href);
		DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(KEY_APIID, model.apiID);
	    values.put(KEY_HREF, model.href);
	    values.put(KEY_TYPE, model.type);
	    values.put(KEY_FULLNAME, model.fullName);
	    values.put(KEY_FULLADDRESS, model.fullAddress);
	    values.put(KEY_DISTANCE, model.distance);
	    values.put(KEY_LAT, model.lat);
	    values.put(KEY_LNG, model.lng);
	    int result = db.update(TABLE_NAME, values, KEY_APIID + "=?",new String[] { ""+model.apiID });
	    db.close();
	    return result;
	}
	
	/**
	 * Removes all rows with this API id; when none match the table is left unchanged.
	 */
	public void Delete(String id) {
	    DbHelper dbHelper = new DbHelper(mContext);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.delete(TABLE_NAME, KEY_APIID + "=?", new String[] {""+id});
	    db.close();
	}

}
