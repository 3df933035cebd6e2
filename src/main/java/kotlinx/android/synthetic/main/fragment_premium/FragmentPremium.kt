/*
 * Looks up the bg image in the fragment's view on each read.
 */
package kotlinx.android.synthetic.main.fragment_premium

import android.widget.ImageView
import androidx.fragment.app.Fragment
import motivation.daily.quotes.R

val Fragment.bg: ImageView get() = requireView().findViewById(R.id.bg)
