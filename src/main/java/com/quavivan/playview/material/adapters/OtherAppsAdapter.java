/*
 * Backs a list view of related apps, each row showing the app's name, its description and an icon
 * that Picasso loads, with a colour placeholder shown while it downloads. Rows are recycled
 * through a holder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.quavivan.playview.material.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavivan.playview.R;
import com.quavivan.playview.model.RelatedApp;

import java.util.ArrayList;

public class OtherAppsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<RelatedApp> data = new ArrayList<RelatedApp>();


    /**
     * The list is kept by reference and must not be null, because getCount reads its size
     * directly.
     */
    public OtherAppsAdapter(Context context, ArrayList<RelatedApp> apps) {
        this.mContext = context;
        this.data = apps;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public RelatedApp getItem(int postion) {
        return data.get(postion);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RelatedApp app = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_other_apps,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.extra_name = (TextView) convertView.findViewById(R.id.temporada);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(app.name);
        holder.extra_name.setText(app.description);
        // Visibility is set on every bind, so the description shows whatever the layout's default
        // is.
        holder.extra_name.setVisibility(View.VISIBLE);
        Picasso.with(mContext).load(app.icon).placeholder(R.color.placeholder_color).into(holder.img);

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView extra_name;
        public ImageView img;
    }


}
