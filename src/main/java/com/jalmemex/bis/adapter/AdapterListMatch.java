/*
 * Builds editable rows for a list of LMatch entries, each wrapping a PariObject together with a
 * played flag. getView recycles rows through a ViewHolder tag, alternates the background colour,
 * numbers rows from 1, and shows the info text or a placeholder and the date or a fallback. It
 * switches between the 1N2 form, which has a nul column, and the 12 form, then writes a summary
 * with the combined odds. Every interactive child gets the row index as its tag, so listeners
 * elsewhere call getTag() to find which LMatch to update.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.LMatch;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.CoteView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterListMatch extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Rows appear in list order, so the row titled n holds index n - 1.
     */
    private List<LMatch> listMatch;

    public AdapterListMatch(Context context, List<LMatch> listMatch) {
        this.context = context;
        this.listMatch = listMatch;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.listMatch.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null. Listeners reach an entry through listMatch using the index stored in the
        // child view tags.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View vue, ViewGroup parent) {
        if (vue == null) {
            vue = layoutInflater.inflate(R.layout.adapter_list_match, parent, false);
        }

        // Creation du viewHelper
        ViewHolder viewHolder = (ViewHolder) vue.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.layout = vue.findViewById(R.id.layout);

            viewHolder.titreView = vue.findViewById(R.id.titre);
            viewHolder.joueView = vue.findViewById(R.id.joue);
            viewHolder.infoView = vue.findViewById(R.id.info);
            viewHolder.dateView = vue.findViewById(R.id.date);
            viewHolder.typeView = vue.findViewById(R.id.type);
            viewHolder.domView = vue.findViewById(R.id.dom);
            viewHolder.nulView = vue.findViewById(R.id.nul);
            viewHolder.visView = vue.findViewById(R.id.vis);

            viewHolder.deleteView = vue.findViewById(R.id.deleteButton);
            viewHolder.coteDomView = vue.findViewById(R.id.coteDom);
            viewHolder.coteNulView = vue.findViewById(R.id.coteNul);
            viewHolder.coteVisView = vue.findViewById(R.id.coteVis);
            viewHolder.resumeView = vue.findViewById(R.id.textResume);
            vue.setTag(viewHolder);
        }

        // Even indexes use colorFondSpecial and odd indexes use colorFondSpecial2, so i = 0 and i
        // = 1 get different backgrounds.
        viewHolder.layout.setBackgroundColor(context.getResources().getColor(i % 2 == 0 ? R.color.colorFondSpecial : R.color.colorFondSpecial2));
        // The title is 1-based: i = 0 is formatted into numPari as 1.
        viewHolder.titreView.setText(context.getString(R.string.numPari, i + 1));

        // Check
        viewHolder.joueView.setChecked(listMatch.get(i).isChecked());

        PariObject pariObject = listMatch.get(i).getMatch();
        // Info
        if (pariObject.getInfo().equals("")) {
            viewHolder.infoView.setText(context.getString(R.string.information));
            viewHolder.infoView.setAlpha(0.3f);
        } else {
            viewHolder.infoView.setText(pariObject.getInfo());
            viewHolder.infoView.setAlpha(1f);
        }

        long dateLong = pariObject.getDate();
        String textDate;
        // A zero or negative value means no date is set, and the pv1 string is shown instead.
        if (dateLong <= 0) {
            textDate = context.getString(R.string.pv1);
        } else {
            // The pattern gives day, month and a two-digit year, and the result is prefixed with
            // "Date : ". A new formatter is built for every row.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
            Date date = new Date(dateLong);
            textDate = "Date : " + simpleDateFormat.format(date);
        }
        viewHolder.dateView.setText(textDate);

        // Si match 1N2
        if (pariObject.is1N2()) {
            viewHolder.typeView.setText(context.getString(R.string.type1n2));
            viewHolder.nulView.setVisibility(View.VISIBLE);
            viewHolder.coteNulView.setVisibility(View.VISIBLE);
            viewHolder.nulView.setChecked(pariObject.isNul());
            viewHolder.coteNulView.setCote(pariObject.getCoteN());
        } else {
            viewHolder.typeView.setText(context.getString(R.string.type12));
            viewHolder.nulView.setVisibility(View.INVISIBLE); // Colonne supprimée
            viewHolder.coteNulView.setVisibility(View.INVISIBLE);
        }
        // The dom and vis checkboxes and their odds are filled for both match forms.
        viewHolder.domView.setChecked(pariObject.isDom());
        viewHolder.visView.setChecked(pariObject.isVis());

        // Cotes
        viewHolder.coteDomView.setCote(pariObject.getCote1());
        viewHolder.coteVisView.setCote(pariObject.getCote2());


        // Maj du tags
        viewHolder.titreView.setTag(i);
        viewHolder.joueView.setTag(i);
        viewHolder.infoView.setTag(i);
        viewHolder.dateView.setTag(i);
        viewHolder.typeView.setTag(i);
        viewHolder.domView.setTag(i);
        viewHolder.nulView.setTag(i);
        viewHolder.visView.setTag(i);
        viewHolder.deleteView.setTag(i);
        viewHolder.coteDomView.setTag(i);
        viewHolder.coteNulView.setTag(i);
        viewHolder.coteVisView.setTag(i);
        viewHolder.resumeView.setTag(i);

        // Bouton DEL
        if (pariObject.isNull()) {
            viewHolder.deleteView.setVisibility(View.INVISIBLE); // Zone vierge, pas de croix
        } else {
            viewHolder.deleteView.setVisibility(View.VISIBLE); // Croix
        }

        // Resume
        if (pariObject.isDom() || pariObject.isVis() || pariObject.isNul()) {
            viewHolder.resumeView.setText(context.getString(R.string.resumeText, pariObject.getCote()));
        } else {
            viewHolder.resumeView.setText(R.string.aucun_pari);
        }
        return vue;
    }

    private class ViewHolder {
        private LinearLayout layout;

        private TextView titreView;
        private CheckBox joueView;
        private TextView infoView;
        private TextView dateView;
        private TextView typeView;
        private CheckBox domView;
        private CheckBox nulView;
        private CheckBox visView;

        private ImageView deleteView;
        private CoteView coteDomView;
        private CoteView coteNulView;
        private CoteView coteVisView;
        private TextView resumeView;
    }
}
