/*
 * Backs a list view of movies. Each row shows the title, an optional extra name, the category and
 * a thumbnail, and, when the adapter is built for the download section, also the amount
 * downloaded, a status line and an icon chosen by the download status code. Rows are recycled
 * through a holder kept as the view's tag, so every bind must set each field it shows. The three
 * data methods differ in whether they accept null and whether they refresh the list.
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
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.util.Utilities;

import java.util.ArrayList;

public class MoviesListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Movie> movies = new ArrayList<Movie>();
    private Boolean downloadSection = false;
    private Boolean showStars = false;


    /**
     * The list passed in must not be null, since its size is logged at once; it is kept by
     * reference, not copied.
     */
    public MoviesListAdapter(Context context, ArrayList<Movie> data, Boolean mDownloadSection) {
        this.mContext = context;
        this.movies = data;
        Utilities.log("adapter len " + movies.size());
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.downloadSection = mDownloadSection;
    }

    /**
     * Null is replaced with an empty list, and the list view is told to redraw.
     */
    public void updateData(ArrayList<Movie> data) {
        this.movies = data;
        if (this.movies == null) {
            this.movies = new ArrayList<Movie>();
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<Movie> data) {
        this.movies = data;
    }

    /**
     * Appends into whichever list was given last, which is the caller's own list, and does not
     * notify.
     */
    public void addData(ArrayList<Movie> data) {
        this.movies.addAll(data);
    }

    public int getCount() {
        return movies.size();
    }

    public Movie getItem(int postion) {
        return movies.get(postion);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Movie movie = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_list_item,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.extra_name = (TextView) convertView.findViewById(R.id.temporada);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.playpause = (ImageView) convertView.findViewById(R.id.playpause);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(movie.name);

        // extra_name and thumbnail must be non-null; an empty value hides the field or shows the
        // placeholder in place of the image.
        if (movie.extra_name.length() > 0) {
            holder.extra_name.setText(movie.extra_name);
            holder.extra_name.setVisibility(View.VISIBLE);
        } else {
            holder.extra_name.setVisibility(View.GONE);
        }

        holder.category.setText(movie.category_name);

        if (movie.thumbnail.length() > 0) {
            Picasso.with(mContext).load(movie.thumbnail.replace("h=90","h=210")).placeholder(R.color.placeholder_color).into(holder.img);
        } else {
            // Cancelling first stops a pending load started for this recycled view from replacing
            // the placeholder later.
            Picasso.with(mContext).cancelRequest(holder.img);
            holder.img.setImageResource(R.color.placeholder_color);
        }

        // Outside the download section the status line and the icon are hidden; the download mode
        // is fixed for the adapter's lifetime.
        if (!downloadSection) {
            holder.status.setVisibility(View.GONE);
            holder.playpause.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.VISIBLE);
            holder.playpause.setVisibility(View.VISIBLE);
            // Integer arithmetic truncates here: a 700 MB file at 45 % gives 315, and a 33 MB file
            // at 50 % gives 16 rather than 16.5.
            int downloaded = (movie.file_size * movie.mDownloadStatus.downloadProgress) / 100;
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(downloaded + "MB " + mContext.getString(R.string.of) + " " + movie.file_size + "MB");
            holder.status.setText(movie.mDownloadStatus.statusName + " ( " + movie.mDownloadStatus.downloadProgress + " % )");

            // status codes as set by the download status model
            switch (movie.mDownloadStatus.statusCode) {
                case 2:
                    // For this code the icon changes, the status line shows the total size in
                    // place of the percentage, and the size line is hidden but keeps its space.
                    holder.playpause.setImageResource(R.drawable.downloaded);
                    holder.status.setText(movie.mDownloadStatus.statusName + " ( " + movie.mDownloadStatus.fileSizeInMB + " MB )");
                    holder.size.setVisibility(View.INVISIBLE);
                    break;
                case 1://PAUSE
                    holder.playpause.setImageResource(R.drawable.ic_action_pause);
                    break;
                case 4://PLAY
                    holder.playpause.setImageResource(R.drawable.ic_action_play_dark);
                    break;

                case 6:
                    // Resource id 0 clears the icon.
                    holder.playpause.setImageResource(0);
                    break;

                case 3:
                    holder.playpause.setImageResource(R.drawable.link_down);
                    break;

                default:
                    holder.playpause.setImageResource(0);
                    break;
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView extra_name;
        public TextView category;
        public ImageView img;
        public TextView status;
        public TextView size;
        public ImageView playpause;
    }

}
