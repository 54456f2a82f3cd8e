/*
 * Maps rows of the PARI_SIMP table to PariSimple objects and back, offering insert, update, delete
 * by id or by owning combined bet, single and full reads, and a row count. The pariCombine column
 * ties each row to a PARI_COMB id, and getListPariSimple and supprimePariSimplePariComb select or
 * delete by it. As with the combined manager, open() must run before any query, since only it sets
 * the db field that every method and close() use.
 */
package com.jalmemex.bis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PariSimpleManager {

	// -- Debug TAG
	private static final String TAG = "DATABASE - PARI SIMPLE ";

	// -- Requete de creation de la table
	static final String CREATE_TABLE_PARI_SIMPLE = "CREATE TABLE PARI_SIMP ( "
			+ "id INTEGER primary key autoincrement, " + "pari INTEGER, "
			+ "cote INTEGER, " + "mise INTEGER, "
			+ "pariCombine INTEGER, " + "flag INTEGER)";

	// -- Nom de la table
	private static final String TABLE_NAME = "PARI_SIMP";

	// -- Champs de la database
    private static final String KEY_ID = "id";
    private static final String KEY_PARI = "pari";
    private static final String KEY_COTE = "cote";
    private static final String KEY_MISE = "mise";
    private static final String KEY_PARICOMB = "pariCombine";
    private static final String KEY_FLAG = "flag";
	
	private DataBaseManager maBaseSQLite;
	/**
	 * Null until open(); any query or close() before that throws NullPointerException.
	 */
	private SQLiteDatabase db;

	public PariSimpleManager(Context context) {
		// on récupère l'instance de la BDD
		Log.d(TAG, "Constructeur");
		maBaseSQLite = DataBaseManager.getInstance(context);
	}

	public void open() {
		Log.d(TAG, "Ouverture");
		// on ouvre la BDD en écriture
		db = maBaseSQLite.getWritableDatabase();
	}

	public void close() {
		Log.d(TAG, "Fermeture");
		// on ferme l'accès à la BDD
		db.close();
	}

	public int addPariSimple(PariSimple pariSimple) {
		Log.d(TAG, "Ajout 'un pari simple dans la base");
		ContentValues value = new ContentValues();
    	value.put(KEY_COTE, pariSimple.getCote());
    	value.put(KEY_MISE, pariSimple.getMise());
    	value.put(KEY_PARI, pariSimple.getPari());
    	value.put(KEY_PARICOMB, pariSimple.getPariCombine());
    	value.put(KEY_FLAG, pariSimple.getFlag());

    	// id is omitted so SQLite picks the autoincrement key; returns the new row id, or -1 if
    	// the insert fails.
    	return (int) db.insert(TABLE_NAME, null, value);
	}

	public int updatePariSimple(PariSimple pariSimple) {
		Log.d(TAG, "mise à jour d'une de ligne de la base");
		// The private overload includes id with the value matched by the WHERE clause, so the row
		// keeps its key; update returns 1 if the id exists, else 0.
		ContentValues value = getPariSimple(pariSimple);

		String where = KEY_ID + " = '" + pariSimple.getId() + "'";
		return db.update(TABLE_NAME, value, where, null);
	}

	public int supprimePariSimple(int id) {
		Log.d(TAG, "Supprime un pari simple");
		String where = KEY_ID + " = '" + id + "'";
		return db.delete(TABLE_NAME, where, null);
	}

	/**
	 * Deletes every simple bet of one combined bet and returns how many were removed; 0 if none
	 * match.
	 */
	public int supprimePariSimplePariComb(int idPariComb) {
		Log.d(TAG,"Supprime l'ensemble des paris simples associés à un pari combine");
		
		String where = KEY_PARICOMB  + " = '" + idPariComb  + "'";
		return db.delete(TABLE_NAME, where, null);
	}

	/**
	 * id is the primary key, so at most one row matches. Returns null when none does.
	 */
	public PariSimple getPariSimple(int id) {
		Log.d(TAG, "Récupère un pari simple");

		PariSimple pariSimple = null;

		// Construction de la requête de sélection
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID
				+ "=" + id;

		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) // position du premier curseur, si non vide
			pariSimple = getPariSimple(cursor);
		
		cursor.close();
		return pariSimple;
	}

	public List<PariSimple> getAllPariSimple() {
		Log.d(TAG, "Récupere la liste des paris simples");
		List<PariSimple> pariSimple = null;
		// construction de la requete de selection
		String selectQuery = String.format("SELECT * FROM %s", TABLE_NAME);

		// No ORDER BY, so SQL does not fix the row order of the returned list.
		Cursor cursor = db.rawQuery(selectQuery, null);

		pariSimple = cursorToList(cursor);
		cursor.close();

		return pariSimple;
	}

	public int getNbPariSimple() {
		Log.d(TAG, "Récupère le nombre de pari simple");

		// construction de la requete
		String selectQuery = String.format("SELECT %s FROM %s", KEY_ID,
				TABLE_NAME);
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Counts rows through the cursor; an empty table gives 0.
		int nbDeLignes = cursor.getCount();
		cursor.close();

		return nbDeLignes;

	}

	/**
	 * Returns an empty list, not null, when the combined bet has no simple bets.
	 */
	public List<PariSimple> getListPariSimple(int idPariCombine) {
		Log.d(TAG, "Récupère la liste des paris simples associés à un pari combiné");
		List<PariSimple> pariSimple = null;

	
		// Construction de la requête de sélection
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_PARICOMB
				+ "=" + idPariCombine;
		Cursor cursor = db.rawQuery(selectQuery, null);
		pariSimple = cursorToList(cursor);
		cursor.close();
		
		return pariSimple;
	}

	/**
	 * Reads the current cursor row without moving it; the cursor must be on a valid row with all
	 * six columns.
	 */
	private PariSimple getPariSimple(Cursor cursor){
		Log.d(TAG, "Transforme un cursor en pari simple");
		PariSimple pariSimple = new PariSimple();
		
		pariSimple.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		pariSimple.setCote(cursor.getInt(cursor.getColumnIndex(KEY_COTE)));
		pariSimple.setMise(cursor.getInt(cursor.getColumnIndex(KEY_MISE)));
		pariSimple.setPari(cursor.getInt(cursor.getColumnIndex(KEY_PARI)));
		pariSimple.setPariCombine(cursor.getInt(cursor.getColumnIndex(KEY_PARICOMB)));
		pariSimple.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_FLAG)));

		return pariSimple;
	}
	
	private ContentValues getPariSimple(PariSimple pariSimple) {
		Log.d(TAG, "Transforme un pari simple en ligne de table");
		ContentValues value = new ContentValues();
		value.put(KEY_ID, pariSimple.getId());
		value.put(KEY_COTE, pariSimple.getCote());
		value.put(KEY_MISE, pariSimple.getMise());
		value.put(KEY_PARI, pariSimple.getPari());
		value.put(KEY_PARICOMB, pariSimple.getPariCombine());
		value.put(KEY_FLAG, pariSimple.getFlag());

		return value;
	}

	private List<PariSimple> cursorToList(Cursor cursor) {
		Log.d(TAG, "Transforme un cursor en liste de pari simple");
		List<PariSimple> pariSimple = new ArrayList<PariSimple>();
		// Pour rappel le CURSOR arrive juste au dessus du premier element
		cursor.moveToFirst();
		// An empty cursor is already after last, so the loop is skipped and the list stays empty.
		while (!cursor.isAfterLast()){
			pariSimple.add(getPariSimple(cursor));
			cursor.moveToNext();
		}
		return pariSimple;
	}
}
