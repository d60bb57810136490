/*
 * Checks the splash screen: its root's gradient colours and orientation from the settings, the
 * splash image laid over it, and the hand-over to RandomBits at 2000 ms, with the splash finishing
 * as it does.
 */
package com.evverex.she.uwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evverex.she.topcars.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartingSplashTest {

	@Test
	public void splashShowsImageOverSettingsGradientThenStartsSlideshow() {
		StartingSplash splash = Robolectric.buildActivity(StartingSplash.class).setup().get();

		// The first child of the content frame is the splash's own root layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		GradientDrawable gradient = (GradientDrawable) root.getBackground();
		assertArrayEquals(new int[] {0xFF102040, 0xFF3070C0}, gradient.getColors());
		assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.getOrientation());
		ImageView image = (ImageView) root.getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Nothing starts at 1900 ms; 100 ms more reaches 2000 ms and starts RandomBits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RandomBits.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
