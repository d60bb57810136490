/*
 * Builds the slideshow screen in code as a FrameLayout, whose children draw in the order they are
 * added, so the overlay added last lies over the picture and the progress bar. Other code and the
 * tests find these views by their fixed ids.
 */
package com.evverex.she.uwp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The slideshow's screen: the picture (120) filling it, the progress bar (122)
 * centred and an empty overlay (123) kept in front.
 */
public class MainLayout
{
	public static View createLayout(Context ctx)
	{
		FrameLayout layout = new FrameLayout(ctx);
		layout.setBackgroundColor(Color.BLACK);

		ImageView picture = new ImageView(ctx);
		picture.setId(120);
		// FIT_CENTER keeps the picture's proportions, and the black background fills the margins
		// it leaves.
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ProgressBar progressBar = new ProgressBar(ctx);
		progressBar.setId(122);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		View overlay = new View(ctx);
		overlay.setId(123);
		layout.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return ( layout );
	}
}
