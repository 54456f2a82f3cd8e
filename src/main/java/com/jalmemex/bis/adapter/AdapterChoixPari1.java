/*
 * Lists PariObjetAdapter1 entries, some of them section headings and others selectable bets with a
 * checkbox, title, odds and optional description. A preference read once in the constructor
 * chooses between the detailed layout and the compact _bis layout, and every row this adapter
 * inflates uses that choice. getView reuses rows through a ViewHolder tag, then sets visibility
 * for the heading or detail block and for the description and odds, and dims rows with low odds.
 * Position tags on the detail layout and the checkbox let listeners map a click back to its item.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.PariObjetAdapter1;
import com.jalmemex.bis.view.CoteView;

import java.util.List;

public class AdapterChoixPari1 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PariObjetAdapter1> listPari;
    /**
     * True when bit value 2 of flagParam is set. The default of 3 has that bit set, so a missing
     * preference means the detailed layout.
     */
    private boolean isDetail;

    /**
     * Pour l'adapter, on utilise des PariObjet pour afficher aussi l'entete
     */
    public AdapterChoixPari1(Context context, List<PariObjetAdapter1> listPari) {
        this.listPari = listPari;
        this.inflater = LayoutInflater.from(context);
        // Détail ?
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Example: flagParam 1 gives 1 & 2 = 0, which selects the compact layout, while 3 gives 2,
        // which selects the detailed one.
        isDetail = (sp.getInt("flagParam", 3) & 2) == 2;
    }

    @Override
    public int getCount() {
        return listPari.size();
    }

    @Override
    public PariObjetAdapter1 getItem(int i) {
        return listPari.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            if (isDetail) {
                itemView = inflater.inflate(R.layout.adapter_choix_pari_1, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.adapter_choix_pari_1_bis, parent, false);
            }
        }

        ViewHolder holder = (ViewHolder) itemView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            // These five views are looked up in both layouts. The info views exist only in the
            // detailed layout, so they stay null in compact mode, and every use of them is guarded
            // by isDetail.
            holder.layoutDetail = itemView.findViewById(R.id.layoutDetail);
            holder.checkBoxView = itemView.findViewById(R.id.checkBoxTitre);
            holder.titreView = itemView.findViewById(R.id.textTitre);
            holder.coteView = itemView.findViewById(R.id.coteView);
            holder.titrePrincipal = itemView.findViewById(R.id.textTitrePrincipal);
            if (isDetail) {
                holder.infoLayout = itemView.findViewById(R.id.layoutInfo);
                holder.descriptionView = itemView.findViewById(R.id.textDescriptif);
                holder.coteText = itemView.findViewById(R.id.textCote);
            }
            itemView.setTag(holder);
        }

        PariObjetAdapter1 pr1 = getItem(position);

        // Opacité réduite pour les petites cotes
        if (pr1.getCote() <= 100) {
            holder.layoutDetail.setAlpha(0.7f);
        } else {
            holder.layoutDetail.setAlpha(1f);
        }
        holder.titreView.setText(pr1.getTitre());
        holder.titrePrincipal.setText(pr1.getTitre());
        // The checkbox's checked state is refreshed only when the box is shown. INVISIBLE keeps
        // its space in the layout, so titles stay aligned.
        if (pr1.isCheckBoxVisible()) {
            holder.checkBoxView.setChecked(pr1.isChecked());
            holder.checkBoxView.setVisibility(View.VISIBLE);
        } else {
            holder.checkBoxView.setVisibility(View.INVISIBLE);
        }

        // The odds views are shown or hidden only inside this branch. When the description is
        // hidden, they keep the state of the recycled row.
        if (pr1.isDescriptionVisible()) {
            if (isDetail) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(pr1.getDescription());
            }
            if (pr1.isCoteVisible()) {
                holder.coteView.setVisibility(View.VISIBLE);
                holder.coteView.setCote(pr1.getCote());
                if (isDetail) {
                    holder.coteText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.coteView.setVisibility(View.INVISIBLE);
                if (isDetail) {
                    holder.coteText.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (isDetail) {
                holder.infoLayout.setVisibility(View.INVISIBLE);
            }
        }
        // A heading row shows titrePrincipal and hides the detail block, and a bet row does the
        // reverse. Both views are set each time because a row can be recycled from the other kind.
        if (pr1.isTitrePrincipal()) {
            holder.titrePrincipal.setVisibility(View.VISIBLE);
            holder.layoutDetail.setVisibility(View.INVISIBLE);
        } else {
            holder.titrePrincipal.setVisibility(View.INVISIBLE);
            holder.layoutDetail.setVisibility(View.VISIBLE);
        }

        // Listeners read these tags to find which item was touched or checked.
        holder.layoutDetail.setTag(position);
        holder.checkBoxView.setTag(position);

        return itemView;
    }

    private class ViewHolder {
        private LinearLayout layoutDetail;
        private CheckBox checkBoxView;
        private TextView titreView;
        private LinearLayout infoLayout;
        private TextView descriptionView;
        private TextView coteText;
        private CoteView coteView;
        private TextView titrePrincipal;
    }
}
