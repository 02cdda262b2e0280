/*
 * Binds the detail screen to Gallery216784's title, photo list and asset folder, with
 * Gallery216784 as Up's parent.
 */
package com.solleTix.Summertimesaga.sagahd;

public class Gallery216784_Content extends PhotoContentActivity {
	public Gallery216784_Content() {
		super(R.string.Gallery216784_activity_title, R.array.Gallery216784_photo_files,
				"Gallery216784/gallery_1028697_757457_216784/", Gallery216784.class);
	}
}
