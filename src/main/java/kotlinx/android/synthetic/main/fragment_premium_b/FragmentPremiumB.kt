/*
 * Accessors for the views of the premium B screen. Each property is an extension on Fragment that
 * searches requireView() by id on every read, with no caching. They work only for a fragment whose
 * layout holds these ids, and only while its view exists, since requireView throws outside that
 * span.
 */
package kotlinx.android.synthetic.main.fragment_premium_b

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R

/**
 * btn is the card itself; its label is the separate btn_text view.
 */
val Fragment.btn: MaterialCardView get() = requireView().findViewById(R.id.btn)
val Fragment.btn_close_premium_b: ImageView get() = requireView().findViewById(R.id.btn_close_premium_b)
val Fragment.btn_text: TextView get() = requireView().findViewById(R.id.btn_text)
val Fragment.layout_states_b: LinearLayout get() = requireView().findViewById(R.id.layout_states_b)
val Fragment.settings_privacy_policy: TextView get() = requireView().findViewById(R.id.settings_privacy_policy)
val Fragment.settings_tos: TextView get() = requireView().findViewById(R.id.settings_tos)
/**
 * The six insight step texts are separate views, each found by its own id.
 */
val Fragment.tv_insight_step_1: TextView get() = requireView().findViewById(R.id.tv_insight_step_1)
val Fragment.tv_insight_step_2: TextView get() = requireView().findViewById(R.id.tv_insight_step_2)
val Fragment.tv_insight_step_3: TextView get() = requireView().findViewById(R.id.tv_insight_step_3)
val Fragment.tv_insight_step_4: TextView get() = requireView().findViewById(R.id.tv_insight_step_4)
val Fragment.tv_insight_step_5: TextView get() = requireView().findViewById(R.id.tv_insight_step_5)
val Fragment.tv_insight_step_6: TextView get() = requireView().findViewById(R.id.tv_insight_step_6)
val Fragment.tv_insight_title: TextView get() = requireView().findViewById(R.id.tv_insight_title)
val Fragment.tv_insight_uprade_b: TextView get() = requireView().findViewById(R.id.tv_insight_uprade_b)
