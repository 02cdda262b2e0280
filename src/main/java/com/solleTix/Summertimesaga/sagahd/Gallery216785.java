/*
 * Shows the bundled asset photos in a grid and lets the user open one, or long-press it to share
 * it or use it as wallpaper. onCreate sizes square thumbnails from the screen and hands them to
 * the nested adapter. Its view holders pass taps to onItemClick and build the context menu.
 * onContextItemSelected reads that menu back: the group id picks the action and the item id is the
 * adapter position. Wallpaper needs write-storage permission first, so the position is kept in
 * selectedPosition until onRequestPermissionsResult resumes with request code 2.
 * wallpaperSetPending is shared with a registered receiver, which shows a success toast when the
 * system reports a wallpaper change.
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

public class Gallery216785 extends AndromoActivity implements ItemClickListener
{
   /**
    * Created in onCreate only when the layout has a recycler view; stays null otherwise.
    */
   PhotoIndexAdapter adapter;
   /**
    * Request code the rationale dialog passes to requestPermissions; it is set to 2 before the
    * permission check so it matches the case handled in onRequestPermissionsResult.
    */
   int pendingRequestCode;
   /**
    * Computed once when the class loads and shared by every instance; it gates the wallpaper menu
    * item, whether holders register a context menu, and setAsWallpaper itself.
    */
   private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
   private static boolean shareEnabled = true;
   /**
    * Adapter position saved before a permission request, so the result callback can still tell
    * which photo to use.
    */
   private int selectedPosition;

   /**
    * Shared across instances; used only by isParentReachable.
    */
   private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();
   /**
    * -1 means not yet computed; onCreate fills it once per instance.
    */
   int maxColumns = -1;

   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   private int pendingIndex = -1;

   /**
    * Set to true just before a direct WallpaperManager.setStream call. It is cleared on an IO
    * failure, or by the change receiver after it shows the success toast.
    */
   private boolean wallpaperSetPending = false;

   private Uri copyImageToPictures(int index, boolean isWallpaper)
   {
      final String assetFile = getImagePath(index);

      if (assetFile != "")
      {
         Uri assetUri = Uri.parse(assetFile);
         if (assetUri != null)
         {
            String extension;
            String name;
            String assetFileName = assetUri.getLastPathSegment();
            // Keeps everything from the last dot on, dot included, e.g. ".png" for "sea.png".
            extension = assetFileName.substring(assetFileName.lastIndexOf("."));

            if (isWallpaper)
            {
               // Fallback name and extension for an asset Uri with an empty last segment.
               if (assetFileName == null || "".equals(assetFileName))
               {
                  extension = ".jpg";
                  name = "wallpaper";
               }
               else
               {
                  extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                  name = "wallpaper";
               }
            }
            else
            {
               if (assetFileName == null || "".equals(assetFileName))
               {
                  extension = ".jpg";
                  name = "image";
               }
               else
               {
                  name = assetFileName;
               }
            }

            File destFolder = null;

            // From API 8 the standard public Pictures directory is used; older devices build the
            // same path by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
               destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Saga Summertime Wallpapers");
            }
            else
            {
               destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Saga Summertime Wallpapers");
            }

            // Creates the folder tree on first use; if creation fails, opening the output stream
            // throws an IOException, which the catch below handles.
            if (!destFolder.exists())
            {
               destFolder.mkdirs();
            }

            String destFolderPath = destFolder.getAbsolutePath();
            String destFile = null;

            if (destFolderPath != null)
            {
               destFile = uniqueFileName(destFolderPath, name, extension);
            }

            File destination = null;
            Uri destUri = null;

            if (destFile != null)
            {
               destUri = Uri.parse(destFile);
               if (destUri != null)
               {
                  destination = new File(destUri.getPath());
               }
            }

            if (destination != null)
            {
               try
               {
                  // openFd throws an IOException for assets stored compressed in the package; that
                  // also lands in the catch.
                  copyAssetToFile(getResources().getAssets().openFd(assetFile), destination);

                  // Asks the media scanner to index the new file so the media store can find it;
                  // setAsWallpaper queries the store by this path next.
                  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                  sendBroadcast(mediaScanIntent);
               }
               catch (IOException ioe)
               {
                  // Removes the partial copy and tells the user, so no half-written image stays in
                  // the pictures folder.
                  ioe.printStackTrace();
                  destination.delete();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }

            return destUri;
         }
      }

      return null;
   }

   private static String uniqueFileName(String path, String baseName, String extension)
   {
      String outFileName = baseName + extension;
      int i = 0;
      File outFile = new File(path, outFileName);

      while (outFile.exists())
      {
         i += 1;
         outFileName = baseName + i + extension;
         outFile = new File(path, outFileName);
      }

      outFileName = "file://" + path + File.separator + outFileName;
      return outFileName;
   }

   /**
    * Streams the asset into destination through an 8 KB buffer until read returns -1. Streams are
    * closed in the finally block. Errors are printed and rethrown so the caller can delete the
    * file and report the failure.
    */
   private static void copyAssetToFile(AssetFileDescriptor assetFile, File destination) throws IOException
   {
      InputStream in = null;
      OutputStream out = null;
      try
      {
         byte[] buffer = new byte[8192];
         int read;

         in = new BufferedInputStream(assetFile.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(destination));

         while ((read = in.read(buffer)) != -1)
         {
            out.write(buffer, 0, read);
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
         throw e;
      }
      finally
      {
         try
         {
            if (in != null)
            {
               in.close();
            }
            if (out != null)
            {
               out.close();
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
    * Maps a position to an asset path under the gallery's asset folder, or "" for an empty entry.
    * The grid shows thumbnails from Gallery216785_photo_index_files but full images come from
    * Gallery216785_photo_files by the same index, so both arrays must list photos in the same
    * order. An index outside the array throws.
    */
   private String getImagePath(int index)
   {
      String[] assetFiles = getResources().getStringArray(R.array.Gallery216785_photo_files);

      if (!"".equals(assetFiles[index]))
      {
         return "Gallery216785/gallery_1028697_757457_216785" + File.separator + assetFiles[index];
      }
      else
      {
         return "";
      }
   }

   /**
    * Does nothing unless wallpaper is enabled. On API 9+ or when WallpaperHelper.useChooser allows
    * it, it copies the image out, finds or creates a media-store Uri for the copy, and offers the
    * system Set As chooser. Otherwise it streams the asset straight into WallpaperManager.
    */
   private void setAsWallpaper(int index)
   {

      if (wallpaperEnabled)
      {

         // From API 9 on, or where the helper allows it, use the system Set As... dialog.

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser())
         {

            if (!wallpaperEnabled)
            {
               return;
            }

            // Copy the image out of the assets into the pictures folder.

            String assetFile = getImagePath(index);

            if (assetFile != "")
            {
               // wallpaperEnabled is always true at this point, so the copy is named wallpaper,
               // wallpaper1 and so on.
               Uri destUri = copyImageToPictures(index, wallpaperEnabled);
               File wallpaperImage = new File(destUri.getPath());

               String localImagePath = wallpaperImage.getAbsolutePath();

               // Try to get a media content Uri for the image.

               Cursor photos = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{localImagePath}, null);
               // Stays null if neither the lookup nor the insert yields a Uri; then nothing is
               // launched.
               Uri photoUri = null;

               // We found a media content Uri.

               if (photos != null && photos.moveToFirst())
               {
                  // Builds the content Uri from the row id, e.g. id 42 becomes the external images
                  // Uri with "/42" appended.
                  int id = photos.getInt(photos.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                  photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
               }

               // Otherwise register the copied file with the media store.

               else if (wallpaperImage.exists())
               {
                  // The scan broadcast above is asynchronous, so the file may not be indexed yet;
                  // inserting a row with just the file path gives it a content Uri now.
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.Images.ImageColumns.DATA, localImagePath);
                  photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
               }
               // The cursor is closed on both paths, whether or not a row was found.
               if (photos != null)
               {
                  photos.close();
               }

               if (photoUri != null)
               {
                  // Build an intent & call the system Set As dialog.

                  Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                  intent.setDataAndType(photoUri, "image/*");
                  // Repeats the MIME type as an extra for receivers that read it from there rather
                  // than from the intent type.
                  intent.putExtra("mimeType", "image/*");
                  // Lets whichever app handles the chooser read the content Uri.
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                  Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                  chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  getActivityTitleForAnalytics();

                  try
                  {
                     startActivity(chooserIntent);
                  }
                  catch (ActivityNotFoundException e)
                  {
                     // There's no Set As activity; let the helper handle it or set the wallpaper directly.

                     if (WallpaperHelper.isSetWallpaperSupported())
                     {
                        // Without a Set As handler, the helper's picker is used when it is
                        // supported; otherwise the asset is set directly.
                        WallpaperHelper.showWallpaperPicker(this);
                     }
                     else
                     {
                        try
                        {
                           if (assetFile != "")
                           {
                              // Raised before setStream so that the wallpaper-changed broadcast
                              // caused by this call finds it set and shows the success toast.
                              wallpaperSetPending = true;
                              try (InputStream is = getResources().getAssets().open(assetFile))
                              {
                                 WallpaperManager.getInstance(this).setStream(is);
                                 getActivityTitleForAnalytics();
                              }
                              catch (IOException e1)
                              {
                                 // Cleared on failure so a later, unrelated wallpaper change does
                                 // not produce a false success toast.
                                 wallpaperSetPending = false;
                                 Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                              }
                           }
                        }
                        catch (NullPointerException npe)
                        {
                        }
                     }
                  }
               }
            }
         }

         // Otherwise set the wallpaper directly.

         else
         {
            // Same direct path as the fallback above, used when the chooser route is not taken.
            String assetFile = getImagePath(index);
            if (assetFile != "")
            {
               wallpaperSetPending = true;
               try (InputStream is = getResources().getAssets().open(assetFile))
               {
                  WallpaperManager.getInstance(this).setStream(is);
                  getActivityTitleForAnalytics();
               }
               catch (IOException e1)
               {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         }

      }

   }

   /**
    * Opens the detail activity, loaded by class name, with the tapped position as
    * "index_position". CLEAR_TOP brings back an existing instance in the task instead of stacking
    * a new one. If the class cannot be found, the tap does nothing.
    */
   @Override
   public final void onItemClick(int position)
   {
      try
      {
         Intent activityIntent = new Intent(this,
                 Class.forName("com.solleTix.Summertimesaga.sagahd.Gallery216785_Content"));
         activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activityIntent.putExtra("index_position", position);
         ActivityLauncher.launch(this, activityIntent);
      }
      catch (ClassNotFoundException e)
      {
      }
   }

   protected String getActivityTitleForAnalytics()
   {
      return getString(R.string.Gallery216785_activity_title);
   }

   protected String getActivityTypeForAnalytics()
   {
      return "Photo Index";
   }

   protected boolean getHandleCustomWindowColor()
   {
      return false;
   }

   /**
    * Parent activity class names come from a resource array, not from code.
    */
   public String[] getParentClassNamesArray()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity()
   {
      return false;
   }

   @Override
   protected boolean isParentReachable()
   {
      // Delegates to the shared checker with the "material" key.
      return parentHelper.isReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   /**
    * The item id carries the adapter position and the group id the action (1 wallpaper, 3 share),
    * as set in PhotoViewHolder.onCreateContextMenu. NO_POSITION means the holder had no position
    * when the menu was built, so the item is left to the superclass.
    */
   @Override public boolean onContextItemSelected(MenuItem item)
   {
      int index = item.getItemId();

      if (index == RecyclerView.NO_POSITION)
      {
         return super.onContextItemSelected(item);
      }

      switch (item.getGroupId())
      {
         case 1:
         {
            if (wallpaperEnabled)
            {
               // The selected position is stored before any asynchronous permission step, so the
               // result callback can resume with it.
               pendingRequestCode = 2;
               selectedPosition = index;
               if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
               {
                  // When the system says to explain first, a dialog is shown; only its positive
                  // button requests the permission, and dismissing it ends the flow silently.
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                  {
                     String dialogText = getString(R.string.file_save_permission_request);
                     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                     {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                           switch (which)
                           {
                              case DialogInterface.BUTTON_POSITIVE:
                                 ActivityCompat.requestPermissions(Gallery216785.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                 break;
                           }
                        }
                     };

                     AlertDialog.Builder builder = new AlertDialog.Builder(this);
                     builder.setMessage(dialogText).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.dismiss, listener).create().show();
                     return true;
                  }
                  else
                  {
                     // Uses the literal 2, the same code as pendingRequestCode and the case in
                     // onRequestPermissionsResult.
                     ActivityCompat.requestPermissions(Gallery216785.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                     return true;
                  }
               }
               else
               {
                  // The permission is already held, so the wallpaper is set right away.
                  setAsWallpaper(selectedPosition);
               }
            }
            return true;
         }
         case 2:
         {
            // Group 2 is consumed without any action.
            return true;
         }
         case 3:
         {
            if (shareEnabled)
            {
               Intent intent = null;

               if (shareEnabled)
               {
                  // The stream points at a content Uri made of the provider authority followed by
                  // the asset path. The type is always image/jpeg, whatever the file's extension.
                  Intent shareIntent = new Intent(Intent.ACTION_SEND);
                  shareIntent.setType("image/jpeg");

                  String assetFile = getImagePath(index);
                  if (assetFile != "")
                  {
                     shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.solleTix.Summertimesaga.sagahd.provider.FileAssetProvider/" + assetFile));
                     intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                  }
               }

               // The intent stays null for an empty asset entry, so nothing is started.
               if (intent != null)
               {
                  startActivity(intent);
               }
            }

            return true;
         }
      }

      return super.onContextItemSelected(item);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      IntentFilter changeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

      // Registered here and unregistered in onDestroy; the two calls must stay paired or the
      // receiver leaks or unregistering throws.
      registerReceiver(changeReceiver, changeFilter);

      int photoSize, columns;
      if (maxColumns == -1) {
         maxColumns = ColumnCalculator.calculate(this);
      }
      setToolbarTitle(R.string.Gallery216785_activity_title);

      recyclerView = findViewById(R.id.recycler);

      if (recyclerView != null)
       {
          Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
          // Aims for about three thumbnails across the shorter screen side, rounding the column
          // count up and then widening cells to fill the width. For a 1000x1800 screen, photoSize
          // = min(333, 600) = 333 and columns = 1000/333 = 3. Since 3 < 3.003, columns becomes 4,
          // and photoSize = 1000/4 = 250. For 1080x1920 this gives 3 columns of 360.
          photoSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
          columns = display.getWidth() / photoSize;
          if (columns < (double)display.getWidth() / photoSize)
          {
             columns += 1;
          }
          photoSize = display.getWidth() / columns;

          recyclerView.setHasFixedSize(true);

          // layoutMode is initialised to 1, so a grid is used; 0 and any other value fall back to
          // a single-column list.
          switch (layoutMode)
          {
             case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
             case 1:
                layoutManager = new GridLayoutManager(this, columns);
                break;
             default:
                layoutManager = new LinearLayoutManager(this);
                break;
          }

          recyclerView.setLayoutManager(layoutManager);

          adapter = new PhotoIndexAdapter(this, photoSize, this);

          if (layoutMode == 1)
          {
             // Spacing is added only in grid mode.
             recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
          }

          recyclerView.setAdapter(adapter);
       }

      LinearLayout adLayout = findViewById(R.id.contentAdLayout);
      // The ad is loaded here and again by onDelayedAdLoad into the same container.
      AdHelper.loadAd(this, adLayout);
   }

   @Override public boolean onCreateOptionsMenu(Menu menu)
   {
      return super.onCreateOptionsMenu(menu);
   }

   public void onDelayedAdLoad()
   {
      super.onDelayedAdLoad();
      LinearLayout adLayout = findViewById(R.id.contentAdLayout);
      AdHelper.loadAd(this, adLayout);
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      unregisterReceiver(changeReceiver);
   }

   @Override public boolean onOptionsItemSelected(MenuItem item)
   {
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }

   /**
    * Code 2 resumes the wallpaper flow for the stored position only when the first result is
    * granted; a denial does nothing. Other codes go to the superclass.
    */
   @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      switch (requestCode)
      {
         case 2:
         {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setAsWallpaper(selectedPosition);
            }
            break;

         } default:
         {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         }
      }
   }

   @Override
   protected void onResume()
   {
      super.onResume();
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
   protected void setContentView()
   {
      // The layout must provide R.id.recycler and R.id.contentAdLayout for onCreate to build the
      // grid and the ad.
      setContentView(R.layout.photo_index_main);
   }

   /**
    * Shows the success toast only when this activity raised the pending flag, then clears it, so
    * each set produces at most one toast.
    */
   private final class WallpaperChangeReceiver extends BroadcastReceiver
   {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
         if (wallpaperSetPending)
         {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperSetPending = false;
         }
      }

   }

   /**
    * Initialised with the instance, so it already exists when onCreate registers it.
    */
   private final BroadcastReceiver changeReceiver = new WallpaperChangeReceiver();

   private int layoutMode = 1;

   /**
    * Static, so it holds no reference to the activity beyond the listener and context data passed
    * in. Thumbnail file names come from the index array; columnWidth is the square thumbnail side
    * worked out in onCreate.
    */
   public static final class PhotoIndexAdapter extends RecyclerView.Adapter
   {
      private final LayoutInflater inflater;
      private ThumbnailCache imageCache = null;
      Resources resources;
      int photoArrayId = R.array.Gallery216785_photo_index_files;
      String[] photoFiles;
      private int columnWidth;
      private ItemClickListener clickListener;

      public PhotoIndexAdapter(Context c, int size, ItemClickListener listener)
      {
         inflater = LayoutInflater.from(c);
         imageCache = ThumbnailCache.getInstance(c);
         resources = c.getResources();
         photoFiles = resources.getStringArray(photoArrayId);
         columnWidth = size;
         clickListener = listener;
      }

      @Override
      public final int getItemCount()
      {
         return photoFiles.length;
      }

      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
         // Every holder comes from onCreateViewHolder below, so the cast holds.
         final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
         ImageLoadCallback imgCallback;

         if (photoViewHolder != null && photoViewHolder.thumbnail != null)
         {
            final String photoFileName = "Gallery216785/gallery_1028697_757457_216785" + File.separator + photoFiles[position];

            imgCallback = new ImageLoadCallback(photoViewHolder.thumbnail, photoFileName);

            // The view is tagged with the file it is waiting for. When the cache returns a
            // drawable at once, it is shown and the tag cleared; a null result leaves the view to
            // the callback passed in.
            photoViewHolder.thumbnail.setTag(photoFileName);

            BitmapDrawable drawable = imageCache.getDrawable(photoFileName, imgCallback);

            if (drawable != null)
            {
               photoViewHolder.thumbnail.setImageDrawable(drawable);
               photoViewHolder.thumbnail.setTag(null);
            }
         }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
         // Each row uses the parent's context and is not attached yet; RecyclerView attaches it.
         final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
         return new PhotoViewHolder(view, columnWidth, clickListener);
      }

   public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
      {
         private ItemClickListener clickHandler;
         ImageView thumbnail = null;

         public PhotoViewHolder(View itemView, int columnWidth, ItemClickListener handler)
         {
            super(itemView);
            clickHandler = handler;
            itemView.setOnClickListener(this);

            // The long-press menu is registered only when at least one action is enabled.
            if (wallpaperEnabled || shareEnabled)
            {
               itemView.setOnCreateContextMenuListener(this);
            }

            thumbnail = itemView.findViewById(R.id.thumbnail);

            if (thumbnail != null)
            {
               // LinearLayout params assume the thumbnail's parent in index_grid_entry is a
               // LinearLayout; they make every cell a columnWidth square.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, columnWidth);
               thumbnail.setLayoutParams(params);
            }
         }

         @Override
         public final void onClick(View v)
         {
            if (clickHandler != null)
            {
               // getAdapterPosition can be NO_POSITION (-1) for a holder being removed; the value
               // is passed on unchanged.
               clickHandler.onItemClick(getAdapterPosition());
            }
         }

         @Override
         public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
         {
            // The position goes in as the item id and the action as the group id (1 wallpaper, 3
            // share), which is how onContextItemSelected decodes them.
            int index = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled)
            {
               menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled)
            {
               menu.add(3, index, 0, R.string.photo_context_menu_share);
            }
         }
      }

   }

}
