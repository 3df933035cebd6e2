/*
 * Binds quote rows in the search list and highlights the words of the current query in each
 * quote's text and author. The query is read from the public `query` field each time a row is
 * bound, so only rows bound after it changes show the new highlighting. The author line is hidden
 * when the author is missing. The separator's color alternates with row position.
 */
package motivation.daily.quotes.ui.search

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.text.toSpannable
import androidx.core.text.toSpanned
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import java.util.regex.Pattern

class SearchAdapter : BaseQuickAdapter<QuoteEntities, BaseViewHolder>(R.layout.item_search) {

	var query: String? = null

	override fun convert(holder: BaseViewHolder, item: QuoteEntities) {
		holder.setText(R.id.content, highlight(item.text))

		holder.getView<TextView>(R.id.author)
			.apply {
				text = highlight(item.author ?: "")
				// Visibility is decided from the raw author value, so both null and "" hide the
				// line.
				visibility = if (item.author.isNullOrEmpty()) View.GONE else View.VISIBLE
			}

		// Even positions use colorPrimaryDark and odd positions use colorPrimary; MAGENTA is
		// returned when the attribute cannot be resolved. `recycle` in `finally` releases the
		// TypedArray even if `getColor` throws.
		@ColorInt val bgColor = if (holder.adapterPosition % 2 == 0) {
			holder.itemView.context.obtainStyledAttributes(null, intArrayOf(R.attr.colorPrimaryDark))
				.run {
					try {
						getColor(0, Color.MAGENTA)
					} finally {
						recycle()
					}
				}
		} else {
			holder.itemView.context.obtainStyledAttributes(null, intArrayOf(R.attr.colorPrimary))
				.run {
					try {
						getColor(0, Color.MAGENTA)
					} finally {
						recycle()
					}
				}
		}
		holder.getView<View>(R.id.separator)
			.setBackgroundColor(bgColor)
	}

	/**
	 * Returns an empty spannable for null or empty input, and plain text when there is no query.
	 * Otherwise the query is split on single spaces, and only the first case-insensitive match of
	 * each word gets a gray background and bold style. For example, with query "be kind" and value
	 * "Be kind, be brave", positions 0–2 and 3–7 are marked but the second "be" is not.
	 */
	fun highlight(value: String?): Spannable {
		if (value.isNullOrEmpty()) return "".toSpannable()

		val currentQuery: String = query ?: return value.toSpannable()
		if (currentQuery.isEmpty()) return value.toSpannable()

		val text = SpannableStringBuilder()

		if (currentQuery.isEmpty()) {
			text.append(value)
		} else {
			val spannable = value.toSpannable()

			val words = currentQuery
				.trim()
				.split(" ")
				.map { it.trim() }

			for (word in words) {
				// Search words are matched literally, not as regular expressions
				val matcher = Pattern
					.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE)
					.matcher(value)

				// `find` is called once, so later occurrences of the same word stay unstyled.
				if (matcher.find()) {
					spannable.setSpan(
						BackgroundColorSpan(Color.GRAY), matcher.start(), matcher.end(), 0
					)
					spannable.setSpan(StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), 0)
				}
			}

			text.append(spannable)
		}

		return text
			.toSpanned()
			.toSpannable()
	}
}
