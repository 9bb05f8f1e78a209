/*
 * Launches one app activity under Robolectric and walks it through a comma-separated list of
 * presses, printing what each press leads to. Native graphics mode makes view drawing produce real
 * pixels, so the screenshots show the screens. The current activity, a step counter and the toast
 * count taken before each press carry state between presses. After a press, settle lets posted
 * work finish. Then any new toast, a showing dialog, the finishing flag and the next started
 * intent are reported, and an intent that names a component becomes the new current activity.
 */
package com.evrorex.islamicwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: mvn test -Dtest=Start -Dactivity=ShareActivity [-Dclick=download_button,share_button]
 * [-Doffline=true] launches the activity as the launcher would, writes target/<activity>.png, prints its views, then
 * presses each named view (an app id, button1/button2 of a dialog, home, back) and prints what came
 * of it. An activity of the app that a press starts is launched in turn; a name that ends in
 * Activity launches that activity from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property is exactly "true". The network
        // is cleared before launch so the first screen already sees it as offline.
        if (Boolean.getBoolean("offline")) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        Activity activity = launch(System.getProperty("activity", "ShareActivity"));
        String clicks = System.getProperty("click", "");
        int step = 0;
        // Splitting an empty string would yield one empty name, so an empty property gives no
        // presses at all.
        for (String click : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            String name = click.trim();
            // A name ending in Activity is launched from the launcher instead of being pressed.
            if (name.endsWith("Activity")) {
                activity = launch(name);
                continue;
            }
            // The count from before the press lets only a toast the press itself caused be
            // printed.
            int toasts = ShadowToast.shownToastCount();
            press(activity, name);
            settle();
            System.out.println("\n== pressed " + name);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog that is already dismissed, so isShowing decides
            // whether it is reported and photographed.
            boolean dialogShowing = dialog != null && dialog.isShowing();
            if (dialogShowing) {
                System.out.println("dialog:");
                printViews(dialog.getWindow().getDecorView(), "  ");
            }
            System.out.println("finishing: " + activity.isFinishing());
            // getNextStartedActivity takes the intent off the queue, so each started intent is
            // reported once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + describe(started));
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                if (inner != null) {
                    System.out.println("  chooser's intent: " + describe(inner));
                }
                // An intent without a component is only printed, never launched.
                if (started.getComponent() != null) {
                    activity = launch(started);
                }
            }
            // Each file name gets the next step number, e.g. a second press of share_button on
            // ShareActivity writes target/ShareActivity-2-share_button.png.
            screenshot(dialogShowing ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                    activity.getClass().getSimpleName() + "-" + (++step) + "-" + name);
        }
    }

    private Activity launch(String activityName) throws Exception {
        // An explicit launcher intent, e.g. "SavedActivity" becomes
        // com.evrorex.islamicwallpapers.Activity.SavedActivity.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evrorex.islamicwallpapers", "com.evrorex.islamicwallpapers.Activity." + activityName));
    }

    private Activity launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        // The cast assumes an AppCompatActivity that has a support action bar; otherwise getTitle
        // fails.
        System.out.println("\n== " + type.getSimpleName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        printViews(activity.getWindow().getDecorView(), "  ");
        screenshot(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    // Runs the main looper until Glide's background loads have come back to it
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling with 50 ms sleeps give background threads about one second to
        // post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void press(Activity activity, String name) {
        // back and home are handled before any id lookup, so neither needs to name a view.
        if (name.equals("back")) {
            activity.onBackPressed();
            return;
        }
        if (name.equals("home")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            return;
        }
        // getIdentifier returns 0 when no id has the name. The app's ids are tried first, then the
        // platform's, so button1 and button2 resolve to the framework dialog buttons.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, and the activity only when the dialog has no view
        // with that id.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        // A touch lands on the nearest clickable view
        while (!view.isClickable()) {
            // For example, a text view inside a clickable container passes the press to the
            // container.
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static String describe(Intent intent) {
        // String.valueOf turns a null action into the text "null" instead of failing.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            text.append(' ').append(intent.getComponent().getShortClassName());
        }
        text.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append("\n    ").append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    private static void printViews(View view, String indent) {
        String line = view.getClass().getSimpleName();
        // Ids from View.generateViewId stay at or below 0x00FFFFFF, while resource ids carry a
        // package byte above it. Only resource ids are looked up by name.
        if (view.getId() > 0x00FFFFFF) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view.getVisibility() != View.VISIBLE) {
            line += view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        }
        // Width and height are in pixels, as the last layout set them.
        System.out.println(indent + line + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View view, String name) throws Exception {
        // createBitmap throws when either size is zero, so a view that has not been laid out fails
        // here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        String path = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }
}
