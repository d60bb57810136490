/*
 * Tests the RandomBits slideshow on an offline device with a mounted SD card. Each test launches
 * the activity, moves the main looper's virtual clock with idle, and taps views or menu items by
 * id. The slideshow's order is ten built-in wallpapers, indexes 0 to 9, then the files in the
 * cache folder, and blacklisted names are skipped. imageName and RandomBits.imageBitmap show what
 * is on screen. Built-in wallpapers are named as android.resource URIs, and the blacklist holds
 * names in lower case.
 */
package com.evverex.she.uwp;

import static com.evverex.she.uwp.Slideshow.DELAY;
import static com.evverex.she.uwp.Slideshow.idle;
import static com.evverex.she.uwp.Slideshow.resourceName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evverex.she.topcars.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomBitsTest {

	/**
	 * Options-menu ids, counted from Menu.FIRST; clickMenuItem finds items by these ids, so they
	 * must match the activity's.
	 */
	private static final int SENDBYMAIL = Menu.FIRST + 2;
	private static final int WALLPAPER = Menu.FIRST + 3;
	private static final int BLACKLIST = Menu.FIRST + 4;
	private static final int NEXTIMAGE = Menu.FIRST + 5;
	private static final int CLEARCACHE = Menu.FIRST + 6;

	@Before
	public void setUp() {
		Slideshow.offlineDevice();
	}

	@Test
	public void offlineShowsNextBuiltInWallpaperAfterDelay() {
		RandomBits activity = Slideshow.launch().get();
		List<String> wallpapers = wallpaperNames();
		int first = wallpapers.indexOf(activity.imageName);
		assertTrue(first >= 0);

		// One tick before the delay the picture is unchanged; at the delay it moves one place on,
		// wrapping from index 9 to 0.
		idle(DELAY - 100);
		assertEquals(wallpapers.get(first), activity.imageName);
		idle(100);
		assertEquals(wallpapers.get((first + 1) % 10), activity.imageName);
		// The progress bar is hidden again once the picture is loaded.
		assertEquals(View.GONE, activity.findViewById(122).getVisibility());
		assertShown(activity, RandomBits.imageBitmap);
	}

	@Test
	public void offlineGoesOnToCachedPicturesSkippingBlacklisted() throws Exception {
		RandomBits activity = Slideshow.launch().get();
		// Lower-cased because blacklist lookups use lower-case names.
		for (String wallpaper : wallpaperNames()) FlashAccess.addToBlackList(wallpaper.toLowerCase());
		Slideshow.cachePicture("blocked_car.png");
		Slideshow.cachePicture("cached_car.png");
		// Of the two cached files only cached_car.png is left to show.
		FlashAccess.addToBlackList("blocked_car.png");

		idle(DELAY);
		assertEquals("cached_car.png", activity.imageName);
		assertShown(activity, RandomBits.imageBitmap);
	}

	@Test
	public void tapPausesAndSecondTapResumes() {
		RandomBits activity = Slideshow.launch().get();
		View picture = activity.findViewById(120);
		String shown = activity.imageName;

		picture.performClick();
		assertEquals(activity.getString(R.string.pause), ShadowToast.getTextOfLatestToast());
		// While paused, two whole delays pass with no change.
		idle(2 * DELAY);
		assertEquals(shown, activity.imageName);

		picture.performClick();
		assertEquals(activity.getString(R.string.playing), ShadowToast.getTextOfLatestToast());
		idle(1000);
		// Resuming loads the next picture within 1000 ms rather than waiting a whole delay.
		assertNotEquals(shown, activity.imageName);
	}

	@Test
	public void sendByEmailAttachesThePictureFromTheCache() throws Exception {
		RandomBits activity = Slideshow.launch().get();
		List<String> wallpapers = wallpaperNames();
		// With the first nine blacklisted, the slideshow's next picture after one delay is
		// wallpaper 9.
		for (int i = 0; i < 9; i++) FlashAccess.addToBlackList(wallpapers.get(i).toLowerCase());
		idle(DELAY);
		// the last built-in wallpaper: the slideshow's index has moved on to the cached files
		assertEquals(wallpapers.get(9), activity.imageName);
		Bitmap shown = RandomBits.imageBitmap;

		File attached = attachmentOf(activity);
		// The shown built-in wallpaper is written to the cache folder as its resource number plus
		// ".jpg". Both paths are made canonical before comparing.
		assertEquals(RandomBits.wallpaperResource[9] + ".jpg", attached.getName());
		assertEquals(Slideshow.cacheDir().getCanonicalFile(), attached.getParentFile().getCanonicalFile());
		Bitmap sent = BitmapFactory.decodeFile(attached.getPath());
		assertEquals(shown.getWidth(), sent.getWidth());
		// JPEG is lossy, so the red channel may differ by up to 4.
		assertEquals(Color.red(shown.getPixel(0, 0)), Color.red(sent.getPixel(0, 0)), 4);

		// a cached picture is attached as it is (the attachment above stays in the cache: kept out of the slideshow)
		FlashAccess.addToBlackList(attached.getName());
		FlashAccess.addToBlackList(wallpapers.get(9).toLowerCase());
		File cached = Slideshow.cachePicture("cached_car.png");
		// Moves the clock on far enough for the slideshow to reach cached_car.png, the only
		// picture not blacklisted.
		idle(5000 + DELAY);
		assertEquals("cached_car.png", activity.imageName);
		// A picture that is already a cached file is attached directly, with no copy made.
		assertEquals(cached.getCanonicalFile(), attachmentOf(activity).getCanonicalFile());
	}

	/**
	 * Taps send-by-mail, unwraps the chooser to its ACTION_SEND intent, and returns the file named
	 * by EXTRA_STREAM.
	 */
	private static File attachmentOf(RandomBits activity) {
		shadowOf(activity).clickMenuItem(SENDBYMAIL);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.isFile());
		activity.onActivityResult(10, 0, null);
		return file;
	}

	@Test
	@Config(shadows = DeviceWallpaper.class)
	public void setAsWallpaperSetsThePicture() {
		RandomBits activity = Slideshow.launch().get();
		// Cleared because the shadow's field is static and may hold an earlier test's bitmap.
		DeviceWallpaper.wallpaper = null;

		shadowOf(activity).clickMenuItem(WALLPAPER);
		// Runs the wallpaper work posted to the main looper before checking the result.
		idle(0);
		Bitmap wallpaper = DeviceWallpaper.wallpaper;
		assertNotNull(wallpaper);
		assertEquals(1024, wallpaper.getWidth());
		assertEquals(activity.getString(R.string.wallPaperSetted), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(122).getVisibility());
	}

	@Test
	public void blacklistKeepsTheNameAndGoesOn() throws Exception {
		RandomBits activity = Slideshow.launch().get();
		String shown = activity.imageName;

		shadowOf(activity).clickMenuItem(BLACKLIST);
		assertTrue(FlashAccess.isBlacklisted(shown.toLowerCase()));
		// imageName is an android.resource URI, and the JSON file writes each "/" as "\/", so the
		// test searches for the escaped form.
		assertTrue(new String(Files.readAllBytes(new File(Slideshow.cacheDir(), "blacklist.json").toPath())).contains(shown.toLowerCase().replace("/", "\\/")));
		assertTrue(ShadowToast.showedToast(shown + activity.getString(R.string.blackListed)));
		idle(1000);
		assertNotEquals(shown, activity.imageName);
	}

	@Test
	public void nextImageResumesAPausedSlideshow() {
		RandomBits activity = Slideshow.launch().get();
		activity.findViewById(120).performClick();
		String shown = activity.imageName;

		shadowOf(activity).clickMenuItem(NEXTIMAGE);
		assertEquals(activity.getString(R.string.playing), ShadowToast.getTextOfLatestToast());
		idle(1000);
		assertNotEquals(shown, activity.imageName);
	}

	/**
	 * After the manual skip, a whole delay less 100 ms passes with no second change, which shows
	 * that only one update is scheduled.
	 */
	@Test
	public void nextImageWhileAnUpdateIsScheduledKeepsOneSlideshow() {
		RandomBits activity = Slideshow.launch().get();
		shadowOf(activity).clickMenuItem(NEXTIMAGE);
		idle(1000);
		String shown = activity.imageName;
		idle(DELAY - 100);
		assertEquals(shown, activity.imageName);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		RandomBits activity = Slideshow.launch().get();
		File cached = Slideshow.cachePicture("cached_car.png");
		FlashAccess.addToBlackList("other_car.png");
		// Indexes 0 to 9 are the built-in wallpapers and 10 onward index fileList(), so this
		// points at its last entry.
		activity.resourceIndex = 10 + FlashAccess.fileList().length - 1; // the slideshow's next picture is a cached one

		shadowOf(activity).clickMenuItem(CLEARCACHE);
		assertFalse(cached.exists());
		assertFalse(new File(Slideshow.cacheDir(), "blacklist.json").exists());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.cacheEmptied)));
		assertFalse(FlashAccess.isBlacklisted("other_car.png"));
		activity.nextImage(); // the update that clear cache schedules
		// The cleared cache leaves nothing past the built-ins, so the slideshow starts over at
		// wallpaper 0.
		assertEquals(wallpaperNames().get(0), activity.imageName);
		assertNotNull(RandomBits.imageBitmap);
	}

	@Test
	public void flyingObjectFliesTenToFifteenSecondsAfterStart() {
		ShadowChoreographer.setPaused(true); // frames do not move the clock on: the flight can be seen
		RandomBits activity = Slideshow.launch().get();
		idle(1000);
		ImageView flying = activity.flyingImage;
		assertEquals(View.GONE, flying.getVisibility());

		long waited = 0;
		// Polls in 100 ms steps, capped at 20000 ms so the loop ends even if nothing flies.
		while (flying.getVisibility() != View.VISIBLE && waited < 20000) {
			idle(100);
			waited += 100;
		}
		assertTrue("flew after " + waited + " ms", waited >= 10000 && waited <= 15000);
		assertTrue(flying.getAnimation() instanceof TranslateAnimation);
		int drawable = shadowOf(flying.getDrawable()).getCreatedFromResId();
		assertTrue(drawable == R.drawable.icon || drawable == R.drawable.icon_push);
		// The flight is over within 2000 ms, and the image is hidden again.
		idle(2000);
		assertEquals(View.GONE, flying.getVisibility());
	}

	@Test
	public void noSdCardShowsTheAlertAndNoSlideshow() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RandomBits activity = Slideshow.launch().get();
		String shown = activity.imageName;

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.checkYourSDCard), shadowOf(alert).getMessage().toString());
		// With no SD card the slideshow never starts, so the picture stays the same through two
		// delays.
		idle(2 * DELAY);
		assertEquals(shown, activity.imageName);
	}

	/**
	 * Builds the same android.resource URI form that imageName holds for built-in wallpapers.
	 */
	private static List<String> wallpaperNames() {
		String[] names = new String[10];
		for (int i = 0; i < 10; i++) names[i] = resourceName(RandomBits.wallpaperResource[i]);
		return Arrays.asList(names);
	}

	private static void assertShown(RandomBits activity, Bitmap bitmap) {
		assertNotNull(bitmap);
		ImageView picture = (ImageView) activity.findViewById(120);
		assertTrue(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(bitmap, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap());
	}
}
