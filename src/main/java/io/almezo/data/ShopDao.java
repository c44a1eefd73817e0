/*
 * Caches shop records in the shops table and converts between rows and Shop models. cursorToModel
 * maps columns by fixed position and is shared by Get, NewGet and getByHref, while Insert and
 * update build the same set of column values from a Shop. A shop without an apiId is never
 * written: Insert and update log and return before opening the database. Get and getByHref open
 * and close their own connection on each call, whereas NewGet runs on a database handed in by the
 * caller.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Shop;

public class ShopDao {
    public static final String TAG = "ShopDAO";
    /**
     * Each COLUMN_ index is the position of a column in this statement, counting id as 0, so
     * moving or removing any column here shifts every index after it.
     */
    public static final String CREATION_SQL = "CREATE TABLE shops (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,status TEXT,last INTEGER,image TEXT,address TEXT,telephone TEXT,isFav INTEGER,logo TEXT,category TEXT,introduction TEXT,goodCount INTEGER,middleCount INTEGER,badCount INTEGER,postCount INTEGER,almeZoNumber TEXT,cover TEXT,lat FLOAT,lng FLOAT,favCount INTEGER,isVisit INTEGER,startHour INTEGER,endHour INTEGER,reviewCount INTEGER,fare FLOAT,user TEXT,alipayAccount TEXT,alipayName TEXT,browseCount INTEGER)";

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_STATUS = 4;
    private static final int COLUMN_LAST = 5;
    private static final int COLUMN_IMAGE = 6;
    private static final int COLUMN_ADDRESS = 7;
    private static final int COLUMN_TELEPHONE = 8;
    private static final int COLUMN_ISFAV = 9;
    private static final int COLUMN_LOGO = 10;
    private static final int COLUMN_CATEGORY = 11;
    private static final int COLUMN_INTRODUCTION = 12;
    private static final int COLUMN_GOOD_COUNT = 13;
    private static final int COLUMN_MIDDLE_COUNT = 14;
    private static final int COLUMN_BAD_COUNT = 15;
    private static final int COLUMN_POST_COUNT = 16;
    private static final int COLUMN_ALMEZO_NUMBER = 17;
    private static final int COLUMN_COVER = 18;
    private static final int COLUMN_LAT = 19;
    private static final int COLUMN_LNG = 20;
    private static final int COLUMN_FAV_COUNT = 21;
    private static final int COLUMN_ISVISIT = 22;
    private static final int COLUMN_START_HOUR = 23;
    private static final int COLUMN_END_HOUR = 24;
    private static final int COLUMN_REVIEW_COUNT = 25;
    private static final int COLUMN_FARE = 26;
    private static final int COLUMN_USER = 27;
    private static final int COLUMN_ALIPAY_ACCOUNT = 28;
    private static final int COLUMN_ALIPAY_NAME = 29;
    private static final int COLUMN_BROWSE_COUNT = 30;

    private static final String TABLE_NAME = "shops";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATUS = "status";
    private static final String KEY_LAST = "last";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ISFAV = "isFav";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_INTRODUCTION = "introduction";
    private static final String KEY_GOOD_COUNT = "goodCount";
    private static final String KEY_MIDDLE_COUNT = "middleCount";
    private static final String KEY_BAD_COUNT = "badCount";
    private static final String KEY_POST_COUNT = "postCount";
    private static final String KEY_ALMEZO_NUMBER = "almeZoNumber";
    private static final String KEY_COVER = "cover";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_FAV_COUNT = "favCount";
    private static final String KEY_ISVISIT = "isVisit";
    private static final String KEY_START_HOUR = "startHour";
    private static final String KEY_END_HOUR = "endHour";
    private static final String KEY_REVIEW_COUNT = "reviewCount";
    private static final String KEY_FARE = "fare";
    private static final String KEY_USER = "user";
    private static final String KEY_ALIPAY_ACCOUNT = "alipayAccount";
    private static final String KEY_ALIPAY_NAME = "alipayName";
    private static final String KEY_BROWSE_COUNT = "browseCount";

    private Context mContext;

    public ShopDao(Context context) {
        mContext = context;
    }

    /**
     * Assumes a cursor on a row of a select-all query on shops. Some values need conversion:
     * isVisit is stored as an integer, and lat, lng and fare are floating point values read with
     * getDouble.
     */
    public Shop cursorToModel(Cursor cursor) {
        Shop item = new Shop();
        item.ID = cursor.getInt(COLUMN_ID);
        item.apiId = cursor.getString(COLUMN_APIID);
        item.href = cursor.getString(COLUMN_HREF);
        item.name = cursor.getString(COLUMN_NAME);
        item.status = cursor.getString(COLUMN_STATUS);
        item.fullAddress = cursor.getString(COLUMN_ADDRESS);
        item.telephone = cursor.getString(COLUMN_TELEPHONE);
        item.image = cursor.getString(COLUMN_IMAGE);
        item.LogoID = cursor.getString(COLUMN_LOGO);
        item.CategoryID = cursor.getString(COLUMN_CATEGORY);
        item.introduction = cursor.getString(COLUMN_INTRODUCTION);
        item.goodCount = cursor.getInt(COLUMN_GOOD_COUNT);
        item.middleCount = cursor.getInt(COLUMN_MIDDLE_COUNT);
        item.badCount = cursor.getInt(COLUMN_BAD_COUNT);
        item.almeZoNumber = cursor.getString(COLUMN_ALMEZO_NUMBER);
        item.CoverID = cursor.getString(COLUMN_COVER);
        item.lat = cursor.getDouble(COLUMN_LAT);
        item.lng = cursor.getDouble(COLUMN_LNG);
        item.favCount = cursor.getInt(COLUMN_FAV_COUNT);
        // Any nonzero value reads as true (1 or 2, for example) and 0 reads as false, reversing
        // the 1/0 written by Insert and update.
        item.isVisit = cursor.getInt(COLUMN_ISVISIT) == 0 ? false : true;
        item.startHour = cursor.getInt(COLUMN_START_HOUR);
        item.endHour = cursor.getInt(COLUMN_END_HOUR);
        item.reviewCount = cursor.getInt(COLUMN_REVIEW_COUNT);
        item.fare = cursor.getDouble(COLUMN_FARE);
        item.UserID = cursor.getString(COLUMN_USER);
        item.alipayAccount = cursor.getString(COLUMN_ALIPAY_ACCOUNT);
        item.alipayName = cursor.getString(COLUMN_ALIPAY_NAME);
        item.browseCount = cursor.getInt(COLUMN_BROWSE_COUNT);
        return item;
    }

    public Shop Get(String id) {
        Shop result = null;
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // A null id is concatenated into the text "null" rather than bound as SQL NULL, so it
        // matches only a row whose apiid is that text. If several rows share an apiid, only the
        // first is returned.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + id}, null, null, null);

        if (cursor.moveToFirst()) {
            result = cursorToModel(cursor);
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * Performs the same lookup as Get, but on a database the caller opened. The cursor is closed
     * here while the database is left open for the caller to close, which lets several lookups
     * share one connection.
     */
    public Shop NewGet(SQLiteDatabase db, String id) {
        Shop result = null;

        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + id}, null, null, null);

        if (cursor.moveToFirst()) {
            result = cursorToModel(cursor);
        }

        cursor.close();
        return result;
    }

    public Shop getByHref(String href) {
        Shop result = null;
        // A null href returns null without opening the database.
        if (href != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{"" + href}, null, null, null);

            if (cursor.moveToFirst()) {
                result = cursorToModel(cursor);
            }

            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Logs the attempt, then writes every mapped field as a new row and stores the new row id in
     * item.ID. An item that is skipped keeps whatever ID it already had.
     */
    public void Insert(Shop item) {
        Log.i(TAG, "Insert: ID: " + item.apiId + ", Href: " + item.href);
        // do not insert if ID is null
        if (item.apiId == null) {
            Log.i(TAG, "Not Inserting this item");
            return;
        }
        // A fresh DbHelper is built for this call, and its database is released by db.close() at
        // the end.
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, item.apiId);
        values.put(KEY_HREF, item.href);
        values.put(KEY_NAME, item.name);
        values.put(KEY_STATUS, item.status);
        values.put(KEY_ADDRESS, item.fullAddress);
        values.put(KEY_TELEPHONE, item.telephone);
        values.put(KEY_IMAGE, item.image);
        values.put(KEY_LOGO, item.LogoID);
        values.put(KEY_CATEGORY, item.CategoryID);
        values.put(KEY_INTRODUCTION, item.introduction);
        values.put(KEY_GOOD_COUNT, item.goodCount);
        values.put(KEY_MIDDLE_COUNT, item.middleCount);
        values.put(KEY_BAD_COUNT, item.badCount);
        values.put(KEY_ALMEZO_NUMBER, item.almeZoNumber);
        values.put(KEY_COVER, item.CoverID);
        values.put(KEY_LAT, item.lat);
        values.put(KEY_LNG, item.lng);
        values.put(KEY_FAV_COUNT, item.favCount);
        // Stored as 1 or 0 because SQLite has no boolean type; cursorToModel converts it back.
        values.put(KEY_ISVISIT, item.isVisit ? 1 : 0);
        values.put(KEY_START_HOUR, item.startHour);
        values.put(KEY_END_HOUR, item.endHour);
        values.put(KEY_REVIEW_COUNT, item.reviewCount);
        values.put(KEY_FARE, item.fare);
        values.put(KEY_USER, item.UserID);
        values.put(KEY_ALIPAY_ACCOUNT, item.alipayAccount);
        values.put(KEY_ALIPAY_NAME, item.alipayName);
        values.put(KEY_BROWSE_COUNT, item.browseCount);

        // The insert result is -1 on failure. Inserting an apiid that is already stored simply
        // adds another row.
        int newID = (int) db.insert(TABLE_NAME, null, values);

        item.ID = newID;

        db.close();
    }

    public int update(Shop item) {
        Log.i(TAG, "Update: ID: " + item.apiId + ", Href: " + item.href);
        // To a caller, returning 0 here looks the same as an update that matched no row.
        if (item.apiId == null) {
            Log.i(TAG, "Not Updating this item");
            return 0;
        }

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, item.apiId);
        values.put(KEY_HREF, item.href);
        values.put(KEY_NAME, item.name);
        values.put(KEY_STATUS, item.status);
        values.put(KEY_ADDRESS, item.fullAddress);
        values.put(KEY_TELEPHONE, item.telephone);
        values.put(KEY_IMAGE, item.image);
        values.put(KEY_LOGO, item.LogoID);
        values.put(KEY_CATEGORY, item.CategoryID);
        values.put(KEY_INTRODUCTION, item.introduction);
        values.put(KEY_GOOD_COUNT, item.goodCount);
        values.put(KEY_MIDDLE_COUNT, item.middleCount);
        values.put(KEY_BAD_COUNT, item.badCount);
        values.put(KEY_ALMEZO_NUMBER, item.almeZoNumber);
        values.put(KEY_COVER, item.CoverID);
        values.put(KEY_LAT, item.lat);
        values.put(KEY_LNG, item.lng);
        values.put(KEY_FAV_COUNT, item.favCount);
        values.put(KEY_ISVISIT, item.isVisit ? 1 : 0);
        values.put(KEY_START_HOUR, item.startHour);
        values.put(KEY_END_HOUR, item.endHour);
        values.put(KEY_REVIEW_COUNT, item.reviewCount);
        values.put(KEY_FARE, item.fare);
        values.put(KEY_USER, item.UserID);
        values.put(KEY_ALIPAY_ACCOUNT, item.alipayAccount);
        values.put(KEY_ALIPAY_NAME, item.alipayName);
        values.put(KEY_BROWSE_COUNT, item.browseCount);

        // Rows are matched by href rather than apiid, and every listed column, including apiid, is
        // overwritten. A stored shop with the same href therefore takes this item's apiid, and a
        // null href becomes the text "null" in the argument. The result is the number of rows
        // changed.
        int result = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[]{"" + item.href});
        db.close();
        return result;
    }

    public void Delete(String id) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Removes every row with this apiid. An id that is not stored changes nothing.
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + id});
        db.close();
    }
}
