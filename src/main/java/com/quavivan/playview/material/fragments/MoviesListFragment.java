/*
 * Shows one category of movies in a grid, loading pages on a background task and narrowing them on
 * the device by year, language and server. requestMovies queues a task on mExecutorService that
 * reads favorites or parses the API's JSON with Gson, then posts the list to a Handler that fills
 * the adapter. mOriMovies gathers every page loaded so far, and the adapter may show a filtered
 * copy built from the flags stored by applyFilterAll. onScroll asks for the next page near the end
 * of the grid, and the busy and moreRequests flags gate it. The ad banner is paused, resumed and
 * destroyed along with the fragment's lifecycle.
 */
package com.quavivan.playview.material.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.material.adapters.MoviesListAdapter;
import com.quavivan.playview.material.interfaces.MoviesStatusCallbacks;
import com.quavivan.playview.model.Category;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.util.Effect;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MoviesListFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Loading view, faded out after each response the handler receives.
	 */
	private View 				                loader;
	private MoviesListAdapter 	                adapter;
	private GridView 			                gridView;
	/**
	 * Replaced in onActivityCreated only when online; indexed by current_category_position, which
	 * no code here changes from 0.
	 */
	private ArrayList<Category> 				categories = new ArrayList<Category>();
	private final Gson 						    gson = new Gson();
	private int 								current_category_position = 0;
	private int 								current_page = 1;
	private String 								category_name = "";
	/**
	 * Set back to true for page 1, and set to false after an empty, failed or offline response, so
	 * requestMovies stops fetching further pages.
	 */
	private boolean 							moreRequests = true;
	/**
	 * Set by onScroll before it asks for a page and cleared at the end of handleMessage, so
	 * scrolling starts only one page load at a time.
	 */
	private boolean 							busy = false;
	/**
	 * When both this and relatedMovieId are non-null, the background task calls the related-movies
	 * endpoint instead of the paged category listing.
	 */
	private String 								relatedCategory;
	private String 				                relatedMovieId;
	/**
	 * When true, the handler ignores the response and treats it like the end of the data.
	 */
	private boolean  			                cancelled = false;
	private boolean 			                isYear, isLang, isServer;
	private String 				                valLang, valYear, valServer;
    private AdView 				                adVidew;
	/**
	 * Unfiltered movies from every page loaded; the filters always start again from this list.
	 */
	private ArrayList<Movie> 	 				mOriMovies;
	private MoviesStatusCallbacks               mMoviesStatusCallbacks;

	public MoviesListFragment() {}
	
	public MoviesListFragment(MoviesStatusCallbacks callbacks, String category) {
	    category_name = category;
	    mMoviesStatusCallbacks = callbacks;
    }
	
	/**
	 * Saves the category so that onActivityCreated can restore it after the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putString("category_name", category_name);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_main, null);
	}
	
	/**
	 * Stores the filters so they also apply to later pages and travel to the movie screen in the
	 * click bundle; errors are swallowed, for example before the first page arrives, when the
	 * adapter or mOriMovies is still null.
	 */
	public void applyFilterAll(boolean isYear, boolean isLang, boolean isServer, String valYear, String valLang, String valServer) {
		this.isYear     = isYear;
		this.isLang     = isLang;
		this.isServer   = isServer;
		this.valYear    = valYear;
		this.valServer  = valServer;
		this.valLang    = valLang;
		try {
		    applyFilterForAdapter();
		} catch(Exception ex) {}
	}

	private void applyFilterForAdapter() {
		ArrayList<Movie> tempMovies;
		// Hides the empty-favorites message, because the filtered list replaces whatever was
		// shown.
		getView().findViewById(R.id.no_favs).setVisibility(View.GONE);
		tempMovies = filterMovie(mOriMovies, isYear, isLang, isServer,
				valYear, valLang, valServer);
		adapter.updateData(tempMovies);
		// total_movies keeps the unfiltered count of all the pages loaded, and only when there are
		// any. A null mOriMovies throws here, and applyFilterAll swallows it.
		if (mOriMovies.size() > 0) {
			categories.get(current_category_position).total_movies = mOriMovies.size();
		}
	}

	/**
	 * Each of the eight flag combinations has its own branch. A year must match exactly, ignoring
	 * case; a language matches when valLang appears anywhere in extra_name in lower case; a server
	 * matches when any link's platform name equals valServer, ignoring case. Example: year "2015"
	 * and language "en" keep a movie with year "2015" and extra_name "English Sub".
	 */
	private static ArrayList<Movie> filterMovie(ArrayList<Movie> movies, boolean isYear, boolean isLang, boolean isServer, String valYear, String valLang, String valServer) {
		ArrayList<Movie> tempMovies = null;
		if (isYear) {
			if (isLang) {
				if (isServer) {
					// Year + Lang + Server
					///////////////////////////
					tempMovies = new ArrayList<Movie>();
					if (movies != null && !movies.isEmpty()) {
						for (Movie movie : movies) {
								// check year
								if (!movie.year.equalsIgnoreCase(valYear))
									continue;

                                // check language
                                if (!movie.extra_name.toLowerCase().contains(valLang.toLowerCase()))
									continue;

                                for (MovieLink l : movie.links) {
                                    String server = VideoProvider.getPlatformName(l);
                                    if (server.equalsIgnoreCase(valServer)) {
                                        tempMovies.add(movie);
                                        // Stops at the first matching link, so a movie with two
                                        // links on the same server is added only once.
                                        break;
                                    }
                                }
						}
					}
					///////////////////////////
				} else {
					tempMovies = new ArrayList<Movie>();
					if (movies != null && !movies.isEmpty()) {
						for (Movie movie : movies) {
								// Year + Lang
								///////////////////

								// check year
								if (!movie.year.equalsIgnoreCase(valYear))
									continue;

								// check language
								if (!movie.extra_name.toLowerCase().contains(valLang.toLowerCase()))
									continue;

								tempMovies.add(movie);

						}
					}
				}
			} else {
				if (isServer) {
					// Year + Server
					///////////////////////////
					tempMovies = new ArrayList<Movie>();
					if (movies != null && !movies.isEmpty()) {
						for (Movie movie : movies) {
							// check year
							if (!movie.year.equalsIgnoreCase(valYear))
								continue;
							for (MovieLink l : movie.links) {
								String server = VideoProvider.getPlatformName(l);
								if (server.equalsIgnoreCase(valServer)) {
									tempMovies.add(movie);
									break;
								}
							}
						}
					}
					///////////////////////////
				} else {
					// (Year)
					//////////////////////////
					tempMovies = filterByYear(movies, valYear);
					//////////////////////////
				}
			}
		} else {
			if (isLang) {
				if (isServer) {
					// Server + Lang
					//////////////////////////////////////
					tempMovies = new ArrayList<Movie>();
					if (movies != null && !movies.isEmpty()) {
						for (Movie movie : movies) {
								// check language
								if (!movie.extra_name.toLowerCase().contains(valLang.toLowerCase()))
									continue;
                                for (MovieLink l : movie.links) {
                                    String server = VideoProvider.getPlatformName(l);
                                    if (server.equalsIgnoreCase(valServer)) {
                                        tempMovies.add(movie);
                                        break;
                                    }
                                }
						}
					}
					/////////////////////////////////////
				} else {
					// Lang
					/////////////////////////
					tempMovies = filterByLang(movies, valLang);
					/////////////////////////
				}
			} else {
				if (isServer) {
					// Server
					///////////////////////
					tempMovies = filterByServer(movies, valServer);
					///////////////////////
				} else {
					// With no filter the input list itself is returned, not a copy, so the adapter
					// shares mOriMovies; a null input stays null here, while every other branch
					// returns an empty list.
					tempMovies = movies;
				}
			}
		}
		return tempMovies;
	}

	/**
	 * Builds a new list, so the order of mOriMovies is kept and the source is not changed.
	 */
	private static ArrayList<Movie> filterByYear(ArrayList<Movie> movies, String year) {
		ArrayList<Movie> tempMovies = new ArrayList<Movie>();
		if (movies != null && !movies.isEmpty()) {
			for (Movie movie : movies) {
				if (movie.year.equalsIgnoreCase(year))
					tempMovies.add(movie);
			}
		}
		return tempMovies;
	}

	private static ArrayList<Movie> filterByLang(ArrayList<Movie> movies, String extra_name) {
		ArrayList<Movie> tempMovies = new ArrayList<Movie>();
		if (movies != null && !movies.isEmpty()) {
			extra_name = extra_name.toLowerCase();
			for (Movie movie : movies) {
				if (movie.extra_name.toLowerCase().contains(
						extra_name))
					tempMovies.add(movie);
			}
		}
		return tempMovies;
	}

	private static ArrayList<Movie> filterByServer(ArrayList<Movie> movies, String valServer) {
		ArrayList<Movie> tempMovies = new ArrayList<Movie>();
		if (movies != null && !movies.isEmpty()) {
			for (Movie movie : movies) {
						for (MovieLink l : movie.links) {
							String server = VideoProvider.getPlatformName(l);
							// Logs every link compared, not just the matches.
							Utilities.log("FilterServer valServer " + valServer + " server " + server);
							if (server.equalsIgnoreCase(valServer)) {
							    tempMovies.add(movie);
				                break;
                            }
						}
			}
		}
		return tempMovies;
	}
	
	/**
	 * Restores the saved category before the first request, so a recreated fragment reloads the
	 * same category from page 1.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utilities.log("MoviesFrLog Create fragment activity created");
		if (savedInstanceState != null) {
	        category_name = savedInstanceState.getString("category_name");
		}
		
		gridView = (GridView) getView().findViewById(R.id.gridView);
		// The tablet resource holds the text "true" on tablet configurations, which switches the
		// grid to two columns.
		if (getString(R.string.tablet).equals("true")) {
			gridView.setNumColumns(2);
		}
		loader = findViewById(R.id.loader);
		// Offline, neither the categories nor the first page are loaded at this point.
		if (Utilities.haveInternetConnection(getSupportActivity())) {
			categories = Category.getCategories(getSupportActivity(),
					getString(R.string.home_view_news_title),
					getString(R.string.home_view_most_title));
			String[] categories_string = new String[categories.size()];
			int pos = 0;
			for (Category cat : categories) {
				categories_string[pos] = cat.name;
				pos++;
			}
			requestMovies(category_name, current_page);
		}
	}
	
	/**
	 * A null or empty category_id does nothing. The background task posts what 1 with a list, or
	 * null on failure, and what 2 when it finds no connection.
	 */
	public void requestMovies(final String category_id, final int pageNumber) {
		Utilities.log("MoviesFrLog reqmovies " + category_id);
		if (category_id != null && category_id.length() != 0) {
			category_name = category_id;
			current_page = pageNumber;
			if (pageNumber == 1) {
				moreRequests = true;
			}
			Tracking.trackView(getActivity(), "Category " + category_id);
			if (Utilities.haveInternetConnection(getSupportActivity()) && moreRequests) {
				 final Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							// Any other message, or a cancelled fragment, falls through to the
							// else branch below and stops paging.
							if (msg.what == 1 && !cancelled) {
								// Page 1 starts the list the filter works on; later pages join it.
								ArrayList<Movie> movies = (ArrayList<Movie>) msg.obj;
								if (adapter == null || pageNumber == 1)
									mOriMovies = movies;
								// For favorites an empty list is still a valid answer: it shows
								// the no-favorites message instead of stopping paging.
								if (movies != null && movies.size() > 0 || category_id.equals("favorites")) {
									if(category_id.equals("favorites") &&  movies.size() == 0) {
										getView().findViewById(R.id.no_favs).setVisibility(View.VISIBLE);
									} else {
										getView().findViewById(R.id.no_favs).setVisibility(View.GONE);
										// Page 1 always builds a fresh adapter and click listener.
										// Later pages join the list, narrowed again by the filter.
										if (adapter != null && pageNumber != 1) {
											mOriMovies.addAll(movies);
											applyFilterForAdapter();
										} else {
											// Page 1 shows mOriMovies unfiltered; stored filters
											// take effect again when applyFilterAll runs or a
											// later page arrives.
											adapter = new MoviesListAdapter(getSupportActivity(), mOriMovies, false);
	                                        gridView.setAdapter(adapter);
	                                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                                            @Override
	                                            public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id) {
	                                                Movie m = adapter.getItem(position);
	                                                Bundle bundle = new Bundle();
	                                                // The current filter goes to the movie screen along
	                                                // with the movie id.
	                                                bundle.putString("movie_id" , m.id);
	                                                bundle.putBoolean("year_enabled", isYear);
	                                                bundle.putString("year_value", valYear);
	                                                bundle.putBoolean("lang_enabled", isLang);
	                                                bundle.putString("lang_value", valLang);
	                                                bundle.putBoolean("server_enabled", isServer);
	                                                bundle.putString("server_value", valServer);
	                                                Router.startMovieActivity(getActivity(), m, bundle);
	                                            }
	                                        });
											categories.get(current_category_position).total_movies = mOriMovies.size();
										}
									}
								} else {
									moreRequests = false;
									if (pageNumber == 1) {
										// NOTHING
									}
								}
							} else {
								moreRequests = false;
								if (pageNumber == 1) {
									// NOTHING
								}
							}
							// Runs after every handled message, so the loader fades over 300 ms
							// and the callback fires even for an empty or failed page.
							Effect.disappear(loader,300);
							if(mMoviesStatusCallbacks != null) {
                                mMoviesStatusCallbacks.onMoviesLoaded();
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared outside the try block so that a caught exception still lets
						// onScroll ask again.
						busy = false;
					}
				};
				mExecutorService.addTask(new Runnable() {
					@Override
					public synchronized void run() {
						// Favorites are read locally and need no connection.
						if (category_id.equals("favorites")) {
							Message msg = mHandler.obtainMessage(1,
									Movie.getFavorites(getSupportActivity()));
							mHandler.sendMessage(msg);
						} else {
							if (Utilities.haveInternetConnection(getSupportActivity())) {
								Reader reader;
								Message msg = new Message();
								try {
									if (relatedMovieId != null && relatedCategory != null) {
										Utilities.log("Request related categories " + relatedCategory);
										reader = new InputStreamReader(Api.getRelatedMovies(
												getSupportActivity(), relatedCategory, relatedMovieId, getString(R.string.lang)));
									} else {
										reader = new InputStreamReader(Api.getMovies(
												getSupportActivity(), category_id, pageNumber, getString(R.string.lang)));
									}
									JsonReader jsonReader = new JsonReader(reader);
									Movies movies = gson.fromJson(jsonReader, Movies.class);
									// The message is built before the movies are stored, so the
									// list is not lost if storing them throws.
									msg = mHandler.obtainMessage(1, movies.movies);
									movies.setOnDatabase(getActivity().getApplicationContext());
								} catch (Exception e) {
									// On a failure the handler gets what 1 with no list, which it
									// treats as the end of the data.
									mHandler.sendEmptyMessage(1);
								} finally {
									// Always posts msg: on success it holds the list, and if the
									// failure came before obtainMessage it is a bare Message whose
									// what is 0, which the handler also treats as the end of the
									// data.
									mHandler.sendMessage(msg);
								}
							} else {
								// Offline in the background: what 2 stops paging.
								mHandler.sendEmptyMessage(2);
							}
						}
					}
				});
			}
			// Draws a banner on every request with a non-empty id, and the field keeps only the
			// latest AdView for pause, resume and destroy.
			adVidew = AdsManager.drawBanner(getSupportActivity(),getView().findViewById(R.id.adsView));
		}
	}

	/**
	 * Errors are swallowed because the view may already be gone at this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        try {
        if(adVidew != null) {
            adVidew.destroy();
        }
        ((ViewGroup) getView().findViewById(R.id.adsView)).removeAllViews();
        } catch (Exception ex) {}
	}

    @Override
	public void onResume() {
		super.onResume();
        try {
            if(adVidew != null) {
                adVidew.resume();
            }
        } catch (Exception ex) {}
		try {
			gridView.setOnScrollListener(this);
			if(category_name.equals("favorites")) {
				requestMovies("favorites", current_page);
			}
		} catch (Exception ex) {}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the first visible item is within 20 of the end: with 40 items loaded,
		// firstVisibleItem 20 triggers it. An empty or missing adapter never pages.
		if (firstVisibleItem >= totalItemCount - 20 && !(adapter == null
				|| adapter.getCount() == 0)) {
			// Related movies and favorites arrive as single lists, so they are never paged.
			if (busy || category_name == null || category_name.equals("related_movie") || category_name.equals("favorites"))
				return;
			busy = true;
			// The page number moves on before the request; if that page comes back empty or fails,
			// moreRequests turns false and later pages are not fetched.
			current_page++;
			Toast.makeText(getSupportActivity(),
					getString(R.string.loading_more_movies),
					Toast.LENGTH_SHORT).show();
			requestMovies(category_name, current_page);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onPause() {
		super.onPause();
        try {
            if(adVidew != null) {
                adVidew.pause();
            }
        } catch (Exception ex) {}

		// Removes the listener so that scrolling while paused cannot start a load.
		if (gridView != null)
			gridView.setOnScrollListener(null);
	}
}
