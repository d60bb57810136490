package com.evverex.she.uwp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device's part for the slideshow's tests: SD card, network, AsyncTasks run in place. */
final class Slideshow {
	static final String PACKAGE = "com.evverex.she.topcars";
	/** settings.json's delay */
	static final long DELAY = 5000;

	/** RandomBits.url as the app starts with it: onCreate adds the query to the static each time. */
	private static String startUrl;

	/** Mounted SD card, no network. */
	static void offlineDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static ActivityController<RandomBits> launch() {
		if (startUrl == null) startUrl = RandomBits.url;
		RandomBits.url = startUrl;
		StaticVariable.configuration = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(RandomBits.class).setup();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/Cache");
	}

	/** A picture already in the cache, as a download leaves it. */
	static File cachePicture(String name) throws IOException {
		File file = new File(cacheDir(), name);
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/images/cars_sport_red.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static String resourceName(int id) {
		return "android.resource://" + PACKAGE + "/" + id;
	}
}
