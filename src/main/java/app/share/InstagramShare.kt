/*
 * Opens the Instagram profile named by the R.string.instagram resource. It targets the Instagram
 * app when that package is installed, and otherwise lets any handler of the web URL open it.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import motivation.daily.quotes.R
import app.util.AppUtils

object InstagramShare {
  fun openInstagram(context: Context) {
    val instagramHandle = context.getString(R.string.instagram);
    val intent = Intent(Intent.ACTION_VIEW)
    // The package manager throws NameNotFoundException when the package is absent, which counts as
    // not installed.
    val isInstagramInstalled = try {
      context.packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_GIDS) != null
    } catch (exception: PackageManager.NameNotFoundException) {
      false
    }
    if (isInstagramInstalled)
      intent.setPackage("com.instagram.android").data = Uri.parse("https://www.instagram.com/$instagramHandle")
    else
      intent.data = Uri.parse("http://instagram.com/$instagramHandle")
    AppUtils.startActivitySafely(context, intent)
  }
}
