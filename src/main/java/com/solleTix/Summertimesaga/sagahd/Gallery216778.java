/*
 * Shows a grid of photo thumbnails read from an assets folder, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it. Choosing
 * wallpaper first makes sure write-storage permission is held, asking for it if needed and
 * resuming in onRequestPermissionsResult with the saved pendingPosition. It then copies the asset
 * to a public Pictures folder, finds or adds a MediaStore row for the copy and offers a "set as"
 * chooser, falling back to writing the asset straight to WallpaperManager. A receiver registered
 * in onCreate and unregistered in onDestroy shows a toast when the wallpaper changes while
 * wallpaperPending is set. The nested PhotoAdapter builds the grid from a string array of file
 * names, sizes each cell to the square size computed in onCreate, and sends clicks and menu
 * choices back to this activity.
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

public class Gallery216778 extends AndromoActivity implements ItemClickListener {

    /**
     * Asset-relative folder put in front of every photo file name, both in getPhotoPath and in
     * PhotoAdapter.onBindViewHolder; it ends with a slash so names are appended directly.
     */
    private static final String GALLERY_PATH = "Gallery216778/gallery_1028697_757457_216778/";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the wallpaper action after the user answers.
     */
    private static final int FILE_PERMISSION_REQUEST = 2;

    /**
     * Static so the static nested PhotoViewHolder can read it when deciding whether to attach a
     * context menu and which entries to add.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Gates the share entry of the context menu and its handling in onContextItemSelected.
     */
    private static boolean shareEnabled = true;

    /**
     * One checker shared by every instance of this activity, used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set before the rationale dialog is shown so that the dialog's listener, which runs later,
     * requests permission with this same code.
     */
    int permissionRequestCode;

    int maxColumns = -1;
    /**
     * Adapter position chosen for wallpaper, kept in a field so it outlives the asynchronous
     * permission request and can be used by onRequestPermissionsResult.
     */
    private int pendingPosition;
    private int lastPosition = -1;
    /**
     * True from a direct WallpaperManager.setStream attempt until the next wallpaper-changed
     * broadcast or an IOException; the receiver uses it so that only changes started here raise
     * the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Final so the same receiver object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery216778.PhotoAdapter adapter;
    /**
     * Side in pixels of each square thumbnail cell, computed in onCreate and handed to
     * PhotoAdapter.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, computed in onCreate from the display width.
     */
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     */
    private int layoutType = 1;

    public Gallery216778()
    {
        super();
    }

    /**
     * Makes a copy of the specified photo so that it can be used as a
     * wallpaper. Returns the URI of the copy, null if the photo has no path.
     */
    private Uri exportPhoto(int position, boolean asWallpaper)
    {
        // Stays null when the photo has no path or no target file URI could be built; once a URI
        // is built it is returned even if the copy then fails.
        Uri imagePath = null;

        // Empty when the photo's array entry is blank.
        String assetSubPath = getPhotoPath(position);
        if (assetSubPath != "")
        {
            Uri photoUri = Uri.parse(assetSubPath);
            if (photoUri != null)
            {
                String imageName = photoUri.getLastPathSegment();
                // Keeps the dot, so an asset path ending in "sunset.png" gives ".png".
                String extension = imageName.substring(imageName.lastIndexOf("."));

                // For wallpaper the copy is always named "wallpaper" with the source extension, so
                // "sunset.png" is saved as wallpaper.png, then wallpaper1.png on the next export,
                // via uniqueFileUri.
                if (asWallpaper)
                {
                    if (imageName != null && !imageName.equals(""))
                    {
                        extension = imageName.substring(imageName.lastIndexOf("."));
                    }
                    else
                    {
                        imageName = "wallpaper";
                        extension = ".jpg";
                    }

                    imageName = "wallpaper";
                }
                else
                {
                    // For other exports the original file name is kept.
                    if (imageName == null || imageName.equals(""))
                    {
                        imageName = "image";
                        extension = ".jpg";
                    }
                }

                File imageDirectory;
                // FROYO (API 8) and later ask the platform for the public Pictures directory;
                // older builds compose the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    imageDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator
                            + "Saga Summertime Wallpapers");
                }
                else
                {
                    imageDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Saga Summertime Wallpapers");
                }

                // Creates the folder and any missing parents on the first export.
                if (!imageDirectory.exists())
                {
                    imageDirectory.mkdirs();
                }

                String imageDirectoryPath = imageDirectory.getAbsolutePath();
                String imageUriString = null;
                if (imageDirectoryPath != null)
                {
                    imageUriString = uniqueFileUri(imageDirectoryPath, imageName, extension);
                }

                File imageFile = null;
                if (imageUriString != null)
                {
                    imagePath = Uri.parse(imageUriString);
                    if (imagePath != null)
                    {
                        imageFile = new File(imagePath.getPath());
                    }
                }

                if (imageFile != null)
                {
                    try
                    {
                        // openFd throws an IOException for assets stored compressed in the
                        // package, which ends in the catch below like any other copy failure.
                        copyStream(getResources().getAssets().openFd(assetSubPath), imageFile);

                        // Ensure that the new image is immediately scannable and
                        // shareable.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imagePath));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes the partly written copy so a broken file does not stay in the
                        // Pictures folder.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return imagePath;
    }

    private static String uniqueFileUri(String directory, String name, String extension)
    {
        File filePath = new File(directory, name + extension);

        int instance = 0;
        while (filePath.exists())
        {
            instance++;
            filePath = new File(directory, name + instance + extension);
        }

        return "file://" + directory + File.separator + filePath.getName();
    }

    /**
     * Copies the asset into dest in 8 KB chunks; every IOException is logged and rethrown to the
     * caller. Closing the buffered output in the finally block flushes the last chunk, so the file
     * is complete only once this method returns normally.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        try
        {
            byte[] buffer = new byte[8192];
            int bytesRead;

            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at end of stream; a 20000-byte asset is written as 8192, 8192 and
            // 3616 bytes.
            while ((bytesRead = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Close both streams.
            try
            {
                if (input != null)
                {
                    input.close();
                }

                if (output != null)
                {
                    output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the asset subpath required to access the photo at the given position,
     * relative to the application's assets directory. Expected starting position is 0.
     */
    private String getPhotoPath(int position)
    {
        // Reads the Gallery216778_photo_files array on each call, while the grid shows entries of
        // Gallery216778_photo_index_files, so both arrays are indexed by the same position. The
        // position must lie inside the array; a blank entry yields an empty path.
        String photoPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery216778_photo_files);
        if (!"".equals(photoFiles[position]))
        {
            photoPath = GALLERY_PATH + photoFiles[position];
        }

        return photoPath;
    }

    /**
     * Sets the specified index photo as the wallpaper.
     */
    private void setAsWallpaper(int position)
    {
        // Nothing happens when wallpaper support is off.
        if (!wallpaperEnabled)
        {
            return;
        }

        // Gingerbread (API 9) and later, or any build where WallpaperHelper asks for the chooser,
        // go through export, MediaStore and a "set as" chooser; older builds set the asset
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser())
        {
            if (wallpaperEnabled)
            {
                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    // wallpaperEnabled is true here, so the copy is named "wallpaper".
                    Uri photoUri = exportPhoto(position, wallpaperEnabled);
                    File photoFile = new File(photoUri.getPath());
                    String photoPathString = photoFile.getAbsolutePath();

                    Uri wallpaperUri = null;
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] { photoPathString }, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Builds the row's content URI from its id; an id of 42 gives
                        // EXTERNAL_CONTENT_URI followed by "/42".
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (photoFile.exists())
                    {
                        // When the file exists but has no row yet, for example because the scanner
                        // broadcast sent by exportPhoto has not been handled, a row pointing at
                        // the file is inserted instead.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoPathString);
                        wallpaperUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (wallpaperUri != null)
                    {
                        // ACTION_ATTACH_DATA lets the user pick an app that takes the image; the
                        // grant flags give that app read and write access to the content URI.
                        Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        chooserIntent.setDataAndType(wallpaperUri, "image/*");
                        chooserIntent.putExtra("mimeType", "image/*");
                        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        chooserIntent = Intent.createChooser(chooserIntent,
                                getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached when no app can handle the chooser intent; either
                            // WallpaperHelper's picker is shown or the asset is written to
                            // WallpaperManager directly.
                            if (WallpaperHelper.isSetWallpaperSupported())
                            {
                                WallpaperHelper.showWallpaperPicker(this);
                            }
                            else
                            {
                                try
                                {
                                    // Attempt to set the photo directly.
                                    if (photoPath != "")
                                    {
                                        // Set before setStream so the wallpaper-changed broadcast
                                        // that follows finds it true; an IOException clears it
                                        // again.
                                        wallpaperPending = true;
                                        // try-with-resources closes the asset stream once
                                        // setStream has read it.
                                        try (InputStream stream = getResources().getAssets().open(photoPath))
                                        {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }

                                        getActivityTitleForAnalytics();
                                    }
                                }
                                catch (IOException ee)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                                catch (NullPointerException ee) {}
                            }
                        }
                    }
                }
            }
        }
        else
        {
            //Api 8 and lower support
            String photoPath = getPhotoPath(position);
            // Same direct path as the fallback above, used on builds that skip the chooser.
            try
            {
                // Attempt to set the photo directly.
                if (photoPath != "")
                {
                    // Set before setStream so the success toast appears when the change broadcast
                    // arrives.
                    wallpaperPending = true;
                    try (InputStream stream = getResources().getAssets().open(photoPath))
                    {
                        WallpaperManager.getInstance(this).setStream(stream);
                    }

                    getActivityTitleForAnalytics();
                }
            }
            catch (IOException ee)
            {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Callback function for ItemClickListener that opens the detailed
     * view of the image that was selected
     * @param position Position of the selected image
     */
    @Override
    public final void onItemClick(int position)
    {
        // Loads the detail activity by class name; if that class is absent the tap does nothing.
        // CLEAR_TOP brings an existing detail screen forward and closes anything above it, and
        // "index_position" carries the tapped position.
        try
        {
            Class<?> contentClass = Class.forName("com.solleTix.Summertimesaga.sagahd.Gallery216778_Content");
            Intent detailIntent = new Intent(this, contentClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);

            ActivityLauncher.launch(this, detailIntent);
        }
        catch (ClassNotFoundException ignored) {}
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery216778_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Names of the classes this activity may return to, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared parentChecker with the "material" tag.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // onCreateContextMenu stores the adapter position as the item id and the action as the
        // group id: 1 for wallpaper, 3 for share.
        int position = item.getItemId();
        // NO_POSITION (-1) arrives when the holder had no adapter position; such items go to the
        // superclass.
        if (position != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        // Both values are saved before the permission check because the request
                        // may finish later in onRequestPermissionsResult.
                        permissionRequestCode = FILE_PERMISSION_REQUEST;
                        pendingPosition = position;
                        // With permission already held, the wallpaper is set immediately.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // True when the user has denied the permission before without choosing
                            // not to be asked again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public final void onClick(final DialogInterface dialog, final int which)
                                        {
                                            // Only the positive button requests permission;
                                            // dismissing the dialog does nothing and leaves
                                            // pendingPosition as it is.
                                            switch (which)
                                            {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery216778.this,
                                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                default:
                                            }
                                        }
                                    };

                                new AlertDialog.Builder(this)
                                        .setMessage(message).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.dismiss, listener)
                                        .create().show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        FILE_PERMISSION_REQUEST);

                                // FILE_PERMISSION_REQUEST is an
                                // app-defined int constant. The callback method gets the
                                // result of the request.
                            }
                        }
                        else
                        {
                            setAsWallpaper(pendingPosition);
                        }
                    }

                    // The event is consumed even when wallpaper is disabled.
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (shareEnabled)
                        {
                            // The MIME type is fixed to image/jpeg whatever the file's extension.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String photoPath = getPhotoPath(position);
                            if (photoPath != "")
                            {
                                // The stream URI is the provider authority followed by the asset
                                // path, e.g.
                                // ".../FileAssetProvider/Gallery216778/gallery_1028697_757457_216778/"
                                // plus the file name.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.solleTix.Summertimesaga.sagahd.provider.FileAssetProvider/"
                                                + photoPath));

                                shareIntent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                            else
                            {
                                // A blank photo entry leaves nothing to share, so no activity is
                                // started.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
            }
        }

        // Menu items from other groups, or with no position, are passed to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Registered for the whole life of the activity and paired with the unregister call in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        // -1 marks a column count not yet calculated.
        if (maxColumns == -1)
        {
            maxColumns = ColumnCalculator.calculate(this);
        }

        setToolbarTitle(R.string.Gallery216778_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnail side is a third of the shorter display side. On a 1920x1080 display this
            // gives min(640, 360) = 360 and 1920 / 360 = 5 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly: 5 < 5.33 gives 6
            // columns.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
            {
                columnCount += 1;
            }

            // Shrinks cells so the columns fill the width exactly: 1920 / 6 = 320 pixels; on a
            // 1080x1920 display the values stay at 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;
            // Item changes do not alter the RecyclerView's own size, so it can skip relayout of
            // itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // This activity is passed as the click listener, so taps reach onItemClick.
            adapter = new Gallery216778.PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1)
            {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Present an ad.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad()
    {
        // The ad is loaded again once the superclass has handled the delayed load.
        super.onDelayedAdLoad();

        // Present an ad.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView()
    {
        // Inflates the layout holding the recycler and the ad container looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case FILE_PERMISSION_REQUEST:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Uses the position saved in onContextItemSelected; a denial leaves the
                    // wallpaper unchanged.
                    setAsWallpaper(pendingPosition);
                }
                break;
            }

            default:
                // Other request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The adapter used to display photo thumbnails in a recycling grid.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private ThumbnailCache thumbnailCache = null;
        String[] photoFiles;
        /**
         * Thumbnail file names come from this array, read once in the constructor.
         */
        int photoArrayRes = R.array.Gallery216778_photo_index_files;
        private int thumbnailSize;
        private ItemClickListener clickListener;
        Resources resources;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            // Thumbnails come from ThumbnailCache.getInstance for this context.
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            // One cell per entry of the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder vh = (PhotoViewHolder) holder;

            if (vh != null)
            {
                if (vh.thumbnail != null)
                {
                    // The tag holds the requested path while the image comes through
                    // imageLoadCallback, and is reset to null when the cache returns a drawable at
                    // once and it is set here.
                    String imagePath = GALLERY_PATH + photoFiles[position];
                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback(vh.thumbnail, imagePath);
                    vh.thumbnail.setTag(imagePath);
                    BitmapDrawable bitmapDrawable = thumbnailCache.getDrawable(imagePath, imageLoadCallback);

                    if (bitmapDrawable != null)
                    {
                        vh.thumbnail.setImageDrawable(bitmapDrawable);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each new holder gets the square cell size and the click listener.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        /**
         * Callback function for click events of images being shown in the gallery
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int imageSize, ItemClickListener clickListener)
            {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // The context menu is attached only when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces a square of imageSize pixels on each side.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            /**
             * OnClick function for an image
             * @param view View of the image that was clicked
             */
            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can be NO_POSITION (-1) while the layout is changing; the
                    // value is passed on as is.
                    int itemPosition = getAdapterPosition();
                    clickListener.onItemClick(itemPosition);
                }
            }

            /**
             * Creates and configures the context menu for a particular gallery
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position is stored as each item's id and the action as its group, which
                // onContextItemSelected reads back.
                int itemPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Used to receive and display a message when the wallpaper change is complete.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The chooser path never sets wallpaperPending, so a change made through the chosen
            // app shows no toast here; the flag is cleared so a later change does not toast again.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
