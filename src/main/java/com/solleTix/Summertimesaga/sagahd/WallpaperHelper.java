package com.solleTix.Summertimesaga.sagahd;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {
	private WallpaperHelper() {
	}

	/**
	 * Whether the "Set as" chooser is used below API 9 too. It isn't: there the wallpaper is set
	 * straight from the asset.
	 */
	public static boolean useChooser() {
		return false;
	}

	/**
	 * Whether the system wallpaper picker can be counted on. With no Context there is no package
	 * manager to ask whether an activity handles Intent.ACTION_SET_WALLPAPER, so it isn't, and the
	 * callers set the wallpaper straight from the asset.
	 */
	public static boolean isSetWallpaperSupported() {
		return false;
	}

	public static void showWallpaperPicker(final Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
