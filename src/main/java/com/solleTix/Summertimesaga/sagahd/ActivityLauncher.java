/*
 * Starts the given intent from the given activity, with no checks of its own.
 */
package com.solleTix.Summertimesaga.sagahd;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
	private ActivityLauncher() {
	}

	public static void launch(final Activity activity, final Intent intent) {
		activity.startActivity(intent);
	}
}
