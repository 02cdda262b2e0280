/*
 * Shows a scrollable index of bundled photo assets and lets the user open one, set it as wallpaper
 * or share it. onCreate builds a RecyclerView whose PhotoAdapter reads asset names from a string
 * array and loads thumbnails through a shared cache. A tap reaches onItemClick, which starts a
 * detail activity with the position. A long press builds a context menu whose item id is the
 * adapter position and whose group id picks the action, and onContextItemSelected dispatches on
 * that group. Setting a wallpaper waits on a storage permission: pendingPosition keeps the photo
 * across the request, and wallpaperPending lets the receiver registered in onCreate confirm a
 * direct wallpaper change.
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

public class Gallery216776 extends AndromoActivity implements ItemClickListener {
	/**
	 * Values for layoutType; onCreate maps them to a LinearLayoutManager or a GridLayoutManager.
	 */
	private static final int PHOTOINDEX_LAYOUT_TYPE_LIST = 0;
	private static final int PHOTOINDEX_LAYOUT_TYPE_GRID = 1;

	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * Evaluated once when the class loads; it gates both the wallpaper context-menu entry and
	 * setWallpaper.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

	/**
	 * Static so the static nested PhotoViewHolder can read it when deciding whether to register a
	 * context menu.
	 */
	private static boolean shareEnabled = true;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * -1 marks "not yet computed"; onCreate fills it from ColumnCalculator only while it still
	 * holds -1.
	 */
	int maxColumns = -1;
	/**
	 * Set to 2 before a storage request; onRequestPermissionsResult matches case 2 to resume the
	 * wallpaper action.
	 */
	int permissionRequestCode;
	/**
	 * Holds the chosen photo while the permission dialog is up, since the permission result
	 * callback carries no position.
	 */
	private int pendingPosition;
	private int selectedIndex = -1;
	/**
	 * True while a direct WallpaperManager.setStream call awaits the system change broadcast;
	 * WallpaperReceiver clears it after showing the confirmation.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private Uri saveToGallery(final int index, final boolean isForWallpaper) {
        String selectedAssetPath = getAssetPath(index);

        if (selectedAssetPath != "") {
            Uri selectedPhotoUri = Uri.parse(selectedAssetPath);

            if (selectedPhotoUri != null) {
                String fileName = selectedPhotoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                String outputFileName;
                String outputFileExt;
                if (isForWallpaper) {
                    if ((fileName == null) || "".equals(fileName)) {
                        outputFileName = "wallpaper";
                        outputFileExt = ".jpg";
                    } else {
                        outputFileName = "wallpaper";
                        outputFileExt = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    if ((fileName == null) || "".equals(fileName)) {
                        outputFileName = "image";
                        outputFileExt = ".jpg";
                    } else {
                        outputFileName = fileName;
                        outputFileExt = fileExt;
                    }
                }

                File baseDir = null;
                // API 8 and later offer getExternalStoragePublicDirectory; older versions build
                // the same Pictures path by hand from the storage root.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
                    baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Saga Summertime Wallpapers");
                }
                else {
                    baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Saga Summertime Wallpapers");
                }

                // Create the dir if it doesn't exist
                if (!baseDir.exists()) {
                    // If creation fails, opening the output stream in copyAsset throws and the
                    // catch below cleans up.
                    baseDir.mkdirs();
                }
                String baseDirPath = baseDir.getAbsolutePath();

                // get a unique filename in outputDir
                if (baseDirPath != null) {
                    baseDirPath = uniqueFileUri(baseDirPath, outputFileName, outputFileExt);
                }
                Uri outputUri = null;
                if (baseDirPath != null) {
                    outputUri = Uri.parse(baseDirPath);
                }
                File outputFile = null;
                if (outputUri != null) {
                    // getPath drops the file scheme and gives back a plain filesystem path for the
                    // copy.
                    outputFile = new File(outputUri.getPath());
                }

                // put the file in place
                if (outputFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK; otherwise it
                        // throws an IOException, which is handled below like any other copy
                        // failure.
                        copyAsset(getResources().getAssets().openFd(selectedAssetPath), outputFile);
                        // Asks the media scanner to index the new file, so galleries and the
                        // MediaStore lookup in setWallpaper can find it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so a later save does not count it when
                        // picking a unique name.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return outputUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String baseDir,final String fileName, final String fileExt) {
        int i = 0;
        File unique = new File(baseDir, fileName + fileExt);
        while (unique.exists()) {
            i++;
            unique = new File(baseDir, fileName + i + fileExt);
        }
        return "file://" + baseDir + File.separator + unique.getName();
    }

    /**
     * Streams the asset into dest in 8 KB chunks, replacing any existing content. Both streams are
     * closed in finally whether or not the copy fails, and any copy or close error is logged and
     * rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {
        final int bufferSize = 8192;
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = new byte[bufferSize];
        int read;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 only at end of stream; writing just the bytes read keeps stale
            // buffer data out of the last chunk.
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
          try  {
              if (in != null) {
                  in.close();
              }
              if (out != null) {
                  out.close();
              }
          }
          catch(IOException e) {
              e.printStackTrace();
              throw e;
          }

        }
    }

    /**
     * Maps a list position to an asset path through the full-size photo array. An empty entry
     * yields "", which callers treat as no photo. An index outside the array throws
     * ArrayIndexOutOfBoundsException. The folder prefix matches the one PhotoAdapter uses for
     * thumbnails.
     */
    private String getAssetPath(final int itemIndex) {
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery216776_photo_files );
        String fileName = photoFileArray[itemIndex];
        String assetPath = "";
        if(!"".equals(fileName)) {
            assetPath = "Gallery216776/gallery_1028697_757457_216776/" + fileName;
        }

        return assetPath;
    }

    /**
     * Takes one of two routes. Before Gingerbread, unless WallpaperHelper asks for a chooser, the
     * asset stream goes straight to WallpaperManager. Otherwise the photo is saved to the gallery,
     * resolved to a MediaStore content Uri and offered through an ACTION_ATTACH_DATA chooser, so
     * another app sets it. If no app takes that intent, it falls back to the system picker or,
     * where that is unsupported, to the direct stream.
     */
    private void setWallpaper(final int photoIndex) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)  && (!WallpaperHelper.useChooser()))  {
                String path = getAssetPath(photoIndex);
                if (path != "") {
                    // prepare to receive image callback
                    wallpaperPending = true;
                    try (InputStream stream = getResources().getAssets().open(path)) {
                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(stream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // failed to set wallpaper image, remove callback
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperEnabled) {
                    String path = getAssetPath(photoIndex);
                    if (path != "") {
                        // wallpaperEnabled is true in this branch, so the copy is named
                        // "wallpaper" with the asset's extension.
                        Uri outputUri = saveToGallery(photoIndex, wallpaperEnabled);
                        Uri uri = null;
                        final File file = new File(outputUri.getPath());
                        if (file != null) {
                            final String filePath = file.getAbsolutePath();
                            //  Does a MediaStore entry exist for this file?
                            final String[] mediaProjection = new String[] { MediaStore.Images.Media._ID };
                            // Matches on the DATA column, the absolute path, to find a MediaStore
                            // row already made for this file, e.g. by the scanner broadcast from
                            // saveToGallery.
                            final String mediaSelection = MediaStore.Images.Media.DATA + "=? ";
                            final String[] mediaSelectionArgs = new String[] { filePath };
                            final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaProjection , mediaSelection, mediaSelectionArgs, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                            } else {
                                if (file.exists()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.DATA, filePath);
                                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (uri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Gives the app the user picks temporary read and write access to the
                            // content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);

                            } catch (ActivityNotFoundException e) {
                                // Reached when no installed app handles ACTION_ATTACH_DATA.
                                if (WallpaperHelper.isSetWallpaperSupported()) {
                                    WallpaperHelper.showWallpaperPicker(this);
                                } else {

                                    try {
                                        if (path != "") {
                                            // prepare to receive image callback
                                            wallpaperPending = true;
                                            try (InputStream stream = getResources().getAssets().open(path)) {
                                                final WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(stream);
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                // failed to set wallpaper image, remove callback
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    }
                                    catch (NullPointerException e2) {
                                        // ignore
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity found by class name and passes the tapped position as
     * "index_position"; CLEAR_TOP drops any activities above an existing instance. If the class
     * cannot be loaded, the tap does nothing.
     */
    @Override
	public final void onItemClick(final int position) {
        // photo index, go to selected item
        try {
            final Class<?> c = Class.forName("com.solleTix.Summertimesaga.sagahd.Gallery216776_Content");
            final Intent i = new Intent(this, c);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);

            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException e) {
            // ignore
        }
    }

	/**
	 * These one-line overrides answer the base activity's hooks for analytics, the toolbar, the
	 * window colour and parent navigation.
	 */
	@Override protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery216776_activity_title); }

	@Override protected String getActivityTypeForAnalytics() { return "Photo Index"; }

	@Override protected boolean getHandleCustomWindowColor() { return false; }

	@Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

	@Override protected boolean isDetailActivity() { return false; }

	@Override protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

	@Override protected boolean isToolbarEnabled() { return true; }

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id is the adapter position set in onCreateContextMenu, and NO_POSITION (-1) goes to
	 * the superclass. Group 1 sets a wallpaper after a storage permission check, group 3 shares,
	 * group 2 is consumed without action, and any other group goes to the superclass.
	 */
	@Override public boolean onContextItemSelected(final MenuItem item) {
		final int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		case 1: // set as wallpaper
            if (wallpaperEnabled) {
                // Both are stored before any request, so the rationale dialog's callback and
                // onRequestPermissionsResult resume with the same values.
                permissionRequestCode = 2;
                pendingPosition = position;
                // With permission already granted the wallpaper is set at once. Otherwise the user
                // is asked, and the rationale dialog comes first when the system says one is
                // warranted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        AlertDialog.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        ActivityCompat.requestPermissions(Gallery216776.this, new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    // Dismissing ends the flow: no request is made and the
                                    // wallpaper stays unchanged.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        String message = getString(R.string.file_save_permission_request);
                        final AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setMessage(message);

                        b.setPositiveButton(
                                R.string.ok, listener)
                                .setNegativeButton(R.string.dismiss, listener)
                                .create()
                                .show();

                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                } else {
                    setWallpaper(pendingPosition);
                }
            }
			// Returns true even with wallpaper support off, so the menu event counts as handled.
			return true;
		case 2:
			return true;
		case 3: // share
            if (shareEnabled) {
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String assetPath = getAssetPath(position);

                    if (assetPath != "") {
                        // Points the stream at the asset through a content Uri on the app's
                        // FileAssetProvider authority, so nothing is copied to storage and the
                        // receiving app reads through that provider.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.solleTix.Summertimesaga.sagahd.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        // An empty asset path leaves nothing to share; control breaks out below
                        // and the method still returns true.
                        shareIntent = null;
                    }
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
            }
			// Reached when sharing is off or there was no file; the true returned below still
			// marks the item as handled.
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// wallpaper support
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so a confirmation can arrive at any point
		// in the activity's life, even while it is paused.
		registerReceiver(wallpaperReceiver, filter);
		if(maxColumns == -1) {
            maxColumns = ColumnCalculator.calculate(this);

        }

		setToolbarTitle(R.string.Gallery216776_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Recycler View settings
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Cells start at a third of the shorter screen side. Portrait 1080×1920:
            // itemSize=min(360,640)=360 and columnCount=1080/360=3, exact, so itemWidth stays 360.
            // Landscape 1920×1080: itemSize=360 and 1920/360 truncates to 5, but 5.33 is larger,
            // so there are 6 columns and itemWidth becomes 1920/6=320.
            int itemSize = Math.min( display.getWidth() / 3, display.getHeight()/3 );
            itemWidth = itemSize;
            columnCount = display.getWidth()/itemWidth;
                // Round up number of columns
            if(columnCount < (double) display.getWidth()/itemWidth) {
                columnCount++;
            }
            // Shrinks the cells so the rounded-up column count fills the width exactly.
            itemWidth = display.getWidth()/columnCount;

            // Lets RecyclerView skip measuring itself again when items change, because its size
            // comes from the layout and not from its contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case(PHOTOINDEX_LAYOUT_TYPE_LIST):
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case(PHOTOINDEX_LAYOUT_TYPE_GRID):
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the ItemClickListener so taps reach onItemClick;
            // itemWidth sets each square thumbnail's size.
            adapter = new PhotoAdapter(this, itemWidth, this);

            if(layoutType==PHOTOINDEX_LAYOUT_TYPE_GRID) {
                // Spacing is added only between grid cells, not in list mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this,4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout when the base activity signals a
        // deferred ad.
        AdHelper.loadAd(this, adLayout);
	}

	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
		default: return super.onOptionsItemSelected(item);
		}
	}

	@Override protected void onPause() {
        super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here. An empty result array means the
        // request was interrupted, and in that case or on a denial the wallpaper stays unchanged.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * The base activity calls this to set the layout, which provides the recycler and
	 * contentAdLayout views that onCreate looks up.
	 */
	@Override protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}

    /**
     * Hears every system wallpaper change, including ones from other apps; wallpaperPending limits
     * the toast to changes this activity made by the direct setStream route.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override public void onReceive(final Context context, final Intent intent) {
            if(wallpaperPending) {
                // wallpaper has been set successfully, show a confirmation
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Declared here but set in onCreate before the adapter is built.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * Nothing in this class changes it after construction.
     */
    private int layoutType = PHOTOINDEX_LAYOUT_TYPE_GRID; // Preset to grid

    /**
     * Binds each entry of the photo index array to a square thumbnail cell. Thumbnails come from
     * the shared ThumbnailCache. On a miss, ImageLoadCallback fills the view later, and the view's
     * tag holds the expected asset path so a recycled view can be matched.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ThumbnailCache imageLoader = null;
        /**
         * This index array is separate from the full-size array read by getAssetPath; positions
         * must line up between the two for taps and menu actions to pick the right photo.
         */
        int fileArrayId = R.array.Gallery216776_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] files;
        private int itemSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int photoSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(fileArrayId);
            this.itemSize = photoSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // The row count is the array length, so an empty array shows an empty list.
            return files.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null) {
                if(viewHolder.thumbnail!=null) {
                    String assetFile = "Gallery216776/gallery_1028697_757457_216776/" + files[position];
                    final ImageLoadCallback imageCallback = new ImageLoadCallback(viewHolder.thumbnail, assetFile);
                    // Tagged before the request so a late callback can check whether the view
                    // still shows this path.
                    viewHolder.thumbnail.setTag(assetFile);
                    // photo index item: Display the thumbnail
                    final BitmapDrawable photo = imageLoader.getDrawable(assetFile, imageCallback);
                    if (photo != null) {
                        viewHolder.thumbnail.setImageDrawable(photo);
                        // null the callback to prevent usage of recycled ImageView
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            Context context = parent.getContext();
            // Inflating with the parent's context gives the cell the parent's theme; the inflater
            // field is not used here.
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the layout
            View cardView = inflater.inflate(
                    R.layout.index_grid_entry, parent, false);

            // Return a new holder instance
            PhotoViewHolder viewHolder = new PhotoViewHolder(cardView, this.itemSize, this.listener);
            return viewHolder;


        }

        /**
         * Forwards taps to the listener and builds the long-press menu. The menu listener is
         * registered only when wallpaper or share is enabled, so with both off a long press shows
         * no menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
			private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int itemSize, ItemClickListener listener) {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
				}
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail!=null) {
                    // Forces a square itemSize×itemSize thumbnail, e.g. 320×320 in the landscape
                    // case worked out in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( itemSize, itemSize );
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // This can be NO_POSITION (-1) while the data is changing; the value is passed
                    // on unchanged.
                    int adapterPosition = getAdapterPosition();
                    listener.onItemClick(adapterPosition);
                }
            }

			/**
			 * Each entry carries the position as its item id and the action as its group id (1
			 * wallpaper, 3 share); onContextItemSelected decodes both.
			 */
			@Override public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
