/*
 * Shows the settings bottom sheet and turns taps on its fourteen rows into navigation, analytics
 * events and outside intents. onViewCreated looks up each row, attaches the one shared
 * clickListener, styles a few labels and starts observing two activity-scoped view models. Every
 * tap first passes a 400 ms debounce kept on SyncState, and then a when on the view id picks the
 * action. The version label skips that debounce and instead counts rapid taps in lastTapTime and
 * debugTapCount to reach the debug screen.
 */
package motivation.daily.quotes.ui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.Analytics
import app.ui.ext.getVersionName
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import app.share.InstagramShare
import app.ui.settings.listeners.ContactUsClickListener
import app.ui.settings.listeners.FavoritesCountObserver
import app.ui.settings.listeners.PremiumCardObserver
import app.util.SyncState
import app.util.AppUtils
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.base.H5Activity
import motivation.daily.quotes.ui.favorite.FavoriteViewModel

class SettingsDialogFragment : BaseBottomSheetDialogFragment() {

  /**
   * activityViewModels scopes both view models to the host activity, so favourites and billing
   * data are shared with other fragments of that activity rather than recreated for each dialog.
   */
  private val favoriteViewModel by activityViewModels<FavoriteViewModel> { getViewModelFactory() }
  private val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }

  private val clickListener = View.OnClickListener {
    // Repeated clicks within 400 ms are ignored, except on the version label
    val clickTime = System.currentTimeMillis()
    // lastClickTime only moves forward on an accepted click, so a burst is measured from its first
    // tap: clicks at 0, 300 and 500 ms run the first and the third, because 300 is not over 400
    // but 500 is.
    if (clickTime - SyncState.lastClickTime > 400) {
      SyncState.lastClickTime = clickTime
    } else {
      // Version taps inside the window fall through to the when so that the tap counter still sees
      // them.
      if (it.id != R.id.settings_version) {
        return@OnClickListener
      }
    }
    when (it.id) {
      R.id.close -> {
        dismissAllowingStateLoss()
      }
      R.id.favorite_view -> {
        Analytics.logEvent("clk_settings_favorites")
        navigateSafe(R.id.action_settings_to_favorite)
      }
      R.id.share_app -> {
        Analytics.logUserAction("clk_settings_invite")
        val args = bundleOf("is_share_app" to true)
        navigateSafe(R.id.action_settings_to_invite, args)
      }
      R.id.rate_us -> {
        Analytics.logEvent("clk_settings_review")
        val context = requireContext()
        val packageName = context.packageName
        AppUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        // The rated flag is written right after the store intent is handed to startActivitySafely,
        // without checking what that call did.
        context.applicationContext.getSharedPreferences("app.rater", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("rated_current", true)
            .apply()
      }
      R.id.drawer_notif -> {
        Analytics.logEvent("clk_settings_notification_setting")
        navigateSafe(R.id.action_settings_to_notification)
      }
      R.id.settings_version -> {
        // More than ten quick taps on the version label open the debug screen
        val currentTime = System.currentTimeMillis()
        // A tap more than 300 ms after the previous one resets the count to 0. Each quicker tap
        // compares the old count and then increments it, so taps 2 to 12 raise it to 11, and tap
        // 13 is the first to see 11 > 10 and open the debug screen. Later quick taps keep opening
        // it until a pause resets the count.
        if (currentTime - lastTapTime > 300) {
          debugTapCount = 0
        } else if (debugTapCount++ > 10) {
          Toast.makeText(requireContext(), "Debug options enabled.", Toast.LENGTH_SHORT).show()
          navigateSafe(R.id.debugFragment)
        }
        // Updated on every version tap, so the 300 ms gap is measured between consecutive taps,
        // not from the first tap.
        lastTapTime = currentTime
      }
      R.id.tv_help -> {
        Analytics.logEvent("clk_settings_contact")
        val context = requireContext()
        // The dialog listener receives the chosen position, so the email entry is index 0 and the
        // feedback entry is index 1.
        val items = arrayOf(getString(R.string.contact_us_email), getString(R.string.contact_us_feedback))
        AlertDialog.Builder(context)
            .setTitle(R.string.contact_us_title)
            .setItems(items, ContactUsClickListener(context))
            .setCancelable(true)
            .show()
      }
      R.id.settings_tos -> {
        Analytics.logEvent("clk_settings_tos")
        val context = requireContext()
        // H5Activity gets the page through these three extras; the privacy branch below builds the
        // same intent with its own values.
        val intent = Intent(context, H5Activity::class.java)
            .putExtra("extra.url", context.getString(R.string.term_url))
            .putExtra("extra.title", context.getString(R.string.title_tos))
            .putExtra("extra.screen", "tos")
        AppUtils.startActivitySafely(context, intent)
      }
      R.id.settings_privacy_policy -> {
        Analytics.logEvent("clk_settings_privacy")
        val context = requireContext()
        val intent = Intent(context, H5Activity::class.java)
            .putExtra("extra.url", context.getString(R.string.privacy_page))
            .putExtra("extra.title", context.getString(R.string.title_policy))
            .putExtra("extra.screen", "policy")
        AppUtils.startActivitySafely(context, intent)
      }
      R.id.facebook_view -> {
        Analytics.logEvent("clk_settings_facebook")
        val context = requireContext()
        val pageName = context.getString(R.string.facebook)
        val intent = Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is mapped to false.
        val installed = try {
          context.packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_GIDS) != null
        } catch (e: PackageManager.NameNotFoundException) {
          false
        }
        if (installed) {
          intent.setPackage("com.facebook.katana")
          // If this second lookup fails it yields 0, which is below the threshold and so picks the
          // page-name URI.
          val versionCode = try {
            context.packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
          } catch (e: PackageManager.NameNotFoundException) {
            0
          }
          if (versionCode >= 3002850) {
            intent.data = Uri.parse("fb://page/123456789012345")
            // This assignment replaces all flags, and only this branch sets NEW_TASK; the
            // older-app and web branches leave the intent without it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          } else {
            intent.data = Uri.parse("fb://page/$pageName")
          }
        } else {
          intent.data = Uri.parse("https://m.facebook.com/$pageName")
        }
        AppUtils.startActivitySafely(context, intent)
      }
      R.id.instagram_view -> {
        Analytics.logEvent("clk_settings_instagram")
        InstagramShare.openInstagram(requireContext())
      }
      R.id.twitter_view -> {
        Analytics.logEvent("clk_settings_twitter")
        val context = requireContext()
        val screenName = context.getString(R.string.twitter)
        val intent = Intent(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Same install check as the Facebook branch, but here NEW_TASK was already added for both
        // outcomes.
        val installed = try {
          context.packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_GIDS) != null
        } catch (e: PackageManager.NameNotFoundException) {
          false
        }
        if (installed) {
          // setPackage returns the intent, so the data is set on the same intent that is pinned to
          // the app.
          intent.setPackage("com.twitter.android").data = Uri.parse("twitter://user?screen_name=$screenName")
        } else {
          intent.data = Uri.parse("http://twitter.com/intent/user?screen_name=$screenName")
        }
        AppUtils.startActivitySafely(context, intent)
      }
      R.id.premium_view -> {
        Analytics.logUserAction("clk_settings_premium")
        // key_from tells the premium screen which screen opened it.
        navigateSafe(R.id.action_settings_to_premium, bundleOf("key_from" to "settings"))
      }
      R.id.notif_view -> {
        Analytics.logEvent("clk_settings_remove_ads")
        navigateSafe(R.id.action_settings_to_remove_ads)
      }
    }
  }

  override fun getLayoutId(): Int = R.layout.fragment_settings

  /**
   * Returns the parent of the container layout rather than the container itself; requireView
   * throws if this is called before the view exists or after it is destroyed.
   */
  override fun getSheetView(): View = requireView().findViewById<ConstraintLayout>(R.id.container).parent as View

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Instance fields, so the debug tap count starts at zero each time a new fragment is created.
   */
  private var lastTapTime: Long = 0L
  private var debugTapCount: Int = 0

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    requireView().findViewById<TextView>(R.id.app_name).typeface =
        AppUtils.loadTypeface(requireContext(), "theme/ttf/LeagueSpartan-Bold.ttf")
    // Each id here needs a matching branch in clickListener; a view without one is still debounced
    // and then does nothing.
    val childViews = listOf<View>(
        requireView().findViewById(R.id.close),
        requireView().findViewById(R.id.drawer_notif),
        requireView().findViewById(R.id.favorite_view),
        requireView().findViewById(R.id.notif_view),
        requireView().findViewById(R.id.tv_help),
        requireView().findViewById(R.id.settings_tos),
        requireView().findViewById(R.id.settings_privacy_policy),
        requireView().findViewById(R.id.settings_version),
        requireView().findViewById(R.id.rate_us),
        requireView().findViewById(R.id.share_app),
        requireView().findViewById(R.id.instagram_view),
        requireView().findViewById(R.id.facebook_view),
        requireView().findViewById(R.id.twitter_view),
        requireView().findViewById(R.id.premium_view)
    )
    childViews.forEach { it.setOnClickListener(clickListener) }

    // The OR keeps the label's existing paint flags and adds the underline.
    requireView().findViewById<TextView>(R.id.settings_privacy_policy)
        .paintFlags = requireView().findViewById<TextView>(R.id.settings_privacy_policy).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    requireView().findViewById<TextView>(R.id.settings_tos)
        .paintFlags = requireView().findViewById<TextView>(R.id.settings_tos).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    // debug_option is a format string that is filled with the version name.
    requireView().findViewById<TextView>(R.id.settings_version).text =
        getString(R.string.debug_option, getVersionName(requireContext()))

    // viewLifecycleOwner ties both observers to this view, so they stop when the view is
    // destroyed, while the view models outlive the dialog.
    favoriteViewModel.favorites.observe(viewLifecycleOwner, FavoritesCountObserver(this))
    billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, PremiumCardObserver(this))
  }
}
