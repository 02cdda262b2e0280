/*
 * Helpers the gallery tests share. Each helper derives a gallery's screen class, resource arrays,
 * title or asset path from its number by the app's naming pattern, so the tests check the app's
 * own resources. start builds an activity and runs it through its lifecycle. shown polls until a
 * decode lands, and assertDecodedFrom compares a shown bitmap with a fresh decode of the asset.
 */
package com.solleTix.Summertimesaga.sagahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the gallery tests share: each runs once per gallery, named by its number. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class GalleryCase {
    static final String PACKAGE = "com.solleTix.Summertimesaga.sagahd";

    @Parameters(name = "Gallery{0}")
    public static Collection<Object[]> galleries() {
        // Each row is one constructor argument, so adding a gallery means adding its number here.
        return Arrays.asList(new Object[][] {{"216776"}, {"216778"}, {"216784"}, {"216785"}});
    }

    final String id;
    final Application app = RuntimeEnvironment.getApplication();

    GalleryCase(String id) {
        this.id = id;
    }

    Class<?> screen(String suffix) {
        try {
            // Example: id 216776 and suffix "_Content" give the class Gallery216776_Content in
            // PACKAGE. A missing class fails the test as an AssertionError.
            return Class.forName(PACKAGE + ".Gallery" + id + suffix);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    String[] array(String name) {
        // getIdentifier returns 0 for an unknown name, and getStringArray then throws
        // Resources.NotFoundException.
        return app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + id + "_" + name, "array", PACKAGE));
    }

    String title() {
        return app.getString(app.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", PACKAGE));
    }

    String asset(String file) {
        return "Gallery" + id + "/gallery_1028697_757457_" + id + "/" + file;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Class<?> type, Intent intent) {
        return Robolectric.buildActivity((Class<T>) type, intent).setup().get();
    }

    /** Waits for the thumbnail loader's background decode and runs the main thread's callbacks. */
    static Bitmap shown(ImageView view) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and then the assertion below
        // fails.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            // Each idle runs ThumbnailCache's posted Runnable once the decode has finished; that
            // Runnable sets the drawable, which ends the loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no image shown", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    void assertDecodedFrom(String assetPath, Bitmap shown) throws IOException {
        try (InputStream in = app.getAssets().open(assetPath)) {
            Bitmap expected = BitmapFactory.decodeStream(in);
            assertEquals(expected.getWidth(), shown.getWidth());
            assertEquals(expected.getHeight(), shown.getHeight());
            // Only the size and the centre pixel are compared, not every pixel.
            assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                    shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }
}
