/*
 * Plain data holder for one record of app data: flag, message and cadeau values, ten integers m01
 * to m10, and plateforme, version and uid. The property names match the keys in
 * DataFirebaseHelper. Values are read and written only through the getters and setters.
 */
package com.jalmemex.bis.firebase;

public class DataFirebase {

    private int flag;
    private String message;
    private int cadeau;

    /**
     * Ten independent integers, each with its own getter and setter and no checks on its range.
     */
    private int m01;
    private int m02;
    private int m03;
    private int m04;
    private int m05;
    private int m06;
    private int m07;
    private int m08;
    private int m09;
    private int m10;

    /**
     * These three fields have getters but no setters in this class, so a new instance holds null,
     * 0 and null until something else assigns them.
     */
    private String plateforme;
    private int version;
    private String uid;


    public void getData(){
    }

    public void setM01(int m01) {
        this.m01 = m01;
    }

    public void setM02(int m02) {
        this.m02 = m02;
    }

    public void setM03(int m03) {
        this.m03 = m03;
    }

    public void setM04(int m04) {
        this.m04 = m04;
    }

    public void setM05(int m05) {
        this.m05 = m05;
    }

    public void setM06(int m06) {
        this.m06 = m06;
    }

    public void setM07(int m07) {
        this.m07 = m07;
    }

    public void setM08(int m08) {
        this.m08 = m08;
    }

    public void setM09(int m09) {
        this.m09 = m09;
    }

    public void setM10(int m10) {
        this.m10 = m10;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCadeau(int cadeau) {
        this.cadeau = cadeau;
    }

    public int getM01() {
        return m01;
    }

    public int getM02() {
        return m02;
    }

    public int getM03() {
        return m03;
    }

    public int getM04() {
        return m04;
    }

    public int getM05() {
        return m05;
    }

    public int getM06() {
        return m06;
    }

    public int getM07() {
        return m07;
    }

    public int getM08() {
        return m08;
    }

    public int getM09() {
        return m09;
    }

    public int getM10() {
        return m10;
    }

    public int getCadeau() {
        return cadeau;
    }

    public String getPlateforme() {
        return plateforme;
    }

    public int getVersion() {
        return version;
    }

    public String getUid() {
        return uid;
    }

}
