/*
 * Stores and reads ShopPreference records in the SQLite table "follows", mapping each model field
 * to one column. Each public method opens its own database through a new DbHelper, runs one query
 * or write, then closes the cursor and the database, so no connection is kept between calls. Every
 * read turns rows into models through cursorToModel, which reads columns by position. Get, update
 * and Delete find rows by their user and shop values rather than by id; the schema does not make
 * that pair unique, so Get takes the first match while update and Delete affect every match.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.ShopPreference;

import java.util.ArrayList;

public class ShopPreferenceDao {
    public static final String TAG = "ShopPreferenceDao";
    private Context mContext;

    private static final String TABLE_NAME = "follows";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_USER = "user";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_ORDER = "myOrder";

    /**
     * Positions follow the column order in CREATION_SQL (id, apiid, href, user, shop, myOrder).
     * They are valid only because every query here passes a null projection, which returns all
     * columns in table order.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_USER = 3;
    private static final int COLUMN_SHOP = 4;
    private static final int COLUMN_ORDER = 5;



    /**
     * The column order here fixes the positions read by the COLUMN_ constants, so reordering these
     * columns means changing those constants too.
     */
    public static final String CREATION_SQL = "CREATE TABLE "+TABLE_NAME+" ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
            KEY_APIID + " TEXT,"+
            KEY_HREF + " TEXT,"+
            KEY_USER + " TEXT,"+
            KEY_SHOP + " TEXT,"+
            KEY_ORDER + " INTEGER)";

    public ShopPreferenceDao(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved it onto
     * a row. The id and order columns are read as int.
     */
    public ShopPreference cursorToModel(Cursor cursor){
        ShopPreference spf = new ShopPreference();
        spf.ID = cursor.getInt(COLUMN_ID);
        spf.ApiID = cursor.getString(COLUMN_APIID);
        spf.href = cursor.getString(COLUMN_HREF);
        spf.UserID = cursor.getString(COLUMN_USER);
        spf.ShopID = cursor.getString(COLUMN_SHOP);
        spf.order = cursor.getInt(COLUMN_ORDER);
        return  spf;
    }

    /**
     * Returns null when no row matches. With no ORDER BY, the row chosen among several matches is
     * not defined. The ""+ concatenation turns a null argument into the text "null", which is then
     * matched literally.
     */
    public ShopPreference Get(String userID,String shopID){
        ShopPreference spf = null;
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_USER+"=? AND "+KEY_SHOP+"=?", new String[] {""+userID,""+shopID} , null, null, null);
        if (cursor.moveToFirst()){
            spf = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return  spf;
    }

    public ArrayList<ShopPreference> GetAll(String userID){
        ArrayList<ShopPreference> preferences = new ArrayList<ShopPreference>();
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorted by myOrder, highest first: stored orders 3, 1, 2 come back as 3, 2, 1. The list
        // is empty when the user has no rows.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_USER + "=?", new String[]{""+userID} , null, null, KEY_ORDER+" DESC");
        if (cursor.moveToFirst()) {
            do {
                ShopPreference model = cursorToModel(cursor);
                preferences.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return preferences;
    }

    public ShopPreference getByHref(String href) {
        ShopPreference tmpModel = null;
        // A null href returns null without opening the database.
        if (href != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{""+href} , null, null, null);
            if (cursor.moveToFirst()){
                tmpModel = cursorToModel(cursor);
            }
            cursor.close();
            db.close();
        }
        return tmpModel;
    }

    public void Insert(ShopPreference model){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.ApiID);
        values.put(KEY_HREF , model.href);
        values.put(KEY_USER,model.UserID);
        values.put(KEY_SHOP,model.ShopID);
        values.put(KEY_ORDER,model.order);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so model.ID becomes -1
        // when the insert fails. The long id is narrowed to int.
        int newID = (int)db.insert(TABLE_NAME, null, values);
        Log.v(TAG,"Insert: "+model);
        model.ID = newID;
        db.close();
    }

    public int update(ShopPreference model){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_APIID, model.ApiID);
        values.put(KEY_HREF, model.href);
        values.put(KEY_USER, model.UserID);
        values.put(KEY_SHOP, model.ShopID);
        values.put(KEY_ORDER,model.order);

        // Returns the number of rows changed. 0 means no row had this user and shop; this method
        // never inserts one. model.ID is not used to find the row.
        int ret = db.update(TABLE_NAME, values, KEY_USER + "=? AND " + KEY_SHOP + "=?", new String[]{"" + model.UserID, "" + model.ShopID});
        db.close();
        return ret;
    }

    public void Delete(ShopPreference model){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this user and shop, whatever model.ID holds.
        db.delete(TABLE_NAME, KEY_USER + "=? AND " + KEY_SHOP + "=?", new String[]{"" + model.UserID, "" + model.ShopID});
        db.close();
    }

}
