/*
 * Runs the app with a connected Wi-Fi network against a StubServer that the JVM's HTTP proxy
 * settings point at. Together the tests cover downloaded search results, the stats report sent at
 * start, push registration and the upload of its id, and push messages turned into notifications.
 * Each test waits with await for work on the app's own threads, and stub records what the server
 * received. setUp must run its steps before any launch, and tearDown undoes the proxy so that
 * later tests do not reach the server.
 */
package com.evverex.she.uwp;

import static com.evverex.she.uwp.Slideshow.DELAY;
import static com.evverex.she.uwp.Slideshow.PACKAGE;
import static com.evverex.she.uwp.Slideshow.await;
import static com.evverex.she.uwp.Slideshow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.evverex.she.topcars.R;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/** The jobs that need the outside servers, played by the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePushService.class)
public class OnlineTest {

	/**
	 * The action the app starts as a service to ask for a push registration id.
	 */
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private StubServer stub;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A mounted SD card, because the app only runs its slideshow with one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub = Slideshow.onlineServers();
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the app see an active, connected Wi-Fi network.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() throws Exception {
		// Clears the proxy properties before stopping the server.
		Slideshow.stop(stub);
	}

	@Test
	public void onlineSlideshowSavesAndShowsSearchResultsSkippingBlacklisted() throws Exception {
		Slideshow.launch().pause().stop().destroy(); // started before in this process: the search stays the same
		RandomBits activity = Slideshow.launch().get();
		// the first result of each enhanced search
		for (String name : Arrays.asList("cars_race_orange.png", "cars_sport_blue.png", "cars_vintage_cream.png")) FlashAccess.addToBlackList(name);

		// Moves the main looper's clock through one slideshow delay so that the next picture is
		// fetched; AsyncTasks run in place, so the download finishes within this call.
		idle(DELAY);
		// imageName is the failure message, so a wrong pick shows which picture came instead.
		assertTrue(activity.imageName, Arrays.asList("cars_race_yellow.png", "cars_sport_red.png", "cars_vintage_green.png").contains(activity.imageName));
		// A downloaded picture is kept in the cache folder under its own name.
		assertTrue(new File(Slideshow.cacheDir(), activity.imageName).isFile());
		ImageView picture = (ImageView) activity.findViewById(120);
		assertEquals(RandomBits.imageBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void statsReportAtStartCarriesPackageAndUid() throws Exception {
		RandomBits activity = Slideshow.launch().get();
		// Gives the same id the app used, because the id is stored once per install.
		String uid = Library.uniqueIdentifierForInstall();

		// Polls the main looper until the server has a report carrying this install's id.
		await(() -> stub.reports.stream().anyMatch(report -> uid.equals(report.get("uid"))));
		for (Map<String, Object> report : stub.reports) {
			// Every report with this id, not only the first, must name the package.
			if (uid.equals(report.get("uid"))) assertEquals(PACKAGE, report.get("app"));
		}
		// the server's deflated acknowledgement, inflated
		JSONObject answer = new JSONObject(Downloader.generateJson(activity, "http://app.example/bee/0/sc.php"));
		assertEquals(uid, answer.getString("uid"));
	}

	@Test
	public void pushRegistrationStoresTheIdAndSendsIt() throws Exception {
		Slideshow.launch();
		// Registration starts in the background after launch, so the test waits for the started
		// service.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(REGISTER, shadowOf(app).getNextStartedService().getAction());

		// the device's push service answers
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91bRegisteredOnThisDevice"));
		ConfigurationPreferences preferences = ConfigurationPreferences.getMe();
		String uid = Library.uniqueIdentifierForInstall();
		// The upload is done once the server holds the id and the tokenToUpload2 flag is cleared.
		await(() -> stub.registrations.containsKey(uid) && !preferences.getGenericBooleanPreferences("tokenToUpload2"));
		assertEquals("APA91bRegisteredOnThisDevice", stub.registrations.get(uid));
		assertEquals("APA91bRegisteredOnThisDevice", preferences.getGenericStringPreferences("registrationId"));
	}

	@Test
	public void storedIdIsSentAtStartAndAnErrorAnswerKeepsTheTokenToUpload() throws Exception {
		// Cleared before the preferences are written, as Slideshow.launch also does.
		StaticVariable.configuration = null;
		ConfigurationPreferences preferences = new ConfigurationPreferences(app);
		preferences.setGenericStringPreferences("registrationId", "APA91bStoredEarlier");
		preferences.setGenericBooleanPreferences("tokenToUpload2", true);
		String uid = Library.uniqueIdentifierForInstall();

		Slideshow.launch();
		await(() -> stub.registrations.containsKey(uid) && !preferences.getGenericBooleanPreferences("tokenToUpload2"));
		assertEquals("APA91bStoredEarlier", stub.registrations.get(uid));
		// An id was already stored, so no new REGISTER service is started.
		assertNull(shadowOf(app).getNextStartedService());

		// with no id the server answers Error
		preferences.setGenericStringPreferences("registrationId", null);
		C2DMReceiver.sendRegistrationId(app, false);
		// The flag stays set after the server's error answer, so the upload can be tried again
		// later.
		assertTrue(preferences.getGenericBooleanPreferences("tokenToUpload2"));
	}

	@Test
	public void pushMessageShowsANotificationAndReportsItsReceipt() throws Exception {
		receive("{\"guid\":\"g-1\",\"pushid\":\"p-1\",\"aps\":{\"alert\":\"New cars today\",\"sound\":\"default\"},\"data\":{}}");
		Notification notification = notification("New cars today");
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		// A message whose sound is "default" gives a notification with every default: sound,
		// vibration and lights.
		assertEquals(Notification.DEFAULT_ALL, notification.defaults);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		// With no url in data, tapping the notification opens StartingSplash.
		assertEquals(StartingSplash.class.getName(), opens.getComponent().getClassName());

		await(() -> !stub.receipts.isEmpty());
		Map<String, String> receipt = stub.receipts.get(0);
		assertEquals("g-1", receipt.get("guid"));
		assertEquals("p-1", receipt.get("pushid"));
		assertEquals("3", receipt.get("status"));
		// The receipt names the device by the per-install id.
		assertEquals(Library.uniqueIdentifierForInstall(), receipt.get("deviceId"));

		// a message with a url opens it
		receive("{\"guid\":\"g-2\",\"pushid\":\"p-2\",\"aps\":{\"alert\":\"See the show\",\"sound\":\"none\"},\"data\":{\"url\":\"http://cars.example/show\"}}");
		opens = shadowOf(notification("See the show").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals(Uri.parse("http://cars.example/show"), opens.getData());
	}

	private void receive(String message) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		// idle(0) runs whatever the receiver posted to the main looper before the test looks for
		// the notification.
		idle(0);
	}

	/**
	 * Finds a posted notification by its content text and fails the test when none matches.
	 */
	private Notification notification(String text) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (text.equals(String.valueOf(shadowOf(notification).getContentText()))) return notification;
		}
		// assertNotNull on null always fails, with the text in the message, so the return below is
		// never reached.
		assertNotNull("no notification: " + text, null);
		return null;
	}
}
