/*
 * Stores ordered shop recommendations in the recommendShops table, each row tying a shop to a
 * user, a landmark, a category and a position. Reads go through cursorToModel, which maps columns
 * by fixed index, so Get and GetAll return models whose fields follow the table layout. A null
 * user is its own key: every read, update and delete switches to an IS NULL clause for it, because
 * a bound =? never matches NULL. All methods share one DbHelper and open and close a database
 * within each call.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.RecommendCategory;
import io.almezo.models.RecommendShop;

import java.util.ArrayList;

public class RecommendShopDao {
    public static final String TAG = "RecommendShopDao";

    /**
     * Column order here fixes the COLUMN_ indexes below, because a query with null columns returns
     * the columns in this order; adding or moving a column means renumbering those indexes.
     */
    public static final String CREATION_SQL = "CREATE TABLE recommendShops (id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,category TEXT,shop TEXT,landmark TEXT,myOrder INTEGER)";
    private static final String TABLE_NAME = "recommendShops";
    private static final String KEY_ID = "id";
    private static final String KEY_USER = "user";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_ORDER = "myOrder";

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_USER = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_SHOP = 3;
    private static final int COLUMN_LANDMARK = 4;
    private static final int COLUMN_ORDER = 5;

    private Context mContext;
    private DbHelper mDbHelper;

    public RecommendShopDao(Context context) {
        mContext = context;
        mDbHelper = new DbHelper(mContext);
    }

    /**
     * Expects a cursor already on a row of a query that selected every column, since each field is
     * read by position and not by name.
     */
    public RecommendShop cursorToModel(Cursor cursor) {
        RecommendShop item = new RecommendShop();
        item.ID = cursor.getInt(COLUMN_ID);
        item.UserID = cursor.getString(COLUMN_USER);
        item.CategoryID = cursor.getString(COLUMN_CATEGORY);
        item.ShopID = cursor.getString(COLUMN_SHOP);
        item.LandmarkID = cursor.getString(COLUMN_LANDMARK);
        item.shopOrder = cursor.getInt(COLUMN_ORDER);
        return item;
    }

    public RecommendShop Get(String userID, String landmarkID, String categoryID, int order) {
        RecommendShop result = null;

        // Without both a landmark and a category no query runs and null is returned.
        if (landmarkID != null && categoryID != null) {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor cursor;

            // The order is bound as text, so 3 is sent as "3". When several rows share the same
            // key, only the first one the cursor yields is returned.
            if (userID == null)
                cursor = db.query(TABLE_NAME, null, "user IS NULL AND landmark=? AND category=? AND myOrder=?", new String[]{landmarkID, categoryID, "" + order}, null, null, null);
            else
                cursor = db.query(TABLE_NAME, null, "user=? AND landmark=? AND category=? AND myOrder=?", new String[]{userID, landmarkID, categoryID, "" + order}, null, null, null);

            if (cursor.moveToFirst()) {
                result = cursorToModel(cursor);
            }

            cursor.close();
            db.close();
        }

        return result;
    }

    public ArrayList<RecommendShop> GetAll(String userID, String landmarkID, String categoryID) {
        ArrayList<RecommendShop> result = new ArrayList<RecommendShop>();

        if (landmarkID != null && categoryID != null) {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor cursor;

            // Rows come back sorted by myOrder ascending, so orders 2, 0, 1 are returned as 0, 1,
            // 2. No match, or a missing landmark or category, gives an empty list, never null.
            if (userID == null)
                cursor = db.query(TABLE_NAME, null, "user IS NULL AND landmark=? AND category=?", new String[]{landmarkID, categoryID}, null, null, KEY_ORDER);
            else
                cursor = db.query(TABLE_NAME, null, "user=? AND landmark=? AND category=?", new String[]{userID, landmarkID, categoryID}, null, null, KEY_ORDER);

            if (cursor.moveToFirst()) {
                do {
                    RecommendShop item = cursorToModel(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        return result;
    }


    public void Insert(RecommendShop item) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, item.UserID);
        values.put(KEY_CATEGORY, item.CategoryID);
        values.put(KEY_SHOP, item.ShopID);
        values.put(KEY_LANDMARK, item.LandmarkID);
        values.put(KEY_ORDER, item.shopOrder);

        // insert returns -1 on failure, and that value then ends up in item.ID.
        int newID = (int) db.insert(TABLE_NAME, null, values);

        Log.v(TAG, "Insert: " + item);
        item.ID = newID;

        db.close();
    }

    public int update(RecommendShop item) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, item.UserID);
        values.put(KEY_CATEGORY, item.CategoryID);
        values.put(KEY_SHOP, item.ShopID);
        values.put(KEY_LANDMARK, item.LandmarkID);
        values.put(KEY_ORDER, item.shopOrder);

        int result = 0;
        // The row is found by the item's own user, landmark, category and order, so those columns
        // are rewritten with the same values and in effect only the shop column changes. A result
        // of 0 means no stored row had that key.
        if (item.UserID == null)
            result = db.update(TABLE_NAME, values, "user IS NULL AND landmark=? AND category=? AND myOrder=?", new String[]{item.LandmarkID, item.CategoryID, "" + item.shopOrder});
        else
            result = db.update(TABLE_NAME, values, "user=? AND landmark=? AND category=? AND myOrder=?", new String[]{item.UserID, item.LandmarkID, item.CategoryID, "" + item.shopOrder});

        Log.v(TAG, "Update: " + item);

        db.close();
        return result;
    }

    public void Delete(RecommendCategory c) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Removes every row of that user at position c.order, across all landmarks and categories.
        if (c.UserID == null)
            db.delete(TABLE_NAME, KEY_USER + " IS NULL AND " + KEY_ORDER + "=?", new String[]{"" + c.order});
        else
            db.delete(TABLE_NAME, KEY_USER + "=? AND " + KEY_ORDER + "=?", new String[]{"" + c.UserID, "" + c.order});

        db.close();
    }
}
