/*
 * Keeps Asset records (apiid, href, url and owner) in a local SQLite table and maps rows back to
 * Asset objects through cursorToModel. Most methods build a new DbHelper, open the database, do
 * one operation and close everything before returning. NewGet is the exception: it runs on a
 * database the caller already holds and closes only its own cursor. Lookups and Delete match on
 * apiid, href or owner, while update matches on href.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Asset;

import java.util.ArrayList;

public class AssetDao {
	private static final String TABLE_NAME = "assets";

	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_ID = "id";
	private static final String KEY_URL = "url";
	private static final String KEY_OWNER = "owner";

	/**
	 * The column order here sets the indexes in the COLUMN_ constants. Changing one means changing
	 * the other.
	 */
	public final static String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_APIID + " TEXT," + KEY_HREF + " TEXT," + KEY_URL + " TEXT,"
			+ KEY_OWNER + " TEXT" + ")";

	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_URL = 3;
	private static final int COLUMN_OWNER = 4;

	public static final String TAG = "AssetDao";

	private Context mContext;

	public AssetDao(Context context) {
		mContext = context;
	}

	/**
	 * Reads the cursor's current row. The url column fills remoteUrl and the owner column fills
	 * OwnerID.
	 */
	public Asset cursorToModel(Cursor cursor) {
		Asset asset = new Asset();
		asset.ID = cursor.getInt(COLUMN_ID);
		asset.ApiID = cursor.getString(COLUMN_APIID);
		asset.href = cursor.getString(COLUMN_HREF);
		asset.remoteUrl = cursor.getString(COLUMN_URL);
		asset.OwnerID = cursor.getString(COLUMN_OWNER);
		return asset;
	}

	/**
	 * A null id returns null without opening the database. Only the first matching row is used.
	 */
	public Asset Get(String id) {

		Asset asset = null;

		if (id != null) {
			DbHelper dbHelper = new DbHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?",
					new String[] { "" + id }, null, null, null);
			if (cursor.moveToFirst()) {
				asset = cursorToModel(cursor);
			}
			cursor.close();
			db.close();
		}
		return asset;
	}
	
	/**
	 * Does the same lookup as Get, but on the caller's open database, which it leaves open.
	 * Several lookups can share one connection this way, and the caller remains responsible for
	 * closing it.
	 */
	public Asset NewGet(SQLiteDatabase db,String id){
		Asset asset = null;
		if (id != null) {
			Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?",
					new String[] { "" + id }, null, null, null);
			if (cursor.moveToFirst()) {
				asset = cursorToModel(cursor);
			}
			cursor.close();
		}
		return asset;
	}

	public Asset getByHref(String href) {
		Asset asset = null;

		if (href != null) {
			DbHelper dbHelper = new DbHelper(mContext);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?",
					new String[] { "" + href }, null, null, null);

			if (cursor.moveToFirst()) {
				asset = cursorToModel(cursor);
			}

			cursor.close();

			db.close();
		}

		return asset;
	}

	/**
	 * Returns an empty list, never null, when owner is null or no row matches.
	 */
	public ArrayList<Asset> GetAllByOwner(String owner) {
		ArrayList<Asset> assets = new ArrayList<Asset>();
		if (owner != null) {
			DbHelper dbHelper = new DbHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_OWNER + "=?",
					new String[] { "" + owner }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Asset asset = cursorToModel(cursor);
					assets.add(asset);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		return assets;
	}
	
	public void Insert(Asset asset) {
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, asset.ApiID);
		values.put(KEY_HREF, asset.href);
		values.put(KEY_URL, asset.remoteUrl);
		values.put(KEY_OWNER, asset.OwnerID);
		// insert returns -1 on failure, and that value then becomes asset.ID.
		int newID = (int) db.insert(TABLE_NAME, null, values);
		asset.ID = newID;
		db.close();
	}

	/**
	 * Rows are matched by href, unlike the apiid-keyed methods. So this call can change a row's
	 * apiid but never its href. Returns the number of rows changed.
	 */
	public int update(Asset asset) {
		int result = 0;
		Log.i(TAG, "Update: ID: " + asset.ApiID + ", Href: " + asset.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, asset.ApiID);
		values.put(KEY_HREF, asset.href);
		values.put(KEY_URL, asset.remoteUrl);
		values.put(KEY_OWNER, asset.OwnerID);
		result = db.update(TABLE_NAME, values, KEY_HREF + "=?",
				new String[] { "" + asset.href });
		db.close();
		return result;
	}

	/**
	 * Removes rows by apiid. The row count from delete is not returned.
	 */
	public void Delete(String ID) {
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, KEY_APIID + "=?", new String[] { "" + ID });
		db.close();
	}
}
