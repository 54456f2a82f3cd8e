/*
 * Holds one row's title, description and integer odds, plus a flag whose bits are read and written
 * by named accessors. The bits are 0x01 checkbox visible, 0x02 checked, 0x04 odds visible, 0x08
 * description visible and 0x10 main title. Each setter clears its own bit and ORs it back in,
 * leaving the other bits untouched.
 */
package com.jalmemex.bis.object;

public class PariObjetAdapter1
{
    private String titre;
    private String description;
    private int cote;
    private int flag;

    /**
     * Title-only row: flag 0x10 sets just the main-title bit, with an empty description and odds
     * 0.
     */
    public PariObjetAdapter1(String titre)
    {
        this.titre = titre;
        cote = 0;
        description = "";
        flag = 0x10;
    }

    /**
     * The flag is stored as given, with no masking.
     */
    public PariObjetAdapter1(String titre, String description, int cote, int flag)
    {
        this.titre = titre;
        this.description = description;
        this.cote = cote;
        this.flag = flag;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public int getCote()
    {
        return cote;
    }

    public void setCote(int cote)
    {
        this.cote = cote;
    }

    public String getTitre()
    {
        return titre;
    }

    public void setTitre(String titre)
    {
        this.titre = titre;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isCheckBoxVisible()
    {
        return ((flag & 0x01) == 0x01);
    }

    public void checkBoxVisible(boolean value)
    {
        flag = ((flag & ~0x01) | (value ? 0x01 : 0)); //  0000 0001
    }

    public boolean isChecked()
    {
        return ((flag & 0x02) == 0x02);
    }

    public void setChecked(boolean value)
    {
        flag = ((flag & ~0x02) | (value ? 0x02 : 0));   // 0000 0010
    }

    public boolean isCoteVisible()
    {
        return ((flag & 0x04) == 0x04);
    }

    public void coteVisible(boolean value)
    {
        flag = ((flag & ~0x04) | (value ? 0x04 : 0));  // 0000 0100
    }

    public boolean isDescriptionVisible()
    {
        return ((flag & 0x08) == 0x08);
    }

    public void descriptionVisible(boolean value)
    {
        flag = ((flag & ~0x08) | (value ? 0x08 : 0));   // 0000 1000
    }

    public boolean isTitrePrincipal()
    {
        return ((flag & 0x10) == 0x10);
    }

    public void setTitrePrincipal(boolean value)
    {
        // also clears the checked bit (0x02)
        flag = ((flag & ~0x12) | (value ? 0x10 : 0));   // 0001 0000
    }
}
