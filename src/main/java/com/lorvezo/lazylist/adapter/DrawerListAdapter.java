/*
 * Binds a list of DrawerItem entries to drawer rows, one row per item in list order, each showing
 * an icon, a title and an optional counter. The adapter keeps the caller's list reference, so
 * getCount and getView read whatever the list holds at the time they run.
 */
package com.lorvezo.lazylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvezo.lazylist.R;
import com.lorvezo.lazylist.model.DrawerItem;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DrawerItem> items;

    public DrawerListAdapter(Context ctx, ArrayList<DrawerItem> items) {
        this.context = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtCounter = (TextView) v.findViewById(R.id.counter);

        imgIcon.setImageResource(items.get(position).getIcon());
        txtTitle.setText(items.get(position).getTitle());
        // Visibility is set in both branches because a recycled row may still show the counter of
        // the item it displayed before.
        if (items.get(position).hasCounter()) {
            txtCounter.setText(items.get(position).getCounter());
            txtCounter.setVisibility(View.VISIBLE);
        } else
            txtCounter.setVisibility(View.GONE);
        return v;
    }
}
