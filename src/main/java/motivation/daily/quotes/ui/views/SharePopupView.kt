package motivation.daily.quotes.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import app.ui.ext.dip
import app.util.AppUtils
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities

/**
 * The share hint in the bubble over the share button, in the page theme's colour (opaque, like the
 * arrow). A tap closes the bubble through the dismiss listener.
 */
@SuppressLint("ViewConstructor")
class SharePopupView(context: Context, isRandom: Boolean, theme: QuoteThemeEntities, quote: QuoteEntities) :
    AppCompatTextView(context) {
    private var onDismiss: () -> Unit = {}

    init {
        val color = theme.getFontColor(context) or Color.BLACK
        setBackgroundColor(color)
        setTextColor(AppUtils.getContrastColor(color))
        setPadding(context.dip(12), context.dip(8), context.dip(12), context.dip(8))
        text = context.getString(R.string.share_popup_hint)
        contentDescription = quote.text
        setOnClickListener { onDismiss() }
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }
}
