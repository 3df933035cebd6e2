package app

// INTERIM: stands for src/main/java/app/ScreenNames.kt, which names screens not joined yet; this
// folder is deleted when they are.
object ScreenNames {
    val screenNames: Map<String, String> = mapOf(
        "motivation.daily.quotes.ui.quote.QuoteViewPagerFragment" to "quotes",
        "motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment" to "themes",
        "motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment" to "categories",
        "motivation.daily.quotes.ui.settings.SettingsDialogFragment" to "settings",
        "motivation.daily.quotes.ui.favorite.FavoriteDialogFragment" to "favorites",
        "motivation.daily.quotes.ui.search.SearchDialogFragment" to "search",
        "motivation.daily.quotes.ui.noti.ReminderDialogFragment" to "notification_settings",
        "motivation.daily.quotes.ui.rate.RateUsFragment" to "rater",
        "motivation.daily.quotes.ui.settings.DebugFragment" to "dev",
        "motivation.daily.quotes.ui.social.FollowInstagramFragment" to "follow_ins",
        "motivation.daily.quotes.ui.share.ShareDialogFragment" to "share"
    )

    fun screenNameFor(fragmentName: String): String = screenNames[fragmentName] ?: ""
}
