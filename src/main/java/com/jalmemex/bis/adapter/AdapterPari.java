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
        View view1;
        ViewHolder holder;
        if (view == null) {
            view1 = layoutInflater.inflate(R.layout.adapter_pari, viewGroup, false);
        } else {
            view1 = view;
        }
        holder = (ViewHolder) view1.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.pariView = view1.findViewById(R.id.pari);
            view1.setTag(holder);
        }
        holder.pariView.setPari(listPari.get(i));
        holder.pariView.setTag(i);
        // The delete control shows only while the list holds more than three entries. This is
        // checked at bind time, so visible rows change only when they are rebound.
        holder.pariView.setAffDelete(listPari.size() > 3);
        return view1;
    }

    private class ViewHolder {
        private PariView pariView;
    }
}
