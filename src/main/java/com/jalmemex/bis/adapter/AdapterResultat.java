/*
 * Shows one row per result integer, titled with a numbered label plus the info of the match at the
 * same index in AppData.listMatchs, and passes the integer's bits to a ResultatView. Subviews are
 * found once per view and kept in a ViewHolder in the view's tag.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.R;
import com.jalmemex.bis.view.ResultatView;

import java.util.List;

public class AdapterResultat extends BaseAdapter {
    private List<Integer> listResultat;
    private LayoutInflater layoutInflater;
    private Context context;

    public AdapterResultat(Context context, List<Integer> listResultat) {
        this.context = context;
        this.listResultat = listResultat;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listResultat.size();
    }

    @Override
    public Integer getItem(int i) {
        return listResultat.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_resultat, viewGroup, false);
        }

        viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.mainLayout = view.findViewById(R.id.mainLayout);
            viewHolder.titre = view.findViewById(R.id.titre);
            viewHolder.resultat = view.findViewById(R.id.resultat);
            view.setTag(viewHolder);
        }
        // Rows alternate alpha: even positions 1, odd positions 0.85.
        viewHolder.mainLayout.setAlpha((i % 2 == 0 ? 1f : 0.85f));
        // AppData.listMatchs is read at position i, so it must hold at least as many matches as
        // listResultat has entries.
        viewHolder.titre.setText(context.getString(R.string.numPari, i + 1) + AppData.listMatchs.get(i).getInfo());
        // Bit 8 is passed to set1N2 apart from the outcome bits. For example, value 10 = 8 + 2
        // gives set1N2(true) and a draw.
        viewHolder.resultat.set1N2((listResultat.get(i) & 8) != 0);

        // The low bits give 1 for a home win, 2 for a draw and 4 for a visitor win. Any other
        // value sets none of them. The outcome a recycled ResultatView showed is cleared first.
        viewHolder.resultat.setDomicileGagnant(false);
        switch (listResultat.get(i) & 7) {
            case 1: {
                viewHolder.resultat.setDomicileGagnant(true);
            }
            break;
            case 2: {
                viewHolder.resultat.setMatchNul(true);
            }
            break;
            case 4: {
                viewHolder.resultat.setVisiteurGagnant(true);
            }
            break;

        }
        // upDate is called only after every setter for this row has run.
        viewHolder.resultat.upDate();
        // The tag holds the position so that code reading it can find the matching result entry.
        viewHolder.resultat.setTag(i);
        return view;
    }

    private class ViewHolder {
        private RelativeLayout mainLayout;
        private TextView titre;
        private ResultatView resultat;
    }
}
