/*
 * Feeds a ViewPager2 with one fragment per list entry, picking a premium, native-ad,
 * follow-Instagram or quote page from each entry's flags. Positions map onto entries with position
 * % items.size, so an inflated count makes the entries repeat. addQuotes appends batches and
 * inserts the marker pages.
 */
package motivation.daily.quotes.ui.quote

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.config.AppPrefs
import app.quote.observer.QuoteMultiType
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.ad.NativeAdFragment
import motivation.daily.quotes.ui.premium.PremiumFragment
import motivation.daily.quotes.ui.social.FollowInstagramFragment

class QuoteViewPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {
    val items = arrayListOf<QuoteMultiType>()

    var infiniteScroll: Boolean = false

    /**
     * If infiniteScroll is false and more than one item exists, the count becomes
     * Integer.MAX_VALUE and positions wrap. For example, with 4 items, position 9 shows items[1].
     */
    override fun getItemCount(): Int {
        if (infiniteScroll) {
            return items.size
        }
        return if (items.size <= 1) items.size else Integer.MAX_VALUE
    }

    // Upper 32 bits hold the item's hash, lower 32 bits the adapter position
    override fun getItemId(position: Int): Long {
        return (items[position % items.size].hashCode().toLong() shl 32) + position
    }

    /**
     * toInt() keeps the low 32 bits, which hold the position, and reduces them modulo the list
     * size.
     */
    override fun containsItem(itemId: Long): Boolean {
        if (items.isEmpty())
            return false
        val index = itemId.toInt() % items.size
        return index in items.indices
    }

    /**
     * The first set flag wins in the order premium, native ad, follow; any other entry must carry
     * a quote. Each fragment gets its raw position.
     */
    override fun createFragment(position: Int): Fragment {
        val item = items[position % items.size]
        val fragment = if (item.premium) {
            PremiumFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        } else if (item.isNativeAd) {
            NativeAdFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        } else if (item.followInstagram) {
            FollowInstagramFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        } else {
            val quote = item.quote!!
            QuoteFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("quote", quote)
                    putInt("position", position)
                }
            }
        }
        return fragment
    }

    /**
     * Each non-empty batch gets a trailing follow page until the preference is set. For example,
     * five quotes plus a follow page make six entries, so the premium page is inserted at index 5,
     * ahead of the follow page.
     */
    fun addQuotes(quotes: List<QuoteEntities>) {
        val items = arrayListOf<QuoteMultiType>()
        quotes.forEach {
            items.add(QuoteMultiType(it))
        }
        this.items.addAll(items)
        // The follow-Instagram page closes the quotes until the user follows.
        if (quotes.isNotEmpty() && !AppPrefs.getBoolean2("quote_is_follow_instagram", false)) this.items.add(QuoteMultiType(followInstagram = true))
        if (!AppPrefs.getBoolean2("premium_user", false)) {
            val premiumPos = this.items.indexOfFirst { it.premium }
            if (premiumPos != -1 ||  // premium added
                this.items.size < 6
            ) {
                return
            }
            this.items.add(
                5, QuoteMultiType(
                    premium = true
                )
            )
        }
    }

    /**
     * Unlike createFragment, this lookup does not wrap, so positions past the end return null.
     */
    fun getItem(position: Int): QuoteMultiType? {
        return if (position in items.indices) items[position] else null
    }

}
