/*
 * Finds the container frame in the fragment's view on every read.
 */
package kotlinx.android.synthetic.main.fragment_premium_dialog

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import motivation.daily.quotes.R

val Fragment.container: FrameLayout get() = requireView().findViewById(R.id.container)
