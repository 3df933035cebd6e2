/*
 * Maps fully qualified fragment class names to the short screen names that Analytics reports.
 * Lookups match whole strings exactly, and a name with no entry comes back as "", which both
 * screen-tracking methods in Analytics treat as "do not report".
 */
package app

import motivation.daily.quotes.ui.favorite.FavoriteDialogFragment
import motivation.daily.quotes.ui.noti.ReminderDialogFragment
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment
import motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.rate.RateUsFragment
import motivation.daily.quotes.ui.search.SearchDialogFragment
import motivation.daily.quotes.ui.settings.DebugFragment
import motivation.daily.quotes.ui.settings.SettingsDialogFragment
import motivation.daily.quotes.ui.share.ShareDialogFragment
import motivation.daily.quotes.ui.social.FollowInstagramFragment

object ScreenNames {
    /**
     * Keys are each class's runtime name, so callers must pass that same full form; e.g.
     * QuoteViewPagerFragment's class name yields "quotes".
     */
    val screenNames: Map<String, String> = mapOf(
        QuoteViewPagerFragment::class.java.name to "quotes",
        QuoteThemeDialogFragment::class.java.name to "themes",
        QuoteGroupDialogFragment::class.java.name to "categories",
        SettingsDialogFragment::class.java.name to "settings",
        FavoriteDialogFragment::class.java.name to "favorites",
        SearchDialogFragment::class.java.name to "search",
        ReminderDialogFragment::class.java.name to "notification_settings",
        RateUsFragment::class.java.name to "rater",
        DebugFragment::class.java.name to "dev",
        FollowInstagramFragment::class.java.name to "follow_ins",
        ShareDialogFragment::class.java.name to "share"
    )

    fun screenNameFor(fragmentName: String): String {
        // Unknown or empty input gives "".
        return screenNames[fragmentName] ?: ""
    }
}
