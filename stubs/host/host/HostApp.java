// The application Robolectric starts for the tests and the start (robolectric.properties): it puts
// the media provider stand-in in place of Robolectric's own.
package host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class HostApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }
}
