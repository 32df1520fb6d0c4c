/*
 * Opens a separate configuration database that holds one table of IP strings, each row keyed by an
 * AUTOINCREMENT ID so deleted IDs are not reused.
 */
package com.seldara.bigant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BTConfigDB extends SQLiteOpenHelper{
	
	public static final String Table_IP = "table_ip";
	public static final String Col_IP = "col_ip";

	
	private static final String DB_NAME = "BigAnt_Config.DB";

	private static final int DB_VERSION = 1;

	
	public BTConfigDB(Context context){
		super(context,DB_NAME,null,DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "+Table_IP+"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"+Col_IP+" VARCHAR(50));");

	}
	
	/**
	 * Left empty; at version 1 this helper has no earlier schema to migrate from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
