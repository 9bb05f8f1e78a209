// Stand-in for an Android 16 class: Robolectric 4.18.1's WallpaperManager shadow names it, and
// without it WallpaperManager fails at SDK 35. Nothing uses it.
package android.app.wallpaper;

public class WallpaperDescription {
}
