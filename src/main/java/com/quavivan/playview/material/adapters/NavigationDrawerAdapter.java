/*
 * Adapter for the drawer list: one text row per Category name, with a single highlighted row
 * tracked by position; the fragment calls selectPosition on each tap, and getView restyles every
 * row it draws.
 */
package com.quavivan.playview.material.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.model.Category;

import java.util.List;

/**
 * Rows of the navigation drawer, one per category name. The selected row is drawn bold in the
 * primary colour.
 */
public class NavigationDrawerAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<Category> data;
    /**
     * Starts at 0, so the first row is highlighted before any tap; a position outside the list
     * highlights nothing.
     */
    private int selectedPosition = 0;

    public NavigationDrawerAdapter(Context context, List<Category> menu) {
        this.mContext = context;
        this.data = menu;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Moves the highlight to position and redraws the rows.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        // A full redraw is needed because both the old and the new highlighted rows change.
        notifyDataSetChanged();
    }

    public int getCount() {
        return data.size();
    }

    public Category getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_navigation_drawer, parent, false);
        }
        TextView title = (TextView) convertView;
        title.setText(getItem(position).name);
        boolean selected = position == selectedPosition;
        // Colour and weight are set on every call, not only for the selected row, because a
        // recycled view may still carry the bold style of the row it showed before.
        title.setTextColor(mContext.getResources().getColor(selected ? R.color.primaryColor : R.color.black));
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
