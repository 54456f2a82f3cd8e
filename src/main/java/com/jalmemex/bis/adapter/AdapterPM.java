/*
 * Binds one row per entry of listFlag into the adapter_pm layout, reading each row's kind, checked
 * state and marked pari from bits of its flag integer, and its text from listTitre at the same
 * position. The constructor reads a display mode from SharedPreferences once, so a later change of
 * that setting shows only in a new adapter. getView reuses a ViewHolder kept in the view's tag and
 * sets up the ten pari labels only when it first builds the holder. On each bind it shows or
 * collapses subviews by row kind, and in expanded mode detail rows also read match information
 * from AppData.listMatchs.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.R;

import java.util.List;

public class AdapterPM extends BaseAdapter {
    /**
     * Height WRAP_CONTENT lets a section take its natural size, while layoutInvisible below sets
     * height 0 so the section takes no space at all, unlike View.INVISIBLE, which keeps it. Every
     * row uses these same two instances.
     */
    private static final LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private static final LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

    /**
     * listTitre and listFlag are read at the same index, so listTitre must be at least as long as
     * listFlag, whose size alone gives the row count.
     */
    private List<String> listTitre;
    private List<Integer> listFlag;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Number of pari in use, from 0 to 10 given the loops below. Labels past it are hidden, and in
     * expanded mode only matches below it are listed.
     */
    private int nbPari;

    private boolean expand;

    public AdapterPM(Context context, List<String> listTitre, List<Integer> listFlag, int nbPari) {
        this.context = context;
        this.listTitre = listTitre;
        this.listFlag = listFlag;
        this.nbPari = nbPari;
        layoutInflater = LayoutInflater.from(context);
        // With no stored value the default 3 has the 2 bit set, so the expanded display is on by
        // default.
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // bit 2 of the stored flags enables the expanded display
        expand = (prefs.getInt("flagParam", 3) & 2) == 2;
    }

    @Override
    public int getCount() {
        return listFlag.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows have no item object, so only the position returned by getItemId identifies a row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_pm, viewGroup, false);
        }
        // A freshly inflated view has no tag yet, so holder is null and the lookups below run once
        // per view, not on every bind.
        holder = (ViewHolder) view.getTag();

        if (holder == null) {

            holder = new ViewHolder();
            Log.i("ttt", "ok1");

            holder.mainLayout = view.findViewById(R.id.mainLayout);

            holder.titre = view.findViewById(R.id.titre);
            holder.sousTitre = view.findViewById(R.id.sousTitre);
            holder.checkBox = view.findViewById(R.id.checkBox);
            holder.layout1 = view.findViewById(R.id.layout1);
            holder.layout2 = view.findViewById(R.id.layout2);
            holder.pari[0] = view.findViewById(R.id.p1);
            holder.pari[1] = view.findViewById(R.id.p2);
            holder.pari[2] = view.findViewById(R.id.p3);
            holder.pari[3] = view.findViewById(R.id.p4);
            holder.pari[4] = view.findViewById(R.id.p5);
            holder.pari[5] = view.findViewById(R.id.p6);
            holder.pari[6] = view.findViewById(R.id.p7);
            holder.pari[7] = view.findViewById(R.id.p8);
            holder.pari[8] = view.findViewById(R.id.p9);
            holder.pari[9] = view.findViewById(R.id.p10);

            holder.layoutInfo[0] = view.findViewById(R.id.layoutInfo0);
            holder.textViewMatch[0] = view.findViewById(R.id.textViewMatch0);
            holder.textViewInfo[0] = view.findViewById(R.id.textViewInfo0);

            holder.layoutInfo[1] = view.findViewById(R.id.layoutInfo1);
            holder.textViewMatch[1] = view.findViewById(R.id.textViewMatch1);
            holder.textViewInfo[1] = view.findViewById(R.id.textViewInfo1);

            holder.layoutInfo[2] = view.findViewById(R.id.layoutInfo2);
            holder.textViewMatch[2] = view.findViewById(R.id.textViewMatch2);
            holder.textViewInfo[2] = view.findViewById(R.id.textViewInfo2);

            holder.layoutInfo[3] = view.findViewById(R.id.layoutInfo3);
            holder.textViewMatch[3] = view.findViewById(R.id.textViewMatch3);
            holder.textViewInfo[3] = view.findViewById(R.id.textViewInfo3);

            holder.layoutInfo[4] = view.findViewById(R.id.layoutInfo4);
            holder.textViewMatch[4] = view.findViewById(R.id.textViewMatch4);
            holder.textViewInfo[4] = view.findViewById(R.id.textViewInfo4);

            holder.layoutInfo[5] = view.findViewById(R.id.layoutInfo5);
            holder.textViewMatch[5] = view.findViewById(R.id.textViewMatch5);
            holder.textViewInfo[5] = view.findViewById(R.id.textViewInfo5);

            holder.layoutInfo[6] = view.findViewById(R.id.layoutInfo6);
            holder.textViewMatch[6] = view.findViewById(R.id.textViewMatch6);
            holder.textViewInfo[6] = view.findViewById(R.id.textViewInfo6);

            holder.layoutInfo[7] = view.findViewById(R.id.layoutInfo7);
            holder.textViewMatch[7] = view.findViewById(R.id.textViewMatch7);
            holder.textViewInfo[7] = view.findViewById(R.id.textViewInfo7);

            holder.layoutInfo[8] = view.findViewById(R.id.layoutInfo8);
            holder.textViewMatch[8] = view.findViewById(R.id.textViewMatch8);
            holder.textViewInfo[8] = view.findViewById(R.id.textViewInfo8);

            holder.layoutInfo[9] = view.findViewById(R.id.layoutInfo9);
            holder.textViewMatch[9] = view.findViewById(R.id.textViewMatch9);
            holder.textViewInfo[9] = view.findViewById(R.id.textViewInfo9);

            // nbPari is fixed for the adapter's life, so label text and visibility are set only
            // when the holder is built. For example, nbPari 7 shows labels 1 to 7 and hides 8 to
            // 10 while keeping their space.
            for (int j = 0; j < 10; j++) {
                holder.pari[j].setText(this.context.getString(R.string.numPariBis, j + 1));
                holder.pari[j].setVisibility(((j < nbPari) ? View.VISIBLE : View.INVISIBLE));
            }
            view.setTag(holder);

        }
        // The low three bits choose the row kind: 1 is a title row, 2 a row shown through the
        // checkbox text, 4 a detail row. Bit 8 holds the checked state, and 1 << (j + 4), from 16
        // up to 8192, marks pari j + 1. For example, flag 76 = 64 + 8 + 4 is a checked detail row
        // with pari 3 marked.
        int typeCol = listFlag.get(i) & 7;
        switch (typeCol) {
            case 1: {
                Log.i("ttt", "ok A");
                holder.mainLayout.setAlpha(1f);
                holder.titre.setVisibility(View.VISIBLE);
                holder.sousTitre.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setText("");
                holder.sousTitre.setText("");
                holder.layout1.setLayoutParams(layoutInvisible);
                holder.layout2.setLayoutParams(layoutInvisible);
                for (int j = 0; j < 10; j++) {
                    holder.layoutInfo[j].setLayoutParams(layoutInvisible);
                }
                holder.titre.setText(listTitre.get(i));
            }
            break;
            case 2: {
                Log.i("ttt", "ok B");
                holder.mainLayout.setAlpha(0.85f);
                holder.titre.setVisibility(View.INVISIBLE);
                holder.sousTitre.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.layout1.setLayoutParams(layoutInvisible);
                holder.layout2.setLayoutParams(layoutInvisible);
                for (int j = 0; j < 10; j++) {
                    holder.layoutInfo[j].setLayoutParams(layoutInvisible);
                }
                holder.checkBox.setText(listTitre.get(i));
                holder.checkBox.setChecked((listFlag.get(i) & 8) != 0);
                holder.sousTitre.setText("");
                // The position is stored in the tags so that code reading them can recover which
                // listFlag entry the row stands for.
                holder.checkBox.setTag(i);
                holder.sousTitre.setTag(i);
            }
            break;
            case 4: {
                Log.i("ttt", "ok C");
                // Detail rows alternate alpha by position: odd rows 1, even rows 0.85.
                holder.mainLayout.setAlpha(((i % 2 != 0) ? 1f : 0.85f));
                holder.titre.setVisibility(View.INVISIBLE);
                holder.sousTitre.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setText("");
                holder.sousTitre.setText(listTitre.get(i));
                holder.checkBox.setChecked((listFlag.get(i) & 8) != 0);
                // Compact mode keeps the label rows and dims each pari not marked in the flag to
                // 0.4. layout2 is kept only when nbPari exceeds 5.
                if (!expand) {
                    holder.layout1.setLayoutParams(layoutVisible);
                    holder.layout2.setLayoutParams(nbPari > 5 ? layoutVisible : layoutInvisible);
                    for (int j = 0; j < 10; j++) {
                        holder.pari[j].setAlpha(((listFlag.get(i) & (1 << (j + 4))) != 0 ? 1f : 0.4f));
                        holder.pari[j].setTag(i);
                    }
                    for (int j = 0; j < 10; j++) {
                        holder.layoutInfo[j].setLayoutParams(layoutInvisible);
                    }
                } else {
                    holder.layout1.setLayoutParams(layoutInvisible);
                    holder.layout2.setLayoutParams(layoutInvisible);
                    // num counts the marked matches, so their info rows are packed from index 0 in
                    // match order. With pari 2 and 5 marked, layoutInfo[0] shows match 2 and
                    // layoutInfo[1] shows match 5.
                    int num = 0;
                    // The index also stays below nbPari, so a marked bit past nbPari is skipped
                    // and listMatchs is read only at indexes below nbPari.
                    for (int j = 0; (j < 10) & (j < nbPari); j++) {
                        if ((listFlag.get(i) & (1 << (j + 4))) != 0) {
                            holder.layoutInfo[num].setLayoutParams(layoutVisible);
                            holder.textViewMatch[num].setText(this.context.getString(R.string.numPari, j + 1));
                            holder.textViewInfo[num].setText(AppData.listMatchs.get(j).getInfo());
                            num++;
                        }
                    }
                    // Info rows from num onward collapse, hiding entries a recycled view showed
                    // for another row.
                    for (int j = num; j < 10; j++) {
                        holder.layoutInfo[j].setLayoutParams(layoutInvisible);
                    }

                }
                holder.checkBox.setTag(i);
                holder.sousTitre.setTag(i);
            }
            break;
        }
        Log.i("ttt", "ok A");
        return view;
    }

    /**
     * Caches the subviews of one inflated row so that rebinding avoids findViewById. The four
     * arrays have ten slots indexed by pari number, matching ids p1 to p10 and layoutInfo0 to
     * layoutInfo9.
     */
    private class ViewHolder {

        private RelativeLayout mainLayout;

        private CheckBox checkBox;
        private TextView titre;
        private TextView sousTitre;
        private TextView[] pari = new TextView[10];
        private LinearLayout[] layoutInfo = new LinearLayout[10];
        private TextView[] textViewMatch = new TextView[10];
        private TextView[] textViewInfo = new TextView[10];

        private LinearLayout layout1;
        private LinearLayout layout2;
    }

}
