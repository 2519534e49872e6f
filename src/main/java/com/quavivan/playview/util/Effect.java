/*
 * Static fade helpers: show fades an image in without touching visibility, appear fades a hidden
 * view in, and disappear fades a visible view out.
 */
package com.quavivan.playview.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Effect {
	
public static void show(ImageView imageView) {
	Animation animation = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
	imageView.startAnimation(animation);
	}	

public static void appear(final View v, final int duration) {
	if (v.getVisibility() != View.VISIBLE) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).setDuration(duration);
		anim.start();
		// Set right after start, so the view is visible while alpha climbs from 0.
		v.setVisibility(View.VISIBLE);
	}
}

public static void disappear(final View v, final int duration) {
	// Only a visible view is faded, and it becomes GONE as soon as the fade starts.
	if (v.getVisibility() == View.VISIBLE) {
		Animation animation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_out);
		animation.setDuration(duration);
		v.startAnimation(animation);
		v.setVisibility(View.GONE);
	}
}

}
