/*
 * Lists the movies returned by Movie.getDownloads in a grid, fetching them on a background task
 * and applying the result on the main thread through a Handler. Tapping an item with status code 2
 * opens its local file in a video player; tapping any other item starts the DownloadManager
 * service for its first link. A long press asks for confirmation, then on a worker thread stops a
 * running download, updates the link's stored status, deletes the file and reloads. While the
 * fragment is resumed, each "UPDATE_DOWNLOAD_PROGRESS" broadcast triggers requestMovies again, so
 * loads repeat often and reuse one adapter.
 */
package com.quavivan.playview.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.Tracking;
import com.quavivan.playview.material.adapters.MoviesListAdapter;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.MovieLink;
import com.quavivan.playview.service.DownloadManager;
import com.quavivan.playview.util.Dialogs;
import com.quavivan.playview.util.Utilities;
import com.quavivan.playview.util.mExecutorService;
import com.quavivan.playview.videoproviders.VideoProvider;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment {

	private GridView gridView;
	/**
	 * Created by the first non-empty result and kept; later loads only replace its data.
	 */
	private MoviesListAdapter adapter;
	/**
	 * The host activity, captured in onActivityCreated; the load task and the handler both use it,
	 * so requestMovies relies on onActivityCreated having run first.
	 */
	private Context mContext;

	// Variables para el Broadcast
	
	private DataUpdateReceiver dataUpdateReceiver;

	
	public DownloadsFragment(){}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_main, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		

		mContext=getSupportActivity();
		
		gridView = (GridView) getView().findViewById(R.id.gridView);
		
		// The tablet flag is a string resource compared with "true"; on a match the grid gets two
		// columns, otherwise it keeps the layout's setting.
		if(getString(R.string.tablet).equals("true")){
			gridView.setNumColumns(2);
		}
		
		// The first load shows the indeterminate spinner; refreshes triggered by taps or
		// broadcasts pass false.
		requestMovies(true);
		AdsManager.drawBanner(mContext,getView().findViewById(R.id.adsView));
		
		
	}

	
	/**
	 * Each call records a "Downloads" view, creates a new Handler on the calling thread and queues
	 * a task that fetches the downloads and posts them as message 1. showIndeterminate only
	 * decides whether the spinner appears; the handler hides it again once the result is applied.
	 */
	public void requestMovies(boolean showIndeterminate) {

		// Dibujar el botón de carga
	
		
		Tracking.trackView(getActivity(), "Downloads");
		
		getSupportActivity().setSupportProgressBarIndeterminateVisibility(showIndeterminate);
		
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Any exception during the update is swallowed, for example the
				// NullPointerException raised when getView() returns null after the view is gone,
				// so a late result is dropped silently.
				try{
					TextView nofavs=(TextView) getView().findViewById(R.id.no_favs);
				
					if(msg.what==1){
						
						ArrayList<Movie> movies=(ArrayList<Movie>) msg.obj;
						
						if (movies!=null && movies.size()>0) {
							
							// The long-click-to-delete hint appears once: the preference starts
							// false and is written true right after the toast, so later loads skip
							// it.
							if(!Utilities.readSharedPreference(mContext, "download_delete_help", false)){
								
								Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,mContext,R.drawable.ic_action_help,getString(R.string.long_click_to_delete),Toast.LENGTH_LONG).show();
								
								Utilities.writeSharedPreference(mContext, "download_delete_help", true);
							}
							
							if(movies.size()==0){
								// No hay descargas	
								nofavs.setVisibility(View.VISIBLE);
								gridView.setVisibility(View.GONE);
								nofavs.setText("No hay descargas");
							}
							else{
								
								nofavs.setVisibility(View.GONE);
								gridView.setVisibility(View.VISIBLE);
								
								// The first non-empty result on each grid view creates the adapter
								// and both listeners. Later results only swap the data in.
								if (adapter==null || gridView.getAdapter()==null){
									adapter=new MoviesListAdapter(mContext,movies,true);
									gridView.setAdapter(adapter);
									
									gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
											
											Movie m=adapter.getItem(position);
									
											// Only status code 2 opens the local file; every other
											// code sends the link to the service with action
											// "download_link". Both branches use only the first
											// link and expect the movie to have at least one.
											if(m.mDownloadStatus.statusCode==2){
												
												
												
												String mime = VideoProvider.getPlatformVideoData(m.links.get(0),true);
												
												
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + m.links.get(0).file_path));
												intent.setDataAndType(Uri.parse("file://" + m.links.get(0).file_path), mime);
												startActivity(intent);
												
											}
											else{
												
												Dialogs.getCustomToast(R.layout.munix_layout_custom_toast,mContext,R.drawable.ic_action_clock,getString(R.string.whait),Toast.LENGTH_SHORT).show();			
												
												Intent intent = new Intent(v.getContext(), DownloadManager.class);
												intent.putExtra("link_id", m.links.get(0).id);
												intent.putExtra("action", "download_link");
												v.getContext().startService(intent);
												
											}
											// After either branch the list is reloaded without the
											// spinner.
											requestMovies(false);
											
										}
									});
									
									
									gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
										public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {
										
											
											// Final so the worker thread below can read it.
											final Movie m=adapter.getItem(position);
											
											
											Dialogs.genericOkCancelAlert(v.getContext(),getString(R.string.delete_download)
													,getString(R.string.delete_download_text)
													, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
													
													
													dialog.cancel();
													
													// Created on the main thread inside the dialog
													// callback, so the worker's empty message reloads
													// the grid on the main thread with the spinner
													// shown.
													final Handler mHandler = new Handler() {

														@Override
														public void handleMessage(Message msg) {
															requestMovies(true);
														}
													};
													
													
													new Thread(){

														@Override
														public void run() {
															try {

																MovieLink l=m.links.get(0);
																
																// A running download is first stopped by sending the
																// service a "delete" action for the link;
																// startService returns at once, so the file deletion
																// below does not wait for the service.
																if(m.mDownloadStatus.isThreadRunning){

																	// Si esta descargando hay que pararlo
																	
																	Intent intent = new Intent(v.getContext(), DownloadManager.class);
																	intent.putExtra("link_id", m.links.get(0).id);
																	intent.putExtra("action", "delete");
																	v.getContext().startService(intent);

																}
																
																// Borramos los datos relativos a este
																MovieLink.changeDownloadStatus(v.getContext(), l.id, 0, -1);
																
																// Borramos el archivo
																
																File destinationFile = new File(l.file_path);
																destinationFile.delete();
																
																// Sent only if every step above completed; an
																// exception skips to the empty catch and the grid is
																// not reloaded.
																mHandler.sendEmptyMessage(1);
																
															} catch (Exception e1) {
															}
														}


													}.start();
												}
											}, "Aceptar", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();	
											}
											}, "Cancelar");
											// Returning true consumes the long press, so the
											// normal item click does not also fire.
											return true;
										}
									});
									
									
									
								}
								else{
									// The scroll position is saved before the data swap and
									// restored after it, so frequent progress refreshes do not
									// jump the grid back to the top.
									Parcelable mSavedInstanceState=gridView.onSaveInstanceState();
									adapter.setData(movies);
									adapter.notifyDataSetChanged();
									gridView.onRestoreInstanceState(mSavedInstanceState);
								}
							}
						}
						else{
							// No hay ninguna descarga
							
							nofavs.setVisibility(View.VISIBLE);
							// A null or empty result shows the no-downloads text and hides the
							// grid.
							nofavs.setText(getString(R.string.no_downloads_available));
							gridView.setVisibility(View.GONE);
								
						}

					}
					else{
						// No hay descargas	
						
						nofavs.setVisibility(View.VISIBLE);
						nofavs.setText(getString(R.string.no_downloads_available));
					}
					// Runs after every handled message, hiding the initial loader view and the
					// spinner.
					getView().findViewById(R.id.loader).setVisibility(View.GONE);
					getSupportActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
				catch(Exception e){
					
				}
			}
		};
		// The fetch runs off the main thread, and the list travels back in the message's obj field
		// with what set to 1.
		mExecutorService.addTask(new Runnable() {
			
			@Override
			public synchronized void run() {
				Message msg=mHandler.obtainMessage(1, Movie.getDownloads(mContext));
				mHandler.sendMessage(msg);
				
			}
		});
		

	}
	

	
	@Override
	public void onResume() {
		super.onResume();
			
		
		
		
		if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("UPDATE_DOWNLOAD_PROGRESS");
		// Registered on the activity, so broadcasts reach the fragment only between onResume and
		// onPause.
		getActivity().registerReceiver(dataUpdateReceiver, intentFilter);
		
		
	}
	
	

	@Override
	public void onPause() {

		super.onPause();
		
		// Pairs with the registration in onResume; after any resume the receiver is non-null here.
		if (dataUpdateReceiver != null) getActivity().unregisterReceiver(dataUpdateReceiver);
		
	}
	
	
	
	private class DataUpdateReceiver extends BroadcastReceiver {

		
				
		
		@Override
		public void onReceive(Context context, Intent intent) {


			if (intent.getAction().equals("UPDATE_DOWNLOAD_PROGRESS")) {
				
				// Hay que refrescar los datos
				Utilities.log("UPDATE_PROGRESS");

				// Each progress broadcast triggers a full reload without the spinner; the existing
				// adapter and its listeners are kept, and scroll position is preserved.
				requestMovies(false);
			}
		}
	}

	

}
