/*
 * Builds the category picker list from QuoteListItem rows of three kinds: group headers, a
 * wrapping block of category chips, and a bold title row. For chip rows it inflates one chip per
 * category into an AutoLineLayout and marks the chip selected when its title is in selectedTitles.
 * It swaps the select icon for a lock when the category needs premium and the premium_user
 * preference is off. Taps go to a CategoryClickListener, which is given the category, its lock
 * state, the chip's icon, this adapter, the holder and the layout.
 */
package motivation.daily.quotes.ui.quote

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.quote.observer.CategoryClickListener
import app.quote.observer.QuoteListItem
import app.util.AppUtils
import motivation.daily.quotes.ui.views.AutoLineLayout

class QuoteGroupAdapter : BaseMultiItemQuickAdapter<QuoteListItem, BaseViewHolder>() {

    // Item types: -100 group title, -99 category tags, -97 bold title row
    init {
        addItemType(-97, R.layout.category_group_padding)
        addItemType(-100, R.layout.category_group_header_view)
        addItemType(-99, R.layout.category_group_tags)
    }

    /**
     * Null means nothing is selected; matching is by title, so categories that share a title are
     * selected together.
     */
    var selectedTitles : List<String>?=null

    override fun convert(holder: BaseViewHolder, sectionItem: QuoteListItem) {


        when (sectionItem.itemType) {
            -100 -> holder.setText(R.id.title, sectionItem.label)

            -99 -> {

                val categoryGroupLayout =
                    holder.getView<AutoLineLayout>(R.id.categoryGroupLayout)
                // Holders are recycled, so the old chips are cleared before the current group's
                // chips are added; without this a rebound row would keep the previous group's
                // chips.
                categoryGroupLayout.removeAllViews()


                sectionItem.group?.group?.forEach { category ->
                    val layoutCategory =
                        LayoutInflater.from(context).inflate(R.layout.category_layout, null, false)

                    val cardSelectTag = layoutCategory.findViewById<MaterialCardView>(R.id.cardSelectTag)
                    val categoryTitle = layoutCategory.findViewById<TextView>(R.id.categoryTitle)
                    val selectCategory = layoutCategory.findViewById<ImageView>(R.id.selectCategory)
                    val isSelected: Boolean = selectedTitles?.contains(category.title) ?: false

                    val lockCategory = layoutCategory.findViewById<ImageView>(R.id.lockCategory)

                    // Example: a premium category shows the lock for a non-premium user, but once
                    // premium_user is true it gets the normal select icon.
                    val isRequirePremium =
                        category.isRequirePremium && !AppPrefs.getBoolean2("premium_user", false)

                    if (isRequirePremium) {
                        selectCategory.visibility = View.GONE
                        lockCategory.visibility = View.VISIBLE
                    } else {
                        selectCategory.visibility = View.VISIBLE
                        lockCategory.visibility = View.GONE

                    }
                    selectCategory.isSelected = isSelected
                    categoryTitle.text = category.title
                    cardSelectTag.tag = category
                    cardSelectTag.setOnClickListener(
                        CategoryClickListener(
                            category,
                            isRequirePremium,
                            selectCategory,
                            this,
                            holder,
                            categoryGroupLayout
                        )
                    )

                    categoryGroupLayout.addView(
                        layoutCategory
                    )
                }
            }

            -97 -> {
                // The bold font is loaded again on every bind of a -97 row.
                holder.getView<View>(R.id.title).findViewById<TextView>(R.id.title).typeface =
                    (AppUtils.loadTypeface(
                        holder.itemView.context,
                        "theme/ttf/LeagueSpartan-Bold.ttf"
                    ))

            }
        }
    }

}
