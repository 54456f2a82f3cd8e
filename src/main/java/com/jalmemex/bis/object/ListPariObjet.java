/*
 * Splits a total stake of 1 across combined bets on up to ten matches and finds which set of
 * results pays the most. Results are packed three bits per match, 0b001 for cote1, 0b010 for coteN
 * and 0b100 for cote2, with match i at bits 3i to 3i+2; bit 30 marks a refund bet. Callers set
 * each match with setPariBase, add bets with addPari or addPariResume, then call computeAll.
 * computeAll expands the bets into single bets, sets their stakes and searches every outcome.
 */
package com.jalmemex.bis.object;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ListPariObjet {
    private PariObject[]    pariObjects;

    /**
     * Per-match cotes in hundredths (250 for 2.50); coteN is -1 for a match set without the N
     * result (is1N2 false), which computePariTop then never tries.
     */
    private int[]           cote1,cote2,coteN;
    private int             nbPari;
    private double          mise;
    /**
     * Chosen result of each match, three bits per match, written by setPariBase and read by
     * addPariResume.
     */
    private int             pari;
    private boolean         isBooster;
    private Booster         booster;


    /**
     * listPariComplex holds the bets as added; the other three lists are parallel, with index i of
     * listPariSimple, listMise and listCote describing the same single bet.
     */
    private List<Integer>   listPariComplex;
    private List<Integer>   listPariSimple;
    private List<Double>     listMise;
    private List<Double>    listCote;



    private static final int[] PARI_MASK = {
            0b111,                                          // 1 pari
            0b111_000,                                      // 2 pari
            0b111_000_000,                                  // 3 pari
            0b111_000_000_000,                              // 4 pari
            0b111_000_000_000_000,                          // 5 pari
            0b111_000_000_000_000_000,                      // 6 pari
            0b111_000_000_000_000_000_000,                  // 7 pari
            0b111_000_000_000_000_000_000_000,              // 8 pari
            0b111_000_000_000_000_000_000_000_000,          // 9 pari
            0b111_000_000_000_000_000_000_000_000_000,      // 10 pari
            0b111_111_111_111_111_111_111_111_111_111,      // tous les paris
    };
    /**
     * Bit 30, just above the 30 result bits of ten matches and below the sign bit.
     */
    public static final int TYPE_REMBOURSE = 0b1_000_000_000_000_000_000_000_000_000_000;


    private double  gainTop;
    private int resultatTop;


    public ListPariObjet(){
        cote1       = new int[10];
        coteN       = new int[10];
        cote2       = new int[10];
        pariObjects = new PariObject[10];
        listPariComplex = new ArrayList<>();
        listPariSimple  = new ArrayList<>();
        listMise        = new ArrayList<Double>();
        listCote        = new ArrayList<Double>();
        booster         = new Booster();
        for (int i=0; i<10; i++) {
            cote1[i] = 0;
            cote2[i] = 0;
            coteN[i] = 0;
            pariObjects[i] = new PariObject();
        }
        // The cotes all start at 0, so computeCote gives every selected match a factor of 1 until
        // setPariBase fills them in.
        nbPari  = 10;
        mise    = 1;
        clearList();
    }



    public void setNbPari(int nbPari) {
        this.nbPari = nbPari;
    }

    public void setPari(int pari) {
        this.pari = pari;
    }

    public void setMise(double mise){
        this.mise = mise;
    }

    public void setPariBase(int no, PariObject po){
        setPariBase(no,po.getCote1(), po.getCoteN(), po.getCote2(), po.is1N2());
        // Clears the three bits of match no before writing its new result; for example, no = 2
        // clears bits 6 to 8.
        pari &= ~(0b111 << no*3);
        pari |= po.getPari() << no*3;
        pariObjects[no].setPariObjet(po);
    }

    private void setPariBase(int no, int c1, int cN, int c2, boolean b1n2){
        cote1[no] = c1;
        if(! b1n2) {
            coteN[no] = -1;
        } else {
            coteN[no] = cN;
        }
        cote2[no] = c2;
    }

    public void addPari(int pari){
        listPariComplex.add(pari);
    }

    // Two bits per match: bit 0 selects the match, bit 1 inverts the current bet
    public void addPariResume(int pari){
        int mask = 0;
        int i, p1 = pari;

        for(i=0; i<nbPari; i++){
            if((p1 & 0b01) == 0b01){
                // Example: match 0 chosen as 0b001 with an N result; input 0b11 gives 0b111 &
                // ~0b001 = 0b110, N or 2, while input 0b01 keeps 0b001. Without N the base 0b101
                // keeps the N bit out of the inverted set.
                mask |= (((coteN[i] == -1) ? 0b101 : 0b111) << (i*3))
                        & (((p1 & 0b10) == 0b10) ? ~this.pari : this.pari);
            }
            p1 = p1 >> 2;
        }
        // Only the refund bit of the input is kept; its match bits are replaced by the built mask.
        addPari((pari & TYPE_REMBOURSE) | mask);
    }


    private void computeListePariSimple(){
        listPariSimple.clear();
        // The odds and stakes are rebuilt along, so index i stays simple bet i.
        listMise.clear();
        listCote.clear();

        for (int i=0; i < listPariComplex.size(); i++){

            // PARI_MASK[10] drops the refund bit before expansion; the bit is passed separately
            // and set again on each single bet.
            ajoutePariSimple(listPariComplex.get(i) & PARI_MASK[10],
                    0,
                    nbPari,
                    (listPariComplex.get(i) & TYPE_REMBOURSE) != 0);
        }
    }



    /**
     * Expands one bet into every single bet it contains, one recursion level per match, starting
     * at match 0. Each set bit of the match's group starts a branch, so 0b011 doubles the count,
     * while an empty group adds 000. p builds with match 0 in its highest group, which reversePari
     * moves back to bits 0 to 2. Example with two matches, mask 0b010_011: singles 0b010_001 and
     * 0b010_010.
     */
    private void ajoutePariSimple(int mask, int p, int np, boolean rem) {
        if (np == 0) {
            int p1 = reversePari(p);
            double c = computeCote(p1);
            p1 |= rem ? TYPE_REMBOURSE : 0;
            listCote.add(c);
            listMise.add(0d);
            listPariSimple.add(p1);
        } else {
            if ((mask & 0b001) == 0b001) {
                ajoutePariSimple(mask >> 3, (p << 3) | 0b001, np - 1, rem);
            }
            if ((mask & 0b010) == 0b010) {
                ajoutePariSimple(mask >> 3, (p << 3) | 0b010, np - 1, rem);
            }
            if ((mask & 0b100) == 0b100) {
                ajoutePariSimple(mask >> 3, (p << 3) | 0b100, np - 1, rem);
            }
            if ((mask & 0b111) == 0b000) {
                ajoutePariSimple(mask >> 3, p << 3, np - 1, rem);
            }

        }
    }

    /**
     * Reverses the order of the nbPari three-bit groups and keeps the refund bit; for example,
     * with nbPari 2, 0b001_010 becomes 0b010_001.
     */
    private int reversePari(int p){
        int out=0;
        int p1 = p;
        for(int i=0; i<nbPari;i++) {
            out <<= 3;
            out |= p1 & 0b111;
            p1 >>=3;
        }
        return out | (p & TYPE_REMBOURSE);
    }

    public void computeAll() {
        computeAllMise();
        gainTop = 0;
        // resultatTop is not reset here, so it keeps its previous value when no outcome gives a
        // gain above 0.
        computePariTop(0, nbPari);
    }

    /**
     * Each refund bet gets 1/cote so it pays back exactly 1, and the remainder 1 - po is spread
     * over the other bets in proportion to 1/cote, so each pays the same. Example: a refund bet at
     * 2 gets 0.5; bets at 2 and 4 share 0.5, poCote = 0.5 / 0.75 = 0.667, stakes 0.333 and 0.167,
     * each paying 0.667.
     */
    private void computeAllMise(){
        double cote, poCote = 0, po = 0;

        Log.i("ttt LPO","Compute All Mise : " );

        computeListePariSimple();

        for(int i=0; i < listPariSimple.size(); i++){
            cote = listCote.get(i);
            Log.i("ttt LPO", "Pari simple : " + i +"   Cote : " + cote);
            if( (listPariSimple.get(i) & TYPE_REMBOURSE) != 0){
                Log.i("ttt LPO", "Type rembourse");
                listMise.set(i, (cote != 0) ? 1 / cote : 1);
                po += listMise.get(i);
            } else {
                if (cote != 0) poCote += 1 / listCote.get(i);
            }
        }
        if(poCote != 0) poCote = (1 - po) / poCote;
        // When the refund stakes reach 1 or more, every other bet gets a stake of 0, which
        // isPariOk reports.
        if(poCote <= 0 ) poCote = 0;

        Log.i("ttt LPO","Compute All Mise : " );
        for(int i=0; i < listPariSimple.size(); i++){
            if( (listPariSimple.get(i) & TYPE_REMBOURSE) == 0){
                listMise.set(i, (listCote.get(i) != 0 ) ? poCote / listCote.get(i) : 0);
            }

            Log.i("ttt LPO", "Pari simple N°" + String.valueOf(i));
            Log.i("ttt LPO", "              Cote : " + String.valueOf(listCote.get(i)));
            Log.i("ttt LPO", "              Mise : " + String.valueOf(listMise.get(i))+"\n \n");

        }
        Log.i("ttt LPO","Compute All Mise FIN -------- " );
    }

    /**
     * False when any single bet has a stake of 0, from a cote of 0 or from the clamp in
     * computeAllMise; true for an empty list.
     */
    public boolean isPariOk(){
        boolean pariOk = true;

        for(int i=0; i < listPariSimple.size(); i++){
            if (listMise.get(i) == 0) pariOk = false;
        }
        return pariOk;
    }

    public void setBoosterOK(boolean boosterOK){
        this.isBooster = boosterOK;
    }

    /**
     * Multiplies the per-match factors over nbPari matches. Several results on one match give 1 /
     * sum(100 / cote); for example, cote1 200 and coteN 400 give 1 / (0.5 + 0.25) = 1.333. A match
     * with any selected cote of 0 gives a factor of 1. With the booster, matches whose factor
     * reaches coteMin are counted, and from two on the total gets boost[count - 1] percent more;
     * three matches with boost 10 multiply it by 1.10.
     */
    private double computeCote(int p) {

        int cpt = 0;

        // Calcul de la cote
        int pari = p;
        int i, countERR;
        int       coteMin;
        double cote = 1, coteb;
        double po;


        coteMin = isBooster ? booster.getCoteMin() : 0;
        for (i = 0; i < nbPari; i++) {
            po = 0;
            countERR = 0;
            // calcul des cotes rapport gain / pari
            if ((pari & 0b01) == 0b01) {
                if (cote1[i] == 0) {
                    countERR++;
                } else {
                    po += (100 / (double) cote1[i]);
                }
            }
            if ((pari & 0b10) == 0b10) {
                if (coteN[i] != -1) {
                    if (coteN[i] == 0) {
                        countERR++;
                    } else {
                        po += (100 / (double) coteN[i]);
                    }
                }
            }
            if ((pari & 0b100) == 0b100) {
                if (cote2[i] == 0) {
                    countERR++;
                } else {
                    po += (100 / (double) cote2[i]);
                }
            }

            // si au moins un pari alors
            if (countERR == 0) {
                if ((pari & 0b111) != 0) {
                    coteb = 1 / po;
                    cote = cote * coteb ;
                    // coteMin is kept in hundredths (150 for 1.50).
                    if (isBooster && coteb * 100 >= coteMin) cpt++;
                }
            }
            pari = pari >> 3;
        }

        Log.i("tt_LPO","  X   Compute Mise : Pari : " + Integer.toBinaryString(p));
        Log.i("tt_LPO","  X                  Cote : " + cote);
        if(isBooster) {
            if (cpt > 1) {
                cote = cote * (100.0 + booster.getBoost(cpt - 1)) / 100;
                Log.i("tt_LPO","  X          Cote boostée : " + cote);
            }
        }
        return cote;
    }



    public int getNbPari(){
        return nbPari;
    }

    public PariObject getPariBase(int id){
        return pariObjects[id];
    }

    public int getNbPariSimple(){
        return listPariSimple.size();
    }

    public int getPariSimple(int id){
        return listPariSimple.get(id);
    }

    public double getMiseSimple(int id){
        return listMise.get(id);
    }

    /**
     * Hundredths, truncated: 3.456 gives 345.
     */
    public int getCoteSimple(int id){
        return (int) (listCote.get(id) * 100);
    }

    public int getResultatTop(){
        return resultatTop;
    }

    public double getGainTop(){
        return gainTop;
    }

    /**
     * Depth-first over every outcome: each level appends the result of match i-1, so match 0 ends
     * in bits 0 to 2, the same layout as bets. Ten matches give up to 3^10 = 59049 outcomes, each
     * scored over all single bets; a tie keeps the first outcome found.
     */
    private void computePariTop(int parm, int i){

        if(i - 1 < 0){
            double gain = computeGain(parm);
            if(gain > gainTop){
                gainTop = gain;
                resultatTop = parm;
            }
        } else {
            computePariTop((parm << 3) | 0b001, i - 1);
            if(coteN[i-1] != -1) computePariTop((parm << 3) | 0b010, i - 1);
            computePariTop((parm << 3) | 0b100, i - 1);
        }
    }

    public double computeGain(int res){
        double gain = 0;

        for (int i=0; i<listPariSimple.size(); i++){
            double cote = computeGainPari(listPariSimple.get(i), res);
            // With the booster a winning single bet is paid at its boosted odds, which split the
            // stakes; a refund bet, staked at 1/odds, returns exactly 1.
            if (isBooster && cote != 0) {
                gain += (listPariSimple.get(i) & TYPE_REMBOURSE) != 0 ? 1 : listCote.get(i) * listMise.get(i);
            } else {
                gain += cote * listMise.get(i);
            }
        }
        return gain;
    }

    /**
     * Product of the cotes, in units, of the outcome's results on each match the bet covers, or 0
     * when any covered result is outside the bet's bits; no booster here.
     */
    private double computeGainPari(int pari, int res){
        double cote = 1;
        boolean isGain = true;

        for (int i=0; i<nbPari; i++){
            if((pari & 0b111) != 0){
                if(((pari & 0b111) & res) == (res & 0b111)){
                    switch (res&0b111) {
                        case 0b001:
                            cote *= (double)(cote1[i]) / 100;
                            break;
                        case 0b010:
                            if (coteN[i] != -1) {
                                cote *= (double) coteN[i] / 100;
                            } else {
                                isGain = false;
                            }
                            break;
                        case 0b100:
                            cote *= (double)(cote2[i]) / 100;
                            break;
                    }
                } else {
                    isGain = false;
                }
            }
            pari = pari >> 3;
            res  = res  >> 3;
        }

        return isGain ? cote : 0;
    }

    public int getNBPariComplex(){
        return listPariComplex.size();
    }

    public int getPariComplex(int id){
        return listPariComplex.get(id);
    }

    public double getCotePariComplex(int id){
        // For nbPari up to 10 the refund bit lies above the groups computeCote reads, so it does
        // not change the result.
        return computeCote(listPariComplex.get(id));
    }

    public void clearList(){
        listPariComplex.clear();
        listPariSimple.clear();
        listMise.clear();
        listCote.clear();
    }

    public boolean isBooster(){
        return isBooster;
    }

    public Booster getBooster(){
        return booster;
    }

    public void log(){
        Log.i("tttt_LPO","Liste Pari Objet : ------------------------------------");

        Log.i("tttt_LPO","NB pari  "+ nbPari);
        Log.i("tttt_LPO","Mise     "+ mise);

        for (int i=0; i<nbPari; i++){
            Log.i("tttt_LPO","Pari " + i + " : cote 1 : "+cote1[i]);
            Log.i("tttt_LPO","         cote N : "+ coteN[i]);
            Log.i("tttt_LPO","         cote 2 : "+cote2[i]);
        }

        Log.i("tttt_LPO","\nNB Pari complex : " + listPariComplex.size());
        for (int i=0; i< listPariComplex.size(); i++){
            Log.i("tttt_LPO","Pari complexe N°"+i+"  Pari : "+ Integer.toBinaryString(listPariComplex.get(i)));
        }

        Log.i("tttt_LPO","\n \nNB Pari simple : "+ listPariSimple.size()+"\n");
        for (int i=0; i< listPariSimple.size(); i++){
            Log.i("tttt_LPO","Pari complexe N°"+i+"  Pari : "+ Integer.toBinaryString(listPariSimple.get(i)));
            Log.i("tttt_LPO","Pari complexe N°"+i+"  Mise : "+ String.valueOf(listMise.get(i)));
            Log.i("tttt_LPO","Pari complexe N°"+i+"  Cote : "+ String.valueOf(listCote.get(i)) + "\n \n");
        }
    }
}
