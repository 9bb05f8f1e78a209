package model;

import android.net.Uri;

/**
 * A saved wallpaper: a file path below Android 10, a MediaStore Uri from Android 10 on. An item
 * made from a Uri gives the Uri's text as its path, so ShareActivity treats it as already saved.
 */
public class ImageItem {

    private String path;
    private Uri uri;

    public ImageItem(String path) {
        this.path = path;
    }

    public ImageItem(Uri uri) {
        this.uri = uri;
        this.path = uri.toString();
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
