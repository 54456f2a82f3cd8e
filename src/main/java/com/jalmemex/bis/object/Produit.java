/*
 * Holds one entry's id, image URL, title, info, price, token count, image number and a bit flag.
 * It also holds a billing SkuDetails that is attached later through its setter. An entry is built
 * empty, from explicit values, or from a Firestore document whose numeric fields are stored as
 * strings and parsed.
 */
package com.jalmemex.bis.object;

import com.android.billingclient.api.SkuDetails;
import com.jalmemex.bis.firebase.ProduitHelper;
import com.google.firebase.firestore.QueryDocumentSnapshot;

public class Produit
{
    /**
     * Bit values meant for flag; the constructors default flag to 1, a bit that none of these
     * constants name.
     */
    public static final int PRIX_PROMO = 2;
    public static final int PRODUIT_UNIQUE = 4;
    public static final int GP_BILLING_OK = 8;

    private String id;
    private String imageUrl;
    private String titre;
    private String info;
    private int flag;
    private int prix;
    private SkuDetails skuDetails;
    private int jeton;
    private int last;
    private int img;

    /**
     * jeton, last and img are left at 0.
     */
    public Produit()
    {
        id = "";
        imageUrl = "";
        titre = "";
        info = "";
        flag = 1;
        prix = 0;
        skuDetails = null;
    }

    /**
     * Only id, image URL, jeton, flag and img are read; titre and info stay null and prix stays 0.
     * A missing numeric field falls back to jeton 0, flag 1 or img 0. A non-numeric value throws
     * NumberFormatException, and a field stored with a non-string type fails the String cast.
     */
    public Produit(QueryDocumentSnapshot document)
    {
        id = (String) document.get(ProduitHelper.ID);
        imageUrl = (String) document.get(ProduitHelper.ICON);
        String sj = (String) document.get(ProduitHelper.JETON_1);
        jeton = (sj == null) ? 0 : Integer.parseInt(sj);
        sj = (String) document.get(ProduitHelper.FLAG);
        flag = (sj == null) ? 1 : Integer.parseInt(sj);
        sj = (String) document.get(ProduitHelper.IMG);
        img = (sj == null) ? 0 : Integer.parseInt(sj);
    }

    /**
     * skuDetails stays null and jeton, last and img stay 0 until their setters run.
     */
    public Produit(String id, String imageUrl, String titre, String info, int prix, int flag)
    {
        this.id = id;
        this.imageUrl = imageUrl;
        this.titre = titre;
        this.info = info;
        this.prix = prix;
        this.flag = flag;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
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

    public int getPrix()
    {
        return prix;
    }

    public void setPrix(int prix)
    {
        this.prix = prix;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public SkuDetails getSkuDetails()
    {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails)
    {
        this.skuDetails = skuDetails;
    }

    public int getJetons()
    {
        return jeton;
    }

    public void setJetons(int jeton)
    {
        this.jeton = jeton;
    }

    public int getLast()
    {
        return last;
    }

    public int getImg()
    {
        return img;
    }

    public void setImg(int img)
    {
        this.img = img;
    }

    public void setLast(int last)
    {
        this.last = last;
    }
}
