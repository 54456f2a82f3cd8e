/*
 * Shows saved bases as list rows built from six parallel lists (name, date, match count, type
 * flags, total odds and stake), all read at the same position. getView recycles rows through a
 * ViewHolder tag, formats the stored epoch milliseconds with the default locale format, and
 * decodes the type bit field into one of five labels using the PariCombine masks. Odds and stake
 * go to AfficheurView. Both buttons receive the position as their tag so their listeners can tell
 * which base was pressed.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.view.AfficheurView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AdapterBase extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The lists are parallel: getCount uses nom's size, so every other list must hold at least as
     * many entries, since getView reads the same index from all of them.
     */
    private List<String> nom;
    private List<Long> date;
    private List<Integer> nbMatch;
    private List<Integer> type;
    private List<Integer> cote;
    private List<Integer> mise;

    public AdapterBase(Context context, List<String> nom, List<Long> date, List<Integer> nbMatch, List<Integer> type, List<Integer> cote, List<Integer> mise) {
        this.context = context;
        this.nom = nom; // Nom de la base
        this.date = date; // Date de la base
        this.nbMatch = nbMatch; // Nombre de match de la base
        this.type = type; // Type de la base
        this.cote = cote; // Cote totale de la base
        this.mise = mise; // Mise associé a la base
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return nom.size();
    } // Renvoi le nombre de bases

    @Override
    public Object getItem(int i) {
        // Always null, so callers must read the backing lists by position, for example through the
        // button tags.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_base, parent, false);
        }

        ViewHolder holder = (ViewHolder) itemView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.nomView = itemView.findViewById(R.id.nom);
            holder.dateView = itemView.findViewById(R.id.date);
            holder.nbMatchView = itemView.findViewById(R.id.nbMatch);
            holder.typeView = itemView.findViewById(R.id.type);
            holder.coteView = itemView.findViewById(R.id.cote);
            holder.miseView = itemView.findViewById(R.id.mise);
            holder.revoirButton = itemView.findViewById(R.id.revoir);
            holder.supprimeButton = itemView.findViewById(R.id.supprime);

            itemView.setTag(holder);
        }

        holder.nomView.setText(nom.get(position));

        // The stored value is milliseconds since the epoch, as Date(long) expects.
        Date resultdate = new Date(date.get(position));
        // DateFormat.getInstance() uses the default locale's short date and time style.
        holder.dateView.setText(DateFormat.getInstance().format(resultdate));

        holder.nbMatchView.setText(String.valueOf(nbMatch.get(position)));


        String typeString;
        // type packs several flags into one int: the MASK_TYPE bits choose the single-base branch,
        // and the other fields are masked and then shifted right by one.
        int typeTemp = type.get(position);
        // Bit 0 : base simple
        if ((typeTemp & PariCombine.MASK_TYPE) == PariCombine.MASK_TYPE) {
            // After masking and shifting, a value of 1, 2 or 3 selects t1_mr_si and any other
            // value selects t1_ga_si.
            typeTemp = (typeTemp & PariCombine.MASK_CHECKBOX) >> 1;
            // Le match dispo en mr ?
            if (typeTemp == 1 || typeTemp == 2 || typeTemp == 3) {
                typeString = context.getString(R.string.t1_mr_si);
            } else {
                typeString = context.getString(R.string.t1_ga_si);
            }
        } else {
            // The same bits 1 to 4 hold the two-match choice: 0 two single bets, 1 a system.
            typeTemp = (typeTemp & PariCombine.MASK_POSITION_2_MATCHS) >> 1;
            // 0 maps to t1 and 1 to t2, while every larger value falls through to t3.
            if (typeTemp == 0) {
                typeString = context.getString(R.string.t1);
            } else if (typeTemp == 1) {
                typeString = context.getString(R.string.t2);
            } else {
                typeString = context.getString(R.string.t3);
            }
        }
        holder.typeView.setText(typeString);
        // Odds and stake are passed as raw ints, and AfficheurView handles their display.
        holder.coteView.setVal(cote.get(position));
        holder.miseView.setVal(mise.get(position));

        // The position tags let the shared revoir and supprime listeners find the base they act
        // on.
        holder.revoirButton.setTag(position);
        holder.supprimeButton.setTag(position);
        return itemView;
    }

    private class ViewHolder {
        private TextView nomView;
        private TextView dateView;
        private TextView nbMatchView;
        private TextView typeView;
        private AfficheurView coteView;
        private AfficheurView miseView;
        private Button revoirButton;
        private Button supprimeButton;
    }
}
