/*
 * Feeds a list of AideData items to a list view, one row per item with a title, a description and
 * an image taken from a fixed drawable table. Rows are recycled: getView inflates a row only when
 * none is passed in, and it caches the child views in a ViewHolder stored as the row's tag so
 * later calls skip the lookups. The row layout's tag carries the position so a click listener can
 * find the matching item.
 */
package com.jalmemex.bis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.firebase.AideData;

import java.util.List;

public class AdapterAide extends BaseAdapter {
    /**
     * The table has three entries, and getView clamps the position to MAX_ID, so every row from
     * index 2 onward reuses the last entry.
     */
    private static final int[] IMG_ID = new int[]{R.drawable.video, R.drawable.video, R.drawable.video};
    private LayoutInflater inflater;
    private List<AideData> listAide;
    /**
     * This must stay equal to IMG_ID.length - 1, because getView uses it as the highest index it
     * reads.
     */
    private static final int MAX_ID = 2; // Indice maximal du tableau des images

    public AdapterAide(Context context, List<AideData> listAide) {
        this.listAide = listAide;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listAide.size();
    }

    @Override
    public AideData getItem(int i) {
        return listAide.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_aide, parent, false);
        }

        ViewHolder holder = (ViewHolder) itemView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.layout = itemView.findViewById(R.id.layoutVideoList);
            holder.titreVideo = itemView.findViewById(R.id.titreAide);
            holder.descVideo = itemView.findViewById(R.id.descAide);
            holder.imageVideo = itemView.findViewById(R.id.imageAide);

            itemView.setTag(holder);
        }

        holder.titreVideo.setText(listAide.get(position).getTitre());
        holder.descVideo.setText(listAide.get(position).getDesc());
        // Example: position 5 is greater than 2, so index 2 is used, while position 1 keeps index
        // 1.
        holder.imageVideo.setImageResource(IMG_ID[position > MAX_ID ? MAX_ID : position]);

        holder.layout.setTag(position);

        return itemView;
    }

    private class ViewHolder {
        private LinearLayout layout;
        private TextView titreVideo;
        private TextView descVideo;
        private ImageView imageVideo;
    }
}
