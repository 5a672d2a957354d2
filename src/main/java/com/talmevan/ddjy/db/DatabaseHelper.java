/*
 * Creates and opens the local SQLite database file that DBUtil reads and writes. One shared
 * instance is handed out through getInstance. On first open, onCreate builds all nine tables in
 * one pass, each with its own autoincrement id next to business id columns that are neither unique
 * nor indexed.
 */
package com.talmevan.ddjy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Lazily set by getInstance and then kept for the life of the process.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * File name of the database in the app's private database directory.
	 */
	public static final String DATABASE_NAME = "ddjy.db";
	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	/**
	 * Public, so code can still build a second helper on the same file outside the singleton.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each create a helper on first use. It keeps the
	 * application context of the first caller, never a screen, for the process lifetime.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file does not exist yet, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CompanyInfosql = "create table companyinfo ( id INTEGER PRIMARY KEY AUTOINCREMENT, companyid int  , companyname varchar(50)  ) ";
		String Departmentsql = "create table department ( id INTEGER PRIMARY KEY AUTOINCREMENT, depid int  ,departmentname varchar(50),departmentmanagerid int , siteid  int ) ";
		String workcentersql = "create table  workcenter ( id INTEGER PRIMARY KEY AUTOINCREMENT, workcenterid int ,workcentername varchar(50),workcentermanagerid int , departmentid  int ) ";
		String usersql = "create table  user ( id INTEGER PRIMARY KEY AUTOINCREMENT, userid int ,employeeid varchar(50),employeename  varchar(50) , status  int , sortletter  varchar(50)  ) ";
		String Rolesql = "create table  role ( id INTEGER PRIMARY KEY AUTOINCREMENT, roleid int ,rolename varchar(50)  ) ";
		String permissionsql = "create table  permission ( id INTEGER PRIMARY KEY AUTOINCREMENT, permissionid int ,permissionname varchar(50)  ) ";
		String sitesql = "create table  site ( id INTEGER PRIMARY KEY AUTOINCREMENT, siteId  int ,siteName varchar(50),siteManagerId  int,companyId  int  ) ";
		String rolepermissionsql = "create table  rolepermission ( id INTEGER PRIMARY KEY AUTOINCREMENT, permissionid  int ,roleid  int   ) ";
		String usersitesql = "create table  usersite ( id INTEGER PRIMARY KEY AUTOINCREMENT, siteid  int ,departmentid  int , workcenterid   int   ) ";
		
		
		db.execSQL(CompanyInfosql);
		db.execSQL(Departmentsql);
		db.execSQL(workcentersql);
		db.execSQL(usersql);
		db.execSQL(Rolesql);
		db.execSQL(permissionsql);
		db.execSQL(sitesql);
		db.execSQL(rolepermissionsql);
		db.execSQL(usersitesql);
	}

	/**
	 * Runs only when a stored version is lower than DATABASE_VERSION; with an empty body the
	 * existing tables and data stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
