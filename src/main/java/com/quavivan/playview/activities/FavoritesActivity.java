package com.quavivan.playview.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quavivan.playview.R;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.fragments.MoviesListFragment;

/**
 * Favoritas guardadas en el telefono: MoviesListFragment en su modo "favorites", que las lee de la
 * base de datos y las recarga en cada onResume.
 */
public class FavoritesActivity extends YpActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_activity);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.home_view_favorites_title));

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, new MoviesListFragment(null, "favorites")).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
