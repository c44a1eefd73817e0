package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Link;

/**
 * Data access for the links table, whose schema DbHelper.onCreate creates. Every method opens its
 * own helper and closes the database before returning.
 */
public class LinkDao {
	public static final String TAG = "LinkDao";

	private static final String TABLE_NAME = "links";
	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_BRIEF = "brief";
	private static final String KEY_ASSET = "asset";

	/**
	 * Zero-based positions in the CREATE TABLE links of DbHelper.onCreate.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_URL = 3;
	private static final int COLUMN_TITLE = 4;
	private static final int COLUMN_BRIEF = 5;
	private static final int COLUMN_ASSET = 6;

	private Context mContext;

	public LinkDao(Context context) {
		mContext = context;
	}

	public Link cursorToModel(Cursor cursor) {
		Link link = new Link();
		link.ID = cursor.getInt(COLUMN_ID);
		link.apiID = cursor.getString(COLUMN_APIID);
		link.href = cursor.getString(COLUMN_HREF);
		link.contentUrl = cursor.getString(COLUMN_URL);
		link.title = cursor.getString(COLUMN_TITLE);
		link.brief = cursor.getString(COLUMN_BRIEF);
		link.AssetID = cursor.getString(COLUMN_ASSET);
		return link;
	}

	private Link getBy(String key, String value) {
		Link link = null;
		if (value != null) {
			DbHelper dbHelper = new DbHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, key + "=?",
					new String[] { value }, null, null, null);
			if (cursor.moveToFirst()) {
				link = cursorToModel(cursor);
			}
			cursor.close();
			db.close();
		}
		return link;
	}

	/**
	 * Looks up by apiid; null for a null id or no match.
	 */
	public Link Get(String id) {
		return getBy(KEY_APIID, id);
	}

	/**
	 * A null href returns null without opening the database.
	 */
	public Link getByHref(String href) {
		return getBy(KEY_HREF, href);
	}

	/**
	 * The id column is left out so AUTOINCREMENT assigns it; the model gets the new row id.
	 */
	public void Insert(Link model) {
		Log.i(TAG, "DB Insert: " + model.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, model.apiID);
		values.put(KEY_HREF, model.href);
		values.put(KEY_URL, model.contentUrl);
		values.put(KEY_TITLE, model.title);
		values.put(KEY_BRIEF, model.brief);
		values.put(KEY_ASSET, model.AssetID);
		model.ID = (int) db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Rows are matched by href; apiid and href stay unchanged. Returns the number of rows changed.
	 */
	public int update(Link model) {
		Log.i(TAG, "DB Update: " + model.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_URL, model.contentUrl);
		values.put(KEY_TITLE, model.title);
		values.put(KEY_BRIEF, model.brief);
		values.put(KEY_ASSET, model.AssetID);
		int result = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[] { "" + model.href });
		db.close();
		return result;
	}
}
