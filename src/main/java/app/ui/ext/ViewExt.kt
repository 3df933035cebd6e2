/*
 * UI helpers for loading theme backgrounds, bitmaps, fonts and images through Glide, converting dp
 * to px, navigating without crashing, building the ViewModelFactory from QuotesApp, and setting up
 * the window. A background string is a color when it starts with "#", a URL when isUrl accepts it,
 * and otherwise a file name under the asset folder theme/bg; fonts use theme/ttf the same way. The
 * suspend loaders block on Glide's submit().get() inside Dispatchers.IO, while loadImage and
 * setFont return at once and finish later.
 */
package app.ui.ext

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.IdRes
import androidx.core.net.toUri
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController
import androidx.preference.R
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.ui.ViewModelFactory
import timber.log.Timber
import kotlin.math.roundToInt

suspend fun Context.loadThemeDrawable(
    path: String?,
    @AttrRes primaryColor: Int = R.attr.colorPrimary
): Drawable =
    if (path.isNullOrEmpty())
        resolveDrawableAttr(primaryColor)
    else {
        if (path.startsWith("#")) {
            // Text that parseColorOrNull rejects gives color 0, which draws as fully transparent.
            ColorDrawable(AppUtils.parseColorOrNull(path) ?: 0)
        } else {
            val imgUri =
                if (path.isUrl())
                    path.toUri()
                else
                    "file:///android_asset/theme/bg/$path".toUri()
            try {
                // submit().get() blocks until Glide finishes, so it waits on the IO dispatcher. Any
                // failure falls back to the theme color.
                withContext(Dispatchers.IO) {
                    Glide
                        .with(this@loadThemeDrawable)
                        .asDrawable()
                        .load(imgUri)
                        .error(resolveDrawableAttr(primaryColor))
                        .placeholder(resolveDrawableAttr(primaryColor))
                        .submit()
                        .get()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                resolveDrawableAttr(primaryColor)
            }
        }
    }

/**
 * There is no catch here, so a failed load throws out of submit().get() to the caller; the
 * attribute drawables only serve as Glide's error and placeholder.
 */
suspend fun Context.loadBitmap(
    uri: Uri,
    @AttrRes primaryColor: Int
): Bitmap =
    withContext(Dispatchers.IO) {
        Glide
            .with(this@loadBitmap)
            .asBitmap()
            .load(uri)
            .error(resolveDrawableAttr(primaryColor))
            .placeholder(resolveDrawableAttr(primaryColor))
            .submit()
            .get()
    }


/**
 * Screen height from the context's display metrics, not the view's measured size.
 */
val View.windowHeight
    get() = context.resources.displayMetrics.heightPixels

val View.windowWidth
    get() = context.resources.displayMetrics.widthPixels

/**
 * Uses the system density and does not round; the Int overload rounds, so 3 dp at density 2.625
 * gives 7.875 and then 8.
 */
fun View.dpToPx(dp: Float) = dp * Resources.getSystem().displayMetrics.density
fun View.dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Builds a deep-link uri ending in the quote id and passes it to the uri navigateSafe, so an
 * unknown link is dropped silently.
 */
fun Fragment.navigateByQuote(quoteId: String) =
    navigateSafe("https://motivation.easylife.studio/quote/$quoteId".toUri())

fun Fragment.navigateSafe(
    @IdRes id: Int,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null,
    navExtras: Navigator.Extras? = null,
) {
    // findNavController throws when the fragment has no NavController, and navigate throws for an
    // unknown id; both are logged and swallowed.
    try {
        findNavController().navigate(id, bundle, navOptions, navExtras)
    } catch (t: Throwable) {
        Timber.e(t, "navigateSafe failed")
    }

}

fun Fragment.navigateSafe(
    uri: Uri,
    navOptions: NavOptions? = null,
    navExtras: Navigator.Extras? = null,
) {
    try {
        // Works like the id overload, but a failure is swallowed without logging.
        findNavController().navigate(uri, navOptions, navExtras)
    } catch (t: Throwable) {
    }

}

fun Fragment.getViewModelFactory() =
    requireContext().applicationContext.let {
        // Throws ClassCastException if the application is not a QuotesApp; requireContext throws
        // when the fragment is detached.
        val app = it as QuotesApp
        ViewModelFactory(app, app.repository)
    }

fun Fragment.getThemeColor(@AttrRes colorId: Int) = AppUtils.getThemeColor(requireContext(), colorId)

fun TextView.setFont(fontName: String?) {
    if (fontName.isNullOrEmpty())
        // A null or empty name resets the view to the default typeface.
        typeface = null
    else
        if (fontName.isUrl())
            // The current typeface stays until the download finishes, and stays unchanged if it
            // fails.
            loadFont(fontName)
        else
            try {
                typeface = Typeface.createFromAsset(context.assets, "theme/ttf/$fontName")
            } catch (e: Exception) {
                // A missing or unreadable asset font also falls back to the default typeface.
                typeface = null
            }
}

// Downloads the font in the background and applies it on the main thread.
private fun TextView.loadFont(fontName: String) {
    GlobalScope.launch(Dispatchers.IO) {
        try {
            val fontFile = Glide
                .with(context)
                .downloadOnly()
                .load(fontName)
                .run {
                    // Blocks this IO thread until Glide returns the downloaded or cached file.
                    submit().get()
                }
            // A child coroutine on Main, because the typeface is set on the UI thread.
            launch(Dispatchers.Main) {
                try {
                    typeface = Typeface.createFromFile(fontFile)
                } catch (e: Exception) {
                    typeface = null
                }
            }
        } catch (t: Throwable) {
            Timber.e(t, "failed load font:${fontName}")
        }
    }
}

/**
 * Starts a Glide request into the view and returns at once; transition is the cross-fade length in
 * milliseconds, and place and error are optional drawable resource ids.
 */
fun ImageView.loadImage(
    imagePath: String?,
    transition: Int = 300,
    place: Int? = null,
    error: Int? = null
) {
    if (imagePath != null && imagePath.startsWith("#")) {
        // A "#" color is set directly without Glide.
        setImageDrawable(ColorDrawable(AppUtils.parseColorOrNull(imagePath) ?: 0))
    } else {
        val imgUri =
            if (imagePath.isUrl()) Uri.parse(imagePath) else "file:///android_asset/theme/bg/$imagePath".toUri()
        Glide
            .with(context)
            .asDrawable()
            .load(imgUri)
            .apply { place?.let { placeholder(it) }; error?.let { this.error(it) } }
            .transition(withCrossFade(transition))
            .into(this)
    }
}

fun FragmentActivity.getViewModelFactory() =
    (application as QuotesApp).let { ViewModelFactory(it, it.repository) }

fun getVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

/**
 * Opens the destination whose deep link matches the uri; a uri the graph does not know is logged
 * and dropped.
 */
fun NavController.navigateSmart(uri: Uri, navOptions: NavOptions?, navExtras: Navigator.Extras?) {
    // NavController.navigate(uri) throws IllegalArgumentException for a link the graph lacks, so
    // the check comes first.
    if (graph.hasDeepLink(uri)) {
        navigate(uri, navOptions, navExtras)
    } else {
        Timber.w("No destination for $uri")
    }
}

/** dp to px, for views not yet made (the bubble): the same density as View.dpToPx. */
fun Context.dip(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Uses the context's own resources, while dpToPx and dip use the system resources.
 */
fun Context.getScreenWidth() = resources.displayMetrics.widthPixels

/** Logs a bundle's entries as key=value (saved and restored pager state, push extras). */
fun printBundle(bundle: Bundle) = Timber.d(bundle.keySet().joinToString(transform = BundleEntryFormatter(bundle)))

/** Draws the activity behind a transparent status bar (true), or inside the system bars (false). */
fun setupWindow(activity: Activity, transparent: Boolean) {
    // When transparent is true this passes false, so content draws behind the system bars.
    WindowCompat.setDecorFitsSystemWindows(activity.window, !transparent)
    // When transparent is false the status bar color is left unchanged.
    if (transparent) activity.window.statusBarColor = Color.TRANSPARENT
}

/** The quotes screen's animators: the caller sets values and listeners; they run linearly. */
object AnimatorFactory {
    /**
     * An ObjectAnimator with no target or property set.
     */
    fun newAnimator(durationMs: Long): ValueAnimator = ObjectAnimator().apply { duration = durationMs }

    fun configure(animator: ValueAnimator) {
        // This is separate from newAnimator, so an animator never passed here keeps
        // ValueAnimator's default accelerate-decelerate interpolator.
        animator.interpolator = LinearInterpolator()
    }
}
