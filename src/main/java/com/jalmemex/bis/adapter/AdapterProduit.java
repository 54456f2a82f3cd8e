/*
 * Binds each Produit to an adapter_produit_2 row with its image (a bundled drawable or one loaded
 * from a URL), title, description, price, an optional previous price and a promotion badge.
 * Subviews are looked up once per view and kept in a ViewHolder stored in the view's tag. Every
 * bind then sets each of them from the Produit at that position.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.Produit;
import com.jalmemex.bis.tools.ChargeImage;
import com.jalmemex.bis.view.AfficheurView;

import java.util.List;

public class AdapterProduit extends BaseAdapter {
    private List<Produit> listProduit;
    private LayoutInflater inflater;
    /**
     * Bundled images in the order used by Produit.getImg(). An index from 0 to 10 selects one, and
     * -1 means the image comes from getImageUrl instead.
     */
    private static final int[] idImg = new int[]{
            R.drawable.pi01,
            R.drawable.pi02,
            R.drawable.pi03,
            R.drawable.pi04,
            R.drawable.pi05,
            R.drawable.pi06,
            R.drawable.pi07,
            R.drawable.pi08,
            R.drawable.pi09,
            R.drawable.pi10,
            R.drawable.pi11};

    public AdapterProduit(Context context, List<Produit> listProduit) {
        this.listProduit = listProduit;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listProduit.size();
    }

    @Override
    public Produit getItem(int position) {
        return listProduit.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_produit_2, parent, false);
        }
        holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.mainLayout);
            holder.image = convertView.findViewById(R.id.icon);
            holder.titre = convertView.findViewById(R.id.titre);
            holder.info = convertView.findViewById(R.id.desc);
            holder.textLast = convertView.findViewById(R.id.textLast);
            holder.promo = convertView.findViewById(R.id.promo);
            holder.lastPrix = convertView.findViewById(R.id.lastPrice);
            holder.prix = convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        }
        Produit produit=listProduit.get(position);

        // A local drawable is set at once, with no network load. Otherwise ChargeImage is started
        // on every bind of the row. The tag names the image the row waits for, so that an older
        // load still running for this recycled view does not replace it.
        holder.image.setTag(produit.getImg() != -1 ? null : produit.getImageUrl());
        if(produit.getImg()!=-1) {
            holder.image.setImageResource(idImg[produit.getImg()]);
        }else {
            new ChargeImage(produit.getImageUrl(),holder.image).execute();
        }

        holder.titre.setText(produit.getTitre());
        holder.info.setText(produit.getInfo());
        holder.prix.setVal(produit.getPrix());
        // A last price of -1 hides both the previous price and its label. Any other value is
        // shown, and both views are made visible again because a recycled row may have hidden
        // them.
        if (produit.getLast()==-1) {
            holder.lastPrix.setVisibility(View.INVISIBLE);
            holder.textLast.setVisibility(View.INVISIBLE);
        }else {
            holder.lastPrix.setVisibility(View.VISIBLE);
            holder.textLast.setVisibility(View.VISIBLE);
            holder.lastPrix.setVal(produit.getLast());
        }
        // The promotion badge follows only the PRIX_PROMO bit of the flag; no other flag bit is
        // read here.
        if ((produit.getFlag() & Produit.PRIX_PROMO) == 0) {
            holder.promo.setVisibility(View.INVISIBLE);
        } else {
            holder.promo.setVisibility(View.VISIBLE);
        }
        // The row position is stored in the main layout's tag so that code reading it can find the
        // matching Produit.
        holder.layout.setTag(position);
        return convertView;
    }

    /**
     * One holder per inflated row. The two AfficheurView fields receive numeric prices through
     * setVal rather than text.
     */
    private class ViewHolder {
        private RelativeLayout layout;
        private ImageView image;
        private TextView titre;
        private TextView info;
        private TextView textLast;
        private ImageView promo;
        private AfficheurView lastPrix;
        private AfficheurView prix;
    }

}
