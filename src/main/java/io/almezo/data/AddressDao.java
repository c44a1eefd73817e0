/*
 * Stores Address records in a local SQLite table and reads them back. Each method builds a new
 * DbHelper, opens the database, runs one query, insert, update or delete, then closes the cursor
 * and database before returning, so no connection is held between calls. Rows are found by their
 * apiid, href or user text rather than by the local integer id. cursorToModel turns one row into
 * an Address by fixed column positions, and every reader shares it.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Address;

import java.util.ArrayList;

public class AddressDao {

	private static final String TABLE_NAME = "address";

	private static final String KEY_APIID = "apiid";
	private static final String KEY_HREF = "href";
	private static final String KEY_ID = "id";
	private static final String KEY_ISDEFAULT = "isDefault";
	private static final String KEY_TELEPHONE = "telephone";
	private static final String KEY_ADDRESSNAME = "addressName";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_USER = "user";
	private static final String KEY_LANDMARK = "landmark";
	private static final String KEY_RECEIVER = "receiver";

	/**
	 * Column order here fixes the positions the COLUMN_ constants below read. Adding or reordering
	 * a column means renumbering them. The local id is assigned by SQLite and is separate from
	 * apiid, which is the key that Get, update and Delete match on.
	 */
	public final static String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_APIID + " TEXT," + KEY_HREF + " TEXT," + KEY_ISDEFAULT
			+ " INTEGER," + KEY_TELEPHONE + " TEXT," + KEY_ADDRESSNAME
			+ " TEXT," + KEY_USER + " TEXT," + KEY_ADDRESS + " TEXT,"
			+ KEY_LANDMARK + " TEXT," + KEY_RECEIVER + " TEXT" + ")";

	/**
	 * A query with a null projection returns columns in CREATE TABLE order, so these are those
	 * positions. For example, receiver is the tenth column, so its index is 9.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_ISDEFAULT = 3;
	private static final int COLUMN_TELEPHONE = 4;
	private static final int COLUMN_ADDRESSNAME = 5;
	private static final int COLUMN_USER = 6;
	private static final int COLUMN_ADDRESS = 7;
	private static final int COLUMN_LANDMARK = 8;
	private static final int COLUMN_RECECIER = 9;

	public static final String TAG = "AddressDao";

	private Context mContext;

	public AddressDao(Context context) {
		mContext = context;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must already have moved it onto
	 * a row. isDefault is stored as an integer, and any value above 0 reads back as true.
	 */
	public Address cursorToModel(Cursor cursor) {

		Address address = new Address();
		address.ID = cursor.getInt(COLUMN_ID);
		address.apiID = cursor.getString(COLUMN_APIID);
		address.href = cursor.getString(COLUMN_HREF);
		address.UserID = cursor.getString(COLUMN_USER);
		address.telephone = cursor.getString(COLUMN_TELEPHONE);
		address.isDefault = cursor.getInt(COLUMN_ISDEFAULT) > 0;
		address.addressName = cursor.getString(COLUMN_ADDRESSNAME);
		address.address = cursor.getString(COLUMN_ADDRESS);
		address.receiver = cursor.getString(COLUMN_RECECIER);
		address.LandmarkID = cursor.getString(COLUMN_LANDMARK);

		return address;

	}

	/**
	 * Looks up by apiid, not by the local id. A null id returns null without opening the database.
	 * If several rows share the apiid, only the first row returned is used, and no ORDER BY fixes
	 * which row that is.
	 */
	public Address Get(String id) {
		Address address = null;

		if (id != null) {
			DbHelper dbHelper = new DbHelper(mContext);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?",
					new String[] { "" + id }, null, null, null);
			if (cursor.moveToFirst()) {
				address = cursorToModel(cursor);
			}

			cursor.close();

			db.close();
		}

		return address;
	}

	/**
	 * Same pattern as Get, matched on href. It returns null for a null href or when no row
	 * matches.
	 */
	public Address getByHref(String href) {
		Address address = null;

		if (href != null) {
			DbHelper dbHelper = new DbHelper(mContext);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null,
					KEY_HREF + "=?"+"", new String[] { ""
							+ href }, null, null, null);

			if (cursor.moveToFirst()) {
				address = cursorToModel(cursor);
			}

			cursor.close();

			db.close();
		}

		return address;
	}

	/**
	 * The bound value "1" is text, but SQLite converts it to a number when comparing it with the
	 * INTEGER isDefault column, so it matches rows written from true. Returns null when the user
	 * has no flagged row. If more than one row is flagged, the first one found is returned.
	 */
	public Address getDefaultAddress(String userapiid){
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, KEY_USER+"=?"+" AND "+KEY_ISDEFAULT+"=?", new String[]{""+userapiid,"1"}, null, null, null);
		Address address = null;
		
		if(cursor.moveToFirst()){
			address = cursorToModel(cursor);
		}
		
		cursor.close();
		db.close();
		
		return address;
	}

	/**
	 * Returns an empty list, never null, when UserID is null or no row matches. The do/while loop
	 * after moveToFirst includes the first row before advancing.
	 */
	public ArrayList<Address> GetAllByUserID(String UserID) {
		ArrayList<Address> addresses = new ArrayList<Address>();

		if (UserID != null) {
			DbHelper dbHelper = new DbHelper(mContext);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, KEY_USER + "=?",
					new String[] { "" + UserID }, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					Address address = cursorToModel(cursor);
					addresses.add(address);
				} while (cursor.moveToNext());
			}
			cursor.close();

			db.close();
		}

		return addresses;
	}

	/**
	 * Writes every field except ID, which SQLite assigns. ContentValues stores the boolean
	 * isDefault as 1 or 0, which getDefaultAddress relies on.
	 */
	public void Insert(Address address) {

		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_APIID, address.apiID);
		values.put(KEY_HREF, address.href);
		values.put(KEY_ISDEFAULT, address.isDefault);
		values.put(KEY_USER, address.UserID);
		values.put(KEY_ADDRESSNAME, address.addressName);
		values.put(KEY_TELEPHONE, address.telephone);
		values.put(KEY_ADDRESS, address.address);
		values.put(KEY_RECEIVER, address.receiver);
		values.put(KEY_LANDMARK, address.LandmarkID);

		// insert returns the new row id, or -1 if it fails. Either value is narrowed to int and
		// written back into address.ID.
		int newID = (int) db.insert(TABLE_NAME, null, values);

		address.ID = newID;

		db.close();
	}

	/**
	 * Matches rows by apiid and rewrites every column, including apiid with its own value. Returns
	 * the number of rows changed, which is 0 when no row has that apiid.
	 */
	public int update(Address address) {
		int result = 0;
		Log.i(TAG, "Update: ID: " + address.apiID + ", Href: " + address.href);

		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_APIID, address.apiID);
		values.put(KEY_HREF, address.href);
		values.put(KEY_ISDEFAULT, address.isDefault);
		values.put(KEY_USER, address.UserID);
		values.put(KEY_ADDRESSNAME, address.addressName);
		values.put(KEY_TELEPHONE, address.telephone);
		values.put(KEY_ADDRESS, address.address);
		values.put(KEY_RECEIVER, address.receiver);
		values.put(KEY_LANDMARK, address.LandmarkID);

		result = db.update(TABLE_NAME, values, KEY_APIID + "=?",
				new String[] { "" + address.apiID });

		db.close();

		return result;
	}

	/**
	 * ID is an apiid, not the local integer id. Returns how many rows were removed.
	 */
	public int Delete(String ID) {

		int result;

		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		result = db.delete(TABLE_NAME, KEY_APIID + "=?", new String[] { ""
				+ ID });

		db.close();

		return result;
	}

}
