/*
 * Shows one row per bet, built from three parallel lists: a packed int flag, a preformatted date
 * string and an info string. getView recycles rows through a ViewHolder tag and decodes the flag.
 * The bits from 4 upward give the bet number, bit value 8 shows or hides the matchnul column, and
 * the low three bits choose which outcome checkbox is checked.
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

import java.util.List;

public class AdapterMisePari extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The lists are parallel: getCount uses listFlag's size, so listDate and listInfo must be at
     * least as long.
     */
    private List<Integer> listFlag;
    private List<String> listDate;
    private List<String> listInfo;

    public AdapterMisePari(Context context, List<Integer> listFlag, List<String> listDate, List<String> listInfo) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.listFlag = listFlag; // Flag du pari i.e. nul, dom ou vis, va definir si on affiche le choix nul
        this.listDate = listDate; // Date du pari
        this.listInfo = listInfo;
    }

    @Override
    public int getCount() {
        return listFlag.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.adapter_mise_pari, parent, false);
        }

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.mainLayout = itemView.findViewById(R.id.mainLayout);
            viewHolder.titreView = itemView.findViewById(R.id.titre);
            viewHolder.dateView = itemView.findViewById(R.id.datePari);
            viewHolder.infoView = itemView.findViewById(R.id.info);
            viewHolder.domicileView = itemView.findViewById(R.id.domicile);
            viewHolder.matchnulView = itemView.findViewById(R.id.matchnul);
            viewHolder.visiteurView = itemView.findViewById(R.id.visiteur);
            itemView.setTag(viewHolder);
        }

        viewHolder.mainLayout.setAlpha(position % 2 == 0 ? 1 : 0.85f);
        int action = listFlag.get(position);
        // action >> 4 is the zero-based bet index, shown plus one. Example: action 25 gives 25 >>
        // 4 = 1, so the title shows 2. Then 25 & 8 = 8 shows the matchnul box, and 25 & 7 = 1
        // checks domicile.
        viewHolder.titreView.setText(context.getString(R.string.numPari, (action >> 4) + 1));
        viewHolder.dateView.setText(listDate.get(position));
        viewHolder.infoView.setText(listInfo.get(position));
        viewHolder.matchnulView.setVisibility((action & 8) != 0 ? View.VISIBLE : View.INVISIBLE);

        // All three boxes are cleared first because a recycled row may still show an earlier
        // choice.
        viewHolder.domicileView.setChecked(false);
        viewHolder.matchnulView.setChecked(false);
        viewHolder.visiteurView.setChecked(false);
        // Only 1, 2 and 4 check a box. A value of 0, or a combination such as 3, leaves all three
        // unchecked.
        switch (action & 7) {
            case 1:
                viewHolder.domicileView.setChecked(true);
                break;

            case 2:
                viewHolder.matchnulView.setChecked(true);
                break;

            case 4:
                viewHolder.visiteurView.setChecked(true);
                break;
        }
        return itemView;
    }

    private class ViewHolder { // Classe d'optimisation
        private RelativeLayout mainLayout;
        private TextView titreView;
        private TextView dateView;
        private TextView infoView;
        private CheckBox domicileView;
        private CheckBox matchnulView;
        private CheckBox visiteurView;
    }

}
