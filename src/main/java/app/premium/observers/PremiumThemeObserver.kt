/*
 * Sets the premium page's background from the theme setting. A random theme picks from the view
 * model's random themes by page position; otherwise the background is cleared with null.
 */
package app.premium.observers

import androidx.lifecycle.Observer

import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.premium.PremiumFragment

class PremiumThemeObserver<T>(private val fragment : PremiumFragment) : Observer<T>{

  override fun onChanged(t: T) {
    val it = t as QuoteThemeEntities?
    if (it != null) {
      if (it.isRandomTheme) {
        fragment.viewModel.randomThemes.value?.let { themes ->
          val background = themes[fragment.position % themes.size]
          fragment.bindBackground(background)
        }
      } else {
        fragment.bindBackground(null)
      }
    }
  }
}
