/*
 * Shows the wallpapers saved to the app's download folder as a two-column staggered grid, and
 * opens ShareActivity for the one tapped. onCreate reads the screen size into static fields and
 * queues a banner ad when the network is up. It then picks a loader by platform level: on Android
 * 10 and later a MediaStore query yields content URIs, and earlier a directory listing yields file
 * paths. The inner adapter draws each ImageItem from whichever of the two it was built with, and a
 * tap copies both the path and the URI of that item into AppState before starting ShareActivity.
 */
package com.evrorex.islamicwallpapers.Activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.islamicwallpapers.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import model.ImageItem;

import util.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedActivity extends AppCompatActivity {

    /**
     * Filled from the display metrics in onCreate and passed into ImageAdapter, which sizes each
     * grid cell from them; being public static, they hold whatever the last onCreate wrote.
     */
    public static int screenWidth;
    public static int screenHeight;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private StaggeredGridLayoutManager layoutManager;
    private FrameLayout adContainer;
    private AdView adView;

    // Banner width in dp; falls back to the screen width while the container is not laid out yet
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Width is 0 until the container has been measured, which is why onCreate defers
        // loadBannerAd through post.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp and truncates: 1080 px at density 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (adWidthPixels / density);



        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {

        // A new AdView is built on every call, and removeAllViews drops any earlier one so the
        // container holds a single banner.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The size is read after the view is added, but it depends on the container's own width,
        // so the container should already be laid out for the measured width to be used.
        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        getSupportActionBar().setTitle("Saved Album");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;





        adContainer = findViewById(R.id.ad_container);

        // Without a network no banner is requested and the container stays empty. post queues the
        // load on the container's message queue, so it runs after the current layout pass and
        // getAdSize can usually see a measured width.
        if (AppState.isNetworkAvailable(this)) {
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }




        recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that its own size does not depend on the adapter's contents; cell
        // sizes are fixed separately in ImageViewHolder.
        recyclerView.setHasFixedSize(true);

        emptyView = findViewById(R.id.empty_text);

        // Two vertical columns, each cell half the screen width as set in ImageViewHolder.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Android 10 and later read the saved images through MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<ImageItem> imageItems = loadImagesFromMediaStore();

            // An empty or null list shows the empty text and leaves the RecyclerView without an
            // adapter.
            if (imageItems != null) {
                if (imageItems.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    ImageAdapter imageAdapter = new ImageAdapter(SavedActivity.this, imageItems, screenWidth, screenHeight);
                    recyclerView.setAdapter(imageAdapter);

                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Before Android 10 the saved folder is listed straight from the file system, so the
            // items carry file paths instead of URIs.
            List<ImageItem> imageItems = loadImagesFromDownloads();

            if (imageItems != null) {
                if (imageItems.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    ImageAdapter imageAdapter = new ImageAdapter(SavedActivity.this, imageItems, screenWidth, screenHeight);
                    recyclerView.setAdapter(imageAdapter);

                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow goes through onBackPressed, which only finishes this activity
        // and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds Download/<app folder>/<saved folder> from two string resources, the same path
     * ShareActivity writes to before Android 10, and creates the folders when absent, so a first
     * visit returns an empty list rather than null.
     */
    private List<ImageItem> loadImagesFromDownloads() {
        File downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        File downloadFolder = new File(downloadsFolder, getString(R.string.app_folder_name));
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        File savedFolder = new File(downloadFolder, getString(R.string.saved_folder_name));

        List<ImageItem> imageItems = new ArrayList<>();

        if (savedFolder.exists()) {

            String[] fileNames = savedFolder.list();

            // File.list returns names in no guaranteed order; the loop walks them from last to
            // first, and each item gets the full absolute path that bindImage and ShareActivity
            // later load from.
            if ((savedFolder.listFiles() != null) && (fileNames.length != 0)) {
                for (int i = fileNames.length - 1; i >= 0; i--) {
                    imageItems.add(new ImageItem(savedFolder.getAbsolutePath() + File.separator + fileNames[i]));
                }
            }
        } else {
            savedFolder.mkdir();
        }

        return imageItems;
    }
    /**
     * Queries MediaStore for images whose bucket is the saved folder name, the folder
     * ShareActivity's Android 10+ save writes into through RELATIVE_PATH. Sorting DISPLAY_NAME
     * descending puts the newest first, because saved names are yyyyMMdd_HHmmss timestamps that
     * sort by time as plain strings.
     */
    private List<ImageItem> loadImagesFromMediaStore() {
        List<ImageItem> imageItems = new ArrayList<>();
        Uri externalUri;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) externalUri= MediaStore.Images.Media.getContentUri("external");
        else externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE
        };
        String selection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The ? is bound to the saved folder name from selectionArgs, so the name itself is
            // never spliced into the query text.
            selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =? ";
        } else {
            selection = null;
        }
        String[] selectionArgs = new String[]{
                getString(R.string.saved_folder_name)
        };
        String sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME + " DESC";

        Cursor cursor = getContentResolver().query(externalUri, projection, selection, selectionArgs, sortOrder);
        // Both a missing cursor and a cursor with no rows give an empty list; the cursor is closed
        // on this path as well as after the loop.
        if (cursor == null || !cursor.moveToFirst()) {
            Log.d("continue","null return");
            if (cursor != null) {
                cursor.close();
            }

            return imageItems;
        }

        Log.d("continue","not null");
        // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is not in the projection.
        int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
        do {
            long id = cursor.getLong(idColumnIndex);
            String displayName = cursor.getString(displayNameColumnIndex);
            int size = cursor.getInt(sizeColumnIndex);
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            Log.d("continue","path-->"+uri);


            ImageItem imageItem = new ImageItem(uri);
            imageItems.add(imageItem);
        } while (cursor.moveToNext());
        cursor.close();

        return imageItems;
    }



    /**
     * Adapter over the list built in onCreate; nothing here changes the list after construction,
     * so getItemCount stays constant.
     */
    public class ImageAdapter extends RecyclerView.Adapter {

        private List<ImageItem> items;
        private Context context;
        private int screenWidth;
        private int screenHeight;

        public ImageAdapter(Context context, List<ImageItem> items, int screenWidth, int screenHeight) {
            this.items = items;
            this.context = context;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        /**
         * On Android 10 and later items carry a URI and are center-cropped into the cell; earlier
         * ones carry a file path and are loaded without a crop. Both show the placeholder while
         * loading and on error.
         */
        public void bindImage(ImageViewHolder holder, int position) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Glide.with(context).load(items.get(position).getUri()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                            .centerCrop().into(holder.imageView);
                } else {
                    Glide.with(context).load(items.get(position).getPath()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                            .into(holder.imageView);
                }


        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_image, null);
            return new ImageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindImage(((ImageViewHolder) viewHolder), position);
        }

        /**
         * The holder listens for clicks on its whole item view.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RelativeLayout container;
            public ImageView imageView;

            public ImageViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                container = view.findViewById(R.id.item_container);
                // Cell size is derived from the screen, each division truncated on its own: at
                // 1080 x 1920 the width is 540 and the height 640 + 240 = 880 px.
                container.getLayoutParams().width = (screenWidth / 2);
                container.getLayoutParams().height = ((screenHeight / 3) + (screenHeight / 8));

                imageView = view.findViewById(R.id.item_image);
            }

            @Override
            public void onClick(View view) {
                // ShareActivity shares by URI on Android 10 and later and by file path before
                // that, so both values are copied; getPosition gives the item's position at the
                // moment of the click.
                AppState.selectedImagePath = items.get(getPosition()).getPath();
                AppState.selectedImageUri =items.get(getPosition()).getUri();


                Intent intent = new Intent(SavedActivity.this, ShareActivity.class);

                startActivity(intent);
            }
        }
    }
}
