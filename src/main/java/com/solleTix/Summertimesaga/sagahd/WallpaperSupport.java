package com.solleTix.Summertimesaga.sagahd;

import android.os.Build;

public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	/**
	 * True where an app can't set the wallpaper: WallpaperManager, which the galleries use, came
	 * with API 5.
	 */
	public static boolean isDisabled() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
