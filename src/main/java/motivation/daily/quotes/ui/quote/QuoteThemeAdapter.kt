/*
 * Feeds a sectioned list that lets the user pick either a background theme or a font, under a
 * sticky header holding a two-button tab switch. The full list lives in items, and updateSelection
 * filters it by the current tab, hands the subset to the base adapter through setList and scrolls
 * to the selected row. The header's radio group calls back into updateSelection, so the tab choice
 * (persisted in AppPrefs) decides which rows convert binds. recyclerView must be assigned before
 * updateSelection runs.
 */
package motivation.daily.quotes.ui.quote

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.use
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.card.MaterialCardView

import kotlin.random.Random

import app.config.AppPrefs
import app.quote.observer.QuoteThemeItem
import app.quote.observer.ThemeRadioListener
import app.ui.ext.dip
import app.ui.ext.dpToPx
import app.ui.ext.loadImage
import app.ui.ext.setFont

import app.util.AppUtils

import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.data.db.ThemeFont
import motivation.daily.quotes.ui.views.StickHeaderItemDecoration

/**
 * Also supplies StickHeaderItemDecoration with the header layout and its binding, so the header
 * drawn over the list behaves like the one in row 0.
 */
class QuoteThemeAdapter :
    BaseSectionQuickAdapter<QuoteThemeItem, BaseViewHolder>(R.layout.layout_quote_theme_header, null),
    StickHeaderItemDecoration.HeaderCallbacks {
    /**
     * Read by convert to decide which background row shows its check mark; also the default entity
     * that updateSelection scrolls to.
     */
    var selectedEntity: QuoteThemeEntities? = null
    var selectedFontPath: String? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Holds every row for both tabs; the adapter's data only ever holds the filtered subset that
     * updateSelection produces from it.
     */
    var items: MutableList<QuoteThemeItem> = ArrayList()
    /**
     * Restored from AppPrefs under the same key that updateSelection writes, so the last chosen
     * tab survives reopening; defaults to the background tab.
     */
    private var selectedTab = AppPrefs.getInt2("cur_theme_dialog_tab", R.id.radio_bg)

    /**
     * Registers the two row kinds with their layouts; convert switches on these same numbers, so
     * they must stay in step.
     */
    init {
        addItemType(-97, R.layout.layout_bg_quote_item)
        addItemType(-96, R.layout.layout_bg_quote_font_item)
    }


    /**
     * The entity and fontPath defaults are evaluated at each call, so a bare call re-filters and
     * scrolls to whatever is currently selected.
     */
    fun updateSelection(
        tabId: Int? = null,
        entity: QuoteThemeEntities? = selectedEntity,
        fontPath: String? = selectedFontPath
    ) {
        // A null tabId keeps the current tab and skips the preference write.
        tabId?.let {
            selectedTab = it
            AppPrefs.setInt("cur_theme_dialog_tab", it)
        }

        // The background tab keeps rows without a font and the font tab keeps rows without an
        // entity, so a row carrying neither, such as a header, appears in both.
        val filteredItems = if (selectedTab != R.id.radio_font) {
            items.filter { it.font == null }.toList()
        } else {
            items.filter { it.entities == null }.toList()
        }
        setList(filteredItems)


        // Searching this.data rather than items gives a position in the filtered list that was
        // just set.
        val pos = if (selectedTab != R.id.radio_font) {
            this.data.indexOfFirst { it.entities?.id == entity?.id }
        } else {
            this.data.indexOfFirst { it.font?.fontPath == fontPath }
        }

        val layoutManager = this.recyclerView.layoutManager as? LinearLayoutManager
        val bottomInPx = this.recyclerView.context.dip(156)
        // When nothing matches (index -1) the list goes back to the top, still with the 156 dp
        // offset.
        if (pos >= 0) {
            layoutManager?.scrollToPositionWithOffset(pos, bottomInPx)
        } else {
            layoutManager?.scrollToPositionWithOffset(0, bottomInPx)
        }
    }

    // Looks up a theme by id, falling back to a random one
    fun findThemeEntity(themeId: String?): QuoteThemeEntities {
        // Only rows that carry an entity count, so this searches just the rows left by the current
        // filter.
        val entities = this.data.filter { it.entities != null }.mapNotNull { it.entities }
        // The random fallback picks only from index 3 up to the last entry.
        return entities.firstOrNull { it.id == themeId }
            ?: entities[Random.nextInt(3, entities.size)]
    }

    override fun isHeaderPosition(itemPosition: Int): Boolean {
        return this.data[itemPosition].isHeader
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.layout_quote_theme_header
    }

    /**
     * Always 0, so the sticky header is taken from the first row whatever is scrolled into view.
     */
    override fun getHeaderPosition(itemPosition: Int): Int {
        return 0
    }

    /**
     * Binds the copy of the header drawn by the sticky decoration, mirroring convertHeader.
     */
    override fun bindHeader(view: View, itemPosition: Int) {
        view?.findViewById<TextView?>(R.id.title)?.apply {
            typeface = view?.context?.let { AppUtils.loadTypeface(it, "theme/ttf/LeagueSpartan-Bold.ttf") }
        }
        val radioGroup = view?.findViewById<RadioGroup>(R.id.radio_btn_gp)

        // The listener is cleared first because setting isChecked on a button fires the group's
        // listener, which would otherwise call updateSelection and reset the list during binding.
        radioGroup?.setOnCheckedChangeListener(null)
        if (selectedTab != R.id.radio_font) {
            view?.findViewById<RadioButton>(R.id.radio_bg)?.isChecked = true
        } else {
            view?.findViewById<RadioButton>(R.id.radio_font)?.isChecked = true
        }
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            updateSelection(checkedId)
        }


        // Consumes taps on the floating header so they don't reach the rows beneath it.
        view?.setOnClickListener(app.quote.observer.NoOpClickListener)
    }

    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    /**
     * Binds the real header row; its radio buttons are restored from selectedTab the same way as
     * in bindHeader.
     */
    override fun convertHeader(holder: BaseViewHolder, item: QuoteThemeItem) {
        holder.itemView.findViewById<TextView?>(R.id.title)?.apply {
            typeface =
                AppUtils.loadTypeface(holder.itemView.context, "theme/ttf/LeagueSpartan-Bold.ttf")
        }
        val radioGroup = holder.itemView.findViewById<RadioGroup>(R.id.radio_btn_gp)

        // Same detach-then-check order as in bindHeader, to keep the programmatic check from
        // reaching the new listener.
        radioGroup?.setOnCheckedChangeListener(null)
        if (selectedTab != R.id.radio_font) {
            holder.itemView.findViewById<RadioButton>(R.id.radio_bg)?.isChecked = true
        } else {
            holder.itemView.findViewById<RadioButton>(R.id.radio_font)?.isChecked = true
        }
        radioGroup?.setOnCheckedChangeListener(ThemeRadioListener(this))

        // An empty click listener makes the header row take taps itself.
        holder.itemView.setOnClickListener { }

    }

    override fun convert(holder: BaseViewHolder, item: QuoteThemeItem) {
        when (item.itemType) {
            -97 -> {
                // A -97 row is a background row, so its entity is expected to be present.
                val entity = item.entities!!
                // The random theme shows a 2x2 preview of four named themes in place of a single
                // image; a name that isn't in the list falls back to a random theme.
                if (entity.isRandomTheme) {
                    holder.setVisible(R.id.theme0, false)
                    listOf(R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4).forEach {
                        holder.setVisible(it, true)
                    }
                    holder.getView<ImageView>(R.id.theme1)
                        .loadImage(findThemeEntity("rubik_mono_one").bgName)
                    holder.getView<ImageView>(R.id.theme2)
                        .loadImage(findThemeEntity("bungee_inline").bgName)
                    holder.getView<ImageView>(R.id.theme3)
                        .loadImage(findThemeEntity("menlo2").bgName)
                    holder.getView<ImageView>(R.id.theme4)
                        .loadImage(findThemeEntity("permanent_marker").bgName)
                } else {
                    holder.getView<ImageView>(R.id.theme0).loadImage(entity.bgName)
                    holder.setVisible(R.id.theme0, true)
                    listOf(R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4).forEach {
                        holder.setVisible(it, false)
                    }
                }

                val wideMarginPx = holder.itemView.findViewById<MaterialCardView>(R.id.root_item)
                    .dpToPx(20)
                val narrowMarginPx = holder.itemView.findViewById<MaterialCardView>(R.id.root_item)
                    .dpToPx(4)
                // Rows sit in two columns: an odd position such as 3 gets a 20 dp start and a 4 dp
                // end margin, while an even one such as 2 gets 4 dp start and 20 dp end.
                val marginLayoutParams = holder.itemView.findViewById<FrameLayout>(R.id.root_item)
                    .layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.marginStart =
                    if (holder.adapterPosition % 2 != 0) wideMarginPx else narrowMarginPx
                marginLayoutParams.marginEnd =
                    if (holder.adapterPosition % 2 != 0) narrowMarginPx else wideMarginPx
                holder.itemView.findViewById<MaterialCardView>(R.id.root_item)
                    .setStrokeColor(ContextCompat.getColor(context, R.color.stroke_white_50op))


                // These text views are tinted with the theme's font colour but then hidden, so
                // background rows show only the image.
                listOf(
                    holder.itemView.findViewById<TextView>(R.id.quote_text_variant),
                    holder.itemView.findViewById<TextView>(R.id.quote_quite_variant),
                    holder.itemView.findViewById<TextView>(R.id.font_name),
                    holder.itemView.findViewById<TextView>(R.id.quote_quite)
                ).forEach {
                    it.setTextColor(entity.getFontColor(holder.itemView.context))
                    it.visibility = View.GONE
                }

                // The pro badge and random overlay appear only on the random theme; INVISIBLE
                // keeps their space in the layout.
                holder.itemView.findViewById<ImageView>(R.id.pro_image).visibility =
                    if (entity.isRandomTheme) View.VISIBLE else View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.random_bg).visibility =
                    if (entity.isRandomTheme) View.VISIBLE else View.INVISIBLE
                // Selection is matched by id rather than by instance, so an entity reloaded
                // elsewhere still shows as selected.
                holder.itemView.findViewById<ImageView>(R.id.selected_status).visibility =
                    if (selectedEntity?.id == entity.id) View.VISIBLE else View.INVISIBLE
            }

            -96 -> {
                // A -96 row is a font row, so its font is expected to be present.
                val font: ThemeFont = item.font!!
                // Font cards alternate colours: odd positions use the theme's colorSecondary and
                // even ones colorPrimary, with magenta when the attribute doesn't resolve; use
                // recycles the TypedArray.
                val color = if (holder.adapterPosition % 2 != 0) {
                    holder.itemView.context.obtainStyledAttributes(
                        null,
                        intArrayOf(R.attr.colorSecondary)
                    ).use {
                        it.getColor(0, Color.MAGENTA)
                    }
                } else {
                    holder.itemView.context.obtainStyledAttributes(
                        null,
                        intArrayOf(R.attr.colorPrimary)
                    ).use {
                        it.getColor(0, Color.MAGENTA)
                    }
                }
                holder.itemView.findViewById<MaterialCardView>(R.id.root_item)
                    .setBackgroundColor(color)

                holder.itemView.findViewById<TextView>(R.id.font_name).run {
                    text = font.fontName
                    setFont(font.fontPath)
                }


                // Selected fonts are matched by path, the same key updateSelection uses to scroll
                // to them.
                holder.itemView.findViewById<ImageView>(R.id.selected_status).visibility =
                    if (selectedFontPath == font.fontPath) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
