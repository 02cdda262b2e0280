/*
 * Drives the long-press menu of a gallery cell and checks what the app hands to the system. The
 * wallpaper item needs WRITE_EXTERNAL_STORAGE. With it, the photo is copied under Pictures,
 * announced to the media scanner and offered to a Set-as chooser by its MediaStore row. Without
 * it, the app asks, through a rationale dialog when one is due. Where no chooser can start, the
 * asset goes straight to WallpaperManager. The share item sends the asset through
 * FileAssetProvider.
 */
package com.solleTix.Summertimesaga.sagahd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The long-press menu's wallpaper and share items in each gallery. */
public class WallpaperAndShareTest extends GalleryCase {
    /**
     * The one permission that the wallpaper cases grant, request or check.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public WallpaperAndShareTest(String id) {
        super(id);
    }

    /** Stands in for a device's media provider with legacy storage: it keeps the rows it is given. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Insertion order sets the row ids: the path at index i is row i + 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // args[0] is matched against the stored paths, so a lookup must pass the path as its
            // first selection argument; null or empty args throw.
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(args[0])) {
                    rows.addRow(new Object[] {i + 1});
                }
            }
            return rows;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Example: the first insert returns the given URI with /1 appended, the same id that
            // query reports for that path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Registered under the "media" authority, which MediaStore URIs use, so the app's resolver
     * calls reach this object.
     */
    final MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");

    File copy(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saga Summertime Wallpapers"), name);
    }

    byte[] photo(int position) throws IOException {
        // Reads the raw bytes of the photo asset at that position, for byte-for-byte comparison.
        try (InputStream in = app.getAssets().open(asset(array("photo_files")[position]))) {
            return in.readAllBytes();
        }
    }

    /** Long-presses the cell and picks the menu item with that title. */
    void pick(Activity gallery, int position, int itemTitle) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(position).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by title, not by index, so a change in menu order doesn't break
            // the tests.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(app.getString(itemTitle))) {
                shadowOf(menu).clickOnItem(i);
                // Idling runs the work the click posts to the main thread before the test checks
                // its effects.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + app.getString(itemTitle));
    }

    Intent chooser(Activity gallery, int title) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real intent as its EXTRA_INTENT, and that inner intent is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    void assertSetAsOffered(Activity gallery, File copy, long row) throws IOException {
        assertArrayEquals(photo(2), Files.readAllBytes(copy.toPath()));
        // The most recent broadcast must be the scan request for the copy.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        Intent setAs = chooser(gallery, R.string.set_as_chooser_title);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), setAs.getData());
    }

    @Test
    public void wallpaperItemCopiesThePhotoToPicturesAndOffersSetAsForItsMediaStoreRow() throws Exception {
        // Granted up front, so no permission request or rationale interrupts the flow.
        shadowOf(app).grantPermissions(WRITE);
        Activity gallery = start(screen(""), null);
        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        // First run: the copy is wallpaper.jpg, and since no row holds that path, the app inserts
        // one as row 1.
        assertSetAsOffered(gallery, copy("wallpaper.jpg"), 1);
        assertEquals(1, media.paths.size());

        // The next copy gets a new name; a row the media scanner already made for it is used.
        media.paths.add(copy("wallpaper1.jpg").getAbsolutePath());
        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        // Row 2 is the path added above; the count staying at 2 shows that no insert followed.
        assertSetAsOffered(gallery, copy("wallpaper1.jpg"), 2);
        assertEquals(2, media.paths.size());
    }

    @Test
    public void withoutThePermissionTheWallpaperItemAsksForItAndOnlyAGrantFinishesTheJob() throws Exception {
        Activity gallery = start(screen(""), null);
        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 ties the request to the result calls below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // Robolectric records the system permission dialog as a started activity, which this call
        // consumes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        // An empty result, as for a cancelled request, and then a denial must both leave no copy
        // and start nothing.
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        shadowOf(app).grantPermissions(WRITE);
        // The shadow grants the permission before the result is delivered, so the two agree.
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsOffered(gallery, copy("wallpaper.jpg"), 1);
    }

    @Test
    public void whereTheRationaleIsDueOkRequestsThePermissionAndDismissDoesNot() {
        // Makes the rationale due, so the app shows its explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        Activity gallery = start(screen(""), null);
        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        // This is the support AlertDialog, unlike the framework dialog the menu uses.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.dismiss), rationale.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLastRequestedPermission stays null only while no request has been made, so Dismiss
        // must not request.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ok), rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    /** Robolectric's own shadow of WallpaperManager needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerShadow {
        /**
         * Static, so the test can read the bytes that the shadow received.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = stream.readAllBytes();
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperManagerShadow.class)
    public void whereNoSetAsChooserStartsTheAssetBecomesTheWallpaperWithOneConfirmation() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // Set-as chooser can't start and the asset must go to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Activity gallery = start(screen(""), null);
        pick(gallery, 2, R.string.photo_context_menu_wallpaper);
        // The asset's exact bytes must reach setStream, not a re-encoded image.
        assertArrayEquals(photo(2), WallpaperManagerShadow.wallpaper);

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts but only one toast: the confirmation is shown once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareItemOffersThePhotoAssetThroughTheAppsProvider() throws Exception {
        Activity gallery = start(screen(""), null);
        pick(gallery, 2, R.string.photo_context_menu_share);
        Intent send = chooser(gallery, R.string.share_using);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's authority is the provider's class name under the package.
        assertEquals(PACKAGE + ".provider.FileAssetProvider", stream.getAuthority());
        // The provider must be exported for other apps to open the URI.
        assertTrue("other apps can't read it", app.getPackageManager().resolveContentProvider(stream.getAuthority(), 0).exported);
        // getType guesses from the file name, so the asset's name must end in a JPEG extension.
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // Opening the stream goes through openAssetFile, so the asset must open as a file
            // descriptor.
            assertArrayEquals(photo(2), in.readAllBytes());
        }
    }
}
