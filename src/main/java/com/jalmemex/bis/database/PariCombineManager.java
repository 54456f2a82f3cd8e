/*
 * Maps rows of the PARI_COMB table to PariCombine objects and back, offering insert, update,
 * delete, single and full reads, a row count and a count of flagged rows per booster value. Each
 * instance takes its helper from DataBaseManager when built, but every query and close() go
 * through the db field, which only open() sets, so open() must be called before any other method.
 * Reads turn cursors into objects through cursorToList and the private getPariCombine(Cursor).
 * Writes build ContentValues field by field.
 */
package com.jalmemex.bis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PariCombineManager {
	
	// -- Debug TAG
    private static final String TAG = "DATABASE - PARI COMBINE";
    
    // -- Requete de creation de la table
    public static final String CREATE_TABLE_PARI_COMB = "CREATE TABLE PARI_COMB ( "
    		+ "id INTEGER primary key autoincrement, "
    		+ "date INTEGER, "
    		+ "info TEXT, "
    		+ "mise INTEGER, "
    		+ "cote INTEGER, "
    		+ "flag INTEGER, "
    		+ "cb1 INTEGER, "
    		+ "cb2 INTEGER, "
    		+ "booster INTEGER)";
    
    
    // -- Nom de la table
    private static final String TABLE_NAME = "PARI_COMB";
    
    // -- Champs de la database
    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "date";
    private static final String KEY_INFO = "info";
    private static final String KEY_MISE = "mise";
    private static final String KEY_COTE = "cote";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_CB1 = "cb1";
    private static final String KEY_CB2 = "cb2";
    private static final String KEY_BOOSTER = "booster";

    /**
     * Set in either constructor from DataBaseManager; open() reads it only to get the writable
     * database.
     */
    private DataBaseManager maBaseSQLite;
    /**
     * Null until open() runs; every query method and close() dereference it, so calling them first
     * throws NullPointerException.
     */
    private SQLiteDatabase db;

    public PariCombineManager(Context context) {
        //on récupère l'instance de la BDD
	    Log.d(TAG, "Constructeur");
        maBaseSQLite = DataBaseManager.getInstance(context);
    }

	public PariCombineManager() {
		//on récupère l'instance de la BDD
	    Log.d(TAG, "Constructeur");
		maBaseSQLite = DataBaseManager.getInstance();
	}

    public void open() {
        //on ouvre la BDD en écriture
    	Log.d(TAG, "Ouverture");
        db = maBaseSQLite.getWritableDatabase();
    }

    public void close() {
        //on ferme l'accès à la BDD
    	Log.d(TAG, "Fermeture");
        db.close();
    }

    /**
     * The id is left out of the values, so SQLite assigns the next autoincrement key; insert
     * returns that new row id, or -1 on failure, narrowed here to int.
     */
    public int addPariCombine(PariCombine pariCombine) {
    	Log.d(TAG, "Ajoute Pari combiné");
		ContentValues value = new ContentValues();
		value.put(KEY_INFO, pariCombine.getInfo());
		value.put(KEY_DATE, pariCombine.getDate());
		value.put(KEY_MISE, pariCombine.getMise());
		value.put(KEY_COTE, pariCombine.getCote());
		value.put(KEY_FLAG, pariCombine.getFlag());
		value.put(KEY_CB1, pariCombine.getCb1());
		value.put(KEY_CB2, pariCombine.getCb2());
		value.put(KEY_BOOSTER, pariCombine.getBooster());
		
		return (int) db.insert(TABLE_NAME, null, value);
	}

	public int updatePariCombine(PariCombine pariCombine) {
		Log.d(TAG, "Mise à jour pari combiné");
		// Unlike addPariCombine, the private overload also writes the id column, with the same
		// value the WHERE clause matches, so the key stays unchanged.
		ContentValues value = getPariCombine(pariCombine);
		
		String where = KEY_ID + " = '" + pariCombine.getId() + "'";
		// Returns the number of rows changed: 1 when a row with this id exists, 0 otherwise, since
		// id is the primary key.
		return db.update(TABLE_NAME, value, where, null);
	}

	public int supprimePariCombine(int id) {
		Log.d(TAG, "Suppression d'un pari combiné");
		String where = KEY_ID + " = '" + id + "'";
		// Only the PARI_COMB row goes; PARI_SIMP rows whose pariCombine column holds this id stay
		// unless PariSimpleManager.supprimePariSimplePariComb is also called.
		return db.delete(TABLE_NAME, where, null);
	}

	public PariCombine getPariCombine(int id) {
		Log.d(TAG, "Récupère un pari combine");
		PariCombine pariCombine = null;
	
		// Construction de la requête de sélection
		String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID
				+ "=" + id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// moveToFirst is false on an empty result, so an unknown id leaves the returned value
		// null.
		if (cursor.moveToFirst())	// Si non vide
			pariCombine = getPariCombine(cursor);
		
		cursor.close();
		
		return pariCombine;
	}
	
	/**
	 * Counts rows whose booster column equals id and whose flag has the PariCombine.MASK_BOOSTER
	 * bit set; rows with a matching booster but without that bit are skipped. Example: two
	 * matching rows with flags 0 and MASK_BOOSTER give 1.
	 */
	public int nbPariCombineBooster(int id){
	String where = KEY_BOOSTER + "='" + id+ "'";
	// Only the flag column is selected because the loop reads nothing else.
	Cursor c = db.rawQuery("SELECT " + KEY_FLAG + " FROM " + TABLE_NAME + " WHERE " +where,null);
	int result =  0;
	if (c.moveToFirst()) {
	    // Boucle sur le resultat
		
	    while (!c.isAfterLast()) {
	    	int flag = c.getInt(c.getColumnIndex(KEY_FLAG));
	    	if ( (flag & PariCombine.MASK_BOOSTER) != 0)
	    		result++;
	    	c.moveToNext();				} }
	c.close();
	return result;						}

	public List<PariCombine> getAllPariCombine() {
    	Log.d(TAG, "Réupère l'ensemble des paris combinés");
        List<PariCombine> listePari = null;
    	
        // construction de la requete de selection
		String selectQuery = String.format(
				"SELECT * FROM %s ORDER BY %s DESC", TABLE_NAME,
				KEY_ID);
		
		// ORDER BY id DESC returns the highest ids first, which with autoincrement keys means the
		// latest inserted rows lead the list.
		Cursor cursor = db.rawQuery(selectQuery, null);

		listePari = cursorToList(cursor);
		cursor.close();
		
		return listePari;
	}

	public int getNbPariCombine(){
		Log.d(TAG, "Récupère le nombre de paris combinés");
		
		// construction de la requete
		String selectQuery = String.format(
				"SELECT %s FROM %s",KEY_ID,TABLE_NAME);
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// getCount returns the number of rows the query yields, 0 for an empty table; selecting
		// only id keeps each row small.
		int nbDeLignes = cursor.getCount();
		cursor.close();
		
		return nbDeLignes;
	}

    
    /**
     * Reads the row at the cursor's current position without moving it, so the cursor must sit on
     * a valid row holding every column, as SELECT * gives. date, cb1 and cb2 are read as long, the
     * other numbers as int.
     */
    private PariCombine getPariCombine(Cursor cursor){
    	Log.d(TAG, "Transforme un cursor en pari combiné");
        PariCombine pariCombine = new PariCombine();
        pariCombine.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        pariCombine.setInfo(cursor.getString(cursor.getColumnIndex(KEY_INFO)));
        pariCombine.setDate(cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
        pariCombine.setMise(cursor.getInt(cursor.getColumnIndex(KEY_MISE)));
        pariCombine.setCote(cursor.getInt(cursor.getColumnIndex(KEY_COTE)));
        pariCombine.setFlag(cursor.getInt(cursor.getColumnIndex(KEY_FLAG)));
        pariCombine.setCb1(cursor.getLong(cursor.getColumnIndex(KEY_CB1)));
        pariCombine.setCb2(cursor.getLong(cursor.getColumnIndex(KEY_CB2)));
        pariCombine.setBooster(cursor.getInt(cursor.getColumnIndex(KEY_BOOSTER)));
        return pariCombine;
    } 

    /**
     * Builds all columns including id; only updatePariCombine uses it.
     */
    private ContentValues getPariCombine(PariCombine pariCombine){
    	Log.d(TAG, "Transforme un pari combiné en ligne de table");
        ContentValues value = new ContentValues();
        value.put(KEY_ID, pariCombine.getId());
        value.put(KEY_INFO, pariCombine.getInfo());
        value.put(KEY_DATE, pariCombine.getDate());
        value.put(KEY_MISE, pariCombine.getMise());
        value.put(KEY_COTE, pariCombine.getCote());
        value.put(KEY_FLAG, pariCombine.getFlag());
        value.put(KEY_CB1, pariCombine.getCb1());
        value.put(KEY_CB2, pariCombine.getCb2());
        value.put(KEY_BOOSTER, pariCombine.getBooster());

        return value;
	}
    
    private List<PariCombine> cursorToList(Cursor cursor){
    	Log.d(TAG, "Transforme un cursor en liste de paris combinés");
		List<PariCombine> listePari = new ArrayList<PariCombine>();
		
		// Pour rappel le CURSOR arrive juste au dessus du premier element
		cursor.moveToFirst();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list, never null, comes back.
		while (! cursor.isAfterLast()){
			listePari.add(getPariCombine(cursor));
			cursor.moveToNext();
		}
		
		return listePari;
	}
    

}
