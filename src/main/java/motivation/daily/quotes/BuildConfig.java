package motivation.daily.quotes;

/**
 * What the Android build would generate for this app (flavour "play"): the fields the code reads.
 */
public final class BuildConfig {
  public static final String FLAVOR = "play";
}
