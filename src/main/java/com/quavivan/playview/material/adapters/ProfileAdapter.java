/*
 * Drives a RecyclerView profile screen. Row 0 is a header with the user's name, join date, cover,
 * avatar and four counters whose buttons switch sections. The rows below list the movies of the
 * current section, or a single loader row while that section's list is null, empty or failed. Four
 * lists, one per section, sit on the adapter next to the section string; counting, view types,
 * binding and the click handlers all read the list that matches section and offset positions by
 * one for the header. The host pushes data in through setSection, setActivity and setErrorLoading,
 * and is asked back for section changes and reloads through ProfileInterface.onChangeSection. In
 * the downloads section rows show progress and status, a tap plays a finished file or asks the
 * DownloadManager service for the link, and a long press offers deletion.
 */
package com.quavivan.playview.material.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quavivan.playview.R;
import com.quavivan.playview.core.DateUtils;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.material.components.RoundImage;
import com.quavivan.playview.material.interfaces.ProfileInterface;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.HomeViewHolder> {

    /**
     * Header is always position 0. Loader takes position 1 when the current section has no rows.
     * Movie is used for every later row once the section's list has items.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LOADER = 1;
    private static final int TYPE_MOVIE = 2;

    /**
     * Section keys are compared with equals against section and passed to onChangeSection;
     * counting and binding recognise only these four.
     */
    public static final String SECTION_ACTIVITY = "activity";
    public static final String SECTION_FAVORITES = "favorites";
    public static final String SECTION_DOWNLOADS = "downloads";
    public static final String SECTION_FOLLOWING_SERIES = "following_series";

    /**
     * One list per section. Null means the section is not loaded yet, so the loader shows progress
     * or the error message. An empty list means it loaded with nothing, so the loader shows
     * nothing_here.
     */
    public ArrayList<Movie> activity;
    public ArrayList<Movie> favorites;
    public ArrayList<Movie> following_series;
    public ArrayList<Movie> downloads;
    /**
     * Set by setErrorLoading and read only by the loader row, so it has no visible effect once the
     * current section has items.
     */
    private Boolean errorLoading = false;
    public String section = SECTION_ACTIVITY;
    private String error_mesage = "";

    private ProfileInterface mProfileInterface;
    private WebUser user;

    /**
     * Shared by all four header buttons. The section name is the tapped view's tag, so each button
     * needs a tag whose string form is a section key. Nothing changes locally: the interface is
     * left to load data and call setSection.
     */
    View.OnClickListener sectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String section = v.getTag().toString();
            mProfileInterface.onChangeSection(section);
        }
    };

    /**
     * Only the activity list is supplied here; the other three stay null until setSection or
     * setActivity fills them.
     */
    public ProfileAdapter(WebUser user, ArrayList<Movie> activity, ProfileInterface mProfileInterface) {
        this.user = user;
        this.activity = activity;
        this.mProfileInterface = mProfileInterface;
    }

    /**
     * Replaces the activity list every time, whereas setSection keeps one that is already set.
     */
    public void setActivity(ArrayList<Movie> activity) {
        this.activity = activity;
        notifyDataSetChanged();
    }

    /**
     * Makes section current and stores movies for it. Activity and favorites are stored only while
     * their field is still null, so a later call for them keeps the first list but still switches
     * section. Following series and downloads are replaced on every call. Any exception, such as a
     * null section, is swallowed and the refresh is skipped.
     */
    public void setSection(String section, ArrayList<Movie> movies) {
        try {
            this.section = section;
            if (section.equals(SECTION_ACTIVITY) && activity == null)
                this.activity = movies;
            if (section.equals(SECTION_FAVORITES) && favorites == null)
                this.favorites = movies;
            if (section.equals(SECTION_FOLLOWING_SERIES))
                this.following_series = movies;
            if (section.equals(SECTION_DOWNLOADS))
                this.downloads = movies;
            notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /**
     * The message is shown only while the current section's list is null; an empty list shows
     * nothing_here instead.
     */
    public void setErrorLoading(Boolean error,String error_mesage) {

        this.errorLoading = error;
        this.error_mesage = error_mesage;
        notifyDataSetChanged();

    }

    /**
     * One holder class serves all three row types, and _id records which layout it was built for.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder {

        public int _id;
        private View item_view;

        View progress;
        TextView error_text;

        public TextView title;
        public TextView extra_name;
        public TextView category;
        public TextView size;
        public TextView status;
        public ImageView img;
        public ImageView playpause;

        ImageView wallpaper;
        RoundedImageView avatar;
        TextView name;
        TextView member_since;

        TextView activity_number;
        TextView favorites_number;
        TextView downloads_number;
        TextView series_number;

        public View activity_layer;
        public TextView activity_status_text;
        public ImageView activity_status_image;

        View activity_button;
        View favorites_button;
        View downloads_button;
        View series_button;

        public HomeViewHolder(View itemView, int viewType) {

            super(itemView);
            _id = viewType;

            // Only the views for that type are looked up, and all other fields stay null, so
            // binding must use the same type.
            switch (viewType) {
                case TYPE_HEADER:

                    wallpaper = (ImageView) itemView.findViewById(R.id.wallpaper);
                    avatar = (RoundedImageView) itemView.findViewById(R.id.avatar);
                    name = (TextView) itemView.findViewById(R.id.name);
                    member_since = (TextView) itemView.findViewById(R.id.member_since);
                    activity_number = (TextView) itemView.findViewById(R.id.activity_number);
                    favorites_number = (TextView) itemView.findViewById(R.id.favorites_number);
                    downloads_number = (TextView) itemView.findViewById(R.id.downloads_number);
                    series_number = (TextView) itemView.findViewById(R.id.series_number);

                    activity_button = itemView.findViewById(R.id.activity_button);
                    favorites_button = itemView.findViewById(R.id.favorites_button);
                    downloads_button = itemView.findViewById(R.id.downloads_button);
                    series_button = itemView.findViewById(R.id.series_button);

                    break;

                case TYPE_LOADER:
                    progress = itemView.findViewById(R.id.progress);
                    error_text = (TextView) itemView.findViewById(R.id.error_text);
                    break;

                case TYPE_MOVIE:
                    item_view = itemView.findViewById(R.id.item_View);
                    title = (TextView) itemView.findViewById(R.id.title);
                    extra_name = (TextView) itemView.findViewById(R.id.temporada);
                    category = (TextView) itemView.findViewById(R.id.category);
                    size = (TextView) itemView.findViewById(R.id.size);
                    status = (TextView) itemView.findViewById(R.id.status);
                    img = (ImageView) itemView.findViewById(R.id.image);
                    playpause = (ImageView) itemView.findViewById(R.id.playpause);
                    activity_layer = itemView.findViewById(R.id.activity_layer);
                    activity_status_text = (TextView) itemView.findViewById(R.id.activity_status_text);
                    activity_status_image = (ImageView) itemView.findViewById(R.id.activity_status_image);
                    break;
            }


        }

    }

    /**
     * Example: section favorites with 3 items gives the header at 0 and movies at 1 to 3; with
     * favorites null or empty, position 1 is the loader. The movie test only checks that the list
     * is non-empty, so it depends on getItemCount never going past size plus one.
     */
    @Override
    public int getItemViewType(int position) {


        if (position == 0) {
            return TYPE_HEADER;
        } else if (
                section.equals(SECTION_ACTIVITY) && activity != null && activity.size() > 0 ||
                        section.equals(SECTION_FAVORITES) && favorites != null && favorites.size() > 0 ||
                        section.equals(SECTION_DOWNLOADS) && downloads != null && downloads.size() > 0 ||
                        section.equals(SECTION_FOLLOWING_SERIES) && following_series != null && following_series.size() > 0
                ) {
            return TYPE_MOVIE;
        } else {
            return TYPE_LOADER;
        }

    }

    /**
     * Any view type other than loader or movie, header included, falls to default and gets the
     * header layout. Movie rows attach their click and long-click handlers once here. Each event
     * then looks up the movie from the holder's current position and the section current at that
     * moment.
     */
    @Override
    public HomeViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View v;
        HomeViewHolder mHomeViewHolder = null;

        switch (viewType) {

            default:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.fragment_profile_header, viewGroup, false);
                mHomeViewHolder = new HomeViewHolder(v, viewType);

                break;

            case TYPE_LOADER:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.item_loader, viewGroup, false);
                // Sets the loader's height to the window height minus the pixel value
                // Utilities.getPixels gives for 450, so the loader's height tracks the screen.
                v.findViewById(R.id.loader).getLayoutParams().height = Utilities.getWindowHeight(v.getContext()) - Utilities.getPixels(v.getContext(), 450);
                mHomeViewHolder = new HomeViewHolder(v, viewType);
                break;

            case TYPE_MOVIE:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_movie_list_item, viewGroup, false);

                final HomeViewHolder itemHolder = new HomeViewHolder(v, viewType);
                mHomeViewHolder = itemHolder;
                itemHolder.item_view.setClickable(true);
                itemHolder.item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Movie movie = null;

                        // Position minus one skips the header row when mapping to the list index.
                        if (section.equals(SECTION_ACTIVITY)) {
                            movie = activity.get(itemHolder.getPosition() - 1);
                        } else if (section.equals(SECTION_FAVORITES)) {
                            movie = favorites.get(itemHolder.getPosition() - 1);
                        } else if (section.equals(SECTION_FOLLOWING_SERIES)) {
                            movie = following_series.get(itemHolder.getPosition() - 1);
                        } else if (section.equals(SECTION_DOWNLOADS)) {
                            movie = downloads.get(itemHolder.getPosition() - 1);
                        }

                        // In downloads, a finished item is handed to whatever app handles
                        // ACTION_VIEW for its MIME type. Any other status sends the link to the
                        // download service again and reloads the downloads section.
                        if (section.equals(SECTION_DOWNLOADS)) {

                            // status 2: download finished, play the local file
                            if (movie.mDownloadStatus.statusCode == 2) {
                                String mime = VideoProvider.getPlatformVideoData(movie.links.get(0), true);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + movie.links.get(0).file_path));
                                intent.setDataAndType(Uri.parse("file://" + movie.links.get(0).file_path), mime);
                                v.getContext().startActivity(intent);
                            } else {
                                // The service reads the link_id and action extras; download_link
                                // names the operation.
                                Intent intent = new Intent(v.getContext(), DownloadManager.class);
                                intent.putExtra("link_id", movie.links.get(0).id);
                                intent.putExtra("action", "download_link");
                                v.getContext().startService(intent);
                                // The downloads section is reloaded right after the service is
                                // started, so the list is rebuilt from fresh data.
                                mProfileInterface.onChangeSection(SECTION_DOWNLOADS);
                            }


                        } else {
                            Router.startMovieActivity(v.getContext(), movie, null);
                        }
                    }
                });

                itemHolder.item_view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        // Only rows in the downloads section consume the long press; elsewhere
                        // false leaves it unhandled.
                        if (section.equals(SECTION_DOWNLOADS)) {

                            // The movie is captured when the dialog opens, so confirming acts on
                            // that item even if the list changes before the user answers.
                            final Movie m = downloads.get(itemHolder.getPosition() - 1);

                            Dialogs.genericOkCancelAlert(
                                    v.getContext(),
                                    v.getContext().getString(R.string.delete_download),
                                    v.getContext().getString(R.string.delete_download_text),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {

                                            dialog.cancel();
                                            // Created inside the dialog callback, which runs on
                                            // the main thread, so the handler is bound to the main
                                            // looper. This lets the worker thread trigger the
                                            // downloads reload on the UI side.
                                            Handler mHandler = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {

                                                    mProfileInterface.onChangeSection(SECTION_DOWNLOADS);
                                                }
                                            };
                                            // File work runs off the main thread in this order:
                                            // stop any running download through the service, reset
                                            // the stored status, delete the file, then signal the
                                            // handler. Any exception ends the thread silently and
                                            // no reload is sent.
                                            new Thread() {
                                                public void run() {

                                                    try {

                                                        final MovieLink l = m.links.get(0);

                                                        // The delete action goes to the service only while
                                                        // the download thread is marked as running.
                                                        if(m.mDownloadStatus.isThreadRunning) {
                                                            Intent intent = new Intent(v.getContext(), DownloadManager.class);
                                                            intent.putExtra("link_id", m.links.get(0).id);
                                                            intent.putExtra("action", "delete");
                                                            v.getContext().startService(intent);
                                                        }

                                                        // The stored status of the link is reset whether or
                                                        // not a download was running, before the file is
                                                        // removed.
                                                        MovieLink.changeDownloadStatus(v.getContext(),l.id,0,-1);

                                                        File destinationFile = new File(l.file_path);
                                                        destinationFile.delete();
                                                        // The message content is not read; any message
                                                        // triggers the reload.
                                                        mHandler.sendEmptyMessage(1);

                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }.start();

                                        }
                                    }, "Aceptar", new DialogInterface.OnClickListener() {

                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    }, "Cancelar");
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                break;
        }


        return mHomeViewHolder;
    }


    /**
     * Binds by holder._id instead of asking getItemViewType again; the two agree because
     * onCreateViewHolder builds each holder from the same type.
     */
    @Override
    public void onBindViewHolder(final HomeViewHolder holder, final int position) {

        switch (holder._id) {

            case TYPE_HEADER: {

                // The user is reloaded through WebUser.getUser on every header bind, replacing the
                // user given to the constructor.
                final Context mContext = holder.avatar.getContext();
                user = WebUser.getUser(mContext);

                holder.name.setText((!TextUtils.isEmpty(user.first_name)) ? user.first_name + " " + user.last_name : user.username);
                holder.member_since.setText("Miembro desde: " + DateUtils.getFormatedDateFromString(user.created_at));
                // Counters use the size of a loaded list and fall back to the count stored on the
                // user while the list is null. For example, favorites of size 4 shows 4 even if
                // user.favorites_number differs.
                holder.activity_number.setText(activity != null ? String.valueOf(activity.size()) : user.activity_number);
                holder.favorites_number.setText(favorites != null ? String.valueOf(favorites.size()) : user.favorites_number);
                holder.downloads_number.setText(downloads != null ? String.valueOf(downloads.size()) : user.downloads_number);
                holder.series_number.setText(following_series != null ? String.valueOf(following_series.size()) : user.following_number);

                holder.activity_button.setOnClickListener(sectionClickListener);
                holder.favorites_button.setOnClickListener(sectionClickListener);
                holder.downloads_button.setOnClickListener(sectionClickListener);
                holder.series_button.setOnClickListener(sectionClickListener);

                // The cover goes into the view directly through Glide. The avatar is fetched below
                // as a 250 by 250 bitmap on a separate thread, because get() blocks until loading
                // ends, and is then set on the UI thread.
                Glide.with(mContext).load(user.cover_photo).placeholder(R.drawable.wallpaper).into(holder.wallpaper);


                new Thread() {
                    public void run() {

                        try {
                            // The result is posted with runOnUiThread after a cast of mContext to
                            // Activity, so the header must be inflated with an Activity context.
                            final Bitmap b = Glide.with(mContext)
                                    .load(user.photo)
                                    .asBitmap()
                                    .placeholder(R.drawable.no_avatar)
                                    .into(250, 250)
                                    .get();

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An OutOfMemoryError while wrapping the bitmap in
                                        // RoundImage is ignored, leaving the avatar as it was.
                                        holder.avatar.setImageDrawable(new RoundImage(b));
                                    } catch (OutOfMemoryError ignored) {
                                    }
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        try { Thread.currentThread().interrupt(); } catch (Exception ignored) {}
                    }
                }.start();

                break;
            }

            case TYPE_LOADER:

                // Each flag is true only when the current section's list is loaded but empty.
                Boolean activityCond = section.equals(SECTION_ACTIVITY) && activity != null && activity.size() == 0;
                Boolean favoritesCond = section.equals(SECTION_FAVORITES) && favorites != null && favorites.size() == 0;
                Boolean seriesCond = section.equals(SECTION_FOLLOWING_SERIES) && following_series != null && following_series.size() == 0;
                Boolean downloadsCond = section.equals(SECTION_DOWNLOADS) && downloads != null && downloads.size() == 0;

                // An empty loaded list shows nothing_here even when errorLoading is set. Otherwise
                // errorLoading shows error_mesage, and failing both the progress view shows.
                // Example: section downloads, downloads null and errorLoading true gives the error
                // message.
                if (errorLoading || activityCond || favoritesCond || downloadsCond || seriesCond) {
                    Effect.disappear(holder.progress, 300);
                    Effect.appear(holder.error_text, 300);

                    if(activityCond || favoritesCond || downloadsCond || seriesCond) {
                        holder.error_text.setText(holder.error_text.getContext().getString(R.string.nothing_here));
                    } else {
                        holder.error_text.setText(error_mesage);
                    }

                } else {
                    Effect.disappear(holder.error_text, 300);
                    Effect.appear(holder.progress, 300);
                }
                break;

            case TYPE_MOVIE:

                // Any failure while binding, such as a null field on the movie, hides the whole
                // row instead of crashing.
                try {

                    Movie movie = null;

                    if (section.equals(SECTION_ACTIVITY)) {
                        movie = activity.get(position - 1);
                    } else if (section.equals(SECTION_FAVORITES)) {
                        movie = favorites.get(position - 1);
                    } else if (section.equals(SECTION_FOLLOWING_SERIES)) {
                        movie = following_series.get(position - 1);
                    } else if (section.equals(SECTION_DOWNLOADS)) {
                        movie = downloads.get(position - 1);
                    }

                    Context mContext = holder.title.getContext();
                    holder.title.setText(movie.name);

                    if (movie.extra_name.length() > 0) {
                        holder.extra_name.setText(movie.extra_name);
                        holder.extra_name.setVisibility(View.VISIBLE);
                    } else
                        holder.extra_name.setVisibility(View.GONE);

                    // Size is hidden by default and shown again only in the downloads branch.
                    holder.size.setVisibility(View.GONE);

                    holder.category.setText(movie.category_name);
                    // A non-empty thumbnail URL is requested with h=210 in place of h=90. An empty
                    // thumbnail first clears any pending Glide load, so a recycled view does not
                    // get an image meant for its previous movie.
                    if (movie.thumbnail.length() > 0)
                        Glide.with(mContext).load(movie.thumbnail.replace("h=90", "h=210")).placeholder(R.color.placeholder_color).into(holder.img);
                    else {
                        Glide.clear(holder.img);
                        holder.img.setImageResource(R.color.placeholder_color);
                    }

                    // In activity, the movie's activity string picks the icon and caption, and an
                    // unrecognised value hides the layer.
                    if (section.equals(SECTION_ACTIVITY)) {
                        holder.activity_layer.setVisibility(View.VISIBLE);
                        if (movie.activity.equals("viewed")) {
                            holder.activity_status_image.setImageResource(R.drawable.viewed);
                            holder.activity_status_text.setText("la has visto el " + DateUtils.getFormatedDateFromString(movie.activity_date, "dd/MM/yyyy"));
                        } else if (movie.activity.equals("addfav")) {
                            holder.activity_status_image.setImageResource(R.drawable.addfav);
                            holder.activity_status_text.setText("a\u00f1adida a favoritos");
                        } else if (movie.activity.equals("removefav")) {
                            holder.activity_status_image.setImageResource(R.drawable.removefav);
                            holder.activity_status_text.setText("eliminada de favoritos");
                        } else if (movie.activity.equals("follow_s")) {
                            holder.activity_status_image.setImageResource(R.drawable.follow_s);
                            holder.activity_status_text.setText("comenzaste a seguir esta serie");
                        } else if (movie.activity.equals("unfollow_s")) {
                            holder.activity_status_image.setImageResource(R.drawable.unfollow_s);
                            holder.activity_status_text.setText("dejaste de seguir esta serie");
                        } else if (movie.activity.equals("rate")) {
                            holder.activity_status_image.setImageResource(R.drawable.rate);
                            holder.activity_status_text.setText("valoraste esto con " + movie.activity_rate + " estrellas");
                        } else {
                            holder.activity_layer.setVisibility(View.GONE);
                        }

                    } else {
                        holder.activity_layer.setVisibility(View.GONE);
                    }


                    // Visibility is set in both branches on every bind because holders are reused
                    // across sections.
                    if (!section.equals(SECTION_DOWNLOADS)) {
                        holder.status.setVisibility(View.GONE);
                        holder.playpause.setVisibility(View.GONE);
                    } else {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.size.setVisibility(View.VISIBLE);
                        holder.playpause.setVisibility(View.VISIBLE);
                        // In downloads the extra name is hidden even if it was shown above.
                        holder.extra_name.setVisibility(View.GONE);

                        // Integer estimate of the megabytes done: file_size times progress,
                        // divided by 100, plus one. For 700 MB at 45% that is 31500 / 100 = 315,
                        // plus one gives 316. At 0% it still shows 1. Multiplying first keeps
                        // precision before the truncating division.
                        int downloaded = movie.file_size * movie.mDownloadStatus.downloadProgress / 100 + 1;

                        holder.size.setText(downloaded + "MB " + mContext.getString(R.string.of) + " " + movie.file_size + "MB");
                        Utilities.log("UPDATE_PROGRESS refresh section " + movie.mDownloadStatus.downloadProgress + "%");
                        Utilities.log("UPDATE_PROGRESS *************************************************************");
                        // Default status text; status 2 below replaces it with the file size.
                        holder.status.setText( movie.mDownloadStatus.statusName + " ( " + movie.mDownloadStatus.downloadProgress + " % )" );

                        // Codes not listed here, such as 0 or 5, show no playpause icon.
                        switch (movie.mDownloadStatus.statusCode) {
                            case 1:
                                holder.playpause.setImageResource(R.drawable.ic_action_pause);
                                break;
                            // A finished download shows its size in MB instead of a percentage.
                            case 2:
                                holder.playpause.setImageResource(R.drawable.downloaded);
                                holder.status.setText(movie.mDownloadStatus.statusName + " ( " + movie.mDownloadStatus.fileSizeInMB + " MB )");
                                break;
                            case 3:
                                holder.playpause.setImageResource(R.drawable.link_down);
                                break;
                            case 4:
                                holder.playpause.setImageResource(R.drawable.ic_action_play_dark);
                                break;
                            case 6:
                                holder.playpause.setImageResource(R.drawable.get_link);
                                break;
                            default:
                                holder.playpause.setImageResource(0);
                                break;
                        }

                    }

                    // Restores visibility, since an earlier failed bind on this reused holder may
                    // have hidden it.
                    holder.item_view.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.item_view.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Count is the header plus either the section's movies or one loader row. Activity with 3
     * items gives 4, and activity null or empty gives 2. Favorites or following series null gives
     * 2. Downloads null gives 2 and asks the interface to load downloads. A section matching no
     * key gives 1, the header only.
     */
    @Override
    public int getItemCount() {

        int getSizeChildren = 2;

        // Each nested level handles one section when its list is present and otherwise falls
        // through to the next. A null list for the current section, other than downloads, keeps
        // the default of 2.
        if (!section.equals(SECTION_ACTIVITY) || activity != null) {
            if (section.equals(SECTION_ACTIVITY) && activity != null) {
                if (activity.size() > 0) {
                    getSizeChildren = activity.size() + 1;
                }
            } else if (!section.equals(SECTION_FAVORITES) || favorites != null) {
                if (section.equals(SECTION_FAVORITES) && favorites != null) {
                    if (favorites.size() > 0) {
                        getSizeChildren = favorites.size() + 1;
                    }
                } else if (!section.equals(SECTION_FOLLOWING_SERIES) || following_series != null) {
                    if (section.equals(SECTION_FOLLOWING_SERIES) && following_series != null) {
                        if (following_series.size() > 0) {
                            getSizeChildren = following_series.size() + 1;
                        }
                    } else if (section.equals(SECTION_DOWNLOADS) && downloads == null) {
                            // Requests the downloads data from inside getItemCount, so it fires on
                            // each count made while downloads is still null.
                            mProfileInterface.onChangeSection(section);

                    } else if (section.equals(SECTION_DOWNLOADS) && downloads != null) {
                        if (downloads.size() > 0) {
                            getSizeChildren = downloads.size() + 1;
                        }

                    } else {
                        // Reached only when section matches none of the four keys.
                        getSizeChildren = 1;
                    }

                }
            }
        }

        return getSizeChildren;

    }
}
