package com.solleTix.Summertimesaga.sagahd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per app: decodes asset images off the main thread and keeps them. Used from the main thread.
 */
public final class ThumbnailCache {
	private static ThumbnailCache instance;

	private final Context context;
	private final Map<String, BitmapDrawable> drawables = new HashMap<>();
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ThumbnailCache(final Context context) {
		this.context = context;
	}

	public static synchronized ThumbnailCache getInstance(final Context context) {
		if (instance == null) {
			instance = new ThumbnailCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable at once. Otherwise returns null, and the decoded drawable is
	 * cached and handed to the callback on the main thread.
	 */
	public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
		final BitmapDrawable cached = drawables.get(assetPath);
		if (cached != null) {
			return cached;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream stream = context.getAssets().open(assetPath)) {
					final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(stream));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							drawables.put(assetPath, drawable);
							callback.onImageLoaded(drawable);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
