/*
 * Handles child clicks in the category dialog. A click on a category tag adds or removes that
 * title from the selection, behind a premium gate, and saves the result; any other click goes to
 * the fragment's onClick. The selection lives in fragment.adapter.selectedTitles. It is copied,
 * changed and written back, then saved either to the reminder preference or to
 * quoteCategoryTitles, depending on fragment.fromRemainder.
 */
package app.quote.observer

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.Analytics
import app.config.AppPrefs
import app.ui.ext.navigateSafe
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment

class CategoryItemClickListener(private val fragment: QuoteGroupDialogFragment) :
    OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            // The clicked view must carry its Category as its tag, or the click is ignored.
            R.id.cardSelectTag -> {
                (view.tag as? Category)?.let { category ->
                    val titles = fragment.adapter
                                .selectedTitles?.toMutableList() ?: ArrayList()
                    // At least one category always stays selected, the same guard
                    // CategoryClickListener applies.
                    if (titles.size == 1 && titles.contains(category.title)) {
                        return
                    }
                    AppPrefs.also {
                        // The event is logged before the premium check, so locked categories
                        // tapped by free users are logged too; the third value is 1 for premium
                        // users and 0 otherwise.
                        Analytics.logEvent(
                            "clk_categories_tag",
                            category.title,
                            if (!it.getBoolean2("premium_user", false)) "0" else "1"
                        )
                        // Free users tapping a premium category go to the premium screen, and the
                        // selection stays unchanged.
                        if (category.isRequirePremium && !it.getBoolean2("premium_user", false)) {
                            fragment.navigateSafe(
                                R.id.premium,
                                bundleOf("key_from" to "categories")
                            )
                            return
                        }
                    }
                    fragment.needsRefresh = true
                    if (titles.contains(category.title)) {
                        titles.remove(category.title);
                    } else {
                        titles.add(category.title)
                    }
                    fragment.adapter.selectedTitles =  titles;
                    AppPrefs.also {
                        // In reminder mode the titles are stored comma-joined, so [A, B] becomes
                        // "A,B", and the previous back stack entry gets isChanged = true.
                        if (fragment.fromRemainder) {
                            it.setString(
                                "quote_remainder_category_titles",
                                titles.joinToString(",")
                            )
                            fragment.findNavController().previousBackStackEntry?.also { backStackEntry ->
                                backStackEntry.savedStateHandle.also { handle ->
                                    handle["isChanged"] = true
                                }
                            }
                        } else {
                            it.quoteCategoryTitles = titles
                        }
                    }
                    // A full rebind makes every tag show the new selection.
                    fragment.adapter.notifyDataSetChanged()
                }
            }
            else -> {
                fragment.onClick(view)
            }
        }
    }
}
