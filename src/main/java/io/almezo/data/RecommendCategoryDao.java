/*
 * Keeps per-user recommended categories with a sort order in the SQLite recommendCategories table,
 * where a null user marks rows that belong to no user. Each method builds its own DbHelper, opens
 * the database and closes it before returning. Get, GetAll, update and Delete use an IS NULL
 * condition when the user is null and an equality match otherwise. update and Delete share
 * whereUserAndCategory and userAndCategoryArgs, so their conditions line up. Reads convert rows
 * with cursorToModel, which depends on the COLUMN_* indexes matching the CREATION_SQL column
 * order.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.RecommendCategory;

import java.util.ArrayList;

public class RecommendCategoryDao {
    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORY = "category";
    /**
     * ORDER is an SQL keyword, so a column named order would need quoting in every statement.
     */
    private static final String KEY_ORDER = "myOrder";
    private static final String KEY_USER = "user";

    private static final String TABLE_NAME = "recommendCategories";

    /**
     * The table is created with the columns id, user, category and myOrder in that order, and the
     * COLUMN_* indexes below mirror it, even though KEY_CATEGORY is declared before KEY_USER.
     */
    public static final String CREATION_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_USER + " TEXT," +
                    KEY_CATEGORY + " TEXT," +
                    KEY_ORDER + " INTEGER" +
                    ")";

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_USER = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_ORDER = 3;

    public static final String TAG="RecommendCategoryDao";

    private Context mContext;

    public RecommendCategoryDao(Context context) {

        mContext = context;
    }

    /**
     * 客户端和api转换。
     * @param cursor 指针
     * @return API实体类
     */
    public RecommendCategory cursorToModel(final Cursor cursor) {
        // Reads the row under the cursor, so callers must first move it onto a row with
        // moveToFirst or moveToNext.
        final RecommendCategory model = new RecommendCategory();
        model.ID = cursor.getInt(COLUMN_ID);
        model.UserID = cursor.getString(COLUMN_USER);
        model.CategoryID = cursor.getString(COLUMN_CATEGORY);
        model.order=cursor.getInt(COLUMN_ORDER);
        return model;
    }
    //获取用户组中指定分类
    public RecommendCategory Get(String userID, String categoryID) {
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor;
        if(userID==null){
            cursor= database.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL AND " + KEY_CATEGORY + "=?",
                    new String[]{categoryID + ""},
                    null,
                    null,
                    null);
        }else {
            cursor = database.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=? AND " + KEY_CATEGORY + "=?",
                    new String[]{userID + "", categoryID + ""},
                    null,
                    null,
                    null);
        }
        RecommendCategory result=null;
        if(cursor.moveToFirst()){
            result = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Returns one user's categories sorted by myOrder DESC, with the highest order first. A null
     * userID returns the rows that have no user, and an empty list comes back when nothing
     * matches.
     */
    public ArrayList<RecommendCategory> GetAll(String userID) {
        ArrayList<RecommendCategory> result=new ArrayList<>();
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        if(userID==null)
        {
            cursor= database.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL",
                    null,
                    null,
                    null,
                    KEY_ORDER+" DESC");
        }
        else
        {
            cursor= database.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=?",
                    new String[]{userID+""},
                    null,
                    null,
                    KEY_ORDER+" DESC");
        }
        if (cursor.moveToFirst() == true)
        {
            do {
                RecommendCategory model=cursorToModel(cursor);
                result.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return result;
    }
    /**
     * Returns every row regardless of user, with no ORDER BY, so the order is whatever SQLite
     * yields.
     */
    public ArrayList<RecommendCategory> GetEverything() {
        ArrayList<RecommendCategory> result=new ArrayList<>();
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;

        cursor= database.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

        if (cursor.moveToFirst() == true)
        {
            do {
                RecommendCategory model=cursorToModel(cursor);
                result.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Writes user, category and order and lets SQLite assign id; model.ID then gets the new rowid
     * narrowed to int, or -1 when the insert fails. No existing user and category pair is looked
     * up first, so two calls store two rows.
     */
    public void Insert(RecommendCategory model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_USER,model.UserID);
        values.put(KEY_CATEGORY,model.CategoryID);
        values.put(KEY_ORDER,model.order);

        final int newID =(int)database.insert(TABLE_NAME,null,values);
        Log.v(TAG,"Insert: "+model);
        model.ID = newID;
        database.close();
    }
    /**
     * Writes user, category and order to the rows matched by the model's user and category. Since
     * those two are also the values written, only order actually changes.
     */
    public int update(RecommendCategory model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_USER,model.UserID);
        values.put(KEY_CATEGORY,model.CategoryID);
        values.put(KEY_ORDER,model.order);

        // Matches on user and category together. A null user is matched with IS NULL as in Get;
        // the category is bound with +"", so a null becomes the text "null". Returns the number
        // of rows changed.
        final int rowsChanged = database.update(
                TABLE_NAME,
                values,
                whereUserAndCategory(model),
                userAndCategoryArgs(model)
        );
        Log.v(TAG,"Update: "+model);
        database.close();
        return rowsChanged;
    }
    /**
     * Removes every row for the model's user and category pair; a null user matches rows stored
     * without a user.
     */
    public void Delete(RecommendCategory model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(
                TABLE_NAME,
                whereUserAndCategory(model),
                userAndCategoryArgs(model));

        database.close();
    }

    // A null user is matched with IS NULL, as in Get, since user=NULL is never true in SQL.
    private static String whereUserAndCategory(RecommendCategory model) {
        return model.UserID==null ? KEY_USER + " IS NULL AND "+KEY_CATEGORY+"=?" : KEY_USER + "=? AND "+KEY_CATEGORY+"=?";
    }

    /**
     * The arguments fit the placeholders chosen by whereUserAndCategory: only the category when
     * the user is null, otherwise user then category. For example, user "u1" and category "c2"
     * give {"u1","c2"}.
     */
    private static String[] userAndCategoryArgs(RecommendCategory model) {
        return model.UserID==null ? new String[]{model.CategoryID+""} : new String[]{model.UserID+"",model.CategoryID+""};
    }
}
