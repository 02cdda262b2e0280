/*
 * Binds the detail screen to Gallery216776's title, photo list and asset folder, with
 * Gallery216776 as Up's parent.
 */
package com.solleTix.Summertimesaga.sagahd;

public class Gallery216776_Content extends PhotoContentActivity {
	public Gallery216776_Content() {
		super(R.string.Gallery216776_activity_title, R.array.Gallery216776_photo_files,
				"Gallery216776/gallery_1028697_757457_216776/", Gallery216776.class);
	}
}
