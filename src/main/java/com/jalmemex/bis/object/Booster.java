/*
 * Holds a threshold coteMin and ten boost values, all defaulting to 100, and copies them to and
 * from SharedPreferences. ListPariObjet reads coteMin to decide which matches count toward a
 * boost, and getBoost(count - 1) as the percentage added to the combined cote. The prefixed load
 * and save overloads keep separate sets side by side in the same SharedPreferences.
 */
package com.jalmemex.bis.object;

import android.content.SharedPreferences;

public class Booster {
    private int     coteMin;
    private int[]   boost;

    public Booster(){
        coteMin = 100;
        boost = new int[]{100,100,100,100,100,100,100,100,100,100};
    }

    public void setCoteMin(int coteMin) {
        this.coteMin = coteMin;
    }

    public int getCoteMin() {
        return coteMin;
    }

    /**
     * index must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setBoost(int index, int boost) {
        this.boost[index] = boost;
    }

    public int getBoost(int index) {
        return boost[index];
    }


    public void load(SharedPreferences sharedPref)
    {
        coteMin =   sharedPref.getInt("BoostCM", 100);
        for (int i=0; i<10; i++)
        {
            boost[i] =    sharedPref.getInt("Boost"+i, 100);
        }
    }

    /**
     * Keys are "Boost"+prefix for the threshold and "Boost"+prefix+index for boosts; missing
     * values default to 100, as in load(SharedPreferences).
     */
    public void load(SharedPreferences sharedPref, String prefix)
    {
        coteMin =   sharedPref.getInt("Boost"+prefix, 100);
        for (int i=0; i<10; i++)
        {
            boost[i] =    sharedPref.getInt("Boost"+prefix+i, 100);
        }
    }

    /**
     * Keys are "BoostCM" and "Boost0" to "Boost9", matching load(SharedPreferences); apply()
     * writes in the background without reporting failure.
     */
    public void save(SharedPreferences sharedPref)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("BoostCM", coteMin);
        for (int i=0; i<10; i++)
        {
            editor.putInt("Boost"+i, boost[i]);
        }
        editor.apply();
    }

    public void save(SharedPreferences sharedPref, String prefix)
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Boost"+prefix, coteMin);
        for (int i=0; i<10; i++)
        {
            editor.putInt("Boost"+prefix+i, boost[i]);
        }
        editor.apply();
    }

}
