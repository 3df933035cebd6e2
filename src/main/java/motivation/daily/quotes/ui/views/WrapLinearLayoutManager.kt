package motivation.daily.quotes.ui.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The vertical list layout manager of the app's sheets.
 */
class WrapLinearLayoutManager(context: Context) : LinearLayoutManager(context)
