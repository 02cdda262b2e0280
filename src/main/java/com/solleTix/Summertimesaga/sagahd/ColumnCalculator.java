package com.solleTix.Summertimesaga.sagahd;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public final class ColumnCalculator {
	private ColumnCalculator() {
	}

	/**
	 * The grid's column count: cells start at a third of the shorter screen side, and the count is
	 * rounded up so whole columns fill the width.
	 */
	public static int calculate(final Context context) {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
		int columns = display.getWidth() / itemSize;
		if (columns < (double) display.getWidth() / itemSize) {
			columns++;
		}
		return columns;
	}
}
