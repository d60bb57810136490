/*
 * Turns raw accelerometer readings into shake events. resume registers for readings and pause
 * unregisters; between them each reading is judged by how far its strength strays from gravity.
 * Strong readings are counted, and the count starts over after too long a pause. A third strong
 * reading in a row fires the listener once and clears the count.
 */
package com.evverex.she.uwp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while resumed and tells its listener of a shake:
 * a few strong moves, each close after the one before.
 */
public class ShakeListener implements SensorEventListener
{
	public interface OnShakeListener
	{
		public void onShake();
	}

	/** How far, in m/s², the acceleration must stray from gravity for a strong move */
	private static final double FORCE_THRESHOLD = 8.0;
	/** The longest pause, in ms, between two moves of one shake */
	private static final long MOVE_GAP = 400;
	/** Strong moves that make a shake */
	private static final int SHAKE_MOVES = 3;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Strong moves counted so far in the current run; pause and a fired shake both put it back to
	 * 0.
	 */
	private int moves = 0;
	/**
	 * Time of the last strong move in ms, from the event's nanosecond timestamp.
	 */
	private long lastMoveTime;

	public ShakeListener(Context ctx)
	{
		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		onShakeListener = listener;
	}

	public void resume()
	{
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered, so a later resume is needed once one
		// exists.
		if( accelerometer != null )
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause()
	{
		sensorManager.unregisterListener(this);
		// Clearing here keeps half a shake from before the pause from counting afterwards.
		moves = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Lying still, (0, 0, 9.81) gives about 0. A reading of (30, 0, 9.81) has strength about
		// 31.6, which is about 21.7 from gravity, so it counts as a strong move.
		double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if( force < FORCE_THRESHOLD )
			return;
		long now = event.timestamp / 1000000;
		// The moves > 0 test keeps the first move from being compared with an old time. A gap of
		// exactly 400 ms still joins the run, since only a longer gap restarts it. Moves at 0, 100
		// and 200 ms fire on the third, while moves 600 ms apart each restart at 1 and never fire.
		if( moves > 0 && now - lastMoveTime > MOVE_GAP )
			moves = 0;
		moves++;
		lastMoveTime = now;
		if( moves >= SHAKE_MOVES )
		{
			moves = 0;
			if( onShakeListener != null )
				onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
