/*
 * Shares one SQLiteOpenHelper for the database file among the table managers and creates their
 * four tables when the file is first created.
 */
package com.jalmemex.bis.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseManager extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "s_c_DataBase";
	private static final int DATABASE_VERSION = 1;
	private static DataBaseManager sInstance;

	private DataBaseManager(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on the first call only, using double-checked locking; the context passed
	 * on later calls is ignored.
	 */
	public static DataBaseManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			synchronized (DataBaseManager.class) {
				if (sInstance == null) {
					sInstance = new DataBaseManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns null until the Context overload has run once.
	 */
	public static DataBaseManager getInstance()
	{
		return sInstance;
	}


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(PariCombineManager.CREATE_TABLE_PARI_COMB);
		db.execSQL(PariSimpleManager.CREATE_TABLE_PARI_SIMPLE);
		db.execSQL(MatchManager.CREATE_TABLE_MATCH);
		db.execSQL(BoosterManager.CREATE_TABLE_BOOSTER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
