/*
 * Detail screen shared by the gallery subclasses, which pass in its title, photo-file array, asset
 * folder and gallery class. The base onCreate calls setContentView(), which builds the lone
 * ImageView, so photo exists before this onCreate picks the file and asks ThumbnailCache for it. A
 * cached drawable is set at once; otherwise the callback sets it once the decode finishes.
 */
package com.solleTix.Summertimesaga.sagahd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * A gallery's detail screen: shows the full-size photo at the intent's "index_position", titled
 * with the gallery's title; Up goes back to the gallery.
 */
public abstract class PhotoContentActivity extends AndromoActivity {
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	private final int titleId;
	private final int photoFilesId;
	private final String galleryPath;
	private final Class<?> gallery;
	private ImageView photo;

	protected PhotoContentActivity(final int titleId, final int photoFilesId, final String galleryPath, final Class<?> gallery) {
		this.titleId = titleId;
		this.photoFilesId = photoFilesId;
		this.galleryPath = galleryPath;
		this.gallery = gallery;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(titleId);

		final String[] photoFiles = getResources().getStringArray(photoFilesId);
		// Example: "Gallery216776/gallery_1028697_757457_216776/" plus the array's entry at the
		// intent's index. A missing extra means 0, and an index past the array's end throws.
		final String assetPath = galleryPath + photoFiles[getIntent().getIntExtra("index_position", 0)];
		// The tag is set before the request so the callback's tag check matches this path.
		photo.setTag(assetPath);
		final BitmapDrawable drawable = ThumbnailCache.getInstance(this).getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}
	}

	@Override protected String getActivityTitleForAnalytics() { return getString(titleId); }

	@Override protected String getActivityTypeForAnalytics() { return "Photo"; }

	@Override protected boolean getHandleCustomWindowColor() { return false; }

	@Override public String[] getParentClassNamesArray() { return new String[] { gallery.getName() }; }

	@Override protected boolean isDetailActivity() { return true; }

	@Override protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

	@Override protected boolean isToolbarEnabled() { return true; }

	@Override protected void setContentView() {
		photo = new ImageView(this);
		setContentView(photo);
	}
}
