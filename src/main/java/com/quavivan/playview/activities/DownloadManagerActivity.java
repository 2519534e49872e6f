/*
 * Shows the app's own download list: onCreate puts a new DownloadsFragment into the frame of the
 * shared fragment layout, under a toolbar titled with the downloads string, and the up arrow
 * closes the screen.
 */
package com.quavivan.playview.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quavivan.playview.R;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.fragments.DownloadsFragment;

/**
 * Descargas del gestor propio: muestra DownloadsFragment.
 */
public class DownloadManagerActivity extends YpActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_activity);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.downloads));

		// replace rather than add, so a fragment restored after recreation is swapped out and the
		// frame holds a single DownloadsFragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, new DownloadsFragment()).commit();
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
