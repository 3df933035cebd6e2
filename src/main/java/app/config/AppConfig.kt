package app.config

/**
 * The app's fixed configuration.
 */
object AppConfig {
    /**
     * What a returning user's start shows after the splash: the tutorial, or with "anchor" the
     * paywall in its place.
     */
    const val tutorialAction = "tutorial"
}
