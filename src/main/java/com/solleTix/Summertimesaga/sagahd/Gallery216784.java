/*
 * Shows a grid of gallery thumbnails read from the app's assets, and lets the user open a photo,
 * share it, or set it as the wallpaper. onCreate sizes square cells from the display and builds a
 * GalleryAdapter whose ThumbnailViewHolder sends taps to onItemClick and builds a long-press
 * context menu that onContextItemSelected handles. The wallpaper action first gets write-storage
 * permission, keeping the chosen position in pendingPosition across the permission dialog.
 * setAsWallpaper then either streams the asset to WallpaperManager or copies it to public storage
 * through prepareImageUri and offers it to a "set as" chooser. wallpaperSetPending links a direct
 * wallpaper write to WallpaperChangeReceiver, which onCreate registers and onDestroy unregisters.
 */
package com.solleTix.Summertimesaga.sagahd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery216784 extends AndromoActivity
		implements ItemClickListener {
	/**
	 * Static switch checked by the context menu builder, by the share case and by
	 * createShareIntent.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Worked out once, when the class loads, from WallpaperSupport; the context menu and
	 * setAsWallpaper both check it.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

	/**
	 * -1 marks "not yet calculated"; onCreate fills it from ColumnCalculator, though the grid's
	 * column count comes from spanCount.
	 */
	int maxColumns = -1;

	private int selectedIndex = -1;
	
	/**
	 * True only between a direct WallpaperManager write and the wallpaper-changed broadcast, so
	 * the success toast appears only for changes started here; it is reset when the write throws
	 * IOException.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Inner receiver that reads wallpaperSetPending; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Helper for parent-activity navigation.
	 */
	private static AndromoActivity.ParentChecker navHelper = new AndromoActivity.ParentChecker();

	/**
	 * The RecyclerView widget that gives us the gridview.
	 */
	protected RecyclerView recyclerView;
	/**
	 * Chosen in onCreate from layoutType.
	 */
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;

	/**
	 * Side length in pixels of each square thumbnail, computed in onCreate and passed to the
	 * adapter.
	 */
	private int itemSize = 0;

	/**
	 * Number of grid columns, derived from the display width in onCreate.
	 */
	private int spanCount = 0;
	
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a vertical
	 * list.
	 */
	private int layoutType = 1;

	/**
	 * Copies the photo with the given index out of the assets into the public pictures folder
	 * and returns the URI of the copy.
	 */
	private Uri prepareImageUri(int photoIndex, boolean isWallpaper) {
		Uri resultUri = null;
		File resultFile = null;
		// An empty string means the photo table has no entry for this index, and the method then
		// returns null.
		String photoFilePath = getPhotoPath(photoIndex);
		if ("" != photoFilePath) {
			// some file in the assets folder, as specified.
			Uri assetUri = Uri.parse(photoFilePath);
			if (assetUri != null) {
				String assetFileName = assetUri.getLastPathSegment();
				// The extension keeps its dot, so an asset named "beach.jpg" yields ".jpg".
				String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
				String fileName = assetFileName;
				// For wallpapers the base name becomes "wallpaper" with the asset's extension, so
				// repeated copies land as wallpaper.jpg, wallpaper1.jpg and so on; other copies
				// keep the asset's own name.
				if (isWallpaper) {
					if (assetFileName != null && !"".equals(assetFileName)) {
						fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else if (assetFileName == null || "".equals(assetFileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				}

				// Both branches point at the same named subfolder of Pictures; the older branch
				// builds the path by hand from the external storage root.
				File galleryFolder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Saga Summertime Wallpapers")
						: new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Saga Summertime Wallpapers");

				if (!galleryFolder.exists()) {
					// mkdirs also creates any missing parent folders.
					galleryFolder.mkdirs();
				}

				// get a unique filename.
				String uniqueFileUri = galleryFolder.getAbsolutePath();
				if (uniqueFileUri != null) {
					uniqueFileUri = uniqueFileUri(uniqueFileUri, fileName, fileExtension);
				}

				if (uniqueFileUri != null) {
					// got a valid unique name under the gallery folder.
					resultUri = Uri.parse(uniqueFileUri);
					if (resultUri != null) {
						resultFile = new File(resultUri.getPath());
					}
				}

				if (resultFile != null) {
					// we'll try to write out the asset to the file.
					try {
						AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(photoFilePath);
						// On IOException the partly written file is deleted and a toast shown;
						// resultUri was already set above and is still returned.
						copyAssetToFile(assetDescriptor, resultFile);
						// and then, trigger a scan of the media store to pick up the wallpaper.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
						this.sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						resultFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return resultUri;
	}

	/**
	 * Returns a unique file URI, including filename, constructed from the given components.
	 *
	 * @param folderUri     The folder URI.
	 * @param fileName      The base filename.
	 * @param fileExtension The file extension. Include the dot: .xxx.
	 * @return The unique file URI.
	 */
	private static String uniqueFileUri(String folderUri, String fileName, String fileExtension) {
		String name = fileName + fileExtension;
		File resultFile = new File(folderUri, name);
		int suffix = 0;

		while (resultFile.exists()) {
			suffix++;
			name = fileName + suffix + fileExtension;
			resultFile = new File(folderUri, name);
		}
		return "file://" + folderUri + File.separator + name;
	}

	/**
	 * Copies a source asset to destination file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
		// Copies in 8 KB chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[8192];

		InputStream in = null;
		OutputStream out = null;

		// Any IOException is printed and rethrown, so prepareImageUri can delete the partial file
		// and report the failure.
		try {
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			// Closing the buffered output flushes its remaining bytes to dest, so the file is only
			// complete after this close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Gets the full path to the photo with the given index within the photo gallery.
	 */
	private String getPhotoPath(int photoIndex) {
		// The array is re-read from resources on each call; photoIndex must be inside it or the
		// lookup throws.
		String photoFilesTable[] = getResources().getStringArray(R.array.Gallery216784_photo_files);
		String photoFile = "";
		if (!"".equals(photoFilesTable[photoIndex])) {
			// The result is relative to the assets root, the form that AssetManager open/openFd
			// and the share URI expect. Positions arrive from the adapter, which lists
			// R.array.Gallery216784_photo_index_files, so the index applies to this other array.
			photoFile = "Gallery216784/gallery_1028697_757457_216784/" + photoFilesTable[photoIndex];
		}
		return photoFile;
	}

	/**
	 * Sets the photo at itemPosition as wallpaper: a direct WallpaperManager write on old
	 * platforms, otherwise a public copy offered to a "set as" chooser, with fallbacks if no
	 * chooser target exists.
	 */
	private void setAsWallpaper(int itemPosition) {
		if (wallpaperEnabled) {
			// Below GINGERBREAD, unless WallpaperHelper asks for the chooser, the asset stream
			// goes straight to WallpaperManager.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
				String photoFilePath = getPhotoPath(itemPosition);
				if ("" != photoFilePath) {
					// Set before setStream so the wallpaper-changed broadcast that follows finds
					// the flag and shows the success toast.
					wallpaperSetPending = true;
					try (InputStream imageStream = getResources().getAssets().open(photoFilePath)) {
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery216784.this);
						wallpaperManager.setStream(imageStream);
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {

					String photoFilePath = getPhotoPath(itemPosition);
					if ("" != photoFilePath) {
						// Other apps cannot read this app's assets, so the photo is first copied
						// to public storage; wallpaperEnabled is true here, so the copy is named
						// "wallpaper".
						Uri wallpaperImageUri = prepareImageUri(itemPosition, wallpaperEnabled);
						File resultFile = new File(wallpaperImageUri.getPath());
						// MediaStore is queried for a row whose DATA column equals this path, to
						// get a content URI for the copy.
						String resultFilePath = resultFile.getAbsolutePath();

						// query media store to get access to the image.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{resultFilePath}, null);

						Uri imageContentUri = null;

						// A found row gives a content URI from its _ID, e.g. id 42 becomes
						// EXTERNAL_CONTENT_URI/42.
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

							imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else {
							// The scanner broadcast works asynchronously, so the row may not exist
							// yet; if the file is on disk, a row is inserted directly instead.
							if (resultFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, resultFilePath);

								imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						// The cursor is closed on both the found and not-found paths.
						if (cursor != null) {
							cursor.close();
						}

						if (imageContentUri != null) {
							// ATTACH_DATA with an image type lists apps that can use the picture,
							// such as wallpaper setters; the grant flags let the chosen app open
							// the content URI.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageContentUri, "image/*");

							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();

							try {
								this.startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								// that didn't work, we'll resort to WallpaperManager.
								if (WallpaperHelper.isSetWallpaperSupported()) {
									// Fallback when no activity handles the chooser: the system
									// wallpaper picker if supported, otherwise a direct stream of
									// the asset.
									WallpaperHelper.showWallpaperPicker(this);
								} else {

									// A NullPointerException here ends the attempt with no message
									// to the user.
									try {
										if ("" != photoFilePath) {
											wallpaperSetPending = true;
											try (InputStream imageStream = getResources().getAssets().open(photoFilePath)) {
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(imageStream);
												getActivityTitleForAnalytics();
											} catch (IOException ioException) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}

									} catch (NullPointerException npe) {
										// nothing more to try.
									}
								}
							} // Catch ActivityNotFoundException.
						} // imageContentUri != null.
					} // photoFilePath != "".
				} // wallpaperEnabled.
			} // Build.VERSION.SDK >= GINGERBREAD || WallpaperHelper.useChooser().
		} // wallpaperEnabled
	} // setAsWallpaper

	/**
	 * Called the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any wallpaper can be set here, so the change broadcast is never
		// missed; onDestroy undoes it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		// -1 means no column count has been calculated yet.
		if (this.maxColumns == -1) {
			this.maxColumns = ColumnCalculator.calculate(this);
		}

		setToolbarTitle(R.string.Gallery216784_activity_title);

		this.recyclerView = findViewById(R.id.recycler);

		if (this.recyclerView != null) {
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Cells start at a third of the shorter side, columns are width divided by that size,
			// rounded up, and the size is recomputed so the columns fill the width. For 1920x1080:
			// min(640, 360) = 360, 1920/360 = 5.33 so 6 columns, and each cell is 1920/6 = 320.
			this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.spanCount = display.getWidth() / this.itemSize;
			if (this.spanCount < ((double)display.getWidth() / this.itemSize)) {
				this.spanCount++;
			}
			this.itemSize = display.getWidth() / this.spanCount;
			this.recyclerView.setHasFixedSize(true);

			switch (this.layoutType) {
				// default falls through to case 0, so any unknown layoutType gives a list.
				default:
				case 0:
					this.layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					this.layoutManager = new GridLayoutManager(this, this.spanCount);
					break;
			}

			this.recyclerView.setLayoutManager(this.layoutManager);

			// The activity itself is the item click listener, so taps come back to onItemClick.
			this.adapter = new GalleryAdapter(this, this.itemSize, this);

			if (this.layoutType == 1) {
				// Spacing decoration only suits the grid layout.
				this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			this.recyclerView.setAdapter(this.adapter);
		}
		// The ad goes into contentAdLayout; onDelayedAdLoad repeats this load later.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, layout);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the static navHelper shared by all instances.
		return navHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The same title string feeds the toolbar and analytics.
		return getString(R.string.Gallery216784_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handling will be performed by the AndromoActivity base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onItemClick(int position) {

		try {
			// The content activity is looked up by name at run time; if the class is missing the
			// tap does nothing.
			Class<?> galleryActivityClass = Class.forName("com.solleTix.Summertimesaga.sagahd.Gallery216784_Content");

			Intent i = new Intent(this, galleryActivityClass);
			// CLEAR_TOP clears any activities above an existing instance of the target in the
			// task, so repeated taps do not stack viewers.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The viewer receives the tapped adapter position under "index_position".
			i.putExtra("index_position", position);
			ActivityLauncher.launch(this, i);
		} catch (ClassNotFoundException ex) {
		}
	}

	/**
	 * Request code and position are kept in fields so they survive the permission dialog; code 2
	 * is matched in onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	private int pendingPosition;

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// onCreateContextMenu stores the adapter position as the item ID and the action as the
		// group ID: 1 for wallpaper, 3 for share.
		int selectedPosition = item.getItemId();
		// NO_POSITION means the holder had no adapter position when the menu was built, so the
		// base class handles the item.
		if (selectedPosition == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					this.pendingRequestCode = 2;
					this.pendingPosition = selectedPosition;
					// Write permission is needed because prepareImageUri copies the photo into
					// public Pictures storage.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// When a rationale is due, a dialog explains it first; only the positive
						// button requests the permission, and dismissing leaves the wallpaper
						// unchanged.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String requestExplanation = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery216784.this,
											                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											                                  Gallery216784.this.pendingRequestCode);
											break;
									}
								}
							};

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
									.setMessage(requestExplanation)
									.setPositiveButton(R.string.ok, clickListener)
									.setNegativeButton(R.string.dismiss, clickListener);

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							                                  2);
						}
					} else {
						// Permission already held, so the wallpaper is set at once.
						setAsWallpaper(this.pendingPosition);
					}
				}
				break;

			// The menu never adds group 2; it is consumed without action.
			case 2:
				break;

			case 3:
				Intent intent = null;
				if (shareEnabled) {
					intent = createShareIntent(selectedPosition);
					if (intent != null) {
						startActivity(intent);
						return true;
					}
				}

				// When sharing is off or the photo has no path, the item is still reported as
				// handled.
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		// Only request code 2 belongs to the wallpaper flow; a cancelled request arrives with
		// empty arrays, which the length check covers.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted!
					setAsWallpaper(this.pendingPosition);

				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Builds a share chooser whose stream URI points at the FileAssetProvider authority with the
	 * asset path appended, so receivers read the photo through that provider; returns null when
	 * sharing is off or the photo has no path.
	 */
	private Intent createShareIntent(int itemPosition) {
		String filePath;
		Intent intent = null;

		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			// The MIME type is image/jpeg whatever the file's actual extension.
			intent.setType("image/jpeg");

			filePath = getPhotoPath(itemPosition);
			if ("" != filePath) {
				Uri uri = Uri.parse("content://com.solleTix.Summertimesaga.sagahd.provider.FileAssetProvider/" + filePath);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			} else {
				intent = null;
			}
		}

		return intent;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout layout = findViewById(R.id.contentAdLayout);

		AdHelper.loadAd(this, layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	/**
	 * Static nested adapter; the thumbnail list is read once in the constructor and its length is
	 * the item count.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {

		/**
		 * RecyclerView: The view holder object used for binding data to the view.
		 */
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
		                                                                            View.OnCreateContextMenuListener {
			private ItemClickListener clickListener;
			ImageView thumbnail = null;

			/**
			 * Constructor.
			 *
			 * @param itemView The view for the item.
			 */
			public ThumbnailViewHolder(View itemView, int size, ItemClickListener listener) {
				// Every item view gets a click listener; the context menu is attached only when at
				// least one of its two actions is enabled.
				super(itemView);

				this.clickListener = listener;

				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = itemView.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// LinearLayout params make each thumbnail a size x size square, matching the
					// grid cell width from onCreate.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}

			@Override
			public final void onClick(View view) {
				if (clickListener != null) {
					// getAdapterPosition can return NO_POSITION, which is passed through to
					// onItemClick unchanged.
					int itemPosition = getAdapterPosition();
					clickListener.onItemClick(itemPosition);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
			                                      ContextMenu.ContextMenuInfo menuInfo) {
				// Each menu item carries this position as its item ID for onContextItemSelected.
				int itemPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper); // groupId, itemId, order, title.
				}
				if (shareEnabled) {
					menu.add(3, itemPosition, 0, R.string.photo_context_menu_share); // groupId, itemId, order, title.
				}
			}
		}

		private final LayoutInflater inflater;

		private ThumbnailCache thumbnailCache = null;
		/**
		 * Thumbnail file list, a different array from the full-size
		 * R.array.Gallery216784_photo_files used by getPhotoPath.
		 */
		int photoFilesArrayId = R.array.Gallery216784_photo_index_files;
		Resources resources;
		String fileNames[];
		private int thumbnailSize;
		private ItemClickListener itemClickListener;

		/**
		 * Constructor.
		 *
		 * @param context The application context.
		 */
		public GalleryAdapter(Context context, int size, ItemClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			this.thumbnailCache = ThumbnailCache.getInstance(context);
			this.resources = context.getResources();
			this.fileNames = this.resources.getStringArray(this.photoFilesArrayId);
			this.thumbnailSize = size;
			this.itemClickListener = listener;
		}

		@Override
		public final int getItemCount() {
			// Return the size of your data set (invoked by the layout manager).
			return this.fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			ThumbnailViewHolder holder = (ThumbnailViewHolder)viewHolder;
			// - get element from your data set at this position.
			// - replace the contents of the view with that element.
			if (holder == null || holder.thumbnail == null) {
				return;
			}

			// Built with the same asset folder prefix that getPhotoPath uses.
			String thumbnailFilePath = "Gallery216784/gallery_1028697_757457_216784/" + this.fileNames[position];

			ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, thumbnailFilePath);

			// The tag is set before the cache lookup and cleared when a drawable comes back at
			// once, so it stays set only while loading is left to the callback.
			holder.thumbnail.setTag(thumbnailFilePath);

			// A null result leaves the image to the callback, which holds both the view and the
			// path.
			BitmapDrawable drawable = this.thumbnailCache.getDrawable(thumbnailFilePath, callback);

			if (drawable != null) {
				holder.thumbnail.setImageDrawable(drawable);
				holder.thumbnail.setTag(null);
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			// return a ViewHolder instance.
			return new ThumbnailViewHolder(view, this.thumbnailSize, this.itemClickListener);
		}
	}

	/**
	 * Not static, so it reads the activity's wallpaperSetPending; the chooser path never sets that
	 * flag, so only direct WallpaperManager writes produce the toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();

				// Cleared so later wallpaper changes from other sources show no toast.
				wallpaperSetPending = false;
			}
		}
	}
}
