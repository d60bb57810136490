/*
 * Shows a splash screen for two seconds, then starts RandomBits and finishes itself. The
 * background is a gradient built from settings "splashGradientColors" and
 * "splashGradientOrientation"; if any of that fails, the layout keeps its default background. The
 * centered image is the drawable "splash", and an optional raw "startup" sound plays and is
 * released just after its duration ends.
 */
package com.evverex.she.uwp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartingSplash extends Activity {

	/**
	 * Milliseconds before RandomBits is started.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * Static so the delayed release can still reach the player after this activity finishes.
	 */
	public static MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout linLay = new LinearLayout(this);
		linLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linLay.setOrientation(LinearLayout.VERTICAL);

		
		try{

			int settingsId = getResources().getIdentifier(getPackageName()+":raw/settings", null, null);
			JSONObject settings = new JSONObject(Library.readTxtFromResource(settingsId, this));
			JSONArray splashGradientColors = settings.getJSONArray("splashGradientColors");

			int[] colors = new int[splashGradientColors.length()]; 
			for (int i=0;i<splashGradientColors.length();i++){
				// Library converts each color string to a long, and the int cast keeps its low 32
				// bits as the ARGB value GradientDrawable takes.
				colors[i] = (int)Library.convertColorStringToLong(splashGradientColors.getString(i));
			}
			GradientDrawable grad = new GradientDrawable(Library.parseOrientation(settings.getString("splashGradientOrientation")), colors);
			linLay.setBackgroundDrawable(grad);

		}catch (Exception e) {
			e.getMessage();
		}


		ImageView img = new ImageView(this);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int splashId = getResources().getIdentifier(getPackageName()+":drawable/splash", null, null);
		img.setImageResource(splashId);
		linLay.addView(img);
		setContentView(linLay);


		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				Intent mainIntent = new Intent(StartingSplash.this,RandomBits.class);
				StartingSplash.this.startActivity(mainIntent);
				StartingSplash.this.finish();
			}}, SPLASH_DISPLAY_LENGHT);
		try{
			int startupId = getResources().getIdentifier(getPackageName()+":raw/startup", null, null);
			// getIdentifier returns 0 when there is no startup resource, and then no sound is
			// played.
			if (startupId!=0){
				mp =  MediaPlayer.create(StartingSplash.this, startupId);
				mp.start();
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						try {

							mp.release();
						}catch (Exception e) {
						}
					}}, mp.getDuration()+100);
			}
		} catch (Exception e) {
		}


	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean catched = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back ends the process instead of going on to RandomBits.
			System.exit(0);
		} else {
			catched = super.onKeyDown(keyCode, event);
		}
		return catched;
	}

}
