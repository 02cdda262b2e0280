/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the ad
 * layout empty.
 */
package com.solleTix.Summertimesaga.sagahd;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
	private AdHelper() {
	}

	public static void loadAd(final Activity activity, final LinearLayout adLayout) {
	}
}
