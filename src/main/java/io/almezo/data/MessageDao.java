package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import io.almezo.models.Message;
import io.almezo.utils.AsyncDbListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the messages table, whose schema DbHelper.onCreate creates. Every method except
 * NewgetUnreadCount opens its own helper and closes the database before returning.
 */
public class MessageDao {
	public static final String TAG = "MessageDao";

	private Context mContext;
	public MessageDao(Context context) {
		mContext = context;
	}
	private static final String TABLE_NAME = "messages";
	private static final String KEY_APIID = "apiId";
	private static final String KEY_HREF = "href";
	private static final String KEY_CONVID = "convId";
	private static final String KEY_TYPE = "type";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_TIME = "creationTime";
	private static final String KEY_CONFIRMED = "confirmed";
	private static final String KEY_ISFROMUSER = "isFromUser";
	private static final String KEY_REMOTEURL = "remoteUrl";
	private static final String KEY_LOCALPATH = "localPath";
	private static final String KEY_STATUS = "status";
	private static final String KEY_ASSET = "asset";
	private static final String KEY_PRICE = "price";
	/**
	 * Zero-based positions in the CREATE TABLE messages of DbHelper.onCreate; the columns user,
	 * userId and userImage (4, 13, 14) are not read.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_APIID = 1;
	private static final int COLUMN_HREF = 2;
	private static final int COLUMN_CONVID = 3;
	private static final int COLUMN_TYPE = 5;
	private static final int COLUMN_CONTENT = 6;
	private static final int COLUMN_TIME = 7;
	private static final int COLUMN_CONFIRMED = 8;
	private static final int COLUMN_ISFROMUSER = 9;
	private static final int COLUMN_REMOTEURL = 10;
	private static final int COLUMN_LOCALPATH = 11;
	private static final int COLUMN_STATUS = 12;
	private static final int COLUMN_ASSET = 15;
	private static final int COLUMN_PRICE = 16;

	/**
	 * Statuses of a message not yet read by its receiver, as ChatFragment marks them read.
	 */
	private static final String UNREAD_SQL = "SELECT COUNT(*) FROM " + TABLE_NAME
			+ " WHERE " + KEY_CONVID + "=? AND " + KEY_ISFROMUSER + "=? AND "
			+ KEY_STATUS + " IN ('Sent','Received')";

	/**
	 * creationTime holds epoch milliseconds.
	 */
	public Message cursorToModel(Cursor cursor) {
		Message message = new Message();
		message.ID = cursor.getInt(COLUMN_ID);
		message.apiID = cursor.getString(COLUMN_APIID);
		message.href = cursor.getString(COLUMN_HREF);
		message.ConversationID = cursor.getString(COLUMN_CONVID);
		message.messageType = cursor.getString(COLUMN_TYPE);
		message.content = cursor.getString(COLUMN_CONTENT);
		message.time = new Date(cursor.getLong(COLUMN_TIME));
		message.Confirmed = cursor.getInt(COLUMN_CONFIRMED) != 0;
		message.isFromUser = cursor.getInt(COLUMN_ISFROMUSER) != 0;
		message.remoteAssetUrl = cursor.getString(COLUMN_REMOTEURL);
		message.localAssetPath = cursor.getString(COLUMN_LOCALPATH);
		message.messageStatus = cursor.getString(COLUMN_STATUS);
		message.AssetID = cursor.getString(COLUMN_ASSET);
		message.price = cursor.getDouble(COLUMN_PRICE);
		return message;
	}

	private ContentValues toValues(Message model) {
		ContentValues values = new ContentValues();
		values.put(KEY_APIID, model.apiID);
		values.put(KEY_HREF, model.href);
		values.put(KEY_CONVID, model.ConversationID);
		values.put(KEY_TYPE, model.messageType);
		values.put(KEY_CONTENT, model.content);
		values.put(KEY_TIME, model.time == null ? 0 : model.time.getTime());
		values.put(KEY_CONFIRMED, model.Confirmed ? 1 : 0);
		values.put(KEY_ISFROMUSER, model.isFromUser ? 1 : 0);
		values.put(KEY_REMOTEURL, model.remoteAssetUrl);
		values.put(KEY_LOCALPATH, model.localAssetPath);
		values.put(KEY_STATUS, model.messageStatus);
		values.put(KEY_ASSET, model.AssetID);
		values.put(KEY_PRICE, model.price);
		return values;
	}

	private ArrayList<Message> query(String selection, String[] args, String orderBy, String limit) {
		ArrayList<Message> list = new ArrayList<Message>();
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, orderBy, limit);
		if (cursor.moveToFirst()) {
			do {
				list.add(cursorToModel(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Looks up by apiId; null for a null id or no match.
	 */
	public Message Get(String id) {
		if (id == null) return null;
		ArrayList<Message> list = query(KEY_APIID + "=?", new String[] { id }, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A null href returns null without opening the database.
	 */
	public Message getByHref(String href) {
		if (href == null) return null;
		ArrayList<Message> list = query(KEY_HREF + "=?", new String[] { href }, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The newest message of the conversation by creationTime, or null.
	 */
	public Message GetLatestByConversationID(String convID) {
		if (convID == null) return null;
		ArrayList<Message> list = query(KEY_CONVID + "=?", new String[] { convID },
				KEY_TIME + " DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every message of the conversation, oldest first.
	 */
	public ArrayList<Message> GetAllByConversationID(String convID) {
		return query(KEY_CONVID + "=?", new String[] { "" + convID }, KEY_TIME + " ASC", null);
	}

	/**
	 * The latest count messages of the conversation, newest first.
	 */
	public ArrayList<Message> getMessages(String convID, int count) {
		return query(KEY_CONVID + "=?", new String[] { "" + convID },
				KEY_TIME + " DESC", "" + count);
	}

	/**
	 * Up to count messages of the conversation older than time, newest first.
	 */
	public ArrayList<Message> getMessagesEarlierThan(String convID, Date time, int count) {
		return query(KEY_CONVID + "=? AND " + KEY_TIME + "<?",
				new String[] { "" + convID, "" + time.getTime() }, KEY_TIME + " DESC", "" + count);
	}

	/**
	 * Messages of the conversation sent by the user (isFromUser true) or by the shop (false)
	 * that are not read yet.
	 */
	public int getUnreadCount(String convID, boolean isFromUser) {
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = NewgetUnreadCount(db, convID, isFromUser);
		db.close();
		return count;
	}

	/**
	 * Uses the caller's database and leaves it open.
	 */
	public int NewgetUnreadCount(SQLiteDatabase db, String convID, boolean isFromUser) {
		Cursor cursor = db.rawQuery(UNREAD_SQL, new String[] { "" + convID, isFromUser ? "1" : "0" });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts on a background thread and hands the count to the listener on the UI thread.
	 */
	public void getUnreadCountAsync(final String convID, final boolean isFromUser,
			final AsyncDbListener<Integer> listener) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return getUnreadCount(convID, isFromUser);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (listener != null) {
					listener.onPostExecute(result);
				}
			}
		}.execute();
	}

	/**
	 * The id column is left out so AUTOINCREMENT assigns it; the model gets the new row id.
	 */
	public void Insert(Message model) {
		Log.i(TAG, "DB Insert: " + model.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		model.ID = (int) db.insert(TABLE_NAME, null, toValues(model));
		db.close();
	}

	/**
	 * The whole list goes in as one transaction.
	 */
	public void InsertList(List<Message> list) {
		Log.i(TAG, "DB Insert: MessageList");
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (Message model : list) {
			model.ID = (int) db.insert(TABLE_NAME, null, toValues(model));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Matched by href; writes the fields DataStore merges (asset, price, status, content, time).
	 * Returns the number of rows changed.
	 */
	public int Update(Message model) {
		Log.i(TAG, "DB Update: " + model.href);
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ASSET, model.AssetID);
		values.put(KEY_PRICE, model.price);
		values.put(KEY_STATUS, model.messageStatus);
		values.put(KEY_CONTENT, model.content);
		if (model.time != null) {
			values.put(KEY_TIME, model.time.getTime());
		}
		int result = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[] { "" + model.href });
		db.close();
		return result;
	}

	/**
	 * Matched by href, in one transaction; writes only the non-null status, content and time,
	 * the fields DataStore.NewStoreMessage merges, so the stored asset and price stay.
	 */
	public void UpdateList(List<Message> list) {
		Log.i(TAG, "DB Update: MessageList");
		DbHelper dbHelper = new DbHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (Message model : list) {
			ContentValues values = new ContentValues();
			if (model.messageStatus != null) {
				values.put(KEY_STATUS, model.messageStatus);
			}
			if (model.content != null) {
				values.put(KEY_CONTENT, model.content);
			}
			if (model.time != null) {
				values.put(KEY_TIME, model.time.getTime());
			}
			if (values.size() > 0) {
				db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[] { "" + model.href });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
