/*
 * Stores boost tables in the BOOSTER SQLite table, one row per distinct set of a minimum odds
 * value and ten boost values. Call open() to get the writable database from the shared
 * DataBaseManager helper before any other method, since db stays null until then, and call close()
 * when done. addBooster removes duplicates through find, and the two private getBooster
 * conversions map a cursor row or a Booster to the columns declared here.
 */
package com.jalmemex.bis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalmemex.bis.object.Booster;

public class BoosterManager
{
	private final static String TAG = "DATABASE - BOOSTER     ";
	private SQLiteDatabase db;
	private DataBaseManager maBaseSQLite;

	private static final String TABLE_NAME = "BOOSTER";
	private static final String KEY_ID = "id";

	/**
	 * Holds the Booster's coteMin value, both when a row is written and when rows are matched in
	 * find.
	 */
	private static final String KEY_MISE_MAX	= "miseMax";
	private static final String KEY_BOOST01	= "boot_01";
	private static final String KEY_BOOST02	= "boot_02";
	private static final String KEY_BOOST03	= "boot_03";
	private static final String KEY_BOOST04	= "boot_04";
	private static final String KEY_BOOST05	= "boot_05";
	private static final String KEY_BOOST06	= "boot_06";
	private static final String KEY_BOOST07	= "boot_07";
	private static final String KEY_BOOST08	= "boot_08";
	private static final String KEY_BOOST09	= "boot_09";
	private static final String KEY_BOOST10	= "boot_10";

	public static final String CREATE_TABLE_BOOSTER = "CREATE TABLE " + TABLE_NAME + " ( "
			+ KEY_ID + " INTEGER primary key autoincrement, "
			+ KEY_MISE_MAX + " INTEGER, "
			+ KEY_BOOST01 + " INTEGER, "
			+ KEY_BOOST02 + " INTEGER, "
			+ KEY_BOOST03 + " INTEGER, "
			+ KEY_BOOST04 + " INTEGER, "
			+ KEY_BOOST05 + " INTEGER, "
			+ KEY_BOOST06 + " INTEGER, "
			+ KEY_BOOST07 + " INTEGER, "
			+ KEY_BOOST08 + " INTEGER, "
			+ KEY_BOOST09 + " INTEGER, "
			+ KEY_BOOST10 + " INTEGER)";

	public BoosterManager(Context context)
	{
		Log.d(TAG, "Constructeur");
		maBaseSQLite = DataBaseManager.getInstance(context);
	}


	public void open()
	{
		Log.d(TAG, "Ouverture");
		db = maBaseSQLite.getWritableDatabase();
	}


	public void close()
	{
		Log.d(TAG, "Fermeture");
		db.close();
	}


	/**
	 * Returns the id of a stored row with the same eleven values when one exists; otherwise it
	 * inserts a new row and returns its id. SQLiteDatabase.insert returns -1 on failure, and the
	 * cast passes that value through.
	 */
	public int addBooster(Booster boost)
	{
		int nIndex;
		Integer value = find(boost);

		if(value != null)
		{
			nIndex = value;
		}
		else
		{
			nIndex = (int)db.insert(TABLE_NAME, null, getBooster(boost));
		}

		return nIndex;
	}


	public int supprimeBooster(int indexBooster)
	{
		return db.delete(TABLE_NAME, KEY_ID + " = '" + indexBooster + "'", null);
	}


	/**
	 * Builds one equality test per column, eleven in all, joined by AND, and returns the id of the
	 * first matching row or null when none matches. For example, coteMin 150 with boosts 5,0,...,0
	 * gives miseMax = '150' AND boot_01 = '5' AND ... AND boot_10 = '0'.
	 */
	private Integer find(Booster boost)
	{
		Integer value = null;
		String query;

		query = "SELECT "+ KEY_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_MISE_MAX + " = '" + boost.getCoteMin() + "' AND ";

		// columns boot_01 .. boot_09 hold boosts 0 .. 8
		for(int i = 0; i < 9; i++)
		{
			query += "boot_0" + (i + 1) + " = '" + boost.getBoost(i) + "' AND ";
		}

		// The tenth column is added outside the loop because its name has no leading zero and it
		// ends the clause without a trailing AND.
		query += "boot_10" + " = '" + boost.getBoost(9) + "'";

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst())
        {
        	value = c.getInt(c.getColumnIndex(KEY_ID));
        }

        c.close();

		return value;
	}


	/**
	 * Returns null when no row has the given id.
	 */
	private Booster getBooster(int indexBooster)
	{
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id=" + indexBooster, null);

		Booster boost = null;
		if (c.moveToFirst())
		{
			boost = getBooster(c);
		}

		c.close();
		return boost;
	}


	/**
	 * Overwrites the passed Booster with the stored row, or with coteMin 100 and ten zero boosts
	 * when the id is not found. Nothing is written to the database.
	 */
	public void setBooster(int indexBooster, Booster boost)
	{
		Booster original = getBooster(indexBooster);

		if(original != null)
		{
			boost.setCoteMin(original.getCoteMin());

			for(int i = 0; i < 10; i++)
				boost.setBoost(i, original.getBoost(i));
		}
		else
		{
			boost.setCoteMin(100);

			for(int i = 0; i < 10; i++)
				boost.setBoost(i, 0);
		}
	}


	/**
	 * Reads the row the cursor points at, so the caller must first move the cursor onto a row.
	 */
	private Booster getBooster(Cursor c)
	{
		Booster boost = new Booster();

		boost.setCoteMin(c.getInt(c.getColumnIndex(KEY_MISE_MAX)));
		boost.setBoost(0, c.getInt(c.getColumnIndex(KEY_BOOST01)));
		boost.setBoost(1, c.getInt(c.getColumnIndex(KEY_BOOST02)));
		boost.setBoost(2, c.getInt(c.getColumnIndex(KEY_BOOST03)));
		boost.setBoost(3, c.getInt(c.getColumnIndex(KEY_BOOST04)));
		boost.setBoost(4, c.getInt(c.getColumnIndex(KEY_BOOST05)));
		boost.setBoost(5, c.getInt(c.getColumnIndex(KEY_BOOST06)));
		boost.setBoost(6, c.getInt(c.getColumnIndex(KEY_BOOST07)));
		boost.setBoost(7, c.getInt(c.getColumnIndex(KEY_BOOST08)));
		boost.setBoost(8, c.getInt(c.getColumnIndex(KEY_BOOST09)));
		boost.setBoost(9, c.getInt(c.getColumnIndex(KEY_BOOST10)));
		return boost;
	}


	/**
	 * Leaves out the id so that insert lets the autoincrement key choose one.
	 */
	private ContentValues getBooster(Booster boost)
	{
		ContentValues content = new ContentValues();

		content.put(KEY_MISE_MAX, boost.getCoteMin());
		content.put(KEY_BOOST01, boost.getBoost(0));
		content.put(KEY_BOOST02, boost.getBoost(1));
		content.put(KEY_BOOST03, boost.getBoost(2));
		content.put(KEY_BOOST04, boost.getBoost(3));
		content.put(KEY_BOOST05, boost.getBoost(4));
		content.put(KEY_BOOST06, boost.getBoost(5));
		content.put(KEY_BOOST07, boost.getBoost(6));
		content.put(KEY_BOOST08, boost.getBoost(7));
		content.put(KEY_BOOST09, boost.getBoost(8));
		content.put(KEY_BOOST10, boost.getBoost(9));

		return content;
	}
}
