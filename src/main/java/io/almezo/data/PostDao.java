/*
 * Caches Post records in the SQLite posts table and turns rows back into Post objects. Each public
 * method builds its own DbHelper, opens the database, runs one query, insert, update or delete,
 * and closes the database before returning, so no connection is held between calls. Reads go
 * through cursorToModel, which relies on the COLUMN_* indexes matching the column order in
 * CREATION_SQL. Rows are keyed by apiid in Get and Delete, by href in getByHref and update, and by
 * shop in GetAll.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Post;
import io.almezo.models.PostList;

import java.util.Date;

public class PostDao {
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_STATUS = "status"; //未使用
    private static final String KEY_TIME = "time";
    private static final String KEY_IMAGE = "image";//未使用
    private static final String KEY_READ = "reads";
    private static final String KEY_LIKE = "likes";
    private static final String KEY_ISLIKE = "isLike";
    private static final String KEY_SHOP = "shop";

    private static final String TABLE_NAME = "posts";

    /**
     * Columns are listed in the same order as the COLUMN_* indexes below. Adding or moving a
     * column here means shifting those indexes too, or cursorToModel reads the wrong fields.
     */
    public static final String CREATION_SQL =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_APIID + " TEXT," +
                    KEY_HREF + " TEXT," +
                    KEY_CONTENT + " TEXT," +
                    KEY_STATUS + " TEXT," +
                    KEY_TIME + " INTEGER," +
                    KEY_IMAGE + " TEXT," +
                    KEY_READ + " INTEGER," +
                    KEY_LIKE + " INTEGER," +
                    KEY_ISLIKE + " INTEGER," +
                    KEY_SHOP + " TEXT" +
                    ")";

    /**
     * These are positions in a row from a query with a null column list, which returns every
     * column in table order: id is at 0 and shop is at 10.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_CONTENT = 3;
    private static final int COLUMN_STATUS = 4;
    private static final int COLUMN_TIME = 5;
    private static final int COLUMN_IMAGE = 6;
    private static final int COLUMN_READ = 7;
    private static final int COLUMN_LIKE = 8;
    private static final int COLUMN_ISLIKE = 9;
    private static final int COLUMN_SHOP = 10;

    public static final String TAG="PostDAO";

    private Context mContext;

    public PostDao(Context context) {

        mContext = context;
    }

    /**
     * 客户端和api转换。
     * @param cursor 指针
     * @return API实体类
     */
    public Post cursorToModel(final Cursor cursor) {
        // Reads the row under the cursor, so the caller must already have moved it onto a row. The
        // status and image columns are not copied.
        final Post post = new Post();

        post.ID = cursor.getInt(COLUMN_ID);
        post.apiID = cursor.getString(COLUMN_APIID);
        post.href=cursor.getString(COLUMN_HREF);
        post.content=cursor.getString(COLUMN_CONTENT);
        // time holds the millisecond value written from creationTime.getTime(), and it is turned
        // back into a Date here.
        post.creationTime=new Date(cursor.getLong(COLUMN_TIME));
        post.readCount=cursor.getInt(COLUMN_READ);
        post.likeCount=cursor.getInt(COLUMN_LIKE);
        // isLike is stored as an integer, and any value above zero reads as true, so 1 gives true
        // and 0 gives false.
        post.isLike=cursor.getInt(COLUMN_ISLIKE)>0;
        post.ShopID=cursor.getString(COLUMN_SHOP);
        return post;
    }

    /**
     * Returns the first row whose apiid equals id, or null when none matches. The id is bound with
     * +"", so a null id searches for the text "null" instead of failing.
     */
    public Post Get(String id) {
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
        Post post = null;
        if(cursor.moveToFirst()){
            post = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return post;
    }

    /**
     * Adds every post whose shop equals shopID to a new PostList, in the order the cursor yields
     * them. When nothing matches, the empty branch is taken and no items are added.
     */
    public PostList GetAll(String shopID) {
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final Cursor cursor= database.query(
                TABLE_NAME,
                null,
                KEY_SHOP + "=?",
                new String[]{shopID+""},
                null,
                null,
                null);
        PostList result = new PostList();
        if (cursor.moveToFirst() == false) {

        }else {

            do {
                Post item=cursorToModel(cursor);
                result.items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Works like Get but matches on href, and a null href returns null at once without opening the
     * database.
     */
    public Post getByHref(String href) {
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
        Post post = null;
        if(cursor.moveToFirst()){
            post = cursorToModel(cursor);
        }
        cursor.close();
        database.close();
        return post;
    }

    /**
     * Writes every field except ID and lets SQLite assign the id. creationTime must be non-null,
     * because getTime is called on it.
     */
    public void Insert(Post model){
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();


        final ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.apiID);
        values.put(KEY_HREF,model.href);
        values.put(KEY_CONTENT,model.content);
        values.put(KEY_READ,model.readCount);
        values.put(KEY_LIKE,model.likeCount);
        values.put(KEY_ISLIKE,model.isLike);
        values.put(KEY_TIME,model.creationTime.getTime());
        values.put(KEY_SHOP,model.ShopID);

        // insert returns the new rowid as a long, or -1 on failure. That value is narrowed to int
        // and stored in model.ID, so a failed insert leaves ID at -1.
        final int newID =(int)database.insert(TABLE_NAME,null,values);
        model.ID = newID;
        database.close();
    }
    /**
     * Rewrites every column, apiid included, on rows whose href equals model.href, and returns the
     * number of rows changed. A result of 0 means no stored row has that href. Because href is
     * both the match key and a written value, a post whose href differs from the stored one
     * matches nothing here.
     */
    public int update(Post model){
        Log.i(TAG,"Update: ID: "+model.apiID+", Href: "+model.href);
        final DbHelper dbHelper = new DbHelper(mContext);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.apiID);
        values.put(KEY_HREF,model.href);
        values.put(KEY_CONTENT,model.content);
        values.put(KEY_READ,model.readCount);
        values.put(KEY_LIKE,model.likeCount);
        values.put(KEY_ISLIKE,model.isLike);
        values.put(KEY_TIME,model.creationTime.getTime());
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
     * Removes every row whose apiid equals id; a null id is bound as the text "null".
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
