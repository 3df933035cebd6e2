/*
 * Lists the selectable themes, each carrying a string key.
 */
package app.theme

enum class AppTheme(val key:String) {
  LIGHT("light"),
  DARK("dark"),
  DEFAULT("default");

  companion object
}
