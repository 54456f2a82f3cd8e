/*
 * Holds one Produit record: the UID, ID, Icon and Info strings plus an int flag, each set by the
 * constructor and read or changed through plain getters and setters.
 */
package com.jalmemex.bis.firebase;

public class ProduitData {
    private String Icon;
    private String ID;
    private String Info;
    private String UID;
    private int flag;

    private int jet_1,jet_2,jet_3,jet_5,jet_7,jet_9;

    /**
     * The argument order is UID, ID, icon, info, flag, which differs from the field order above.
     */
    public ProduitData(String UID, String ID, String icon, String info, int flag) {
        this.UID = UID;
        this.ID = ID;
        this.Icon = icon;
        this.Info = info;
        this.flag = flag;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
