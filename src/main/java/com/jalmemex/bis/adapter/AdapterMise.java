/*
 * Lists MiseObjet stakes, each row with a checkbox title, a stake display and ten numbered bet
 * labels. getView recycles rows through a ViewHolder that looks up the ten label views once
 * through a fixed id table. On each call it sets the checked state, the title wording from the bet
 * count and the stake amount. For each of the ten slots it sets a label and an opacity from that
 * slot's code in the MiseObjet. All children carry the position as their tag, so listeners can
 * find the stake they act on.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.MiseObjet;
import com.jalmemex.bis.view.AfficheurView;

import java.util.List;

public class AdapterMise extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MiseObjet> listMise;

    public AdapterMise(Context context, List<MiseObjet> listMise) {
        this.context = context;
        this.listMise = listMise;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listMise.size();
    }

    @Override
    public MiseObjet getItem(int i) {
        return listMise.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_mise, parent, false);
        }

        // Gestion du ViewHelper
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            viewHolder.mainLayout = itemView.findViewById(R.id.mainLayout);
            viewHolder.titreView = itemView.findViewById(R.id.checkBoxTitre);
            viewHolder.miseView = itemView.findViewById(R.id.mise);

            // The ids are in order, so slot index 0 maps to p1 and index 9 to p10. The bound of 10
            // must match this array, the pariView array and the slots read through getPari.
            int[] idPari = new int[]{R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8, R.id.p9, R.id.p10};
            for (int id = 0; id < 10; id++) {
                viewHolder.pariView[id] = itemView.findViewById(idPari[id]);
            }
            itemView.setTag(viewHolder);
        }

        MiseObjet mise = getItem(position);


        // SETTAGS
        viewHolder.mainLayout.setAlpha(position % 2 == 0 ? 1 : 0.85f);
        viewHolder.titreView.setChecked(mise.isChecked());
        // A single bet uses am1. Any other count is formatted into am2; for example, 3 bets give
        // am2 filled with 3.
        viewHolder.titreView.setText(mise.nbPari() == 1 ? context.getString(R.string.am1) : context.getString(R.string.am2, mise.nbPari()));
        viewHolder.titreView.setTag(position);
        viewHolder.miseView.setVal(mise.getMise());
        viewHolder.miseView.setTag(position);

        // Positionnement des bouttons
        for (int i = 0; i < 10; i++) {
            viewHolder.pariView[i].setTag(position);
            // Codes 0, 1, 2 and 4 each set a label numbered i + 1, so slot 0 reads as 1. Code 0 is
            // dimmed to 20%. Any other code leaves the label text and opacity as the recycled row
            // had them.
            switch (mise.getPari(i)) {
                case 0:
                    viewHolder.pariView[i].setText(context.getString(R.string.am3, i + 1));
                    viewHolder.pariView[i].setAlpha(0.2f);
                    break;
                case 1:
                    viewHolder.pariView[i].setText(context.getString(R.string.am4, i + 1));
                    viewHolder.pariView[i].setAlpha(1f);
                    break;
                case 2:
                    viewHolder.pariView[i].setText(context.getString(R.string.am5, i + 1));
                    viewHolder.pariView[i].setAlpha(1f);
                    break;
                case 4:
                    viewHolder.pariView[i].setText(context.getString(R.string.am6, i + 1));
                    viewHolder.pariView[i].setAlpha(1f);
                    break;
            }
        }
        return itemView;
    }

    private class ViewHolder {
        private RelativeLayout mainLayout;
        private CheckBox titreView;
        private AfficheurView miseView;
        private TextView[] pariView = new TextView[10];
    }
}
