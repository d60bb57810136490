/*
 * Shared setup for the slideshow tests. offlineDevice and onlineServers give the two device
 * states, and launch builds a resumed RandomBits activity whose AsyncTasks run on the calling
 * thread. idle moves the main looper's virtual clock, while await polls in real time for the app's
 * own threads. cacheDir and cachePicture name and fill the folder that the slideshow and the tests
 * both read.
 */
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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/** The device's part for the slideshow's tests: SD card, network, AsyncTasks run in place. */
final class Slideshow {
	/**
	 * Used both in resource URIs and in the cache path.
	 */
	static final String PACKAGE = "com.evverex.she.topcars";
	/** settings.json's delay */
	static final long DELAY = 5000;

	/** Mounted SD card, no network. */
	static void offlineDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info means the app finds no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static ActivityController<RandomBits> launch() {
		// The static outlives any single activity in the test process, so it is cleared before
		// every launch.
		StaticVariable.configuration = null;
		// AsyncTasks then run at once on the calling thread, with no background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(RandomBits.class).setup();
	}

	/** The stand-in for the outside servers, with this JVM's HTTP pointed at it. */
	static StubServer onlineServers() throws IOException {
		StubServer stub = new StubServer(0, new File("stubs/images"));
		// The standard Java proxy properties send plain HTTP from this JVM to the stub, whatever
		// host a URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		return stub;
	}

	static void stop(StubServer stub) throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stub.stop();
	}

	/** Waits for what the app's own threads do, running the main looper meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Ten seconds at most, checking every 20 ms while running the main looper so that posted
		// callbacks can make progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static void idle(long millis) {
		// Advances the paused looper's clock and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/Cache");
	}

	/** A picture already in the cache, as a download leaves it. */
	static File cachePicture(String name) throws IOException {
		File file = new File(cacheDir(), name);
		file.getParentFile().mkdirs();
		// A real PNG is copied so the file decodes as a picture.
		Files.copy(new File("stubs/images/cars_sport_red.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static String resourceName(int id) {
		return "android.resource://" + PACKAGE + "/" + id;
	}
}
