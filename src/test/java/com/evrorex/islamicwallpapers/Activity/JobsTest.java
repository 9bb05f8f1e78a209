/*
 * Robolectric tests that drive SavedActivity and ShareActivity through their views. Results are
 * read from AppState's static fields, the MediaStore rows, the WallpaperManager shadow, toasts and
 * the intents the activities start. The screens share AppState's static fields, so each test
 * clears them first; otherwise a previous test's selection would carry over. The helpers start an
 * activity and then idle the main looper, insert or list media rows, and unwrap the share
 * chooser's intent.
 */
package com.evrorex.islamicwallpapers.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.islamicwallpapers.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.MediaProvider;
import util.AppState;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Robolectric's application, used for the content resolver, the connectivity service and the
     * wallpaper manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test and is also called partway through a test to drop a selection that a
     * download has just made.
     */
    @Before
    public void resetAppState() {
        AppState.imageIndex = 0;
        AppState.selectedImagePath = null;
        AppState.selectedImageUri = null;
    }

    @Test
    public void albumWithNothingSavedShowsEmptyText() {
        SavedActivity album = start(SavedActivity.class);
        assertEquals("Saved Album", album.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_text).getVisibility());
        assertNull(((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter());
    }

    /**
     * Three rows go in: two under Download/Wallpapers/Saved/ and one under Other/. Only the two
     * Saved rows may be listed, with the second-inserted row at position 0.
     */
    @Test
    public void albumListsOnlyTheSavedFolderNewestFirstInHalfWidthCells() {
        insert("20260101_120000", "Saved");
        Uri newer = insert("20260102_120000", "Saved");
        insert("20260103_120000", "Other");
        SavedActivity album = start(SavedActivity.class);
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, album.findViewById(R.id.empty_text).getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // The cell's container is expected to be 180 pixels wide on Robolectric's default screen.
        assertEquals(180, cell.findViewById(R.id.item_container).getLayoutParams().width);
        cell.performClick();
        // Only the trailing row ids are compared, so the Uri the album builds need not share the
        // inserted Uri's base.
        assertEquals(ContentUris.parseId(newer), ContentUris.parseId(AppState.selectedImageUri));
    }

    // What download saved is listed; tapped and shared, it is sent as it is
    @Test
    public void downloadedImageTappedInAlbumIsSharedWithoutSavingAgain() {
        // A download on a fresh ShareActivity saves the wallpaper at imageIndex 0 and records the
        // new Uri.
        start(ShareActivity.class).findViewById(R.id.download_button).performClick();
        Uri saved = AppState.selectedImageUri;
        // Clearing the selection here means the album tap, not the earlier download, must set it.
        resetAppState();
        SavedActivity album = start(SavedActivity.class);
        ((RecyclerView) album.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ContentUris.parseId(saved), ContentUris.parseId(AppState.selectedImageUri));
        assertFalse(AppState.selectedImagePath.isEmpty());
        // The share screen is built from the very intent the album started, as the system would
        // launch it.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.share_button).performClick();
        assertEquals(AppState.selectedImageUri, sharedStream(share));
        // A single row still exists, so sharing an image that was already saved did not insert
        // another.
        assertEquals(1, savedRows().getCount());
    }

    @Test
    public void previewShowsTheChosenWallpaperWithControlsSizedFromTheScreen() throws InterruptedException {
        // Index 2 picks the third bundled wallpaper.
        AppState.imageIndex = 2;
        ShareActivity share = start(ShareActivity.class);
        assertEquals("Set Image", share.getSupportActionBar().getTitle());
        assertEquals(270, share.findViewById(R.id.set_wallpaper_button).getLayoutParams().width);
        ImageView preview = share.findViewById(R.id.preview_image);
        // The preview image arrives from background work, so this polls up to 100 times at 20 ms
        // (about two seconds). It idles the main looper on each pass so that results posted back
        // are delivered.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
    }

    @Test
    public void offlineNoAdsAndSetWallpaperSetsAtOnce() {
        // With a null active network, AppState.isNetworkAvailable returns false.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShareActivity share = start(ShareActivity.class);
        // With no network, no banner view is added to the container.
        assertEquals(0, ((ViewGroup) share.findViewById(R.id.ad_container)).getChildCount());
        share.findViewById(R.id.set_wallpaper_button).performClick();
        assertEquals("Wallpaper set!", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper());
    }

    @Test
    public void onlineBannerShowsAndTheAdDialogGatesTheWallpaper() {
        ShareActivity share = start(ShareActivity.class);
        // Robolectric reports a connected network by default, so the banner is added as the
        // container's first child.
        assertTrue(((ViewGroup) share.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
        // android.R.id.button2 is the dialog's negative button; pressing it must set no wallpaper
        // and show no toast.
        pressInAdDialog(share, android.R.id.button2);
        assertNull(wallpaper());
        assertEquals(0, ShadowToast.shownToastCount());
        // android.R.id.button1 is the positive button. RewardedInterstitialAd.show grants the
        // reward before it returns, so the wallpaper is set by the time the looper is idled.
        pressInAdDialog(share, android.R.id.button1);
        assertEquals("Wallpaper set!", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper());
    }

    @Test
    public void downloadSavesOneJpegIntoTheSavedFolderThenOnlyToasts() {
        ShareActivity share = start(ShareActivity.class);
        share.findViewById(R.id.download_button).performClick();
        // The second press must not insert a second row; it only shows the toast again.
        share.findViewById(R.id.download_button).performClick();
        assertEquals("Download Successfully.", ShadowToast.getTextOfLatestToast());
        Cursor rows = savedRows();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Column 2 is MIME_TYPE and column 1 is DATA, following the projection order in savedRows.
        assertEquals("image/jpeg", rows.getString(2));
        assertEquals(rows.getString(1), AppState.selectedImagePath);
        assertTrue(AppState.selectedImagePath.contains("/Download/Wallpapers/Saved/"));
        // The file at the recorded path must hold bytes, not just have a row.
        assertTrue(new File(AppState.selectedImagePath).length() > 0);
    }

    @Test
    public void downloadAndShareThatCannotSaveSayErrorAndSendNothing() {
        // Replaces the registered media provider for this test with one whose insert returns null,
        // so every save fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
        });
        ShareActivity share = start(ShareActivity.class);
        share.findViewById(R.id.download_button).performClick();
        share.findViewById(R.id.share_button).performClick();
        // One toast per button, and the later one reads "Error!". No chooser is started and no
        // path is recorded.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertNull(AppState.selectedImagePath);
    }

    @Test
    public void shareSavesFirstThenSendsTheSavedImage() {
        ShareActivity share = start(ShareActivity.class);
        // Sharing with nothing selected must first save the image and then send the Uri it saved.
        share.findViewById(R.id.share_button).performClick();
        assertNotNull(AppState.selectedImageUri);
        assertEquals(AppState.selectedImageUri, sharedStream(share));
        assertEquals(1, savedRows().getCount());
    }

    @Test
    public void upArrowFinishesEachScreen() {
        // Each screen must finish when its up arrow, the home menu item, is pressed.
        for (Class<? extends AppCompatActivity> type : new Class[]{SavedActivity.class, ShareActivity.class}) {
            Activity activity = start(type);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * setup takes the activity through create, start, resume and visible. Idling afterwards runs
     * the work those steps posted to the main looper.
     */
    private static <T extends AppCompatActivity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Adds a JPEG row under Download/Wallpapers/<folder>/ in the external Files collection and
     * returns its Uri. host.MediaProvider then sets the row's bucket_display_name to that folder.
     */
    private Uri insert(String name, String folder) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/Wallpapers/" + folder + "/");
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * The query has no selection, so every row of the collection is returned. Counts therefore
     * cover all folders.
     */
    private Cursor savedRows() {
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
    }

    /**
     * The system wallpaper bitmap the shadow holds, or null until one has been set.
     */
    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static void pressInAdDialog(ShareActivity share, int button) {
        share.findViewById(R.id.set_wallpaper_button).performClick();
        // The rewarded ad's load reports back through a post to the main looper, so idling lets
        // the dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The image a share chooser sends
    private static Uri sharedStream(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent it wraps as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
