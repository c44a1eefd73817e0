/*
 * Stores and reads User profiles in the SQLite table "users". Rows are found by username (Get,
 * NewGet), href (getByHref, update) or api id (Delete). Every read goes through cursorToModel,
 * which reads columns by position. Most methods open a new DbHelper database and close it before
 * returning. NewGet instead works on a database the caller already holds and leaves it open, so
 * several lookups can share one connection.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.User;

public class UserDao {
    public static final String TAG = "UserDAO";
    private Context mContext;

    private static final String TABLE_NAME = "users";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "username";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_HEAD = "head";
    private static final String KEY_COVER = "cover";
    private static final String KEY_ADDRESS = "addresses";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_HEADID = "headID";

    /**
     * These positions follow the column order in CREATION_SQL, not the order of the KEY_ constants
     * above: gender comes before nickname, and telephone before shop. They hold only for queries
     * with a null projection, which return every column in table order.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_GENDER = 4;
    private static final int COLUMN_NICKNAME = 5;
    private static final int COLUMN_HEAD = 6;
    private static final int COLUMN_COVER = 7;
    private static final int COLUMN_ADDRESS = 8;
    private static final int COLUMN_TELEPHONE = 9;
    private static final int COLUMN_SHOP = 10;
    private static final int COLUMN_HEADID = 11;


    /**
     * Reordering or inserting columns here shifts the positions that the COLUMN_ constants must
     * match.
     */
    public static final String CREATION_SQL = "CREATE TABLE "+TABLE_NAME+" ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
            KEY_APIID + " TEXT,"+
            KEY_HREF + " TEXT,"+
            KEY_NAME + " TEXT,"+
            KEY_GENDER + " TEXT,"+
            KEY_NICKNAME + " TEXT,"+
            KEY_HEAD + " TEXT,"+
            KEY_COVER + " TEXT,"+
            KEY_ADDRESS + " TEXT," +
            KEY_TELEPHONE + " TEXT," +
            KEY_SHOP + " TEXT,"+
            KEY_HEADID + " TEXT)";

    public UserDao(Context context) {
        this.mContext = context;
    }


    /**
     * Reads the row under the cursor, so the caller must already have moved the cursor onto a row.
     * Each text column is copied into its field by position.
     */
    public User cursorToModel(Cursor cursor){
        User tmpUser = new User();
        tmpUser.ID = cursor.getInt(COLUMN_ID);
        tmpUser.apiId = cursor.getString(COLUMN_APIID);
        tmpUser.href = cursor.getString(COLUMN_HREF);
        tmpUser.username = cursor.getString(COLUMN_NAME);
        tmpUser.headImage = cursor.getString(COLUMN_HEAD);
        tmpUser.coverImage = cursor.getString(COLUMN_COVER);
        tmpUser.gender = cursor.getString(COLUMN_GENDER);
        tmpUser.nickname = cursor.getString(COLUMN_NICKNAME);
        tmpUser.telephone = cursor.getString(COLUMN_TELEPHONE);
        tmpUser.ShopID = cursor.getString(COLUMN_SHOP);
        tmpUser.HeadID = cursor.getString(COLUMN_HEADID);
        return  tmpUser;
    }

    /**
     * Looks the user up by username. Returns null when nothing matches; if several rows match, the
     * first one the query returns is used.
     */
    public User Get(String username){
        User tmpUser = null;
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_NAME + "=?", new String[]{""+username} , null, null, null);
        if (cursor.moveToFirst()){
            tmpUser = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return  tmpUser;
    }

    /**
     * Same lookup as Get, but it uses the caller's database and closes only the cursor. The caller
     * owns the database and must close it.
     */
    public User NewGet(SQLiteDatabase db,String username){
        User tmpUser = null;
        Cursor cursor = db.query(TABLE_NAME, null, KEY_NAME+"=?", new String[] {""+username} , null, null, null);
        if (cursor.moveToFirst()){
            tmpUser = cursorToModel(cursor);
        }
        cursor.close();
        return  tmpUser;
    }

    public User getByHref(String href) {
        User tmpUser = null;
        // A null href returns null without opening the database.
        if (href != null) {
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{""+href} , null, null, null);
            if (cursor.moveToFirst()){
                tmpUser = cursorToModel(cursor);
            }
            cursor.close();
            db.close();
        }
        return tmpUser;
    }


    public void Insert(User model){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID,model.apiId);
        values.put(KEY_HREF , model.href);
        values.put(KEY_NAME,model.username);
        values.put(KEY_HEAD,model.headImage);
        values.put(KEY_COVER,model.coverImage);
        values.put(KEY_GENDER,model.gender);
        values.put(KEY_NICKNAME,model.nickname);
        values.put(KEY_TELEPHONE,model.telephone);
        values.put(KEY_SHOP,model.ShopID);
        values.put(KEY_HEADID,model.HeadID);

        // insert returns -1 on failure, so model.ID becomes -1 in that case. The long row id is
        // narrowed to int.
        int newID = (int)db.insert(TABLE_NAME, null, values);
        model.ID = newID;
        db.close();

    }

    /**
     * Finds the row by the user's current href, so a user whose stored href differs updates
     * nothing and gets 0 back; no row is inserted. All listed columns are overwritten, including
     * those the model holds as null.
     */
    public int update(User user){
        Log.i(TAG, "Update: ID: " + user.apiId + ", Href: " + user.href);
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_APIID, user.apiId);
        values.put(KEY_HREF, user.href);
        values.put(KEY_NAME, user.username);
        values.put(KEY_HEAD, user.headImage);
        values.put(KEY_COVER, user.coverImage);
        values.put(KEY_GENDER, user.gender);
        values.put(KEY_NICKNAME, user.nickname);
        values.put(KEY_TELEPHONE, user.telephone);
        values.put(KEY_SHOP, user.ShopID);
        values.put(KEY_HEADID, user.HeadID);

        int ret = db.update(TABLE_NAME,values,KEY_HREF+"=?",new String[]{""+user.href});
        db.close();
        return  ret;
    }

    /**
     * The argument is matched against the apiid column, not the local id or the username. Every
     * row with that api id is removed.
     */
    public void Delete(String ID){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + ID});
        db.close();
    }

}
