/*
 * Caches Product records in the SQLite products table. Insert writes a row, update rewrites it by
 * href, Delete removes it by apiid, and Get and getByHref read one row back through cursorToModel.
 * Each call opens the database through a new DbHelper and closes it before returning. The COLUMN_*
 * indexes must stay in the column order of CREATION_SQL, because cursorToModel reads by position.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Product;

public class ProductDao {
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "name";
    private static final String KEY_PRICE = "price";
    private static final String KEY_ORIGIN_PRICE = "originPrice";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ASSET = "asset";
    private static final String KEY_SHOP = "shop";

    private static final String TABLE_NAME = "products";

    /**
     * price and originPrice are declared DOUBLE, which SQLite gives REAL affinity, and they are
     * read back with getDouble.
     */
    public static final String CREATION_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_APIID + " TEXT," +
                    KEY_HREF + " TEXT," +
                    KEY_NAME + " TEXT," +
                    KEY_PRICE + " DOUBLE," +
                    KEY_ORIGIN_PRICE + " DOUBLE," +
                    KEY_DESCRIPTION + " TEXT," +
                    KEY_ASSET + " TEXT," +
                    KEY_SHOP + " TEXT" +
                    ")";

    /**
     * These are column positions for rows from a query with a null column list, from id at 0 to
     * shop at 8.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_PRICE = 4;
    private static final int COLUMN_ORIGIN_PRICE = 5;
    private static final int COLUMN_DESCRIPTION = 6;
    private static final int COLUMN_ASSET = 7;
    private static final int COLUMN_SHOP = 8;


    public static final String TAG="ProductDao";

    private Context mContext;

    public ProductDao(Context context) {
        mContext = context;
    }

    /**
     * 客户端和api转换。
     * @param cursor 指针
     * @return API实体类
     */
    public Product cursorToModel(final Cursor cursor) {
        // Converts the row under the cursor, so the cursor must already be on a row. Get and
        // getByHref call this only after moveToFirst returns true.
        final Product product = new Product();
        product.ID = cursor.getInt(COLUMN_ID);
        product.apiID = cursor.getString(COLUMN_APIID);
        product.href = cursor.getString(COLUMN_HREF);
        product.name = cursor.getString(COLUMN_NAME);
        product.price = cursor.getDouble(COLUMN_PRICE);
        product.originPrice = cursor.getDouble(COLUMN_ORIGIN_PRICE);
        product.description = cursor.getString(COLUMN_DESCRIPTION);
        product.AssetID = cursor.getString(COLUMN_ASSET);
        product.ShopID= cursor.getString(COLUMN_SHOP);
        return product;
    }

    /**
     * Returns the first product whose apiid equals id, or null when id is null or nothing matches.
     * A null id returns before the database is opened.
     */
    public Product Get(String id) {
        if(id==null)
            return null;
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_APIID + "=?",
                new String[]{id+""},
                null,
                null,
                null);
        Product result = null;
        if(cursor.moveToFirst()){
            result = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Works like Get but matches on href.
     */
    public Product getByHref(String href) {
        if(href==null)
            return null;
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_HREF + "=?",
                new String[]{href+""},
                null,
                null,
                null);
        Product result = null;
        if(cursor.moveToFirst()){
            result = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Stores every field except ID, which SQLite assigns. model.ID then holds the new rowid
     * narrowed to int, or -1 when the insert fails.
     */
    public void Insert(Product model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.apiID);
        values.put(KEY_HREF,model.href);
        values.put(KEY_NAME,model.name);
        values.put(KEY_PRICE,model.price);
        values.put(KEY_ORIGIN_PRICE,model.originPrice);
        values.put(KEY_DESCRIPTION,model.description);
        values.put(KEY_ASSET,model.AssetID);
        values.put(KEY_SHOP,model.ShopID);

        final int newID =(int)database.insert(TABLE_NAME,null,values);
        model.ID = newID;
        database.close();
    }
    /**
     * Rewrites all columns, apiid included, on rows whose href equals model.href, and returns how
     * many rows changed; 0 means no row has that href. Because href is the match key, a product
     * whose href differs from the stored one finds no row.
     */
    public int update(Product model){
        Log.i(TAG,"Update: ID: "+model.apiID+", Href: "+model.href);
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.apiID);
        values.put(KEY_HREF,model.href);
        values.put(KEY_NAME,model.name);
        values.put(KEY_PRICE,model.price);
        values.put(KEY_ORIGIN_PRICE,model.originPrice);
        values.put(KEY_DESCRIPTION,model.description);
        values.put(KEY_ASSET,model.AssetID);
        values.put(KEY_SHOP,model.ShopID);

        final int rowsChanged = database.update(
                TABLE_NAME,
                values,
                KEY_HREF + "=?",
                new String[]{model.href+""}
        );

        database.close();
        return rowsChanged;
    }
    /**
     * Removes every row with the given apiid. There is no null check here, so a null id is bound
     * as the text "null".
     */
    public void Delete(String id){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(
                TABLE_NAME,
                KEY_APIID + "=?",
                new String[]{id+""});

        database.close();
    }
}
