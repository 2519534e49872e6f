/*
 * Builds a vertical home list whose first row is a swipeable featured slider and whose other rows
 * are titled sections of movie cards. The constructor gives the first data item to a
 * HomeSlidePagerAdapter, which backs the pager that is wired once when the header view is created.
 * Each later item is bound by inflating one card per movie into a scrolling container. Clicks on a
 * section title or its small button report the section title to the shared HomeAdapterCallbacks,
 * and clicks on a card report that card's movie; both are skipped when no callbacks were given.
 */
package com.quavivan.playview.material.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.CirclePageIndicator;
import com.quavivan.playview.R;
import com.quavivan.playview.material.interfaces.HomeAdapterCallbacks;
import com.quavivan.playview.model.Home;
import com.quavivan.playview.model.Movie;

import java.util.ArrayList;

public class HomeFragmentAdapter
        extends RecyclerView.Adapter<HomeFragmentAdapter.HomeViewHolder> {

    private ArrayList<Home.HomeItem> mData;

    private HomeSlidePagerAdapter slideAdapter;
    private HomeAdapterCallbacks mHomeAdapterCallbacks;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * One listener serves the title and the button of every section; binding sets the section
     * title as the tag of each, so the callback receives that title rather than the view.
     */
    View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mHomeAdapterCallbacks != null){
                mHomeAdapterCallbacks.onCategoryClick(v.getTag().toString());
            }
        }
    };

    /**
     * The list must hold at least one item, since its first entry feeds the slider; that same
     * entry also takes row 0, which binding leaves alone.
     */
    public HomeFragmentAdapter(ArrayList<Home.HomeItem> data, FragmentManager fm,HomeAdapterCallbacks homeAdapterCallbacks) {
        this.mData = data;
        this.mHomeAdapterCallbacks = homeAdapterCallbacks;
        slideAdapter = new HomeSlidePagerAdapter(fm,data.get(0));
        slideAdapter.setHomeAdapterCallbacks(mHomeAdapterCallbacks);
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;

        if (viewType == TYPE_ITEM) {
            // inflate your layout and pass it to view holder
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_home_categories_movies, viewGroup, false);
        } else { //assuming viewType == TYPE_HEADER
            // inflate your layout and pass it to view holder

            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_home_view_pager, viewGroup, false);

            // The pager and its dot indicator are wired only here, at creation, so a recycled
            // header keeps its slider and binding never touches it.
            ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
            pager.setAdapter(slideAdapter);

            CirclePageIndicator titleIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
            titleIndicator.setViewPager(pager);

        }


        return new HomeViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder viewHolder, int position) {
        Home.HomeItem item = mData.get(position);
        // Header rows skip everything below; only section rows are filled.
        if (viewHolder._id == TYPE_ITEM) {

            viewHolder.section_title.setText(item.title);
            viewHolder.section_title.setTag(item.title);
            viewHolder.buttonFloatSmall.setTag(item.title);
            viewHolder.buttonFloatSmall.setOnClickListener(sectionClickListener);

            viewHolder.section_title.setOnClickListener(sectionClickListener);
            // A recycled holder still holds the cards of the section it showed before, so without
            // clearing first the cards would pile up.
            viewHolder.scroll_content.removeAllViews();
            for (final Movie movie : item.movies) {
                View card = LayoutInflater.from(viewHolder.scroll_content.getContext())
                        .inflate(R.layout.item_movie_card, viewHolder.scroll_content, false);

                ImageView movie_picture = (ImageView) card.findViewById(R.id.movie_picture);
                TextView movie_title = (TextView) card.findViewById(R.id.movie_title);
                movie_title.setText(movie.name);
                TextView movie_subtitle = (TextView) card.findViewById(R.id.movie_subtitle);
                movie_subtitle.setText(movie.category_name);
                // Rewrites the literal text h=90 in the thumbnail URL to h=270; a URL without that
                // text loads unchanged.
                Glide.with(movie_picture.getContext())
                        .load(movie.thumbnail.replace("h=90","h=270"))
                        .centerCrop()
                        .placeholder(R.color.placeholder_color)
                        .crossFade()
                        .into(movie_picture);

                // Each listener captures the final movie of its own loop pass, so a click reports
                // that card's movie even after the loop has moved on.
                card.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(mHomeAdapterCallbacks !=null){
                            mHomeAdapterCallbacks.onMovieClick(movie);
                        }
                    }
                });

                viewHolder.scroll_content.addView(card);
            }


        }


    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so a list of four items gives one slider and three
        // sections.
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    public static class HomeViewHolder extends RecyclerView.ViewHolder {

        public int _id;
        public TextView section_title;
        public View buttonFloatSmall;

        public ViewGroup scroll_content;

        public HomeViewHolder(View itemView, int viewType) {
            super(itemView);
            // The view type is kept so binding can tell header from section; header holders leave
            // all three view fields null.
            _id = viewType;
            if (viewType == TYPE_ITEM) {
                section_title = (TextView) itemView.findViewById(R.id.section_title);
                scroll_content = (ViewGroup) itemView.findViewById(R.id.scroll_content);
                buttonFloatSmall = itemView.findViewById(R.id.buttonFloatSmall);
            }
        }
    }
}
