/*
 * Rebuilds the theme dialog's list each time the observed theme list changes. It restores the
 * saved theme id and font path from AppPrefs onto the adapter. It then fills the items in a fixed
 * order: one premium header, every theme, then the asset fonts with MuktaMahee-Medium always
 * first. The fragment arguments "gallery" and "font" can override the selection and pick the tab
 * passed to updateSelection.
 */
package app.quote.observer

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.data.db.ThemeFont
import motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment

class ThemeListObserver<T>(private val fragment: QuoteThemeDialogFragment) :
    Observer<T> {
    override fun onChanged(value: T) {
        // The value must be a List<QuoteThemeEntities>; the element type is not checked by the
        // cast.
        val themes = value as List<QuoteThemeEntities>
        val themeId = AppPrefs.getString2("quote_theme_id", null)
        with(fragment.adapter) {
            // If no id is saved, or no theme matches it, selectedEntity is set to null.
            selectedEntity = themes.firstOrNull { it.id == themeId }
            selectedFontPath =
                AppPrefs.getString2("theme_font_path", null)
        }
        val themeIdInExtra: String? = fragment.arguments?.getString("gallery")
        val entityInExtra = themes.firstOrNull { it.id == themeIdInExtra }
        val fontInExtra: String? = fragment.arguments?.getString("font")
        // tab to select when the arguments ask for a theme or a font
        var selectedTabId: Int? = null
        // When both arguments are present, the theme argument wins over the font argument.
        if (themeIdInExtra != null) {
            selectedTabId = R.id.radio_bg
        } else if (fontInExtra != null) {
            selectedTabId = R.id.radio_font
        }
        // The font argument is a bare name, so for example "Lobster" becomes "Lobster.ttf" to
        // match a fontPath.
        val selectedFontPathInExtra = fontInExtra?.plus(".ttf")
        // requireView throws when the fragment has no view, so changes must arrive only while the
        // view exists.
        val recyclerView: RecyclerView = fragment.requireView().findViewById(R.id.recycler_view)
        fragment.adapter.apply {
            this.recyclerView = recyclerView
            this.items.clear()
            this.items.add(
                QuoteThemeItem(
                    entities = null,
                    premium = true
                )
            )
            this.items.addAll(themes.map {
                QuoteThemeItem(entities = it)
            })

            // Example: the asset "Abc.ttf" gives ThemeFont("Abc", "Abc.ttf"). A missing or
            // unreadable folder listing gives an empty list.
            val fontNames = recyclerView.context.assets
                .list("theme/ttf")
                ?.map { it.replace(".ttf", "") to it }
                ?.map { ThemeFont(it.first, it.second) }
                ?: emptyList()
            val extraFonts = (arrayOf(
                ThemeFont(
                    "MuktaMahee-Medium.ttf".replace(
                        ".ttf", ""
                    ), "MuktaMahee-Medium.ttf"
                )
            )).toMutableList()
            // Removing it from the asset fonts keeps it from appearing twice after being placed
            // first.
            extraFonts += fontNames.filter { it.fontPath != "MuktaMahee-Medium.ttf" }
            this.items.addAll(extraFonts.map {
                QuoteThemeItem(font = it)
            })

            // Values from the arguments take precedence; otherwise the selection restored from
            // AppPrefs is used.
            this.updateSelection(
                tabId = selectedTabId,
                entity = entityInExtra ?: selectedEntity,
                fontPath = selectedFontPathInExtra ?: selectedFontPath
            )
        }
    }
}
