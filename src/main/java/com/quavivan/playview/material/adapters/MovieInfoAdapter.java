/*
 * Fills a RecyclerView on a movie detail screen with three or four fixed rows: a header with the
 * poster and basic facts, an info row with synopsis, cast and a request-links button, a row of
 * distinct link titles, and a grid of related movies plus season chapters. The constructor scans
 * the movie once and sets the flags (trailer, non-trailer links, few links, coming soon, series)
 * that getItemCount, getItemViewType and onBindViewHolder all read. Each view holder stores its
 * view type and looks up only that layout's views, so binding switches on the stored type. Clicks
 * hand off to Router for other screens. Trailer playback and actor picture lookup run on
 * background threads, and the trailer result comes back through a Handler.
 */
package com.quavivan.playview.material.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavivan.playview.R;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.model.Actor;
import com.quavivan.playview.model.ActorPicture;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.RelatedChapter;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.videoproviders.VideoProvider;
import com.quavivan.playview.videoproviders.providers.Youtube;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * One adapter instance serves a single movie for its whole life; every row reads the same movie,
 * flags and context fields.
 */
public class MovieInfoAdapter extends RecyclerView.Adapter<MovieInfoAdapter.HomeViewHolder>{
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_LINKS = 2;
    private static final int TYPE_RELATED = 3;
    private static final String salto = "<br>";
    /**
     * Progress dialog shown while a trailer URL is resolved; it is kept in a field so the Handler
     * in playTrailer can cancel it later.
     */
    MaterialDialog wait;
    private ArrayList<Movie> relatedMovies;
    private Context context;
    private Movie movie;
    /**
     * The link titled exactly "Trailer"; if several links have that title, the constructor keeps
     * the last one.
     */
    private MovieLink trailer;
    private Boolean haveTrailer=false;
    /**
     * True when at least one link is not titled "Trailer"; it decides whether position 2 is the
     * links row and whether a fourth row exists.
     */
    private Boolean haveMoreThanTrailer=false;
    /**
     * True when the movie has only a few links; the info row uses it to decide whether the
     * request-links button appears.
     */
    private Boolean have1or2Links=false;
    private Boolean isComingSoonMovie=false;
    private Boolean isSerie = false;
    /**
     * Only tracks which sorter icon to show; the actual order lives in movie.links, which the
     * sorter reverses in place.
     */
    private Boolean orderAsc = true;
    /**
     * Category names that mark a movie as a series; the match in the constructor ignores case.
     */
    private String[] seriesCategories = new String[]{"Series", "Series Animadas", "Series Anime", "Animation"};
    /**
     * Computes every flag once from the given movie. Later changes to movie.links, such as the
     * sorter's reversal, do not recompute them.
     */
    public MovieInfoAdapter(Context context, Movie data, ArrayList<Movie> relatedMovies){
        this.movie = data;
        this.context = context;
        this.relatedMovies = relatedMovies;

        if (movie.category_name.equals(context.getString(R.string.coming_soon))) {
            isComingSoonMovie = true;
        }

        // A category such as "series anime" also counts, because equalsIgnoreCase is used.
        for (String cat : seriesCategories) if (movie.category_name.equalsIgnoreCase(cat)) {
            isSerie = true;
            break;
        }

        if (movie != null && movie.links != null) {
            // The title check is exact and case sensitive, so only "Trailer" is treated as the
            // trailer link.
            for (MovieLink l : movie.links) {
                if (l.title.equals("Trailer")) {
                    haveTrailer = true;
                    trailer = l;
                } else {
                    haveMoreThanTrailer = true;
                }
            }
        }

        // The size includes the trailer itself. For example, a trailer plus two other links gives
        // size 3, so the flag is true; three links without a trailer give size 3 > 2, so it is
        // false.
        if (haveTrailer) {
            have1or2Links = movie.links.size() > 3 ? false : true;
        } else {
            have1or2Links = movie.links.size() > 2 ? false : true;
        }
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;

        switch (viewType) {
            case TYPE_INFO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adapter_movie_info, viewGroup, false);
                break;
            case TYPE_LINKS:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adapter_movie_links, viewGroup, false);
                break;
            case TYPE_RELATED:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adapter_movie_related, viewGroup, false);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_adapter_movie_header, viewGroup, false);
        }

        HomeViewHolder vh = new HomeViewHolder(v, viewType);

        return vh;
    }

    /**
     * Shared by related posters and season cards. Each clicked view must carry a Movie in its tag,
     * which onBindViewHolder sets before attaching this listener.
     */
    View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Movie m =  (Movie)v.getTag();
            Router.startMovieActivity(v.getContext(), m, null);
        }
    };

    /**
     * The tag holds a link title, so the links screen receives a title plus the movie id, and all
     * links that share a title open through one row.
     */
    View.OnClickListener linksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Router.startMovieLinksActivity(v.getContext(), v.getTag().toString(), movie.id);
        }
    };

    /**
     * Builds one chapter card for the seasons grid. It is inflated against viewHolder.seasons for
     * layout params but not attached; the caller adds it to a slot.
     */
    private View getRelatedSeason(Context mContext, RelatedChapter chap, HomeViewHolder viewHolder){
        View card = LayoutInflater.from(mContext).inflate(R.layout.item_movie_card, viewHolder.seasons, false);
        final ImageView movie_picture = (ImageView) card.findViewById(R.id.movie_picture);
        TextView movie_title = (TextView) card.findViewById(R.id.movie_title);
        TextView movie_subtitle = (TextView) card.findViewById(R.id.movie_subtitle);
        movie_subtitle.setVisibility(View.GONE);
        // Shows the text after the first "[" with "]" removed. For example, "Show [S01E02]"
        // becomes "S01E02". A name without "[" throws here, and the caller catches this and hides
        // that slot.
        movie_title.setText(chap.name.split("\\[")[1].replace("]", "").trim());
        movie_title.setMaxLines(2);

        // The thumbnail URL is loaded with its h=90 parameter swapped for h=270.
        Glide.with(movie_picture.getContext())
                .load(chap.thumbnail.replace("h=90", "h=270"))
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .crossFade()
                .into(movie_picture);
        return card;
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder viewHolder, int position) {
        int id = viewHolder._id;
        Context mContext;

        switch (id) {

            case TYPE_INFO:
                // info, titularReparto, reparto, arrowDown;
                // remembers whether links were already requested for this movie
                Boolean isRequestedYet = Utilities.readSharedPreference(context, "mlrq_"+movie.id, false);
                viewHolder.reparto.removeAllViews();
                mContext = viewHolder.info.getContext();

                // For example, a trailer plus four other links gives haveMoreThanTrailer true and
                // have1or2Links false, so the button is hidden. A trailer plus one other link
                // shows it.
                if ((haveMoreThanTrailer && !have1or2Links) || isComingSoonMovie || movie == null || TextUtils.isEmpty(movie.name)){
                    viewHolder.requestLinks.setVisibility(View.GONE);
                } else {
                    viewHolder.requestLinks.setVisibility(View.VISIBLE);

                    if (!isRequestedYet) {
                        viewHolder.requestLinks.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Utilities.haveInternetConnection(context)) {
                                    // The button is disabled before the request starts, so a
                                    // second tap cannot send it again. The network call runs on a
                                    // plain thread, and the preference is written right after the
                                    // thread starts, not after the call succeeds.
                                    markRequestLinkButtonAsDisabled(viewHolder);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Api.requestMovieLink(context, movie.id, context.getString(R.string.lang));
                                        }
                                    }.start();
                                    Utilities.writeSharedPreference(context, "mlrq_"+movie.id, true);
                                } else {
                                    Toast.makeText(context, "Ahora no hay conexión a internet", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        markRequestLinkButtonAsDisabled(viewHolder);
                    }
                }

                // The text, cast and arrow are only touched when there is a description, staff
                // text or at least one actor; otherwise they keep whatever the layout sets.
                if (movie.description.length()>0 || movie.staff.trim().length()>0 || (movie.actors!=null && movie.actors.size()>0)) {
                    String infoText = "";

                    if (movie.description.length()>0) {
                        infoText += "<b>"+mContext.getString(R.string.t_sinopsis)+"</b>";
                        infoText += salto;
                        infoText += salto;
                        infoText += movie.description.replace("(FILMAFFINITY)","");
                    }

                    if ((movie.actors!=null && movie.actors.size()>0) || (movie.staff!=null && movie.staff.trim().length()>0)) {
                        viewHolder.titularReparto.setText(Html.fromHtml("<b>"+mContext.getString(R.string.t_staff)+"</b>"));

                        // Actor names are removed from movie.staff so they are not listed twice.
                        // For example, staff "A, B, C" with actor B becomes "A, , C", which yields
                        // rows for A and C after splitting. This changes the movie object itself.
                        if (movie != null && movie.actors != null) {
                            for (Actor a : movie.actors) {
                                movie.staff = movie.staff.replace(a.name, "");
                                if (a.name.trim().length()>0)
                                    viewHolder.reparto.addView(getActorRow(mContext, a.name.replace(",", "").trim(), "http://media.example/v3/thumb.php?h=80&src=" + a.url));
                            }
                        }

                        // Staff entries get an empty picture URL, which makes getActorRow use the
                        // default avatar and start a picture lookup for that name.
                        if (movie.staff.trim().length()>0) {
                            if (movie.staff.contains(",")) {
                                for (String s : movie.staff.split(","))
                                    if (s.replace(",", "").trim().length()>0)
                                        viewHolder.reparto.addView(getActorRow(mContext, s.replace(",", "").trim(), ""));
                            } else {
                                if (movie.staff.replace(",", "").trim().length()>0)
                                    viewHolder.reparto.addView(getActorRow(mContext, movie.staff.replace(",", "").trim(), ""));
                            }
                        }

                    } else {
                        // INVISIBLE rather than GONE keeps the heading's space in the layout.
                        viewHolder.titularReparto.setVisibility(View.INVISIBLE);
                    }

                    viewHolder.info.setText(Html.fromHtml(infoText));

                    // Posted so that it runs after layout, when getLayout is available. The arrow
                    // stays only if the last visible line is ellipsized, meaning the text was cut.
                    viewHolder.info.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.info.getLayout().getEllipsisCount(viewHolder.info.getLineCount() - 1) > 0) {
                                viewHolder.arrowDown.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the arrow raises the line limit to 100 and then
                                        // removes the arrow, since it is no longer needed.
                                        viewHolder.info.setMaxLines(100);
                                        viewHolder.arrowDown.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                viewHolder.arrowDown.setVisibility(View.GONE);
                            }
                        }
                    });

                }

                break;

            case TYPE_LINKS:
                viewHolder.links.removeAllViews();
                mContext = viewHolder.links_title.getContext();

                // Keyed by link title so that only the first link with each title gets a row;
                // later duplicates are skipped.
                HashMap<String,Boolean> mLinksMap = new HashMap<String,Boolean>();

                // Only series get the sorter and the episodes heading; other movies keep the
                // layout's default title and icon state.
                if (isSerie) {
                    viewHolder.sorter.setVisibility(View.VISIBLE);
                    viewHolder.links_title.setText(mContext.getString(R.string.episodes));
                    viewHolder.links_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reverses the movie's shared link list in place, then
                            // notifyDataSetChanged rebinds every row, so the links row is rebuilt
                            // in the new order.
                            orderAsc = !orderAsc;
                            Collections.reverse(movie.links);
                            if (orderAsc)
                                viewHolder.sorter.setImageResource(R.drawable.order_asc);
                            else
                                viewHolder.sorter.setImageResource(R.drawable.order_desc);

                            notifyDataSetChanged();
                        }
                    });
                }

                for(MovieLink l : movie.links) {
                    if (!l.title.equals("Trailer")) {
                        if (!mLinksMap.containsKey(l.title)) {

                            View item_link = View.inflate(mContext, R.layout.item_link_quality, null);
                            final TextView play_title = (TextView) item_link.findViewById(R.id.play_title);
                            ImageView isSee = (ImageView) item_link.findViewById(R.id.is_see);
                            // Viewed state is looked up by movie id plus chapter, taken from the
                            // first link that carries this title.
                            String pair =  movie.id+"_"+l.cap;
                            if (Movie.isSerieViewed(context, pair)){
                                isSee.setVisibility(View.VISIBLE);
                            }else{
                                isSee.setVisibility(View.GONE);
                            }
                            play_title.setText(l.title);
                            // The tag is read back by linksClickListener to open the links for
                            // this title.
                            play_title.setTag(l.title);
                            play_title.setOnClickListener(linksClickListener);
                            viewHolder.links.addView(item_link);
                            mLinksMap.put(l.title, true);
                        }
                    }
                }

                break;

            case TYPE_RELATED:
                viewHolder.related.removeAllViews();
                mContext = viewHolder.related.getContext();
                // The outer catch discards any error with no message. For example, a null
                // relatedMovies fails on size() and leaves the grid empty.
                try {
                    // There are size/3 rows of three slots, rounded up. For example, 7 movies give
                    // 3 rows, and 5 movies give 2 rows. Slots past the end fail on get(), are
                    // hidden, and do not advance movie_position.
                    int total_lines = (relatedMovies.size() + 2) / 3;
                    int movie_position = 0;
                    for (int i = 0; i < total_lines; i++) {
                        View item_related_line = View.inflate(mContext, R.layout.item_related_line, null);
                        final ImageView related_1 = (ImageView) item_related_line.findViewById(R.id.related_1);
                        final ImageView related_2 = (ImageView) item_related_line.findViewById(R.id.related_2);
                        final ImageView related_3 = (ImageView) item_related_line.findViewById(R.id.related_3);
                        try {
                            // The Movie goes into the tag for relatedClickListener. If get()
                            // throws, the slot is hidden and the position is not advanced.
                            final Movie m1 = relatedMovies.get(movie_position);
                            Glide.with(mContext).
                                    load(m1.picture).
                                    placeholder(null).
                                    into(related_1
                                    );
                            related_1.setTag(m1);
                            related_1.setOnClickListener(relatedClickListener);
                            movie_position++;
                        } catch (Exception e) {
                            related_1.setVisibility(View.INVISIBLE);
                        }
                        try {
                            final Movie m2 = relatedMovies.get(movie_position);
                            Glide.with(mContext).
                                    load(m2.picture).
                                    placeholder(null).
                                    into(related_2
                                    );
                            related_2.setTag(m2);
                            related_2.setOnClickListener(relatedClickListener);
                            movie_position++;
                        } catch (Exception e) {
                            related_2.setVisibility(View.INVISIBLE);
                        }
                        try {
                            final Movie m3 = relatedMovies.get(movie_position);
                            Glide.with(mContext).
                                    load(m3.picture).
                                    placeholder(null).
                                    into(related_3
                                    );
                            related_3.setTag(m3);
                            related_3.setOnClickListener(relatedClickListener);
                            movie_position++;
                        } catch (Exception e) {
                            related_3.setVisibility(View.INVISIBLE);
                        }
                        viewHolder.related.addView(item_related_line);
                    }
                } catch (Exception e) {

                }

                // Kept in its own try so that a failure while building seasons cannot undo the
                // related grid above.
                try{
                    // Seasons are shown only for series that have at least one related chapter;
                    // otherwise both the title and the container are hidden.
                    if (movie.relatedChapters == null || movie.relatedChapters.size() == 0 || !isSerie) {
                        viewHolder.season_title.setVisibility(View.GONE);
                        viewHolder.seasons.setVisibility(View.GONE);
                    } else {
                        viewHolder.seasons.removeAllViews();

                        // size/3 + size%3 rows can be more than the chapters fill. Every slot takes
                        // the next chapter, so a chapter that fails hides only its own slot. A row
                        // whose three slots all failed is skipped through haveAtLeastOneItem.
                        int total_lines = ((movie.relatedChapters.size() / 3) + movie.relatedChapters.size() % 3);
                        // Unlike the related grid, this index is advanced by the postfix ++ inside
                        // get(), even when get() or the card building throws.
                        int movie_position = 0;
                        for (int i = 0; i < total_lines; i++) {
                            Boolean haveAtLeastOneItem = false;
                            View item_related_line = View.inflate(mContext, R.layout.item_related_season, null);
                            ViewGroup related_1 = (ViewGroup) item_related_line.findViewById(R.id.related_1);
                            ViewGroup related_2 = (ViewGroup) item_related_line.findViewById(R.id.related_2);
                            ViewGroup related_3 = (ViewGroup) item_related_line.findViewById(R.id.related_3);
                            try {
                                // A chapter whose name lacks "[" fails inside getRelatedSeason and
                                // hides only this slot; the next slot moves on to the next
                                // chapter.
                                RelatedChapter chap = movie.relatedChapters.get(movie_position++);
                                related_1.removeAllViews();
                                related_1.addView(getRelatedSeason(mContext, chap, viewHolder));

                                // getAsMovie lets the shared relatedClickListener open a chapter
                                // the same way it opens a related movie.
                                related_1.setTag(chap.getAsMovie());
                                related_1.setOnClickListener(relatedClickListener);
                                haveAtLeastOneItem = true;
                            } catch (Exception e) {
                                related_1.setVisibility(View.INVISIBLE);
                            }
                            try {
                                RelatedChapter chap = movie.relatedChapters.get(movie_position++);
                                related_2.removeAllViews();
                                related_2.addView(getRelatedSeason(mContext, chap, viewHolder));
                                related_2.setTag(chap.getAsMovie());
                                related_2.setOnClickListener(relatedClickListener);
                                haveAtLeastOneItem = true;
                            } catch (Exception e) {
                                related_2.setVisibility(View.INVISIBLE);
                            }
                            try {
                                RelatedChapter chap = movie.relatedChapters.get(movie_position++);
                                related_3.removeAllViews();
                                related_3.addView(getRelatedSeason(mContext, chap, viewHolder));
                                related_3.setTag(chap.getAsMovie());
                                related_3.setOnClickListener(relatedClickListener);
                                haveAtLeastOneItem = true;
                            } catch (Exception e) {
                                related_3.setVisibility(View.INVISIBLE);
                            }

                            // For example, 5 chapters give 5/3 + 5%3 = 3 rows. The third row finds
                            // no chapters, all three slots fail, and the row is not added.
                            if (haveAtLeastOneItem){
                                viewHolder.seasons.addView(item_related_line);
                            }
                        }
                    }
                }catch (Exception e){
                }


                break;

            case TYPE_HEADER:

                // Captured by the click listeners below, so the trailer toast and director search
                // use the header view's context.
                Context mContext2 = viewHolder.movie_title.getContext();

                viewHolder.movie_title.setText(movie.name);

                // The English name is shown only when it is present and differs from the main
                // name. Otherwise the subtitle is made INVISIBLE, which keeps its height.
                if (!TextUtils.isEmpty(movie.name_en) && !movie.name_en.equals(movie.name)) {
                    viewHolder.movie_subtitle.setText(movie.name_en);
                    viewHolder.movie_subtitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.movie_subtitle.setVisibility(View.INVISIBLE);
                }

                // Everything in this block, including the trailer click and hiding the play icon,
                // runs only when movie.picture is non-empty.
                if (movie.picture.length() > 0) {
                    // Prefers picture_top loaded through the thumbnail service at h=400, and falls
                    // back to the plain picture URL when picture_top is empty.
                    String picture = "http://media.example/v3/thumb.php?h=400&src="+movie.picture_top;

                    if (TextUtils.isEmpty(movie.picture_top)) {
                        picture = movie.picture;
                    }

                    Glide.with(mContext2).
                            load(picture).
                            placeholder(null).
                            into(viewHolder.movie_picture
                            );

                    if (haveTrailer) {
                        viewHolder.movie_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String platform = trailer.platform;
                                String videoId = trailer.url;
                                String trailerUrl ="";
                                // Only trailers on the YouTube platform, compared
                                // case-insensitively, get a URL. Any other platform leaves it
                                // empty and shows the invalid-trailer toast.
                                if (platform.equalsIgnoreCase(VideoProvider.YOUTUBE)){
                                    trailerUrl = "http://www.youtube.com/watch?v="+videoId;
                                }

                                if (TextUtils.isEmpty(trailerUrl)) {
                                    Dialogs.getCustomToast(
                                            R.layout.munix_layout_custom_toast,
                                            mContext2,
                                            R.drawable.ic_action_clock,
                                            mContext2.getResources().getString(R.string.invalid_trailer),
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    // Passes the raw video id, not the built watch URL;
                                    // playTrailer resolves a playable stream from it.
                                    playTrailer(videoId);
                                }
                            }
                        });
                    } else {
                        // With no trailer link the play overlay is removed, and the picture gets
                        // no click listener.
                        viewHolder.play.setVisibility(View.GONE);
                    }
                }

                // Duration is rendered as a bold label with the value in small text and a "min"
                // suffix. An empty value hides the field.
                if (movie.duration.trim().length() > 0) {
                    viewHolder.duration.setText(Html.fromHtml("<b>" + mContext2.getString(R.string.t_duration) + "</b>: <small>" + movie.duration + " min</small>"));
                } else {
                    viewHolder.duration.setVisibility(View.GONE);
                }

                if (movie.year.trim().length() > 0) {
                    viewHolder.year.setText(Html.fromHtml("<b>" + mContext2.getString(R.string.t_year) + "</b>: <small>" + movie.year + "</small>"));
                } else {
                    viewHolder.year.setVisibility(View.GONE);
                }

                if (movie.director.length() > 0) {
                    viewHolder.director.setText(Html.fromHtml("<b>" + mContext2.getString(R.string.t_director) + "</b>: <small>" + movie.director + "</small>"));

                    // Tapping the director runs a search for the director's name.
                    viewHolder.director.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Router.startSearchActivity(mContext2, movie.director);
                        }
                    });
                } else {
                    viewHolder.director.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Used both right after a tap and on binding when the preference already records a request. It
     * disables the button, recolors it and swaps in a fixed notice text.
     */
    private void markRequestLinkButtonAsDisabled(HomeViewHolder viewHolder) {
        viewHolder.requestLinks.setEnabled(false);
        viewHolder.requestLinks.setBackgroundColor(context.getResources().getColor(R.color.myTextPrimaryColor));
        viewHolder.requestLinks.setText("Pronto vamos agregar enlaces para esta pelicula, seras notificad@ cuando existan enlaces disponibles");
    }

    /**
     * Shows a wait dialog, resolves a stream URL on a worker thread, and then either plays the
     * stream in this app or opens the YouTube watch page.
     */
    private void playTrailer(final String videoId){
        try {
            wait = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .title(context.getString(R.string.getting_link_alert))
                    .content(R.string.whait)
                    .progress(true, 0)
                    .cancelable(true).build();
            wait.show();
        }catch (Exception e){
            Dialogs.getCustomToast(
                    R.layout.munix_layout_custom_toast,
                    context,
                    R.drawable.ic_action_wait,
                    context.getResources().getString(R.string.getting_link_alert),
                    Toast.LENGTH_LONG
            ).show();
        }
        // Created without a Looper argument, so it binds to the calling thread, which is the main
        // thread here because playTrailer is called from a click. handleMessage can therefore
        // cancel the dialog and start activities.
        final Handler vidHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (wait!=null) {
                    wait.cancel();
                }

                // Message 1 carries the resolved stream URL in obj; message 2 means resolution
                // failed.
                if (msg.what == 1) {
                    String url = msg.obj.toString();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.putExtra("title",movie.name);
                    intent.putExtra("subtitle", "Trailer");
                    intent.putExtra("link_id", trailer.id);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    // Restricting the intent to this app's package sends the stream to its own
                    // player, which receives title, subtitle and link_id as extras.
                    intent.setPackage(context.getPackageName());
                    context.startActivity(intent);

                } else {
                    // On failure, it falls back to opening the watch page for the video id with
                    // whatever app handles that URL.
                    String trailerUrl = "http://www.youtube.com/watch?v="+videoId;
                    if (TextUtils.isEmpty(trailerUrl)) {

                        Dialogs.getCustomToast(
                                R.layout.munix_layout_custom_toast,
                                context,
                                R.drawable.ic_action_error,
                                context.getResources().getString(R.string.invalid_trailer),
                                Toast.LENGTH_LONG
                        ).show();

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(trailerUrl));
                        context.startActivity(intent);
                    }
                }
            }
        };
        new Thread()
        {
            public void run() {

                try {
                    String url = Youtube.parseUrl(videoId);
                    // An empty URL is treated the same as an exception or OutOfMemoryError: each
                    // sends message 2, so the fallback path runs.
                    if (url.length()==0) {
                        vidHandler.sendEmptyMessage(2);
                    }else {
                        Message msg = vidHandler.obtainMessage(1, url);
                        vidHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    vidHandler.sendEmptyMessage(2);
                } catch (OutOfMemoryError e){
                    vidHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Builds one cast row with a picture and a click that searches the name. An empty url means no
     * known picture for this person.
     */
    private View getActorRow(final Context mContext, final String name, String url){
        if (url.length()==0) {
            // The row shows the default avatar. The lookup below registers a found picture through
            // Api but does not update this row.
            url = "http://media.example/v3/thumb.php?h=50&src=http://media.example/no_avatar.png";

            new Thread() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        // Queries an image search service for the URL-encoded name and parses the
                        // JSON reply into ActorPicture.
                        Reader reader = new InputStreamReader(
                                Network.Get("https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="+ Uri.encode(name))
                        );

                        ActorPicture ap = gson.fromJson(reader, ActorPicture.class);

                        // Only the first result is used. No results makes get(0) throw, and the
                        // catch below discards it silently.
                        if (ap.responseData.results.get(0).url!=null) {
                            Api.registerActorPicture(mContext, name, ap.responseData.results.get(0).url);
                        }

                    } catch (Exception e) {

                    }
                }
            }.start();
        }
        ViewGroup item_actor = (ViewGroup) View.inflate(mContext, R.layout.item_actor, null);
        ImageView image_actor = (ImageView) item_actor.findViewById(R.id.image_actor);

        Glide.with(mContext)
                .load(url)
                .placeholder(R.color.placeholder_color)
                .into(image_actor);

        // Tapping a cast row searches for that person's name.
        item_actor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Router.startSearchActivity(mContext, ""+name);

            }
        });

        return item_actor;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (movie != null) {
            count = 3;
            if (relatedMovies != null && haveMoreThanTrailer) {
                count++;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0)
            return TYPE_HEADER;
        else if (position==1)
            return TYPE_INFO;
        else if (position==2 && haveMoreThanTrailer)
            return TYPE_LINKS;
        else
            return TYPE_RELATED;
    }

    /**
     * Holds the views of all four row types in one class. Only the fields matching its type are
     * looked up; the rest stay null.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder{

        ImageView movie_picture;
        TextView movie_title,movie_subtitle,duration,year,director;
        View play;
        TextView info,titularReparto;
        ViewGroup reparto;
        View arrowDown;
        Button requestLinks;
        TextView links_title;
        ViewGroup links;
        ImageView sorter;
        TextView related_title,season_title;
        ViewGroup related, seasons;
        /**
         * The view type this holder was created for; onBindViewHolder switches on it.
         */
        public int _id;
        /**
         * Each case calls findViewById only for ids in its own layout, so binding must use the
         * same type the holder was created with.
         */
        public HomeViewHolder(View itemView, int viewType) {
            super(itemView);
            this._id = viewType;

            switch (viewType) {

                case TYPE_INFO:
                    this.info = (TextView)itemView.findViewById(R.id.text);
                    this.titularReparto = (TextView)itemView.findViewById(R.id.titularReparto);
                    this.reparto = (ViewGroup)itemView.findViewById(R.id.reparto);
                    this.arrowDown = itemView.findViewById(R.id.arrowDown);
                    this.requestLinks = (Button)itemView.findViewById(R.id.requestLinks);
                    break;

                case TYPE_LINKS:
                    this.links_title = (TextView)itemView.findViewById(R.id.links_title);
                    this.links = (ViewGroup)itemView.findViewById(R.id.links);
                    this.sorter = (ImageView)itemView.findViewById(R.id.sorter);
                    break;

                case TYPE_RELATED:
                    this.related_title = (TextView)itemView.findViewById(R.id.related_title);
                    this.related = (ViewGroup)itemView.findViewById(R.id.related);
                    this.season_title = (TextView)itemView.findViewById(R.id.season_title);
                    this.seasons = (ViewGroup)itemView.findViewById(R.id.seasons);
                    break;

                case TYPE_HEADER:
                    this.movie_picture = (ImageView) itemView.findViewById(R.id.movie_picture);
                    this.movie_title = (TextView) itemView.findViewById(R.id.movie_title);
                    this.movie_subtitle = (TextView) itemView.findViewById(R.id.movie_subtitle);
                    this.duration = (TextView) itemView.findViewById(R.id.duration);
                    this.year = (TextView) itemView.findViewById(R.id.year);
                    this.director = (TextView) itemView.findViewById(R.id.director);
                    this.play = itemView.findViewById(R.id.play);
                    break;

                default:
                    break;
            }

        }
    }
}
