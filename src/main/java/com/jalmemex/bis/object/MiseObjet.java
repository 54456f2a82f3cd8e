/*
 * Holds an int mise, a bet packed three bits per match and a checked state that starts false; the
 * accessors read one match group or count matches.
 */
package com.jalmemex.bis.object;

public class MiseObjet {
    private int mise;
    private int pari;
    private boolean checked;

    public MiseObjet(int mise, int pari){
        this.mise = mise;
        // Keeps bits 0 to 29, ten three-bit groups, and drops bit 30 and the sign bit.
        this.pari = pari & 0b00_111111_111111_111111_111111_111111;
        this.checked = false;
    }

    public boolean isPari(int id){
        return (pari & (0b111 << (id*3))) != 0;
    }

    public int getPari(int id){
        return (pari >> (id*3)) & 0b111;
    }

    /**
     * Counts non-empty groups; for example, 0b100_000_001 gives 2.
     */
    public int nbPari(){
        int po = pari;
        int nb = 0;
        while(po != 0){
            if((po & 0b111) != 0) nb++;
            po = po >> 3;
        }
        return nb;
    }

    public int getMise() {
        return mise;
    }

    public void setMise(int mise) {
        this.mise = mise;
    }

    public int getPari() {
        return pari;
    }

    public void setPari(int pari) {
        this.pari = pari;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
