/*
 * Binds the detail screen to Gallery216785's title, photo list and asset folder, with
 * Gallery216785 as Up's parent.
 */
package com.solleTix.Summertimesaga.sagahd;

public class Gallery216785_Content extends PhotoContentActivity {
	public Gallery216785_Content() {
		super(R.string.Gallery216785_activity_title, R.array.Gallery216785_photo_files,
				"Gallery216785/gallery_1028697_757457_216785/", Gallery216785.class);
	}
}
