/*
 * Lets the user pick a buffer size from 1 to MAX_BUFFER_MB megabytes with a seek bar; each move
 * writes the value to shared preferences at once and updates the label, so there is no save step
 * and leaving by the up arrow keeps the last value.
 */
package com.quavivan.playview.material.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavivan.playview.R;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.util.Utilities;

/**
 * Configura el tamaño del búfer de vídeo. Guarda "buffer_size" (long, en MB) al mover la barra;
 * VideoViewActivity lo lee con 1 MB por defecto.
 */
public class BufferConfigureActivity extends YpActivity {

    // Tamaño máximo del búfer en MB; el mínimo es 1
    private static final int MAX_BUFFER_MB = 10;

    private TextView bufferValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buffer_configure);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.buffer_title));

        bufferValue = (TextView) findViewById(R.id.buffer_value);
        SeekBar seekBar = (SeekBar) findViewById(R.id.buffer_seek);

        // La barra va de 0 a MAX-1: la posicion 0 son 1 MB
        long size = Utilities.readSharedPreference(this, "buffer_size", 1L);
        seekBar.setMax(MAX_BUFFER_MB - 1);
        // With the default of 1 MB the thumb starts at 0; a stored 4 MB puts it at progress 3.
        seekBar.setProgress((int) size - 1);
        showSize(size);

        // The listener is attached after the initial setProgress, so opening the screen doesn't
        // write the preference; after that every change is saved, whether or not the user made it.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 9, the maximum, gives 10 MB.
                long size = progress + 1;
                Utilities.writeSharedPreference(BufferConfigureActivity.this, "buffer_size", size);
                showSize(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showSize(long size) {
        // buffer_value is a format string that takes the size as its argument.
        bufferValue.setText(getString(R.string.buffer_value, size));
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
