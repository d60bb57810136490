/*
 * Runs a timed full-screen slideshow. It starts with a random bundled wallpaper drawable, then a
 * Handler-posted task launches DownloadImage, which calls nextImage on a worker thread until it
 * yields a bitmap, shows it and reposts itself after DELAY. When online, nextImage fetches search
 * results in pages of four from a URL built from the raw settings resource and caches each image
 * through FlashAccess. When offline, it cycles through the bundled drawables followed by the
 * stored files. The static imageBitmap and imageName hold the current image and are shared by the
 * slideshow, the menu actions and the tap-to-pause handler, while shakes play sounds and a
 * decorative image periodically flies across the screen.
 */
package com.evverex.she.uwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomBits extends Activity {

	/**
	 * Current image, written by nextImage on the worker thread and read on the UI thread for
	 * display, mailing and wallpaper; null means the last attempt produced nothing usable.
	 */
	public static Bitmap imageBitmap;
	private ProgressBar progressBar;
	private ImageView imageView;

	/**
	 * Menu item ids offset from Menu.FIRST; onPrepareOptionsMenu adds them and
	 * onOptionsItemSelected switches on them.
	 */
	private static final int SENDBYMAIL = Menu.FIRST + 2;
	private static final int WALLPAPER = Menu.FIRST + 3;
	private static final int BLACKLIST = Menu.FIRST + 4;
	private static final int NEXTIMAGE = Menu.FIRST + 5;
	private static final int CLEARCACHE = Menu.FIRST + 6;


	/**
	 * Last page of search results; nextImage reuses it while resultNumber stays inside the same
	 * block of four.
	 */
	public static JSONArray resultArray;
	JSONObject resultJson;
	/**
	 * Milliseconds between slides, parsed from the "delay" string in settings.
	 */
	private static long DELAY;
	private String query;
	private String searchUrl;
	/**
	 * Template where "@" is a placeholder: onCreate replaces it with the query plus a new "@",
	 * nextImage replaces that with an enhancer term or removes it, and the start offset is
	 * appended at the end.
	 */
	public static String url = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&safe=active&q=@&start=";
	/**
	 * Offset into the search results, kept in 0..63; resultNumber%4 picks the entry within the
	 * current page.
	 */
	int resultNumber = 0;
	String[] fileList;
	/**
	 * Ids of the drawables wallpaper0 to wallpaper9; getIdentifier gives 0 for any name that has
	 * no resource.
	 */
	public static int[] wallpaperResource;
	/**
	 * Next slot in the offline rotation: values below wallpaperResource.length select a drawable,
	 * higher values index fileList after subtracting that length.
	 */
	int resourceIndex;
	/**
	 * Either an android.resource URI for a bundled drawable or a bare file name for a stored
	 * image; the mail action tells them apart by the "://" marker.
	 */
	String imageName = null;

	private Handler mHandler = new Handler();

	private ShakeListener mShaker;

	private MediaPlayer mp;

	Random random;
	/**
	 * True while a shake sound plays, so further shakes are ignored until the release callback
	 * clears it.
	 */
	private boolean plaing;

	protected ImageView flyingImage;

	/**
	 * Parsed raw/settings JSON, read for query, delay, enhancer terms, flying objects and sound
	 * effects.
	 */
	private JSONObject settings;

	/**
	 * Extra search terms rotated into each newly fetched result page.
	 */
	private String enhancer[];

	/**
	 * Counts as online only when the active network reports connected and
	 * Downloader.checkConnection also succeeds; any exception, such as no active network at all,
	 * yields false.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo.isConnected() && Downloader.checkConnection()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	
	private Runnable mUpdateImageTask = new Runnable() {

		@Override
		public void run()
		{
			// Drops any other pending post of this task, so a duplicate scheduled by the timer, a
			// tap or a menu action does not start a second download right after this one.
			mHandler.removeCallbacks(this);
			progressBar.setVisibility(View.VISIBLE);
			new DownloadImage().execute(null, null, null);
		}
	};


	/**
	 * True while the slideshow is stopped by a tap or a menu action; tap-to-pause checks it to
	 * decide whether to pause or resume.
	 */
	boolean _paused = false;

	/**
	 * Animates a random drawable named in settings "flyingObjects" from a random side of the
	 * screen over 3000 ms and hides it after 2000 ms; any failure, such as a missing list, is
	 * swallowed.
	 */
	void flyImage(){
		try {
			JSONArray flyingObjects = settings.getJSONArray("flyingObjects");
			int nextFlying = random.nextInt(flyingObjects.length());
			String name = flyingObjects.getString(nextFlying);
			flyingImage.setImageResource(getResources().getIdentifier(getPackageName()+":drawable/"+name, null, null));
			flyingImage.setVisibility(View.VISIBLE);
			Animation a = null;

			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			// lato chooses the entry side: 0 top, 1 right, 2 bottom, 3 left; start and end points
			// lie 300 px beyond the edges so the image enters and leaves off-screen.
			int lato = random.nextInt(4);
			if (lato==0){
				// da su a giu
				int startX = random.nextInt(width);
				int startY = -300;
				int endX = random.nextInt(width/2);
				int endY = height+300;
				// Pushes the end into the half opposite the start: with width 1080, startX 200 and
				// a drawn endX of 300, endX becomes 840, so the path crosses the screen
				// diagonally.
				if (startX<width/2) endX+=width/2;
				Log.w("Animation", "lato "+lato);
				Log.w("Animation", "startX " + startX +" startY " +startY+" endX " +endX+" endY " +endY);
				a = new TranslateAnimation(startX,endX, startY,endY);
			}
			if (lato==1){
				// da destra a sinistra
				int startX = width+300;
				int startY = random.nextInt(height);
				int endX = -300;
				int endY = random.nextInt(height/2);
				if (startY<height/2) endY+=height/2;
				Log.w("Animation", "lato "+lato);
				Log.w("Animation", "startX " + startX +" startY " +startY+" endX " +endX+" endY " +endY);
				a = new TranslateAnimation(startX,endX, startY,endY);
			}

			if (lato==2){
				// da giu a su
				int startX = random.nextInt(width);
				int startY = height+300;
				int endX = random.nextInt(width/2);
				int endY = -300;
				if (startX<width/2) endX+=width/2;
				Log.w("Animation", "lato "+lato);
				Log.w("Animation", "startX " + startX +" startY " +startY+" endX " +endX+" endY " +endY);
				a = new TranslateAnimation(startX,endX, startY,endY);
			}

			if (lato==3){
				// da sinisra a destra
				int startX = -300;
				int startY = random.nextInt(height);
				int endX = width+300;
				int endY = random.nextInt(height/2);
				if (startY<height/2) endY+=height/2;
				Log.w("Animation", "lato "+lato);
				Log.w("Animation", "startX " + startX +" startY " +startY+" endX " +endX+" endY " +endY);
				a = new TranslateAnimation(startX,endX,startY,endY);
			}

			a.setDuration(3000);
			a.setFillAfter(false);
			flyingImage.startAnimation(a);
			flyingImage.setVisibility(View.VISIBLE);

			// Hides the view after 2000 ms, before the 3000 ms animation ends, and
			// setFillAfter(false) keeps it from staying at the end point.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					flyingImage.setVisibility(View.GONE);

				}}, 2000);
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			// The layout is built in code by MainLayout and its views are looked up by the fixed
			// ids 120, 122 and 123; view 123 is raised to the front after each change.
			setContentView(MainLayout.createLayout(this));
		}catch (Exception e) {
		}
		findViewById(123).bringToFront();

		// After one second, adds a 200x200 flying ImageView and starts a self-reposting loop that
		// calls flyImage; the delay means settings and random, assigned later in onCreate, already
		// exist when it runs.
		new Handler().postDelayed(new Runnable(){
			private int nextTime;

			@Override
			public void run() {
				try {
					JSONArray flyingObjects = settings.optJSONArray("flyingObjects");
					if (flyingObjects!=null){
						flyingImage = new ImageView(RandomBits.this); 
						flyingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 200);
						addContentView(flyingImage, params);
						flyingImage.setVisibility(View.GONE);

						// random.nextInt(5000)+10000 gives a pause of 10000 to 14999 ms between
						// flights.
						nextTime = (random.nextInt(5000)+10000);

						new Handler().postDelayed(new Runnable(){
							
							@Override
							public void run() {
								flyImage();
								nextTime = (random.nextInt(5000)+10000);
								new Handler().postDelayed(this, nextTime);
							}
						}, nextTime);
					}
				} catch (Exception e) {
				}
			}}, 1000);






		new FlashAccess(this);
		new ConfigurationPreferences(this);


		random = new Random();		

		wallpaperResource = new int[10];
		for (int i=0;i<wallpaperResource.length;i++) {
			wallpaperResource[i] = getResources().getIdentifier(getPackageName()+":drawable/wallpaper"+i, null, null);
		}

		int settingsId = getResources().getIdentifier(getPackageName()+":raw/settings", null, null);

		// Reads settings in order; a JSONException stops parsing and leaves the remaining fields
		// as they were.
		String json = Library.readTxtFromResource(settingsId, this);
		try {
			settings = new JSONObject(json);
			query = settings.getString("query");
			DELAY = Long.parseLong(settings.getString("delay")); 
			JSONArray jsonAr = settings.getJSONArray("enhanced");
			enhancer = new String[jsonAr.length()]; 
			for (int i=0;i<jsonAr.length();i++){
				enhancer[i] = jsonAr.getString(i);
			}
		} catch (JSONException e) {
		}
		// A query such as "cats" gives "...q=cats@&start=", keeping a placeholder for the enhancer
		// term.
		searchUrl = url.replace("@",query+"@");

		// Starts the enhancer rotation at a random term so that runs do not all begin with the
		// same one.
		if (enhancer.length==0){
			enhancerIndex=0;
		} else {
			enhancerIndex = random.nextInt(enhancer.length);
		}

		mShaker = new ShakeListener(this);
		// Plays one random sound named in settings "soundEffetts", or the raw "shake" resource
		// when that list is absent, and schedules the release for the sound's duration.
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
			public void onShake() {
				boolean wasPlaying = plaing;
				try {
					if (!wasPlaying){
						plaing = true;
						String resourcesName = "shake";
						JSONArray soundEffets = settings.optJSONArray("soundEffetts");
						if (soundEffets!=null){
							int index = random.nextInt(soundEffets.length());
							resourcesName = soundEffets.getString(index); 
						}
						int shakeId =
							getResources().getIdentifier(getPackageName()+":raw/" + resourcesName, null, null);
						if (shakeId==0) {
							throw new Exception();
						}
						mp =  MediaPlayer.create(RandomBits.this, shakeId);
						mp.start();
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								try {
									plaing = false;
									mp.release();
								} catch (Exception e) {
								}
							}}, mp.getDuration());

					}
				} catch (Exception e) {
				}

			}
		});



		// Shows a random bundled wallpaper first, then moves resourceIndex one past it (wrapping
		// 10 to 0) so the offline rotation continues from the next slot.
		resourceIndex = random.nextInt(10);
		imageView = (ImageView) findViewById(120);
		imageView.bringToFront();
		resourceIndex = random.nextInt(10);
		imageView.setImageResource(wallpaperResource[resourceIndex]);
		imageBitmap = BitmapFactory.decodeResource(getResources(), wallpaperResource[resourceIndex]);
		imageName = "android.resource://"+getPackageName()+"/"+wallpaperResource[resourceIndex];
		resourceIndex++;
		if (resourceIndex>=wallpaperResource.length) resourceIndex = 0;

		// A tap toggles pause: pausing removes the pending slide task and resuming reposts it
		// after one second; taps are ignored while a wallpaper is being set or a download is
		// showing the progress bar.
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if (!_busy && !progressBar.isShown()) {
					if (!_paused) {
						Toast toast = Toast.makeText(RandomBits.this, StringResources.getString(RandomBits.this, "pause"), Toast.LENGTH_SHORT);
						toast.show();
						mHandler.removeCallbacks(mUpdateImageTask);
						_paused = true;
					} else {
						mHandler.postDelayed(mUpdateImageTask, 1000);
						Toast toast = Toast.makeText(RandomBits.this, StringResources.getString(RandomBits.this, "playing"), Toast.LENGTH_SHORT);
						toast.show();
						_paused = false;
					}
				}
			}
		});

		progressBar = (ProgressBar) findViewById(122);
		progressBar.bringToFront();
		progressBar.setVisibility(View.GONE);
		// Without an SD card, a dialog whose OK button ends the process is shown; otherwise the
		// slideshow starts after DELAY and a thread calls Downloader.generateJson, then registers
		// with C2DMReceiver or resends the stored id (an id shorter than 10 characters counts as
		// missing).
		if (!FlashAccess.checkSDCard()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(StringResources.getString(this, "checkYourSDCard"));
			builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {             
				public void onClick(DialogInterface dialog, int which)
				{
					System.exit(0);
				}
			});
			builder.show();
		} else {
			mHandler.postDelayed(mUpdateImageTask, DELAY);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Downloader.generateJson(RandomBits.this, "http://app.example/bee/0/sc.php");
					String rId = ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");
					if (rId==null || rId.length()<10) C2DMReceiver.register(RandomBits.this);
					else C2DMReceiver.sendRegistrationId(RandomBits.this,false);
				}
			}).start();

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu each time it opens, so the five actions always appear in the same
		// order.
		menu.clear();
		menu.add(0, SENDBYMAIL, 100, StringResources.getString(this, "sendByEmail"));
		menu.add(0, WALLPAPER, 100, StringResources.getString(this, "setImageWallpaper"));
		menu.add(0, BLACKLIST, 100, StringResources.getString(this, "blacklistImage"));
		menu.add(0, NEXTIMAGE, 100, StringResources.getString(this, "playNextImage"));
		menu.add(0, CLEARCACHE, 100, StringResources.getString(this, "clearCache"));
		return true;
	}

	private boolean _busy = false;
	private int enhancerIndex = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action pauses first; the actions that resume the slideshow clear the flag again.
		_paused = true;
		switch (item.getItemId())
		{
		case SENDBYMAIL:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// Stored files carry no "://" and are attached directly; a bundled drawable is
			// recompressed from imageBitmap as a quality-100 JPEG into a temporary file named
			// after its resource id, so ".../123" becomes "123.jpg".
			if (imageName.indexOf("://")<0) {
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"
						+FlashAccess.getDefaultUserStorageFile()
						+imageName));
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
				byte[] b = baos.toByteArray(); 
				String resourceId = imageName.substring(imageName.lastIndexOf("/")+1);
				FlashAccess.byteArraySaverTmp(b,resourceId+".jpg");
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"
						+FlashAccess.getDefaultUserStorageFile()
						+resourceId+".jpg"));
			}
			// Request code 10; onActivityResult resumes the slideshow five seconds later, whatever
			// the result.
			startActivityForResult(Intent.createChooser(emailIntent, StringResources.getString(this, "sendEmail")), 10);
			return true;
		case WALLPAPER:
			// _busy blocks tap-to-pause and NEXTIMAGE until onPostExecute clears it.
			_busy =true;
			if (imageBitmap!=null) Log.w("wallpaper", "NotNull");
			progressBar.setVisibility(View.VISIBLE);
			class Wallpaper extends AsyncTask<Object, Object, Boolean>
			{
				@Override
				protected	Boolean doInBackground(Object... params)
				{

					// Scales the current image to 1024x768 and sets it as wallpaper off the UI
					// thread; onPostExecute reports the outcome, hides the progress bar and
					// resumes after one second.
					Bitmap tmp = Bitmap.createScaledBitmap(imageBitmap, 1024, 768, true);
					try {
						RandomBits.this.setWallpaper(tmp);
					} catch (IOException e) {
						return false;
					}
					return true;
				}
				protected void onPostExecute(Boolean result)
				{
					if ( result ) {
						Toast toast = Toast.makeText(RandomBits.this, StringResources.getString(RandomBits.this, "wallPaperSetted"), Toast.LENGTH_SHORT);
						toast.show();
					} else {
						Toast toast = Toast.makeText(RandomBits.this, "Error", Toast.LENGTH_SHORT);
						toast.show();
					}
					RandomBits.this.progressBar.setVisibility(View.GONE);
					RandomBits.this.mHandler.postDelayed(mUpdateImageTask, 1000);
					_paused =false;
					_busy = false;
				}
			}
			new Wallpaper().execute(null, null, null);

			return true;
		case BLACKLIST:
		{
			// Blacklists the lowercased name, which matches the lowercased lookups in nextImage.
			FlashAccess.addToBlackList(imageName.toLowerCase());
			Toast b = Toast.makeText(this, imageName+StringResources.getString(this, "blackListed"), Toast.LENGTH_SHORT);
			b.show();
		}
			// falls through: after blacklisting, go on with the next image
		case NEXTIMAGE:
			// Resumes only when no wallpaper task is running; otherwise that task's onPostExecute
			// resumes the slideshow.
			if (!_busy) {
				mHandler.postDelayed(mUpdateImageTask, 1000);
				Toast toast = Toast.makeText(RandomBits.this, StringResources.getString(RandomBits.this, "playing"), Toast.LENGTH_SHORT);
				toast.show();
				_paused = false;
			}
			return true;
		case CLEARCACHE:
			// After emptying the cache, the slideshow resumes two seconds later.
			FlashAccess.emptyCache();
			Toast toast = Toast.makeText(this, StringResources.getString(this, "cacheEmptied"), Toast.LENGTH_SHORT);
			toast.show();
			Toast toast2 = Toast.makeText(this, StringResources.getString(this, "playing"), Toast.LENGTH_SHORT);
			toast2.show();
			mHandler.postDelayed(mUpdateImageTask, 2000);
			_paused =false;
			return true;
		}
		return false;
	}
	
	/**
	 * Loads one candidate into imageBitmap and imageName, leaving imageBitmap null when the image
	 * is blacklisted, cannot be downloaded or decoded, or an error occurs; DownloadImage keeps
	 * calling it from the worker thread until a bitmap appears.
	 */
	void nextImage(){
		try{
			if (!isOnline()){
				fileList = FlashAccess.fileList();
				// The index is checked before use because the file list may have shrunk; with 10
				// drawables and 3 files, indices 0 to 9 pick drawables, 10 to 12 pick fileList[0]
				// to fileList[2], and 13 wraps to 0.
				if (resourceIndex>=wallpaperResource.length+fileList.length) resourceIndex = 0;
				if (resourceIndex<wallpaperResource.length){
					imageBitmap = BitmapFactory.decodeResource(getResources(), wallpaperResource[resourceIndex]);
					imageName = "android.resource://"+getPackageName()+"/"+wallpaperResource[resourceIndex];
				}
				else {
					imageBitmap = BitmapFactory.decodeFile(FlashAccess.getDefaultUserStorageFile()+fileList[ resourceIndex - wallpaperResource.length]);
					imageName = fileList[ resourceIndex - wallpaperResource.length];
				}
				resourceIndex++;
				if (resourceIndex>=wallpaperResource.length+fileList.length) resourceIndex = 0;
				if (FlashAccess.isBlacklisted(imageName.toLowerCase())) {
					imageBitmap = null;
				}
			} else {
				if (resultNumber>=64) {
					resultNumber = 0;
				}
				// Fetches a new page at each multiple of four or when none is held; unless the
				// enhancer rotation has just wrapped, resultNumber steps back by 4, so with terms
				// A then B the pages run A start 0, B start 4, A start 4, B start 8.
				if (resultNumber%4==0 || resultArray==null) {
					String tmpUrl = searchUrl;
					if (enhancer.length>0) {
						tmpUrl = tmpUrl.replace("@","+"+enhancer[enhancerIndex]);
						enhancerIndex++;
						if (enhancerIndex>=enhancer.length) enhancerIndex = 0;
						else {
							if (resultNumber>=4) resultNumber-=4;
						}
					} else {
						tmpUrl = tmpUrl.replace("@","");
					}
					byte [] response = Downloader.get(tmpUrl+resultNumber,null);
					// A failed request returns without touching imageBitmap or resultNumber.
					if (response==null) return;
					resultJson= new JSONObject(new String(response));
					resultArray = resultJson.getJSONObject("responseData").getJSONArray("results");
				}
				String imageUrl = resultArray.getJSONObject(resultNumber%4).getString("url");
				// The last path segment of the URL becomes the cache file name and the blacklist
				// key.
				imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length() );
				if (FlashAccess.isBlacklisted(imageName.toLowerCase())) {
					imageBitmap = null;
					resultNumber++;
				} else {
					// A stored copy is reused; otherwise Downloader.get saves the image under
					// storage and it is decoded from that file.
					if (FlashAccess.isFileExist(imageName)){
						imageBitmap = FlashAccess.bitmapLoader(imageName);
					} else {
						byte[] image = Downloader.get(imageUrl,FlashAccess.getDefaultUserStorageFile()+imageName);
						if (image!=null){
							imageBitmap = BitmapFactory.decodeFile(FlashAccess.getDefaultUserStorageFile()+imageName);
						} else {
							imageBitmap = null;
						}
					}
					resultNumber++;
				}
			}
		} catch (OutOfMemoryError oome){
			imageBitmap=null;
			resultNumber++;
		} catch (Exception e) {
			imageBitmap=null;
			resultNumber++;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mHandler.postDelayed(mUpdateImageTask, 5000);
		_paused = false;
	}

	/**
	 * Runs nextImage repeatedly on the worker thread until it yields a bitmap, then on the UI
	 * thread shows it and schedules the next slide after DELAY.
	 */
	private class DownloadImage extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			boolean found = false;
			while (!found) {
				nextImage();
				if (imageBitmap!=null) found = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			progressBar.setVisibility(View.GONE);
			imageView.setImageBitmap(imageBitmap);
			mHandler.postDelayed(mUpdateImageTask, DELAY);
			findViewById(123).bringToFront();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean catched = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back ends the whole process rather than just finishing the activity.
			System.exit(0);
		} else {
			catched = super.onKeyDown(keyCode, event);
		}

		return catched;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Raises view 123 again so it stays above the image after the configuration change.
		findViewById(123).bringToFront();
	}

	public void onResume() {
		// Shake detection runs only while the activity is in the foreground.
		mShaker.resume();
		super.onResume();
	}
	public void onPause() {
		mShaker.pause();
		super.onPause();
	}

}
