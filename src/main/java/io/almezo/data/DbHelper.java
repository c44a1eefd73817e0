/*
 * Owns creation and versioning of the single SQLite database that the DAOs open through it.
 * SQLiteOpenHelper calls onCreate the first time the database file is opened, which creates
 * sixteen tables, two from the DAOs' own CREATION_SQL strings and the rest from inline statements.
 * When the stored version is lower than DATABASE_VERSION, onUpgrade drops every table it knows by
 * name and runs onCreate again, so an upgrade discards all local data instead of migrating it.
 */
package io.almezo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	private Context context;
	/**
	 * DAO methods construct a fresh helper per call; the name and version passed here decide which
	 * file opens and whether onCreate or onUpgrade runs.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Raising this number makes the next open call onUpgrade, which wipes and rebuilds every
	 * table.
	 */
	private static final int DATABASE_VERSION = 80;
    private static final String DATABASE_NAME = "MonoDroidDb";
    /**
     * These names must match the tables created in onCreate, or onUpgrade leaves a table behind
     * and the recreate then fails on CREATE TABLE for a name that already exists.
     */
    private static final String TABLE_CONVERSATION = "conversations";
    private static final String TABLE_MESSAGE = "messages";
    private static final String TABLE_SHOP = "shops";
    private static final String TABLE_USER = "users";
    private static final String TABLE_POST = "posts";
    private static final String TABLE_ASSET = "assets";
    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_FOLLOW = "follows";
    private static final String TABLE_DISCOVERY = "postDiscoveries";
    private static final String TABLE_RECOMMEND_CATEGORIES = "recommendCategories";
    private static final String TABLE_RECOMMEND_SHOPS = "recommendShops";
    private static final String TABLE_ADDRESS = "address";
    private static final String TABLE_LANDMARK = "landmark";
    private static final String TABLE_LINK = "links";
    private static final String TABLE_SHELF = "shelfs";
    private static final String TABLE_PRODUCT = "products";
	/**
	 * SQLiteOpenHelper runs this inside a transaction on first open; ConversationDao and
	 * LandmarkDao read columns by position, so the column order in their statements matters.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DbHelper", "Database OnCreate");
	    // Conversation and landmark schemas come from their DAOs, keeping each table definition
	    // next to the column indexes that read it.
	    db.execSQL(ConversationDao.CREATION_SQL);
	    // Creation time and the confirmed and isFromUser flags are INTEGER columns; price is
	    // declared DOUBLE, which SQLite gives REAL affinity.
	    db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT,apiId TEXT,href TEXT,convId TEXT,user TEXT,type TEXT,content TEXT,creationTime INTEGER,confirmed INTEGER,isFromUser INTEGER,remoteUrl TEXT,localPath TEXT,status TEXT,userId TEXT,userImage TEXT,asset TEXT,price DOUBLE)");
	    db.execSQL("CREATE TABLE shops (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,status TEXT,last INTEGER,image TEXT,address TEXT,telephone TEXT,isFav INTEGER,logo TEXT,category TEXT,introduction TEXT,goodCount INTEGER,middleCount INTEGER,badCount INTEGER,postCount INTEGER,almeZoNumber TEXT,cover TEXT,lat FLOAT,lng FLOAT,favCount INTEGER,isVisit INTEGER,startHour INTEGER,endHour INTEGER,reviewCount INTEGER,fare FLOAT,user TEXT,alipayAccount TEXT,alipayName TEXT,browseCount INTEGER)");
	    db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,username TEXT,gender TEXT,nickname TEXT,head TEXT,cover TEXT,addresses TEXT,telephone TEXT,shop TEXT,headID TEXT)");
	    db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,content TEXT,status TEXT,time INTEGER,image TEXT,reads INTEGER,likes INTEGER,isLike INTEGER,shop TEXT)");
	    db.execSQL("CREATE TABLE assets (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,url TEXT,owner TEXT)");
	    db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,display TEXT,icon TEXT,myOrder INTEGER,personal INTEGER)");
	    db.execSQL("CREATE TABLE follows (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,user TEXT,shop TEXT,myOrder INTEGER)");
	    db.execSQL("CREATE TABLE postDiscoveries (id INTEGER PRIMARY KEY AUTOINCREMENT,post TEXT,category TEXT,landmark TEXT,time INTEGER)");
	    db.execSQL("CREATE TABLE recommendCategories (id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,category TEXT,myOrder INTEGER)");
	    db.execSQL("CREATE TABLE recommendShops (id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,category TEXT,shop TEXT,landmark TEXT,myOrder INTEGER)");
	    db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,isDefault INTEGER,telephone TEXT,addressName TEXT,user TEXT,address TEXT,landmark TEXT,receiver TEXT)");
	    db.execSQL(LandmarkDao.CREATION_SQL);
	    db.execSQL("CREATE TABLE links (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,url TEXT,title TEXT,brief TEXT,asset TEXT)");
	    db.execSQL("CREATE TABLE shelfs (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,name TEXT,href TEXT,type TEXT,shopid TEXT,myOrder INTEGER)");
	    db.execSQL("CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,price DOUBLE,originPrice DOUBLE,description TEXT,asset TEXT,shop TEXT)");
	}

	/**
	 * Ignores oldVersion and newVersion: any upgrade drops each listed table, with IF EXISTS so a
	 * table absent from an older schema does not stop the sequence, then recreates all of them
	 * empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DbHelper", "Database OnUpgrade");
		String DROP_TABLE1 = "DROP TABLE IF EXISTS "+TABLE_CONVERSATION;
		db.execSQL(DROP_TABLE1);
		String DROP_TABLE2 = "DROP TABLE IF EXISTS "+TABLE_MESSAGE;
		db.execSQL(DROP_TABLE2);
		String DROP_TABLE3 = "DROP TABLE IF EXISTS "+TABLE_SHOP;
		db.execSQL(DROP_TABLE3);
		String DROP_TABLE4 = "DROP TABLE IF EXISTS "+TABLE_USER;
		db.execSQL(DROP_TABLE4);
		String DROP_TABLE5 = "DROP TABLE IF EXISTS "+TABLE_POST;
		db.execSQL(DROP_TABLE5);
		String DROP_TABLE6 = "DROP TABLE IF EXISTS "+TABLE_ASSET;
		db.execSQL(DROP_TABLE6);
		String DROP_TABLE7 = "DROP TABLE IF EXISTS "+TABLE_CATEGORIES;
		db.execSQL(DROP_TABLE7);
		String DROP_TABLE8 = "DROP TABLE IF EXISTS "+TABLE_FOLLOW;
		db.execSQL(DROP_TABLE8);
		String DROP_TABLE9 = "DROP TABLE IF EXISTS "+TABLE_DISCOVERY;
		db.execSQL(DROP_TABLE9);
		String DROP_TABLE10 = "DROP TABLE IF EXISTS "+TABLE_RECOMMEND_CATEGORIES;
		db.execSQL(DROP_TABLE10);
		String DROP_TABLE11 = "DROP TABLE IF EXISTS "+TABLE_RECOMMEND_SHOPS;
		db.execSQL(DROP_TABLE11);
		String DROP_TABLE12 = "DROP TABLE IF EXISTS "+TABLE_ADDRESS;
		db.execSQL(DROP_TABLE12);
		String DROP_TABLE13 = "DROP TABLE IF EXISTS "+TABLE_LANDMARK;
		db.execSQL(DROP_TABLE13);
		String DROP_TABLE14 = "DROP TABLE IF EXISTS "+TABLE_LINK;
		db.execSQL(DROP_TABLE14);
		String DROP_TABLE15 = "DROP TABLE IF EXISTS "+TABLE_SHELF;
		db.execSQL(DROP_TABLE15);
		String DROP_TABLE16 = "DROP TABLE IF EXISTS "+TABLE_PRODUCT;
		db.execSQL(DROP_TABLE16);
        
        // Create tables again
        onCreate(db);
	}
}
