/*
 * Holds one bet: integer odds for home, draw and away (cote1, coteN, cote2), which of those
 * outcomes are picked, a mode choosing three-outcome or two-outcome play, plus a date, title and
 * info. Values come from a Match, from another PariObject, or from prefix-keyed SharedPreferences
 * or Intent entries, and go back out through the matching save methods. Those methods share one
 * flag layout (1 mode, 2 home, 4 draw, 8 away). getCote and getCotePerdant turn the picked or
 * unpicked odds into one combined odds figure. When the mode is two-outcome, the draw pick is
 * ignored by getPari, both odds methods and isEqualVal.
 */
package com.jalmemex.bis.object;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.R;
import com.jalmemex.bis.database.Match;

public class PariObject
{
    private int cote1 = 0;
    private int coteN = 0;
    private int cote2 = 0;
    private boolean dom = false;
    private boolean nul = false;
    private boolean vis = false;
    private boolean type = true;        // 1N2 - 12
    /**
     * -1 means unset; isNull accepts any date at or below zero.
     */
    private long date = -1;
    private String titre = "";
    private String info = "";

    public PariObject(PariObject pariObject)
    {
        setPariObjet(pariObject);
    }

    public PariObject(Match match)
    {
        setPariObjet(match);
    }

    public PariObject()
    {
    }

    /**
     * Decodes a pick mask whose layout differs from the stored flag: 1 home, 2 draw, 4 away, so 5
     * picks home and away. The draw is set even in two-outcome mode, where the rest of the class
     * ignores it.
     */
    public void setPari(int pari)
    {
        dom = ((pari & 1) == 1);
        nul = ((pari & 2) == 2);
        vis = ((pari & 4) == 4);
    }

    /**
     * Inverse of setPari, but the draw bit is emitted only in three-outcome mode, so setPari(2) on
     * a two-outcome bet then returns 0.
     */
    public int getPari()
    {
        return ((dom ? 1 : 0) | (nul && type ? 2 : 0) | (vis ? 4 : 0));
    }

    public void setCote(int cote1, int coteN, int cote2)
    {
        this.cote1 = cote1;
        this.coteN = coteN;
        this.cote2 = cote2;
    }

    public void setPariObjet(PariObject pariObjet)
    {
        cote2 = pariObjet.getCote2();
        coteN = pariObjet.getCoteN();
        cote1 = pariObjet.getCote1();
        dom = pariObjet.isDom();
        nul = pariObjet.isNul();
        vis = pariObjet.isVis();
        type = pariObjet.is1N2();
        date = pariObjet.getDate();
        titre = pariObjet.getTitre();
        info = pariObjet.getInfo();
    }

    /**
     * Fills the bet from a Match whose flag uses the same bit layout as save and load. The title
     * comes from the dt0 string resource with the match index plus one, so index 0 gives argument
     * 1. AppData.context must be set before this runs.
     */
    public void setPariObjet(Match match)
    {
        cote1 = match.getCote1();
        coteN = match.getCoteN();
        cote2 = match.getCote2();
        info = match.getInfo();
        date = match.getDate();

        int flag = match.getFlag();
        type = ((flag & 1) == 1);       //  1n2 / 12
        dom = ((flag & 2) == 2);        //   1
        nul = ((flag & 4) == 4);        //   N
        vis = ((flag & 8) == 8);        //   2

        titre = AppData.context.getString(R.string.dt0, match.getIndex() + 1);
    }

    /**
     * Compares odds, picks and mode but not date, title or info. The draw pick is skipped only
     * when both sides are in two-outcome mode, because the last clause already requires equal
     * modes.
     */
    public boolean isEqualVal(PariObject pariObject)
    {
        return (cote1 == pariObject.getCote1() &&
                coteN == pariObject.getCoteN() &&
                cote2 == pariObject.getCote2() &&
                dom == pariObject.isDom() &&
                ((type && nul == pariObject.isNul()) || (!type)) &&
                vis == pariObject.isVis() &&
                type == pariObject.is1N2());
    }

    public boolean isEqual(PariObject pariObject)
    {
        // Calls equals on this object's info and title, so both must be non-null here.
        return (isEqualVal(pariObject) && date == pariObject.getDate() && info.equals(pariObject.getInfo()) && titre.equals(pariObject.getTitre()));
    }

    public boolean isNull()
    {
        // True only for the state the no-argument constructor produces: empty strings, zero odds,
        // no picks, three-outcome mode and a date not after zero.
        return (info.equals("") && date <= 0 && titre.equals("") && cote1 == 0 && coteN == 0 && cote2 == 0 && !dom && !vis && !nul && type);
    }

    public int getCote1()
    {
        return cote1;
    }

    public void setCote1(int cote1)
    {
        this.cote1 = cote1;
    }

    public int getCoteN()
    {
        return coteN;
    }

    public void setCoteN(int coteN)
    {
        this.coteN = coteN;
    }

    public int getCote2()
    {
        return cote2;
    }

    public void setCote2(int cote2)
    {
        this.cote2 = cote2;
    }

    public boolean isDom()
    {
        return dom;
    }

    public void setDom(boolean dom)
    {
        this.dom = dom;
    }

    public boolean isNul()
    {
        return nul;
    }

    public void setNul(boolean nul)
    {
        this.nul = nul;
    }

    public boolean isVis()
    {
        return vis;
    }

    public void setVis(boolean vis)
    {
        this.vis = vis;
    }

    public boolean is1N2()
    {
        return type;
    }

    public void set1N2(boolean type)
    {
        this.type = type;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public String getTitre()
    {
        return titre;
    }

    public void setTitre(String titre)
    {
        this.titre = titre;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    /**
     * Combines the picked outcomes as 1 / sum(100 / odds). With home 250 and away 400 picked, the
     * sum is 0.4 + 0.25 = 0.65, giving about 1.54. Returns 0 when nothing is picked or any picked
     * outcome has odds 0.
     */
    public double getCote()
    {
        double cote = 0;
        // Starts false when nothing is picked, so an empty bet returns 0 instead of dividing by
        // zero.
        boolean bCote = (dom || vis || (nul && type));

        if (dom) {
            if (cote1 == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) cote1);
            }
        }

        if (nul && type) {
            if (coteN == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) coteN);
            }
        }

        if (vis) {
            if (cote2 == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) cote2);
            }
        }

        return bCote ? (1. / cote) : 0;
    }

    /**
     * Same formula over the outcomes not picked; the draw counts only in three-outcome mode. In
     * three-outcome mode with home picked, coteN 300 and cote2 400, the sum is 0.333 + 0.25,
     * giving about 1.71.
     */
    public double getCotePerdant()
    {
        double cote = 0;
        boolean bCote = true;

        if (!dom) {
            if (cote1 == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) cote1);
            }
        }

        if (!nul && type) {
            if (coteN == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) coteN);
            }
        }

        if (!vis) {
            if (cote2 == 0) {
                bCote = false;
            }
            else {
                cote += (100. / (double) cote2);
            }
        }

        // cote stays 0 when every counted outcome is picked, so the guard checks it as well as
        // bCote.
        return (cote != 0 && bCote) ? (1. / cote) : 0;
    }

    /**
     * Writes seven prefix-keyed entries, packing mode and picks into one flag int that load and
     * setPariObjet(Match) decode the same way. The editor is only filled here; the caller must
     * apply or commit it.
     */
    public void save(SharedPreferences.Editor editor, String prefixe)
    {
        editor.putInt(prefixe + "c1", cote1);
        editor.putInt(prefixe + "cn", coteN);
        editor.putInt(prefixe + "c2", cote2);

        int flag = (type ? 1 : 0) | (dom ? 2 : 0) | (nul ? 4 : 0) | (vis ? 8 : 0);
        editor.putInt(prefixe + "flag", flag);
        editor.putLong(prefixe + "date", date);
        editor.putString(prefixe + "titre", titre);
        editor.putString(prefixe + "info", info);
    }

    public void save(Intent intent, String prefixe)
    {
        intent.putExtra(prefixe + "c1", cote1);
        intent.putExtra(prefixe + "cn", coteN);
        intent.putExtra(prefixe + "c2", cote2);

        int flag = (type ? 1 : 0) | (dom ? 2 : 0) | (nul ? 4 : 0) | (vis ? 8 : 0);
        intent.putExtra(prefixe + "flag", flag);
        intent.putExtra(prefixe + "date", date);
        intent.putExtra(prefixe + "titre", titre);
        intent.putExtra(prefixe + "info", info);
    }

    public void load(SharedPreferences sharedPreferences, String prefixe)
    {
        cote1 = sharedPreferences.getInt(prefixe + "c1", 0);
        coteN = sharedPreferences.getInt(prefixe + "cn", 0);
        cote2 = sharedPreferences.getInt(prefixe + "c2", 0);

        // These defaults rebuild the no-argument state: flag 1 means three-outcome with no picks.
        // A missing entry therefore loads as an object for which isNull is true.
        int flag = sharedPreferences.getInt(prefixe + "flag", 1);
        type = ((flag & 1) != 0);
        dom = ((flag & 2) != 0);
        nul = ((flag & 4) != 0);
        vis = ((flag & 8) != 0);
        date = sharedPreferences.getLong(prefixe + "date", -1);
        titre = sharedPreferences.getString(prefixe + "titre", "");
        info = sharedPreferences.getString(prefixe + "info", "");

    }

    public void load(Intent intent, String prefixe)
    {
        cote1 = intent.getIntExtra(prefixe + "c1", 0);
        coteN = intent.getIntExtra(prefixe + "cn", 0);
        cote2 = intent.getIntExtra(prefixe + "c2", 0);

        int flag = intent.getIntExtra(prefixe + "flag", 1);
        type = ((flag & 1) != 0);
        dom = ((flag & 2) != 0);
        nul = ((flag & 4) != 0);
        vis = ((flag & 8) != 0);
        date = intent.getLongExtra(prefixe + "date", -1);
        // getStringExtra is given no default, so title and info become null when the extras are
        // absent, unlike the SharedPreferences load.
        titre = intent.getStringExtra(prefixe + "titre");
        info = intent.getStringExtra(prefixe + "info");
    }

    public void log(String sTag)
    {
        // Only the title and odds are logged; picks, mode, date and info are not printed.
        Log.i(sTag, "------------------------------");
        Log.i(sTag, "Titre : " + titre);
        Log.i(sTag, "Cotes : 1=" + cote1 + "   N=" + coteN + "   2=" + cote2);
    }
}
