// Host workaround, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
// class in its method signatures, and the Android 15 jar lacks it, so WallpaperManager fails to
// load under Robolectric until the name resolves. Nothing creates or calls it.
package android.app.wallpaper;

/**
 * Only the fully qualified name matters, so keep this package and class name unchanged.
 */
public final class WallpaperDescription {
}
