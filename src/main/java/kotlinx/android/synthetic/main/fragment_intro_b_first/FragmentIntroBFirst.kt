/*
 * View lookups for the first intro page. Each property calls findViewById on the fragment's view
 * every time it is read, and requireView throws while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_intro_b_first

import android.widget.TextView
import androidx.fragment.app.Fragment
import motivation.daily.quotes.R

val Fragment.heading1: TextView get() = requireView().findViewById(R.id.heading1)
val Fragment.heading2: TextView get() = requireView().findViewById(R.id.heading2)
val Fragment.heading3: TextView get() = requireView().findViewById(R.id.heading3)
val Fragment.subtitle: TextView get() = requireView().findViewById(R.id.subtitle)
val Fragment.clickContinue: TextView get() = requireView().findViewById(R.id.clickContinue)
