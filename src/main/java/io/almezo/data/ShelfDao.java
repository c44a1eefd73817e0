/*
 * Caches shelf records in the shelfs table, keyed by apiid and linked to a shop through shopid.
 * Lookups by apiid or by href return the first matching row or null, and GetAllByShopID returns
 * one shop's shelves as a list. Each call builds its own DbHelper from the stored Context, opens
 * the database and closes it before returning, so no connection outlives a method.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Shelf;

import java.util.ArrayList;

public class ShelfDao {
    public static final String TAG = "ShelfDao";
    /**
     * Each COLUMN_ index is the position of a column in this statement, counting id as 0, so
     * changing this order means renumbering them to keep cursorToModel aligned.
     */
    public static final String CREATION_SQL = "CREATE TABLE shelfs (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,name TEXT,href TEXT,type TEXT,shopid TEXT,myOrder INTEGER)";

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_NAME = 2;
    private static final int COLUMN_HREF = 3;
    private static final int COLUMN_TYPE = 4;
    private static final int COLUMN_SHOPID = 5;
    private static final int COLUMN_ORDER = 6;

    private static final String TABLE_NAME = "shelfs";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_NAME = "name";
    private static final String KEY_HREF = "href";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SHOPID = "shopid";
    private static final String KEY_ORDER = "myOrder";

    private Context mContext;

    public ShelfDao(Context context) {
        mContext = context;
    }

    /**
     * Reads by position, relying on callers having queried with all columns selected.
     */
    public Shelf cursorToModel(Cursor cursor) {
        Shelf item = new Shelf();
        item.ID = cursor.getInt(COLUMN_ID);
        item.apiID = cursor.getString(COLUMN_APIID);
        item.name = cursor.getString(COLUMN_NAME);
        item.href = cursor.getString(COLUMN_HREF);
        item.type = cursor.getString(COLUMN_TYPE);
        item.ShopID = cursor.getString(COLUMN_SHOPID);
        item.order = cursor.getInt(COLUMN_ORDER);
        return item;
    }

    public Shelf Get(String id) {
        Shelf result = null;
        // A null id skips the database entirely and returns null.
        if (id != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + id}, null, null, null);

            if (cursor.moveToFirst()) {
                result = cursorToModel(cursor);
            }

            cursor.close();
            db.close();
        }
        return result;
    }

    public Shelf getByHref(String href) {
        Shelf result = null;
        if (href != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // If several rows share an href, the first one the query yields is returned.
            Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{"" + href}, null, null, null);

            if (cursor.moveToFirst()) {
                result = cursorToModel(cursor);
            }

            cursor.close();
            db.close();
        }
        return result;
    }

    public void Insert(Shelf item) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, item.apiID);
        values.put(KEY_NAME, item.name);
        values.put(KEY_HREF, item.href);
        values.put(KEY_TYPE, item.type);
        values.put(KEY_SHOPID, item.ShopID);
        values.put(KEY_ORDER, item.order);

        // The new row id, or -1 if the insert fails, is written back into item.ID. Inserting the
        // same apiid twice adds a second row, since the table declares no unique key on it.
        int newID = (int) db.insert(TABLE_NAME, null, values);

        item.ID = newID;

        db.close();
    }

    public int update(Shelf item) {
        Log.i(TAG, "Update: ID: " + item.apiID + ", Href: " + item.href);

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, item.apiID);
        values.put(KEY_NAME, item.name);
        values.put(KEY_HREF, item.href);
        values.put(KEY_TYPE, item.type);
        values.put(KEY_SHOPID, item.ShopID);
        values.put(KEY_ORDER, item.order);

        // Rows are matched on apiid, and the method returns how many changed. A result of 0 means
        // no shelf with that apiid is stored.
        int result = db.update(TABLE_NAME, values, KEY_APIID + "=?", new String[]{"" + item.apiID});
        db.close();
        return result;
    }

    public void Delete(String id) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // "" + id turns a null id into the text "null", so in that case only a row whose apiid is
        // that text would be removed.
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + id});
        db.close();
    }

    public ArrayList<Shelf> GetAllByShopID(String shopID) {
        ArrayList<Shelf> result = new ArrayList<Shelf>();
        if (shopID != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Rows are sorted by myOrder descending, so orders 1, 3, 2 come back as 3, 2, 1. A
            // null shopID yields an empty list without any query.
            Cursor cursor = db.query(TABLE_NAME, null, KEY_SHOPID + "=?", new String[]{"" + shopID}, null, null, KEY_ORDER + " DESC");

            if (cursor.moveToFirst()) {
                do {
                    Shelf item = cursorToModel(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        return result;
    }
}
