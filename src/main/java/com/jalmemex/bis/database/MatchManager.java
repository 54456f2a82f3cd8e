/*
 * Reads and writes MATCH rows; each row is tied to a combined bet through the pariComb column and
 * ordered within it by the position column. Call open() before any query, since db is null until
 * then, and call close() when finished. getMatch(Cursor) turns rows into Match objects and
 * getMatch(Match) turns them back. getMatchActif and getMatchPariCombine share cursorToList, and
 * each query method closes the cursor it opens.
 */
package com.jalmemex.bis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MatchManager
{
	private static final String TAG = "DATABASE - MATCH       ";
	private SQLiteDatabase db;
	private DataBaseManager maBaseSQLite;

	private static final String TABLE_NAME = "MATCH";
	private static final String KEY_ID	= "id";
	private static final String KEY_INFO = "info";
	private static final String KEY_DATE = "date";
	private static final String KEY_ISACTIF = "isactif";

	private static final String KEY_COTE1 = "cote1";
	private static final String KEY_COTEN = "coteN";
	private static final String KEY_COTE2 = "cote2";

	private static final String KEY_FLAG = "flag";
	private static final String KEY_PARICOMB = "pariComb";
	private static final String KEY_INDEX = "position";

	/**
	 * isactif stores the boolean as 1 or 0, and date stores a long.
	 */
	public static final String CREATE_TABLE_MATCH = "CREATE TABLE " + TABLE_NAME + " ( "
			+ KEY_ID + " INTEGER primary key autoincrement, "
			+ KEY_INFO + " TEXT, "
			+ KEY_DATE + " INTEGER, "
			+ KEY_ISACTIF + " INTEGER, "
			+ KEY_COTE1 + " INTEGER, "
			+ KEY_COTEN + " INTEGER, "
			+ KEY_COTE2 + " INTEGER, "
			+ KEY_FLAG + " INTEGER, "
			+ KEY_PARICOMB + " INTEGER, "
			+ KEY_INDEX + " INTEGER)";


	public MatchManager(Context context)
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
	 * Drops the id that getMatch(Match) put in so SQLite assigns a new one. Returns that id, or -1
	 * when the insert fails.
	 */
	public int addMatch(Match match)
	{
		Log.d(TAG, "Ajout d'un match");

		ContentValues value = getMatch(match);
		value.remove(KEY_ID);

		return (int)db.insert(TABLE_NAME, null, value);
	}


	/**
	 * Rewrites every column of the row whose id equals match.getId(), including the id with its
	 * own value. Returns the number of rows changed, which is 0 when no row has that id.
	 */
	public int updateMatch(Match match)
	{
		Log.d(TAG, "Mise à jour d'un match");

		ContentValues value = getMatch(match);
		return db.update(TABLE_NAME, value, KEY_ID + " = '" + match.getId() + "'", null);
	}


	public int supprimeMatch(int indexMatch)
	{
		Log.d(TAG, "Suppression d'un match");
		return db.delete(TABLE_NAME, KEY_ID + " = '" + indexMatch + "'", null);
	}


	/**
	 * Deletes every match of one combined bet at once and returns how many rows were removed.
	 */
	public int supprimeMatchPariComb(int indexPariComb)
	{
		Log.d(TAG, "Suppression des matchs assicié à un pari combiné");
		return db.delete(TABLE_NAME, KEY_PARICOMB + " = '" + indexPariComb + "'", null);
	}


	/**
	 * Returns null when no row has this id.
	 */
	public Match getMatch(int indexMatch)
	{
		Log.d(TAG, "Récupère un match");
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id=" + indexMatch, null);

		Match match = null;
		if (c.moveToFirst())
		{
			match = getMatch(c);
		}

		c.close();
		return match;
	}


	/**
	 * Counts by fetching the ids of rows whose isactif is 1 and taking the cursor's row count.
	 */
	public int getNbMatchActif()
	{
		Log.d(TAG, "Récupère le nombre de match actif");
		String req = String.format("SELECT %s FROM %s WHERE %s = 1", KEY_ID, TABLE_NAME, KEY_ISACTIF);
		Cursor c = db.rawQuery(req, null);
		int valeur = c.getCount();

		c.close();
		return valeur;
	}


	/**
	 * Walks the whole table in storage order. On an empty table the cursor is already past the
	 * last row, so the list stays empty.
	 */
	public List<Match> getAllMatch()
	{
		Log.d(TAG, "Récupère l'ensemble des matchs");
		List<Match> listRes = new ArrayList<>();

		final String SELECT_ALL_MATCH = String.format("SELECT * FROM %s", TABLE_NAME);
		Cursor c = db.rawQuery(SELECT_ALL_MATCH, null);
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			listRes.add(getMatch(c));
			c.moveToNext();
		}
		c.close();
		return listRes;
	}


	public List<Match> getMatchActif()
	{
		Log.d(TAG, "Récupère l'ensemble des matchs actifs");
		String request = String.format("SELECT * FROM %s WHERE %s=1", TABLE_NAME, KEY_ISACTIF);

		Cursor c = db.rawQuery(request, null);
		List<Match> listRes = cursorToList(c);

		c.close();
		return listRes;
	}


	/**
	 * Results come back sorted by position, so the list follows the order stored with each match.
	 */
	public List<Match> getMatchPariCombine(int indexPariCombine)
	{
		Log.d(TAG, "Récupère l'ensemble des matchs associés à un pari combiné");

		String req = String.format("SELECT * FROM %s WHERE %s='%d' ORDER BY %s", TABLE_NAME, KEY_PARICOMB, indexPariCombine, KEY_INDEX);
		Cursor c = db.rawQuery(req, null);

		List<Match> listRes = cursorToList(c);
		c.close();
		return listRes;
	}


	/**
	 * Counts all rows, active or not.
	 */
	public int getNbMatch()
	{
		Log.d(TAG, "Récupère le nombre de matchs");
		String req = String.format("SELECT %s FROM %s", KEY_ID, TABLE_NAME);
		Cursor c = db.rawQuery(req, null);
		int valeur = c.getCount();

		c.close();
		return valeur;
	}


	/**
	 * Runs the same query as getMatchPariCombine but keeps only its row count.
	 */
	public int getNbMatch(int indexPariCombine)
	{
		Log.d(TAG, "Récupère le nombre de matchs");
		String req = String.format("SELECT * FROM %s WHERE %s='%d' ORDER BY %s", TABLE_NAME, KEY_PARICOMB, indexPariCombine, KEY_INDEX);

		Log.d(TAG, "Récupère le nombre de matchs : " + db);
		Cursor c = db.rawQuery(req, null);
		int valeur = c.getCount();
		c.close();
		return valeur;
	}


	private Match getMatch(Cursor cursor)
	{
		Log.d(TAG, "transforme un cursor en match");
		Match match = new Match();
		match.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		match.setInfo(cursor.getString(cursor.getColumnIndex(KEY_INFO)));
		match.setDate(cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
		// Any stored value other than 1 reads back as inactive.
		match.setActif(cursor.getInt(cursor.getColumnIndex(KEY_ISACTIF)) == 1);

		match.setCote1(cursor.getInt(cursor.getColumnIndex(KEY_COTE1)));
		match.setCoteN(cursor.getInt(cursor.getColumnIndex(KEY_COTEN)));
		match.setCote2(cursor.getInt(cursor.getColumnIndex(KEY_COTE2)));
		match.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_FLAG)));
		match.setPariCombine(cursor.getInt(cursor.getColumnIndex(KEY_PARICOMB)));
		match.setIndex(cursor.getInt(cursor.getColumnIndex(KEY_INDEX)));

		return match;
	}


	private ContentValues getMatch(Match match)
	{
		Log.d(TAG, "Transforme un match en ligne de table");
		ContentValues value = new ContentValues();
		value.put(KEY_ID, match.getId());
		value.put(KEY_INFO, match.getInfo());
		value.put(KEY_DATE, match.getDate());
		value.put(KEY_ISACTIF, match.isActif()?1:0);
		value.put(KEY_COTE1, match.getCote1());
		value.put(KEY_COTEN, match.getCoteN());
		value.put(KEY_COTE2, match.getCote2());

		value.put(KEY_FLAG, match.getFlag());
		value.put(KEY_PARICOMB, match.getPariCombine());
		value.put(KEY_INDEX, match.getIndex());

		return value;
	}


	/**
	 * Leaves the cursor past its last row; the caller still owns the cursor and closes it.
	 */
	private List<Match> cursorToList(Cursor cursor)
	{
		Log.d(TAG, "Transforme un cursor en liste de matchs");

		List<Match> listRes = new ArrayList<>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			listRes.add(getMatch(cursor));
			cursor.moveToNext();
		}

		return listRes;
	}


}
