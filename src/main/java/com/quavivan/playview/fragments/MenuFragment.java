/*
 * Side-menu fragment that lists a fixed set of options and acts on the one tapped: it opens app
 * screens, external web pages, the store page or a help dialog, then toggles the side menu. Labels
 * are stored in a HashMap keyed by the option constants and handed to MenuFragmentAdapter, while
 * taps are matched by raw list position against those same constants, so each row's position must
 * equal its key for the right action to run. The header shows the user's name when it is
 * non-empty, otherwise "Opciones".
 */
package com.quavivan.playview.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.activities.DownloadManagerActivity;
import com.quavivan.playview.activities.FavoritesActivity;
import com.quavivan.playview.activities.OldMainActivity;
import com.quavivan.playview.adapters.MenuFragmentAdapter;
import com.quavivan.playview.core.AppRater;
import com.quavivan.playview.core.Fragment;
import com.quavivan.playview.core.GauUtils;
import com.quavivan.playview.material.activities.SettingsActivity;
import com.quavivan.playview.model.User;

import java.util.HashMap;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener{

	TextView myName;
	ListView menuList;
	
	
		
	/**
	 * Keyed by the option constants and filled in onActivityCreated; put overwrites existing keys,
	 * so a repeated call replaces labels rather than adding rows.
	 */
	HashMap<Integer, String> menuOptions=new HashMap<Integer, String>();
	
	/**
	 * Each constant serves both as a map key and as the list position that triggers it in
	 * onItemClick; changing a value changes which row runs that action.
	 */
	public static final int FAVORITES=0;
	public static final int DOWNLOADS=1;
	public static final int SETTINGS=2;
	public static final int FACEBOOK=3;
	public static final int TWITTER=4;
	public static final int WEB=5;
	
	public static final int RATING=6;
	public static final int HELP=7;
		
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		 
		
		 
         return inflater.inflate(R.layout.layout_menu, null);
     }

	@Override
     public void onActivityCreated(Bundle savedInstanceState){
     	super.onActivityCreated(savedInstanceState);
     	
     	
     	
     	menuOptions.put(FAVORITES, getString(R.string.home_view_favorites_title));
     	menuOptions.put(DOWNLOADS, getString(R.string.downloads));
     	menuOptions.put(SETTINGS, getString(R.string.action_settings_title));
     	menuOptions.put(FACEBOOK, getString(R.string.follow_us_on_facebook));
     	menuOptions.put(TWITTER, getString(R.string.follow_us_on_twitter));
     	menuOptions.put(WEB, getString(R.string.web_version));
     	menuOptions.put(RATING, getString(R.string.str_rate));
     	menuOptions.put(HELP, getString(R.string.str_help));
     	
     	
     	menuList=(ListView) getView().findViewById(R.id.menuList);
     	menuList.setAdapter(new MenuFragmentAdapter(getSupportActivity(), menuOptions));
     	
     	// A new User is created only to read its name, which must be non-null here because its
     	// length is read directly.
     	User myUser=new User();
     	myName=(TextView) getView().findViewById(R.id.myName);
     	if (myUser.name.length() > 0)myName.setText(myUser.name);
     	else myName.setText("Opciones");
     	
     	menuList.setOnItemClickListener(this);
     	

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View list, int position, long id) {

		// The raw list position selects the action; a position outside 0 to 7 falls through to
		// default.
		switch (position) {
		
			case FAVORITES:
				startActivity(new Intent(getSupportActivity(),FavoritesActivity.class));	
				break;
			
			case DOWNLOADS:
				Intent dowloadManagerIntent = new Intent(getSupportActivity(),DownloadManagerActivity.class);
				// Adds a "from" extra with the value "menu" to the launch, for
				// DownloadManagerActivity to read.
				dowloadManagerIntent.putExtra("from", "menu");
				startActivity(dowloadManagerIntent);	
				break;
				
			case SETTINGS:
				startActivity(new Intent(getSupportActivity(),SettingsActivity.class));	
				break;
			
			case FACEBOOK:
				Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
				// The Facebook, Twitter and web entries open URLs from string resources with a
				// plain ACTION_VIEW intent, so the system picks the handler.
				sharingIntent.setData(Uri.parse(getString(R.string.facebook_url)));
				startActivity(sharingIntent);
				break;
				
			case TWITTER:
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
				twitterIntent.setData(Uri.parse(getString(R.string.twitter_url)));
				startActivity(twitterIntent);
				break;
				
			case WEB:
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse(getString(R.string.web_url)));
				startActivity(webIntent);	
				break;
	
			case RATING:
				AppRater.openAppInGooglePlay(getSupportActivity());
				break;
				
			case HELP:
				GauUtils.onShowDialogAbout(getSupportActivity());
				break;
				
			// After any case, including this one, the side menu is toggled; the cast requires the
			// host to be OldMainActivity, otherwise the tap throws ClassCastException.
			default:
				break;
		}

    // Ocultamos el menu lateral
	((OldMainActivity) getSupportActivity()).toggle();
        
	}
	

	
	
}
