/*
 * Drives the activity's shake handling with accelerometer events built by hand. setUp registers
 * the raw sounds a001 to a011 as 300 ms media and records every MediaPlayer created, so a test
 * counts the sounds by counting players. Each move advances a nanosecond clock by its gap, so the
 * time between events is exact. The tests show that one shake plays one sound, that a shake during
 * a sound adds nothing, and that weak moves, slow moves or a paused activity play nothing.
 */
package com.evverex.she.uwp;

import static com.evverex.she.uwp.Slideshow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import com.evverex.she.topcars.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

	private static final int SOUND_MILLIS = 300;
	private final List<MediaPlayer> players = new ArrayList<>();
	private final List<DataSource> sounds = new ArrayList<>();
	private ActivityController<RandomBits> controller;
	private Sensor accelerometer;
	private long clockNanos;

	@Before
	public void setUp() {
		Slideshow.offlineDevice();
		for (int id = R.raw.a001; id <= R.raw.a011; id++) {
			DataSource sound = DataSource.toDataSource(Slideshow.resourceName(id));
			ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
			sounds.add(sound);
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Slideshow.launch();
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		shadowOf(sensorManager()).addSensor(accelerometer);
		// The sensor is added after launch, so pausing and resuming registers the listener again
		// now that an accelerometer exists.
		controller.pause().resume();
	}

	@Test
	public void shakePlaysOneSoundEffectAtATime() {
		// Three moves 100 ms apart make one shake, which creates and starts one player.
		shake(3, 100);
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(sounds.contains(shadowOf(players.get(0)).getDataSource()));

		shake(3, 100);
		// A shake while the sound is still playing creates no second player.
		assertEquals(1, players.size());

		// After 300 ms the sound has ended, so the next shake creates a second player.
		idle(SOUND_MILLIS);
		shake(3, 100);
		assertEquals(2, players.size());
	}

	@Test
	public void smallOrSlowMovesAndAPausedSlideshowPlayNothing() {
		// A 1f move gives a strength of about 9.86, only about 0.05 from gravity, far below the
		// threshold.
		for (int i = 0; i < 5; i++) move(1f, 100);
		shake(2, 100);
		// Gaps of 600 ms exceed 400, so each move restarts the count; shake(2, 100) before it
		// stops one short of three.
		shake(3, 600);
		assertEquals(0, players.size());

		// Pausing unregisters the listener, so the shake afterwards is never delivered.
		controller.pause();
		shake(3, 100);
		assertEquals(0, players.size());
	}

	private SensorManager sensorManager() {
		return (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
	}

	private void shake(int moves, long gapMillis) {
		// Alternating ±30 on x with gravity on z gives about 21.7 from gravity, so each move is
		// strong.
		for (int i = 0; i < moves; i++) move(i % 2 == 0 ? 30f : -30f, gapMillis);
	}

	private void move(float x, long gapMillis) {
		// The listener divides the timestamp by 1,000,000, so gapMillis comes back as ms.
		clockNanos += gapMillis * 1000000L;
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer)
				.setValues(new float[] {x, 0f, SensorManager.GRAVITY_EARTH})
				.setTimestamp(clockNanos)
				.build());
	}
}
