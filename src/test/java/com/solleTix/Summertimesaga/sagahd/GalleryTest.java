/*
 * Runs three checks per gallery. The launcher must list the gallery and start it with its title
 * and one decoded thumbnail per photo. A tap on a cell must start the detail screen at that
 * position, showing that photo. Up must lead from the detail screen back to its gallery, while the
 * gallery itself shows no Up.
 */
package com.solleTix.Summertimesaga.sagahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Starting each gallery, its grid of thumbnails, and the detail screen that a tap opens. */
public class GalleryTest extends GalleryCase {
    public GalleryTest(String id) {
        super(id);
    }

    @Test
    public void launcherStartsTheGalleryWithItsTitleAndOneThumbnailPerPhoto() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Uses OR to accumulate, so a match anywhere in the resolved list counts.
            listed |= info.activityInfo.name.equals(screen("").getName());
        }
        assertTrue("not a launcher entry", listed);

        AppCompatActivity gallery = start(screen(""), launcher);
        assertEquals(title(), gallery.getSupportActionBar().getTitle());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] thumbnails = array("photo_index_files");
        // getChildCount counts only the grid's laid-out children, so every thumbnail must fit on
        // the test screen.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertDecodedFrom(asset(thumbnails[i]), shown(grid.getChildAt(i).findViewById(R.id.thumbnail)));
        }
    }

    @Test
    public void tappingAThumbnailOpensThatPhotoInTheDetailScreen() throws Exception {
        Activity gallery = start(screen(""), null);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Cell 1, not 0, so a position that is ignored or left at 0 fails the extra check below.
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(screen("_Content").getName(), opened.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of matching.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        AppCompatActivity detail = start(screen("_Content"), opened);
        assertEquals(title(), detail.getSupportActionBar().getTitle());
        // The detail screen's content view is the ImageView itself, the first child of
        // android.R.id.content.
        ImageView photo = (ImageView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertDecodedFrom(asset(array("photo_files")[1]), shown(photo));
    }

    @Test
    public void upGoesFromTheDetailScreenBackToItsGalleryWhileTheGalleryHasNoUp() throws Exception {
        AppCompatActivity detail = start(screen("_Content"), new Intent().putExtra("index_position", 0));
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Calling onOptionsItemSelected with the home id does what a tap on Up does; true means
        // the screen handled it.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen("").getName(), up.getComponent().getClassName());
        assertTrue(detail.isFinishing());

        AppCompatActivity gallery = start(screen(""), null);
        // With the flag off, the home id starts nothing on the gallery, so its parent lookup finds
        // no class.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
