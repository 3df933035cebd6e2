/*
 * Hosts the intro as a ViewPager over four fixed pages and logs tutorial analytics tagged with an
 * A/B group. advancePage moves forward one page and stores the section that the next page change
 * reports. Each page change logs click, impression and completion events and then calls
 * onPageShown on the page just selected. A policy dialog opens on view creation unless a
 * preference turns it off.
 */
package motivation.daily.quotes.ui.intro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.Analytics
import app.config.AppPrefs
import app.ui.ext.navigateSafe
import kotlinx.android.synthetic.main.fragment_intro_b.*
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseFragment

class IntroBFragment : BaseFragment() {

    /**
     * Page instances are created once, in this order, and reused, so getItem returns the same
     * object for a position every time; only the visible page reaches RESUMED.
     */
    inner class IntroAdapter(supportFragmentManager: FragmentManager) :
        FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        val fragments: ArrayList<BaseIntroBFragment> = ArrayList()

        init {
            fragments.add(IntroBFirstFragment())
            fragments.add(IntroBSecondFragment())
            fragments.add(IntroBThreeFragment())
            fragments.add(IntroBPremiumFragment())
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Every page has an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }
    }

    /**
     * Only advancePage writes this, and the page-change listener reads it, so the last section
     * passed is logged with the next event.
     */
    var section: String? = null

    /**
     * This is rebuilt on every read, for example iap_ab_group to "a" when isDeviceTestA returns
     * true, and "b" otherwise.
     */
    val abTestParams: Map<String, String>
        get() = mapOf(
            "iap_ab_group" to if (AppPrefs.isDeviceTestA()) "a" else "b"
        )

    lateinit var adapter: IntroAdapter
    
    override fun getLayoutId() = R.layout.fragment_intro_b

    /**
     * On the last page (index 3) the request for index 4 is clamped by ViewPager, so the page
     * stays the same and no page-change events fire.
     */
    fun advancePage(section: String?) {
        this.section = section
        // moves to the next page, then sets the resulting page once more
        viewpager.currentItem = ++viewpager.currentItem
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = IntroAdapter(childFragmentManager).also {
            viewpager.adapter = it
        }

        // These are logged each time the view is created, for the initial page 0.
        Analytics.logEvent("tutorial_begin", analyticsParams = abTestParams)
        Analytics.logEvent("tutorial", "next", value = 0)

        // Page 0 is already current when this listener is added, so it is never announced here.
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Selecting position 1 logs tutorial_1_next_clk and tutorial_2_imp; the click uses
                // the new position and the impression uses position + 1.
                Analytics.logEvent("tutorial_${position}_next_clk", analyticsParams = abTestParams)
                Analytics.logEvent("tutorial_${position + 1}_imp", analyticsParams = abTestParams)
                // Completion fires on reaching index 2, the third page, before the fourth page is
                // reached.
                if (position == 2) {
                    Analytics.logEvent("tutorial_complete", analyticsParams = abTestParams)
                }
                Analytics.logEvent(
                    "tutorial",
                    "next",
                    section,
                    position.toLong()
                )
                // Adapter list order matches pager positions, so the hook goes to the page just
                // selected.
                adapter.fragments[position].onPageShown()
            }
        })

        viewpager.isEnabled = false

        // The default is true, so the dialog opens unless the key has been stored as false.
        if (AppPrefs.getBoolean2("dialog_policy_show", true)) {
            navigateSafe(R.id.show_policy_dialog_intro)
        }
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
