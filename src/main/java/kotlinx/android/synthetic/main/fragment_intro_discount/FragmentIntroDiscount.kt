/*
 * Per-view accessors for the discount intro layout. They sit in a package of their own, so common
 * names such as close and title do not clash with other layouts. Each read searches the fragment's
 * view again and caches nothing, so repeated use repeats the search. Reading before the view
 * exists, or after it is destroyed, throws from requireView.
 */
package kotlinx.android.synthetic.main.fragment_intro_discount

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import androidx.fragment.app.Fragment
import motivation.daily.quotes.R

val Fragment.close: ImageView get() = requireView().findViewById(R.id.close)
val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.price1: TextView get() = requireView().findViewById(R.id.price1)
val Fragment.price2: TextView get() = requireView().findViewById(R.id.price2)
val Fragment.instructions: TextView get() = requireView().findViewById(R.id.instructions)
val Fragment.goPremium: TextView get() = requireView().findViewById(R.id.goPremium)
val Fragment.poBenefits: TextView get() = requireView().findViewById(R.id.poBenefits)
val Fragment.fixPrice: TextView get() = requireView().findViewById(R.id.fixPrice)
val Fragment.subscribe_btn: MaterialCardView get() = requireView().findViewById(R.id.subscribe_btn)
val Fragment.subscribe_btn_text: TextView get() = requireView().findViewById(R.id.subscribe_btn_text)
val Fragment.subscribe_btn_anim_card_view: MaterialCardView get() = requireView().findViewById(R.id.subscribe_btn_anim_card_view)
val Fragment.next_icon: ImageView get() = requireView().findViewById(R.id.next_icon)
