/*
 * Shadows WallpaperManager.setBitmap so that a test can read which bitmap the app set as
 * wallpaper, with no real wallpaper service behind it.
 */
package com.evverex.she.uwp;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager
 * does not load on SDK 35 (it names android.app.wallpaper.WallpaperDescription, an SDK 36 class).
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
	/**
	 * Static, so it outlives a single test; a test sets it to null before acting.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
