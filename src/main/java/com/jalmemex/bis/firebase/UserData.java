/*
 * Holds one user record as UserHelper stores it in the "Utilisateur" collection: uid, mail, jet,
 * flag, mainCpt and award, each with a getter and setter whose names give Firestore's field names.
 * The static constants are bit masks, and INIT_FLAG is the value a new record's flag starts at.
 */
package com.jalmemex.bis.firebase;

public class UserData {

    public static final int INIT_FLAG = 0;
    /**
     * Covers the five single bits MASK_2_MATCHS through MASK_9_10_MATCHS, bits 0 to 4.
     */
    public static final int MASK_COCARDE = 0b11111;
    public static final int MASK_2_MATCHS = 0b1;
    public static final int MASK_3_4_MATCHS = 0b10;
    public static final int MASK_5_6_MATCHS = 0b100;
    public static final int MASK_7_8_MATCHS = 0b1000;
    public static final int MASK_9_10_MATCHS = 0b10000;
    /**
     * Bits 0 and 5 to 12: MASK_2_MATCHS together with MASK_3_MATCHS through MASK_10_MATCHS.
     */
    public static final int MASK_MATCHS = 0b1111111100001;
    public static final int MASK_3_MATCHS = 0b100000;
    public static final int MASK_4_MATCHS = 0b1000000;
    public static final int MASK_5_MATCHS = 0b10000000;
    public static final int MASK_6_MATCHS = 0b100000000;
    public static final int MASK_7_MATCHS = 0b1000000000;
    public static final int MASK_8_MATCHS = 0b10000000000;
    public static final int MASK_9_MATCHS = 0b100000000000;
    public static final int MASK_10_MATCHS = 0b1000000000000;

    private String uid;
    private String mail;
    private int jet;
    private int flag;
    private int award;
    private int maincpt;


    /**
     * Firestore maps a document onto this class only through a public no-argument constructor;
     * award and maincpt stay at 0 here.
     */
    public UserData(){
        this.uid = "";
        this.mail = "";
        this.jet = 0;
        this.flag = INIT_FLAG;
    }



    public UserData(String uid, String mail, int jet, int flag) {
        this.uid = uid;
        this.mail = mail;
        this.jet = jet;
        this.flag = flag;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getJet() {
        return jet;
    }

    public void setJet(int jet) {
        this.jet = jet;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getMainCpt() {
        return maincpt;
    }

    public void setMainCpt(int maincpt) {
        this.maincpt = maincpt;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }
}
