/*
 * Binds the detail screen to Gallery216778's title, photo list and asset folder, with
 * Gallery216778 as Up's parent.
 */
package com.solleTix.Summertimesaga.sagahd;

public class Gallery216778_Content extends PhotoContentActivity {
	public Gallery216778_Content() {
		super(R.string.Gallery216778_activity_title, R.array.Gallery216778_photo_files,
				"Gallery216778/gallery_1028697_757457_216778/", Gallery216778.class);
	}
}
