package com.jalmemex.bis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalmemex.bis.object.Booster;

/**
 * Stores boost sets in the BOOSTER table: one miseMax value and ten boost columns per row. open()
 * must run before any other method, because db is only set there.
 */
public class BoosterManager
{
	private final static String TAG = "DATABASE - BOOSTER     ";
	private SQLiteDatabase db;
	private DataBaseManager maBaseSQLite;

	private static final String TABLE_NAME = "BOOSTER";
	private static final String KEY_ID = "id";

	private static final String KEY_MISE_MAX	= "miseMax";
	private static final String KEY_BOOOST01	= "boot_01";
	private static final String KEY_BOOOST02	= "boot_02";
	private static final String KEY_BOOOST03	= "boot_03";
	private static final String KEY_BOOOST04	= "boot_04";
	private static final String KEY_BOOOST05	= "boot_05";
	private static final String KEY_BOOOST06	= "boot_06";
	private static final String KEY_BOOOST07	= "boot_07";
	private static final String KEY_BOOOST08	= "boot_08";
	private static final String KEY_BOOOST09	= "boot_09";
	private static final String KEY_BOOOST10	= "boot_10";

	public static final String CREATE_TABLE_BOOSTER = "CREATE TABLE " + TABLE_NAME + " ( "
			+ KEY_ID + " INTEGER primary key autoincrement, "
			+ KEY_MISE_MAX + " INTEGER, "
			+ KEY_BOOOST01 + " INTEGER, "
			+ KEY_BOOOST02 + " INTEGER, "
			+ KEY_BOOOST03 + " INTEGER, "
			+ KEY_BOOOST04 + " INTEGER, "
			+ KEY_BOOOST05 + " INTEGER, "
			+ KEY_BOOOST06 + " INTEGER, "
			+ KEY_BOOOST07 + " INTEGER, "
			+ KEY_BOOOST08 + " INTEGER, "
			+ KEY_BOOOST09 + " INTEGER, "
			+ KEY_BOOOST10 + " INTEGER)";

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
	 * Returns the id of a row holding exactly the same values if one exists, so this method never
	 * stores the same set twice. Otherwise it inserts the set and returns the new row id, cast
	 * from long to int, which is -1 when the insert fails.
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


	private Integer find(Booster boost)
	{
		Integer value = null;
		String query;

		// The query compares every stored column in one AND chain. miseMax is matched against
		// getCoteMin(), the same value getBooster(Booster) writes into that column.
		query = "SELECT "+ KEY_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_MISE_MAX + " = '" + boost.getCoteMin() + "' AND ";

		// columns boot_01 .. boot_09 hold boosts 0 .. 8
		for(int i = 0; i < 9; i++)
		{
			query += "boot_0" + (i + 1) + " = '" + boost.getBoost(i) + "' AND ";
		}

		// The tenth column is added outside the loop so the chain ends without a trailing AND. The
		// loop's "boot_0" prefix would also give the wrong name for 10.
		query += "boot_10" + " = '" + boost.getBoost(9) + "'";

        Cursor c = db.rawQuery(query, null);

        // Only the first matching row's id is used.
        if (c.moveToFirst())
        {
        	value = c.getInt(c.getColumnIndex(KEY_ID));
        }

        c.close();

		return value;
	}


	/**
	 * Returns null when no row has this id.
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
	 * Fills the given boost in place from the stored row and writes nothing to the table. When the
	 * id is absent, it resets boost to 100 and ten zero boosts.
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
	 * Reads the row at the cursor's current position, so the cursor must already be on a row.
	 */
	private Booster getBooster(Cursor c)
	{
		Booster boost = new Booster();

		boost.setCoteMin(c.getInt(c.getColumnIndex(KEY_MISE_MAX)));
		boost.setBoost(0, c.getInt(c.getColumnIndex(KEY_BOOOST01)));
		boost.setBoost(1, c.getInt(c.getColumnIndex(KEY_BOOOST02)));
		boost.setBoost(2, c.getInt(c.getColumnIndex(KEY_BOOOST03)));
		boost.setBoost(3, c.getInt(c.getColumnIndex(KEY_BOOOST04)));
		boost.setBoost(4, c.getInt(c.getColumnIndex(KEY_BOOOST05)));
		boost.setBoost(5, c.getInt(c.getColumnIndex(KEY_BOOOST06)));
		boost.setBoost(6, c.getInt(c.getColumnIndex(KEY_BOOOST07)));
		boost.setBoost(7, c.getInt(c.getColumnIndex(KEY_BOOOST08)));
		boost.setBoost(8, c.getInt(c.getColumnIndex(KEY_BOOOST09)));
		boost.setBoost(9, c.getInt(c.getColumnIndex(KEY_BOOOST10)));
		return boost;
	}


	/**
	 * These literal column names must stay equal to the KEY_ constants used by the schema and by
	 * find().
	 */
	private ContentValues getBooster(Booster boost)
	{
		ContentValues content = new ContentValues();

		content.put("miseMax", boost.getCoteMin());
		content.put("boot_01", boost.getBoost(0));
		content.put("boot_02", boost.getBoost(1));
		content.put("boot_03", boost.getBoost(2));
		content.put("boot_04", boost.getBoost(3));
		content.put("boot_05", boost.getBoost(4));
		content.put("boot_06", boost.getBoost(5));
		content.put("boot_07", boost.getBoost(6));
		content.put("boot_08", boost.getBoost(7));
		content.put("boot_09", boost.getBoost(8));
		content.put("boot_10", boost.getBoost(9));

		return content;
	}
}
