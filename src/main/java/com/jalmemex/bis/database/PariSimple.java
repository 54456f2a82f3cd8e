/*
 * Holds one row of PARI_SIMP in memory, with getters and setters that PariSimpleManager uses to
 * copy each column.
 */
package com.jalmemex.bis.database;

public class PariSimple {
	
	public static final int NORMAL = 0;
	public static final int DETAIL = 1;
	
    private int id;
    private int pari;
    private int cote;
    private int mise;
    /**
     * Id of the PARI_COMB row this bet belongs to; PariSimpleManager selects and deletes by this
     * column.
     */
    private int pariCombine;
	private int flag;

	public int getId() {
        return id;
	}

    public void setId(int id) {
        this.id = id;
    }

    public int getPari() {
        return pari;
    }

    public void setPari(int pari) {
        this.pari = pari;
    }

    public int getCote() {
        return cote;
    }

    public void setCote(int cote) {
            this.cote = cote;
    }

    public int getMise() {
        return mise;
    }

    public void setMise(int mise) {
        this.mise = mise;
    }

    public int getPariCombine() {
        return pariCombine;
    }

    public void setPariCombine(int pariCombine) {
        this.pariCombine = pariCombine;
    }

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
