/*
 * Exercises the gentleman screen's jobs under native graphics, so decoded pixels hold real
 * colours. The tests cover filling the gallery and resetting counters at launch, showing the
 * selected item in the preview, setting the wallpaper, saving to Downloads once storage permission
 * is granted, and sharing a PNG through a chooser. Each test clears the server node and launches a
 * new activity. Counters are read back from the "explaining" preferences, and the first and second
 * wallpapers are told apart by the centre pixels RED and BLUE.
 */
package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    /**
     * Opaque ARGB colours expected at the centre of the first wallpaper, wall_red, and of the
     * second.
     */
    private static final int RED = 0xFFC62828, BLUE = 0xFF1565C0;

    @Before
    public void noServerNode() {
        AppHarness.clearServer();
    }

    @Test
    public void launchFillsGalleryAndResetsLaunchCounters() {
        // Four counters are seeded. After launch, foley goes from 4 to 5 and the other three read
        // 0. The default -1 in the asserts shows that 0 was actually written, not merely that the
        // key is missing.
        AppHarness.prefs().edit().putLong("foley", 4).putLong("guns", 3).putLong("tempted", 2).putLong("rockwell", 6).commit();
        gentleman gallery = AppHarness.launch().get();

        // The adapter holds one item for each entry of R.array.enjoyed.
        int wallpapers = gallery.getResources().getStringArray(R.array.enjoyed).length;
        assertEquals(wallpapers, ((Gallery) gallery.findViewById(R.id.rajan)).getAdapter().getCount());
        assertEquals(5, AppHarness.prefs().getLong("foley", 0));
        assertEquals(0, AppHarness.prefs().getLong("guns", -1));
        assertEquals(0, AppHarness.prefs().getLong("tempted", -1));
        assertEquals(0, AppHarness.prefs().getLong("rockwell", -1));
    }

    @Test
    public void choosingAnItemShowsItsImageInThePreview() {
        gentleman gallery = AppHarness.launch().get();
        ((Gallery) gallery.findViewById(R.id.rajan)).setSelection(1);
        // Idling lets the selection callback load item 1 into the preview before it is read.
        AppHarness.idle();

        Bitmap preview = ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.sabbath)).getDrawable()).getBitmap();
        assertEquals(BLUE, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    @Test
    public void setAsWallpaperCountsAndOpensTheResultScreen() {
        gentleman gallery = AppHarness.launch().get();
        MainActivity result = AppHarness.setAndOpenResult(gallery).get();

        // The shadow keeps the bitmap set for FLAG_SYSTEM. A RED centre shows that item 0, the
        // default selection, was set.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(RED, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
        // One set raises both guns and blah by 1.
        assertEquals(1, AppHarness.prefs().getLong("guns", 0));
        assertEquals(1, AppHarness.prefs().getLong("blah", 0));
        assertEquals("Wallpaper set", ((TextView) result.findViewById(R.id.spotted)).getText().toString());
    }

    @Test
    public void saveAsksForStorageThenCopiesTheImageIntoDownloads() throws Exception {
        gentleman gallery = AppHarness.launch().get();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wallpaper_wall_red.png");

        // The first click only asks for WRITE_EXTERNAL_STORAGE. Nothing is written, and the
        // permission request is the only activity started.
        gallery.findViewById(R.id.subject).performClick();
        assertTrue(shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(saved.exists());
        assertOnlyThePermissionRequestStarted(gallery);

        // Granting replays the permission result, and the save then goes ahead.
        grantStorage(gallery);
        byte[] original;
        // The saved file must equal the raw resource byte for byte, so the image is copied, not
        // re-encoded.
        try (InputStream in = gallery.getResources().openRawResource(R.drawable.wall_red)) {
            original = in.readAllBytes();
        }
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        // The save also inserts a MediaStore row whose _data column holds the saved file's path.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(saved.getAbsolutePath(), inserts.get(0).getContentValues().getAsString("_data"));
        assertEquals(1, AppHarness.prefs().getLong("tempted", 0));
        assertEquals(1, AppHarness.prefs().getLong("workflow", 0));

        MainActivity result = Robolectric.buildActivity(MainActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertEquals("Saved to Downloads as wallpaper_wall_red.png", ((TextView) result.findViewById(R.id.spotted)).getText().toString());

        // Now that permission is held, a second click saves at once over the same file name.
        gallery.findViewById(R.id.subject).performClick();
        assertArrayEquals("saving again replaces the file", original, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareWritesAPngAndSendsItsContentUriThroughAChooser() throws Exception {
        gentleman gallery = AppHarness.launch().get();
        // Sharing also waits for the storage permission before anything is written.
        gallery.findViewById(R.id.frances).performClick();
        assertOnlyThePermissionRequestStarted(gallery);

        grantStorage(gallery);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share wallpaper", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The typed getParcelableExtra overloads exist from API 33 on.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        File shared = new File(new File(gallery.getCacheDir(), "shared"), "image.png");
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        assertEquals("com.cytalia.wallpaperhd", uri.getAuthority());
        assertEquals("image/png", send.getType());
        // The content URI under the package's authority is read through the content resolver, and
        // its first pixel must be RED.
        try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertEquals(RED, image.getPixel(0, 0));
        }
        assertTrue(shared.exists());
    }

    private static void assertOnlyThePermissionRequestStarted(gentleman gallery) {
        // The first call takes the permission request. A null from the second call shows that
        // nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /** The user allows storage: the platform grants it and answers the app's request. */
    private static void grantStorage(gentleman gallery) {
        // Permissions are granted on the application shadow so later permission checks pass.
        // onRequestPermissionsResult is then called with the request code the app used, as the
        // platform would.
        String[] asked = shadowOf(gallery).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode, asked, granted);
    }
}
