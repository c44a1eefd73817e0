/*
 * Keeps a local SQLite table that links a post to a category and a landmark with a discovery time,
 * and reads those links back newest first. Every method opens the database through a fresh
 * DbHelper and closes it before returning. Lookups and the bulk delete key on landmark, while
 * update and Delete key on the post id alone, so they reach every row for that post whatever its
 * landmark. cursorToModel relies on the COLUMN_* indexes following the column order of
 * CREATION_SQL.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.PostDiscovery;

import java.util.ArrayList;
import java.util.Date;

public class PostDiscoveryDao {
    private static final String KEY_ID = "id";
    private static final String KEY_POST = "post";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_TIME = "time";

    private static final String TABLE_NAME = "postDiscoveries";

    public static final String CREATION_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_POST + " TEXT," +
                    KEY_CATEGORY + " TEXT," +
                    KEY_LANDMARK + " TEXT," +
                    KEY_TIME + " INTEGER" +
                    ")";

    /**
     * The indexes follow the CREATION_SQL order, from id at 0 to time at 4, which is the order a
     * query with a null column list returns.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_POST = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_LANDMARK = 3;
    private static final int COLUMN_TIME = 4;

    public static final String TAG="PostDiscoveryDAO";

    private Context mContext;

    public PostDiscoveryDao(Context context) {

        mContext = context;
    }

    /**
     * 客户端和api转换。
     * @param cursor 指针
     * @return API实体类
     */
    public PostDiscovery cursorToModel(final Cursor cursor) {
        final PostDiscovery model = new PostDiscovery();
        model.ID = cursor.getInt(COLUMN_ID);
        model.PostID = cursor.getString(COLUMN_POST);
        model.CategoryID = cursor.getString(COLUMN_CATEGORY);
        model.LandmarkID=cursor.getString(COLUMN_LANDMARK);
        // time is stored as epoch milliseconds by Insert or update and is rebuilt as a Date here.
        model.time=new Date(cursor.getLong(COLUMN_TIME));
        return model;
    }

    /**
     * Returns the first row matching both landmark and post, or null when none does. Either id, if
     * null, is bound as the text "null".
     */
    public PostDiscovery Get(String landmarkID, String postID) {
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=? AND "+KEY_POST+"=?",
                new String[]{landmarkID+"",postID+""},
                null,
                null,
                null);
        PostDiscovery model=null;
        if(cursor.moveToFirst()){
            model = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return model;
    }
    /**
     * Removes every discovery for one landmark. Unlike the other methods, landmarkID is passed
     * without +"", so it must be non-null, because the Android binder throws on a null argument.
     */
    public void DeleteAll(String landmarkID) {
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(TABLE_NAME,"landmark=?",new String[]{landmarkID});//删除所有景点为landmarkId的

        database.close();
    }
    /**
     * Returns all discoveries for a landmark, ordered by time DESC so the newest comes first, or
     * an empty list when none match.
     */
    public ArrayList<PostDiscovery> GetAll(String landmarkID) {
        ArrayList<PostDiscovery> result=new ArrayList<>();
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=?",
                new String[]{landmarkID+""},
                null,
                null,
                KEY_TIME+" DESC");
        if (cursor.moveToFirst() == true)
        {
            do {
                PostDiscovery model=cursorToModel(cursor);
                result.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return result;
    }
    /**
     * Runs the same query and order as GetAll but stops once the list holds limit items. For
     * example, with 5 matching rows and a limit of 3, the loop adds rows one to three, and then
     * the size check ends it.
     */
    public ArrayList<PostDiscovery> GetWithLimit(String landmarkID,int limit) {
        ArrayList<PostDiscovery> result=new ArrayList<>();
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=?",
                new String[]{landmarkID+""},
                null,
                null,
                KEY_TIME+" DESC");
        if (cursor.moveToFirst() == true)
        {
            do {
                PostDiscovery model=cursorToModel(cursor);
                result.add(model);
            } while (cursor.moveToNext()&&result.size()<limit);
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Writes post, category, landmark and time and leaves id to SQLite; time must be non-null.
     * model.ID then gets the new rowid narrowed to int, or -1 if the insert fails.
     */
    public void Insert(PostDiscovery model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_POST,model.PostID);
        values.put(KEY_CATEGORY,model.CategoryID);
        values.put(KEY_LANDMARK,model.LandmarkID);
        values.put(KEY_TIME,model.time.getTime());

        final int newID =(int)database.insert(TABLE_NAME,null,values);
        model.ID = newID;
        database.close();
    }
    /**
     * Overwrites post, category, landmark and time on every row whose post equals model.PostID and
     * returns the count changed. The landmark is not part of the match, so if one post is stored
     * under two landmarks, both rows take the model's landmark.
     */
    public int update(PostDiscovery model){
        Log.i(TAG,"Update: Landmark "+model.LandmarkID+", Post: "+model.PostID);
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_POST,model.PostID);
        values.put(KEY_CATEGORY,model.CategoryID);
        values.put(KEY_LANDMARK,model.LandmarkID);
        values.put(KEY_TIME,model.time.getTime());

        final int rowsChanged = database.update(
                TABLE_NAME,
                values,
                KEY_POST + "=?",
                new String[]{model.PostID+""}
        );

        database.close();
        return rowsChanged;
    }
    /**
     * Deletes by post id alone, which removes that post's rows under every landmark. Only the
     * model's PostID is read.
     */
    public void Delete(PostDiscovery model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(
                TABLE_NAME,
                KEY_POST + "=?",
                new String[]{model.PostID+""});

        database.close();
    }
}
