/*
 * Stores Category records in a local SQLite table and reads them back either singly, all together,
 * or split by the personal flag. The list queries are sorted by the myOrder column. Except NewGet,
 * which uses a database passed in by the caller, each method builds a new DbHelper, opens the
 * database for one operation and closes it before returning. cursorToModel maps a row to a
 * Category by fixed column positions, and every reader shares it.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Category;

import java.util.ArrayList;

public class CategoryDao {
	private static final String TABLE_NAME = "categories";

	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DISPLAY = "display";
	private static final String KEY_ICON = "icon";
	/**
	 * ORDER is a reserved SQL word, so the column uses another name. The name also goes unquoted
	 * into the ORDER BY clause of the list queries.
	 */
	private static final String KEY_ORDER = "myOrder";
	private static final String KEY_PERSONAL = "personal";

	/**
	 * Column order here matches the COLUMN_ indexes below. myOrder and personal are INTEGER, so
	 * the text arguments bound against them are compared as numbers.
	 */
	public final static String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_APIID + " TEXT," + KEY_HREF + " TEXT," + KEY_NAME + " TEXT,"
			+ KEY_DISPLAY + " TEXT," + KEY_ICON + " TEXT," + KEY_ORDER
			+ " INTEGER," + KEY_PERSONAL + " INTEGER" + ")";

	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_NAME = 3;
	private static final int COLUMN_DISPLAY = 4;
	private static final int COLUMN_ICON = 5;
	private static final int COLUMN_ORDER = 6;
	private static final int COLUMN_PERSONAL = 7;

	public static final String TAG = "CategoryDao";

	private Context mContext;

	public CategoryDao(Context context) {
		mContext = context;
	}

	/**
	 * Reads the current row. Any personal value above 0 becomes isPersonal true, so a row stored
	 * from true reads back true.
	 */
	public Category cursorToModel(Cursor cursor) {
		Category category = new Category();

		category.ID = cursor.getInt(COLUMN_ID);
		category.apiId = cursor.getString(COLUMN_APIID);
		category.href = cursor.getString(COLUMN_HREF);
		category.name = cursor.getString(COLUMN_NAME);
		category.displayName = cursor.getString(COLUMN_DISPLAY);
		category.icon = cursor.getString(COLUMN_ICON);
		category.order = cursor.getInt(COLUMN_ORDER);
		category.isPersonal = cursor.getInt(COLUMN_PERSONAL) > 0;

		return category;
	}

	/**
	 * Unlike getByHref, this method has no null check. A null id reaches the query as the text
	 * "null" through the "" + id concatenation. Only the first matching row is used.
	 */
	public Category Get(String id) {
		Category category = null;
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?",
				new String[] { "" + id }, null, null, null);
		if (cursor.moveToFirst()) {
			category = cursorToModel(cursor);
		}
		cursor.close();
		db.close();
		return category;
	}
	
	/**
	 * Same lookup as Get, but on the caller's open database, which stays open. Only the cursor is
	 * closed here.
	 */
	public Category NewGet(SQLiteDatabase db,String apiID){
		Category category = null;
		
		Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID+"=?", new String[]{""+apiID}, null, null, null);
		if(cursor.moveToFirst()){
			category = cursorToModel(cursor);
		}
		
		cursor.close();
		
		return category;
	}

	/**
	 * Returns null for a null href or when no row matches.
	 */
	public Category getByHref(String href) {
		Category category = null;
		if (href != null) {
			DbHelper dbHelper = new DbHelper(mContext);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?",
					new String[] { "" + href }, null, null, null);
			if (cursor.moveToFirst()) {
				category = cursorToModel(cursor);
			}
			cursor.close();
			db.close();
		}

		return category;
	}

	/**
	 * Selects rows whose personal flag is 0, meaning rows stored from false. The text "0" matches
	 * because SQLite applies the column's integer affinity to it. Results are sorted ascending by
	 * myOrder. Rows with equal order values have no fixed order relative to each other.
	 */
	public ArrayList<Category> GetAllPhysical() {
		ArrayList<Category> cats = new ArrayList<Category>();

		DbHelper dbHelper = new DbHelper(mContext);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, KEY_PERSONAL + "=?",
				new String[] { "0" + "" }, null, null, KEY_ORDER);

		if (cursor.moveToFirst()) {
			do {
				Category cat = cursorToModel(cursor);
				cats.add(cat);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return cats;
	}

	/**
	 * The mirror of GetAllPhysical. It selects rows stored with isPersonal true (1), in ascending
	 * myOrder.
	 */
	public ArrayList<Category> GetAllVirtual() {
		ArrayList<Category> cats = new ArrayList<Category>();

		DbHelper dbHelper = new DbHelper(mContext);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, KEY_PERSONAL + "=?",
				new String[] { "1" + "" }, null, null, KEY_ORDER);

		if (cursor.moveToFirst()) {
			do {
				Category cat = cursorToModel(cursor);
				cats.add(cat);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return cats;
	}

	/**
	 * Returns every row, personal or not, sorted ascending by myOrder. It gives an empty list when
	 * the table is empty.
	 */
	public ArrayList<Category> GetAll() {
		ArrayList<Category> cats = new ArrayList<Category>();

		DbHelper dbHelper = new DbHelper(mContext);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				KEY_ORDER);

		if (cursor.moveToFirst()) {
			do {
				Category cat = cursorToModel(cursor);
				cats.add(cat);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return cats;
	}

	/**
	 * isPersonal is stored as 1 or 0 through ContentValues. GetAllPhysical and GetAllVirtual
	 * filter on exactly those two values.
	 */
	public void Insert(Category category) {
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, category.apiId);
		values.put(KEY_HREF, category.href);
		values.put(KEY_NAME, category.name);
		values.put(KEY_DISPLAY, category.displayName);
		values.put(KEY_ICON, category.icon);
		values.put(KEY_ORDER, category.order);
		values.put(KEY_PERSONAL, category.isPersonal);
		// insert returns -1 on failure, and that value then becomes category.ID.
		int newID = (int) db.insert(TABLE_NAME, null, values);
		category.ID = newID;

		db.close();
	}

	/**
	 * Matches by apiid and overwrites every column. Returns the number of rows changed, which is 0
	 * when the apiid is not stored.
	 */
	public int update(Category category) {
		int result = 0;
		Log.i(TAG, "Update: ID: " + category.apiId + ", Href: " + category.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, category.apiId);
		values.put(KEY_HREF, category.href);
		values.put(KEY_NAME, category.name);
		values.put(KEY_DISPLAY, category.displayName);
		values.put(KEY_ICON, category.icon);
		values.put(KEY_ORDER, category.order);
		values.put(KEY_PERSONAL, category.isPersonal);
		result = db.update(TABLE_NAME, values, KEY_APIID + "=?",
				new String[] { "" + category.apiId });
		db.close();
		return result;
	}

	/**
	 * Deletes by apiid. The count of removed rows is not returned.
	 */
	public void Delete(String ID) {
		DbHelper dbHelper = new DbHelper(mContext);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, KEY_APIID + "=?", new String[] { "" + ID });

		db.close();
	}
}
