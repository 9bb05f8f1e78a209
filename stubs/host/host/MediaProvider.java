// Stand-in for Android's media provider: it hands everything to Robolectric's FakeMediaProvider,
// which names an image's bucket after the top folder of its relative path ("Download"), and after
// each insert sets bucket_display_name to the folder that holds the file, as Android does.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private ContentProvider fake;

    @Override
    public boolean onCreate() {
        fake = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = fake.insert(uri, values);
        ContentValues bucket = new ContentValues();
        try (Cursor cursor = fake.query(inserted, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            bucket.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(cursor.getString(0)).getParentFile().getName());
        }
        fake.update(inserted, bucket, null, null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return fake.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return fake.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fake.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return fake.getType(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return fake.openFile(uri, mode);
    }
}
