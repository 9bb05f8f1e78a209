/*
 * Shows one bundled wallpaper, chosen by AppState.imageIndex, and offers to set it as the system
 * wallpaper, share it, or save it to Download/<app folder>/<saved folder>. When a rewarded
 * interstitial has loaded, setting the wallpaper goes button, confirmation dialog, ad, and the
 * ad's dismiss callback sets it only once the reward was earned. Share and download read
 * AppState.selectedImagePath and selectedImageUri, which SavedActivity fills for an already saved
 * image, and save first when the path is empty or null. A banner ad loads after layout and follows
 * the activity's lifecycle.
 */
package com.evrorex.islamicwallpapers.Activity;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evrorex.islamicwallpapers.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import dialog.AdDialogFragment;

import util.AppState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView previewImage;
    RelativeLayout rewardButton;
    RelativeLayout shareButton;
    RelativeLayout downloadButton;
    RelativeLayout previewContainer;
    RelativeLayout secondaryContainer;
    int screenWidth;
    int screenHeight;
    /**
     * Decoded once in onCreate from the same resource as the preview; setWallpaper hands this
     * bitmap to WallpaperManager.
     */
    Bitmap wallpaperBitmap;

    boolean rewardEnabled = false;
    /**
     * Set by the reward listener passed to show, and read when the ad is dismissed to decide
     * whether the wallpaper gets set.
     */
    boolean userEarnedReward;
    Context context;

    /**
     * Null means no ad is ready; the reward button then sets the wallpaper without an ad.
     */
    private RewardedInterstitialAd rewardedAd;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * This always saves the bundled resource image, never a file already on disk. Afterwards
     * AppState points at the new copy, and share and download then treat it as already saved.
     * Returns false, with AppState left as it was, when the image could not be saved.
     */
    private boolean saveImageToStorage() {

        // Android 10 and later write through MediaStore: the insert creates a JPEG row whose
        // RELATIVE_PATH makes the saved folder its bucket, the one SavedActivity filters on, and
        // the bytes go through the returned URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(ShareActivity.this.getResources(), AppState.wallpapers[AppState.imageIndex]);
                // A timestamp with one-second resolution, which SavedActivity's descending name
                // sort turns into newest first.
                String pictureFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, pictureFileName);
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_folder_name) + "/" + getString(R.string.saved_folder_name) + "/");
                Uri uri = this.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                // Exceptions from insert or openOutputStream reach the outer catch and return
                // false before AppState is touched.
                OutputStream fos = this.getContentResolver().openOutputStream(uri);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    Log.d("error", "File not found: " + e.getMessage());
                    return false;
                } catch (IOException e) {
                    Log.d("error", "Error accessing file: " + e.getMessage());
                    return false;
                }
                // The content URI is mapped back to a file path by AppState.getFilePath, so later
                // share and download checks see a non-empty path.
                String path = AppState.getFilePath(this, uri);
                File file = new File(path);
                AppState.selectedImagePath = file.getAbsolutePath();
                AppState.selectedImageUri = uri;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {


                // Before Android 10 the image is written directly, as a PNG, into the same public
                // folder that SavedActivity lists.
                Bitmap bitmap = BitmapFactory.decodeResource(ShareActivity.this.getResources(), AppState.wallpapers[AppState.imageIndex]);

                File downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File downloadFolder = new File(downloadsFolder, getString(R.string.app_folder_name));
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                }
                File savedFolder = new File(downloadFolder, getString(R.string.saved_folder_name));

                if (!savedFolder.exists()) {
                    savedFolder.mkdirs();
                }
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // Two saves within one second get the same name, and FileOutputStream then
                // overwrites the earlier file.
                File image = new File(savedFolder.getAbsolutePath() + File.separator + timestamp + ".png");

                FileOutputStream fos = new FileOutputStream(image);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // Only the path is updated on this branch; sharing before Android 10 builds its
                // URI from this path.
                AppState.selectedImagePath = image.getAbsolutePath();


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    // Banner width in dp; falls back to the screen width while the container is not laid out yet
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Zero until measured; onCreate runs loadBannerAd through adContainer.post so the
        // container has a chance to be laid out first.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example 720 px at density 2.0 gives 360 dp.
        int adWidth = (int) (adWidthPixels / density);



        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Shows a dialog with the reward amount and type first; only its onShowAd callback goes on to
     * the ad, and cancelling leaves the wallpaper unchanged.
     */
    private void showRewardedInterstitial(int rewardAmount, String rewardType) {
        AdDialogFragment adDialogFragment = AdDialogFragment.newInstance(rewardAmount, rewardType);
        adDialogFragment.setAdDialogListener(new AdDialogFragment.AdDialogListener() {
            @Override
            public void onShowAd() {
                Log.d("ShareActivity", "The rewarded interstitial ad is starting.");
                ShareActivity.this.showRewardedAd();
            }

            @Override
            public void onCancelAd() {
                Log.d("ShareActivity", "The rewarded interstitial ad was skipped before it starts.");
            }
        });

        adDialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }

    private void loadBannerAd() {

        // Any earlier banner is removed before the new one is added, and this view becomes the one
        // that onResume, onPause and onDestroy act on.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
    private void loadRewardedAd() {
        // Skips the request while an ad is still held, so repeated calls do not load a second one.
        // A failed load leaves rewardedAd null, and the reward button then sets the wallpaper
        // directly.
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad_unit_id), adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("ShareActivity", "onAdFailedToLoad: " + loadAdError.getMessage());
                    ShareActivity.this.rewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    Log.d("ShareActivity", "onAdLoaded");
                    rewardedAd = ad;
                }
            });
        }

    }

    /**
     * Applies wallpaperBitmap as the system wallpaper; WallpaperManager.setBitmap throws
     * IOException on failure, which is reported as an Error toast.
     */
    private void setWallpaper() {

        WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());

        try {
            manager.setBitmap(wallpaperBitmap);
            Toast.makeText(ShareActivity.this, "Wallpaper set!", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            Toast.makeText(ShareActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        }

    }

    private void showRewardedAd() {
        // If the ad is gone by the time the dialog is confirmed, the wallpaper is set without an
        // ad.
        if (rewardedAd == null) {
            Log.d("ShareActivity", "The rewarded interstitial ad wasn't ready yet.");
            setWallpaper();
        } else {
            // The callback is registered before show so the dismiss and failure events reach it.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The used ad is dropped either way, but only the no-reward path loads a new
                    // one, so after a rewarded set the next tap finds rewardedAd null and sets the
                    // wallpaper straight away.
                    if (userEarnedReward) {
                        rewardedAd = null;
                        Log.d("ShareActivity", "onAdDismissedFullScreenContent");
                        setWallpaper();
                    } else {
                        rewardedAd = null;
                        loadRewardedAd();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("ShareActivity", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    // A failed show still sets the wallpaper.
                    rewardedAd = null;
                    setWallpaper();
                }


                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("ShareActivity", "onAdShowedFullScreenContent");
                }
            });

            rewardedAd.show(ShareActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("ShareActivity", "The user earned the reward." + rewardItem);
                    userEarnedReward = true;
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        // A null selectedImagePath makes isEmpty throw NullPointerException, which is handled like
        // an empty path: the image is saved first.
        if (view == shareButton) {
            boolean saved = true;
            try {
                if (AppState.selectedImagePath.isEmpty()) {
                    saved = saveImageToStorage();
                }
            } catch (NullPointerException e) {
                saved = saveImageToStorage();
            }
            // A failed save stops here, so no share is started without a saved image.
            if (!saved) {
                Toast.makeText(ShareActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Android 10 and later share the MediaStore URI directly; earlier versions wrap the
            // file in a FileProvider URI, since plain file URIs cannot be handed to other apps
            // from Android 7 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Lets try : Islamic Wallpapers \n" +
                        Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.wallpapers"));
                shareIntent.putExtra(Intent.EXTRA_STREAM, AppState.selectedImageUri);
                startActivity(Intent.createChooser(shareIntent, "share image using Share"));
            } else {
                File shareImage = new File(AppState.selectedImagePath);
                // The authority must match the provider declared for the app and the file must lie
                // under a path it exposes, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(this, "com.evrorex.islamicwallpapers.fileprovider", shareImage);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Lets try : Islamic Wallpapers \n" + Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.wallpapers"));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "share image using Share"));
            }


        }

        if (view == rewardButton) {

            // With no loaded ad the wallpaper is set at once; otherwise the ad's reward amount and
            // type fill the confirmation dialog.
            if (rewardedAd == null) {
                setWallpaper();
            } else {

                RewardItem rewardItem = rewardedAd.getRewardItem();
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                Log.d("ShareActivity", "The rewarded interstitial ad is ready.");
                showRewardedInterstitial(rewardAmount, rewardType);
            }


        }
        if (view == downloadButton) {
            try {
                // A path that is already set means the image is on disk, so only the success toast
                // is shown. An empty path saves without any toast, while a null path, through the
                // exception, saves and toasts the result.
                if (AppState.selectedImagePath.isEmpty()) {
                    saveImageToStorage();
                } else {
                    Toast.makeText(ShareActivity.this, "Download Successfully.", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                Toast.makeText(ShareActivity.this, saveImageToStorage() ? "Download Successfully." : "Error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        context = this;
        getSupportActionBar().setTitle("Set Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Without a network no rewarded ad is requested, so the reward button sets the wallpaper
        // directly.
        if (AppState.isNetworkAvailable(this)) {
            loadRewardedAd();
        } else {
            rewardedAd = null;
        }


        adContainer = findViewById(R.id.ad_container);


        if (AppState.isNetworkAvailable(this)) {
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }




        previewContainer = findViewById(R.id.preview_container);
        // All sizes follow the screen width: at 1080 px the preview is 1080 x (540 + 360) = 900,
        // the secondary container 540 x 900, the set button 810 x 180, and share and download 270
        // x 270.
        previewContainer.getLayoutParams().width = (screenWidth);
        previewContainer.getLayoutParams().height = ((screenWidth / 2) + (screenWidth / 3));

        secondaryContainer = findViewById(R.id.secondary_container);
        secondaryContainer.getLayoutParams().width = (screenWidth / 2);
        secondaryContainer.getLayoutParams().height = ((screenWidth / 2) + (screenWidth / 3));

        previewImage = findViewById(R.id.preview_image);

        rewardButton = findViewById(R.id.set_wallpaper_button);
        rewardButton.getLayoutParams().width = (screenWidth - (screenWidth / 4));
        rewardButton.getLayoutParams().height = (screenWidth / 6);
        rewardButton.setOnClickListener(this);

        shareButton = findViewById(R.id.share_button);
        shareButton.getLayoutParams().width = (screenWidth / 4);
        shareButton.getLayoutParams().height = (screenWidth / 4);
        shareButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.download_button);
        downloadButton.getLayoutParams().width = (screenWidth / 4);
        downloadButton.getLayoutParams().height = (screenWidth / 4);
        downloadButton.setOnClickListener(this);



        // Both lines read AppState.wallpapers[AppState.imageIndex], so the index must be set
        // before this activity starts; the preview and the wallpaper bitmap come from the same
        // resource.
        Glide.with(this).load(AppState.wallpapers[AppState.imageIndex]).into(previewImage);

        wallpaperBitmap = BitmapFactory.decodeResource(getResources(), AppState.wallpapers[AppState.imageIndex]);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView stays null until the posted banner load runs, and when offline it is never
        // created, hence the null checks here and in onPause and onDestroy.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
