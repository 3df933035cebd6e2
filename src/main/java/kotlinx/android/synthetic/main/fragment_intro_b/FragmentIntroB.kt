/*
 * Looks up the viewpager in this fragment's view each time it is read.
 */
package kotlinx.android.synthetic.main.fragment_intro_b

import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment
import motivation.daily.quotes.R

val Fragment.viewpager: ViewPager get() = requireView().findViewById(R.id.viewpager)
