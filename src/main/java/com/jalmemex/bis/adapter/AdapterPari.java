/*
 * Shows each PariObject of listPari in an adapter_pari row holding one PariView, which is found
 * once per view and kept in a ViewHolder stored in the view's tag.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.PariView;

import java.util.List;

public class AdapterPari extends BaseAdapter {
    private List<PariObject> listPari;
    private LayoutInflater layoutInflater;

    public AdapterPari(Context context, List<PariObject> listPari) {
        this.listPari = listPari;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listPari.size();
    }

    @Override
    public PariObject getItem(int i) {
        return listPari.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_pari, viewGroup, false);
        }
        holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.pariView = view.findViewById(R.id.pari);
            view.setTag(holder);
        }
        holder.pariView.setPari(listPari.get(i));
        // The tag holds the position so that code reading it can find the matching PariObject.
        holder.pariView.setTag(i);
        // The delete control shows only while the list has more than three entries: with four
        // entries every row shows it, and with three none does.
        holder.pariView.setAffDelete(listPari.size() > 3);
        return view;
    }

    private class ViewHolder {
        private PariView pariView;
    }
}
