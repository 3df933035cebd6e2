/*
 * Sends quote text, and optionally an image, to specific share targets, and records each share as
 * an analytics event. Each public share method builds an ACTION_SEND intent through
 * getShareIntent, pins it to one target app's package, checks with resolveActivity whether that
 * app is installed, and launches it through AppUtils.startActivitySafely. When the app is missing,
 * it falls back to a web URL or to that app's Play Store page. Several methods also copy the text
 * to the clipboard. Every public method except copyToClipboard and getShareIntent calls trackShare
 * with its own action code. All of them return true, except saveImage, which returns false when it
 * lacks permission or the save throws.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.Analytics
import motivation.daily.quotes.R
import timber.log.Timber
import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset

object ShareHelper {
    /**
     * Overwrites whatever clip was on the clipboard, under the label "msg". Instagram builds the
     * same clip inline instead of calling this.
     */
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("msg", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * With a uri this builds an image share, and without one a plain-text share. Text and subject
     * are added in both cases.
     */
    fun getShareIntent(context: Context, text: String?, uri: Uri?): Intent {
        val share = Intent(Intent.ACTION_SEND)

        if (uri != null) {
            share.type = "image/*"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared as packageName + ".provider",
                // and the file must lie in that provider's configured paths, or getUriForFile
                // throws. A uri with no path throws at the !! before that.
                val photoURI = FileProvider.getUriForFile(context,
                        context.packageName + ".provider",
                        File(uri.path!!))

                // The receiving app is granted read access to the content uri only for this
                // intent.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.putExtra(Intent.EXTRA_STREAM, photoURI)
            } else {
                share.putExtra(Intent.EXTRA_STREAM, uri)
            }
        } else {
            share.type = "text/plain"
        }

        // Callers that need different text, such as shareToFacebook, overwrite this extra after
        // the call.
        share.putExtra(Intent.EXTRA_TEXT, text)
        // The subject is always the app name.
        share.putExtra(Intent.EXTRA_SUBJECT, getAppName(context))
        return share
    }

    private fun getWebLink(context: Context) = context.resources.getString(R.string.web_link)

    private fun getAppName(context: Context) = context.resources.getString(R.string.app_name)

    private fun trackShare(eventPrefix: String, action: String, category: String) {
        // The event is the prefix joined to the action, e.g. "quote_" + "fb" gives "quote_fb".
        val event = "$eventPrefix$action"
        Analytics.logEvent(event, category)
    }

    // Opens the Play Store page of the given package
    private fun gotoPlayStore(context: Context, packageName: String) {
        AppUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
    }

    fun saveImage(context: Context, uri: Uri, eventPrefix: String, category: String): Boolean {
        // Tracked before the permission check, so attempts without permission are counted too.
        trackShare(eventPrefix, "save", category)

        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // A context that is not an Activity throws here. Nothing is saved on this call, and it
            // returns false.
            ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1111)
            // The result of the request goes to the Activity's onRequestPermissionsResult with
            // request code 1111. The caller must call saveImage again once permission is granted.
            return false
        } else {
            try {
                // Copies the file at uri.path into the device gallery, using the app name as both
                // title and description.
                MediaStore.Images.Media.insertImage(
                        context.contentResolver, uri.path, getAppName(context), getAppName(context))

                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri.path)))
            } catch (e: Throwable) {
                Timber.e(e, "Failed to save image:$uri")
                return false
            }

            Toast.makeText(context, R.string.sad, Toast.LENGTH_SHORT).show()
            return true
        }
    }

    /**
     * Copies, shows a toast, then tracks, and cannot return anything but true.
     */
    fun copyText(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        copyToClipboard(context, text)

        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()

        trackShare(eventPrefix, "copy", category)
        return true
    }

    fun shareByEmail(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        val share = getShareIntent(context, text, null)
        // This mailto intent is used only to find the email app. The send intent is then aimed at
        // that app by its component.
        val dataIntent = Intent(Intent.ACTION_SENDTO)
        // Sends the ACTION_SEND intent to whichever app handles mailto. If there is none, nothing
        // starts, but the share is still tracked and returns true.
        val installedEmailApp = dataIntent.setData(Uri.parse("mailto:")).
                resolveActivity(context.packageManager)

        if (installedEmailApp != null) {
            // Setting the component makes the intent explicit, so no chooser appears.
            share.component = installedEmailApp
            AppUtils.startActivitySafely(context, share)
        }

        trackShare(eventPrefix, "email", category)
        return true
    }

    fun shareToFacebook(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        trackShare(eventPrefix, "fb", category)

        // Tracking happened above, before this intent was built, so it is counted even if nothing
        // launches.
        val share = getShareIntent(context, text, null).setPackage("com.facebook.katana")
        // Replaces the text with the web link; the text itself goes to the clipboard instead.
        share.putExtra(Intent.EXTRA_TEXT, getWebLink(context))

        // The original text goes to the clipboard only when the app is installed.
        if (share.resolveActivity(context.packageManager) != null) {
            copyToClipboard(context, text)

            Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
            AppUtils.startActivitySafely(context, share)
        } else {
            // The web link is appended to the sharer URL as it is.
            val uri = "https://www.facebook.com/sharer/sharer.php?u=${getWebLink(context)}"

            AppUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, uri.toUri()))
        }
        return true
    }

    fun shareToInstagram(context: Context, text: String?, uri: Uri?, eventPrefix: String, category: String): Boolean {
        // Only this method passes the uri on, so it alone can share an image. With a null uri it
        // shares plain text.
        val share = getShareIntent(context, text, uri).setPackage("com.instagram.android")

        // When the app is installed, it launches first, and the clipboard and toast follow. The
        // Play Store branch touches neither.
        if (share.resolveActivity(context.packageManager) != null) {
            AppUtils.startActivitySafely(context, share)

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("msg", text)

            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
        } else {
            gotoPlayStore(context, "com.instagram.android")
        }

        trackShare(eventPrefix, "ins", category)
        return true
    }

    fun shareToMessenger(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        // setPackage changes this same intent. If the first package does not resolve, the else-if
        // re-pins it to the second package and checks again.
        val share = getShareIntent(context, text, null).setPackage("com.facebook.orca")

        if (share.resolveActivity(context.packageManager) != null) {
            copyToClipboard(context, text)

            AppUtils.startActivitySafely(context, share)

        } else if (share.setPackage("com.facebook.mlite").resolveActivity(context.packageManager) != null) {
            copyToClipboard(context, text)
            AppUtils.startActivitySafely(context, share)
        } else {
            // Neither package resolved, so the Play Store opens on the first package, not on the
            // second.
            gotoPlayStore(context, "com.facebook.orca")
        }

        trackShare(eventPrefix, "mes", category)
        return true
    }

    /**
     * Copies the text before opening a system chooser titled with the app name, so the text is on
     * the clipboard whichever target is picked.
     */
    fun shareMore(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        copyToClipboard(context, text)

        val shareIntent = getShareIntent(context, text, null)
        val chooser = Intent.createChooser(shareIntent, getAppName(context))
        AppUtils.startActivitySafely(context, chooser)

        trackShare(eventPrefix, "more", category)
        return true
    }

    fun shareToTwitter(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        // If the app is missing, the web fallback tweets only the encoded web link, not the text.
        val share = getShareIntent(context, text, null).setPackage("com.twitter.android").putExtra(Intent.EXTRA_TEXT, text)

        if (share.resolveActivity(context.packageManager) != null) {
            AppUtils.startActivitySafely(context, share)
        } else {
            // The browser gets the tweet URL as its data. The EXTRA_TEXT carried here is separate
            // from the tweet text in that URL.
            val intent = Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, text)
            // The one-argument encode used in the else branch encodes with the platform default
            // charset.
            val encoded: String = if (Charset.isSupported("UTF-8")) {
                URLEncoder.encode(getWebLink(context), "UTF-8")

            } else {
                URLEncoder.encode(getWebLink(context))
            }

            // With a web link of "a b", the encoded value is "a+b", which gives ...tweet?text=a+b.
            val uri = "https://twitter.com/intent/tweet?text=$encoded"
            val webShareIntent = intent.setData(uri.toUri())
            AppUtils.startActivitySafely(context, webShareIntent)
        }

        trackShare(eventPrefix, "tw", category)
        return true
    }

    fun shareToWhatsApp(context: Context, text: String?, eventPrefix: String, category: String): Boolean {
        // No clipboard copy here, unlike the Facebook and Messenger paths.
        val share = getShareIntent(context, text, null).setPackage("com.whatsapp")

        if (share.resolveActivity(context.packageManager) != null) {
            AppUtils.startActivitySafely(context, share)
        } else {
            gotoPlayStore(context, "com.whatsapp")
        }

        trackShare(eventPrefix, "wh", category)
        return true
    }
}
