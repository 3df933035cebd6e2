/*
 * Shows one quote, passed in through the fragment arguments, on a themed page and handles its
 * favorite and share buttons. In onViewCreated the text is filled in and observer objects built
 * with this fragment are registered on the shared view models, while the public update methods
 * restyle the page from a theme entity and need the view to exist. A favorite click toggles the
 * favorite and may open a one-time bubble popup placed next to the share button. fitText shrinks
 * the quote and author sizes step by step until the measured text height is no larger than its
 * limit.
 */
package motivation.daily.quotes.ui.quote

import android.animation.AnimatorSet
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.activityViewModels

import app.Analytics
import app.config.AppPrefs
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import app.ui.ext.windowWidth
import app.ui.ext.loadImage
import app.ui.ext.navigateSafe
import app.ui.ext.setFont
import app.quote.observer.FavoriteStateObserver
import app.quote.observer.QuoteGestureListener
import app.quote.observer.QuoteThemeObserver
import app.quote.observer.ShareFadeObserver
import app.quote.observer.markQuoteRead
import app.ui.bubble.BubbleLayout
import app.ui.bubble.BubblePopupHelper
import app.ui.bubble.PopupDismissListener
import app.ui.bubble.RotatableImageView
import app.util.SyncState

import app.ui.ext.dip
import app.ui.ext.getScreenWidth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.favorite.FavoriteViewModel
import motivation.daily.quotes.ui.views.SharePopupView

/**
 * Both buttons route to onClick, which tells them apart by view id.
 */
class QuoteFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read from the arguments in onCreate, so it is set before any view callback runs.
     */
    lateinit var quote: QuoteEntities
    /**
     * Stays null until something assigns it; showSharePopup does nothing while it is null, and the
     * analytics strings then contain the text "null".
     */
    var theme: QuoteThemeEntities? = null
    var position = 0
    var animatorSet: AnimatorSet? = null
    /**
     * Plain field, not saved in the bundle, so a recreated fragment logs the impression again.
     */
    var impressionLogged = false
    /**
     * Scoped to the activity, so every QuoteFragment in the same activity shares one instance and
     * its initialLoading and selectedTheme values.
     */
    val viewModel: QuoteViewModel by activityViewModels { getViewModelFactory() }
    val favoriteViewModel: FavoriteViewModel by activityViewModels { getViewModelFactory() }
    override fun getLayoutId(): Int
        = R.layout.fragment_quote

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: requireArguments throws without a bundle, and the !! throws
        // when "quote" is missing.
        position = requireArguments().getInt("position")
        quote = requireArguments().getParcelable("quote")!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each fragment instance marks its quote read and logs the impression once, on the first
        // resume only, not on every return to the page.
        if (!impressionLogged) {
            // Runs on the IO dispatcher so the read marking stays off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                markQuoteRead(quote)
            }
            Analytics.logEvent("quotes_imp", quote.id)
            impressionLogged = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentView = view.findViewById<TextView>(R.id.content)
        contentView.text = quote.text
        val quoteReference = view.findViewById<TextView>(R.id.author)
        // A missing or empty author gives empty text and a GONE view, so no lone dash shows;
        // "Smith" becomes "-Smith".
        quoteReference.text =
            if (quote.author.isNullOrEmpty()) "" else "-" + quote.author
        quoteReference.visibility = if (quote.author.isNullOrEmpty()) View.GONE else View.VISIBLE
        val tags = view.findViewById<TextView>(R.id.tags)
        tags.text = "position:$position ${quote.tags}"

        // The position and tags line is filled in but kept hidden.
        tags.visibility = View.GONE

        // When the flag is true both buttons start fully opaque and when false fully transparent;
        // with no value yet they keep the layout's alpha.
        val isInitialLoading = viewModel.initialLoading.value
        if (isInitialLoading != null) {
            val shareButton = view.findViewById<ImageView>(R.id.share)
            shareButton.alpha = if (isInitialLoading) 1f else 0f

            val likeButton = view.findViewById<ImageView>(R.id.favorite)
            likeButton.alpha = if (isInitialLoading) 1f else 0f
        }

        view.findViewById<ImageView>(R.id.favorite).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.share).setOnClickListener(this)
        val constraintLayout: ConstraintLayout = view.findViewById(R.id.main_layout)

        // Touches anywhere on the main layout go to the gesture listener built with this fragment.
        constraintLayout.setOnTouchListener(QuoteGestureListener(this))

        // Observers use viewLifecycleOwner so they stop when the view is destroyed, not when the
        // fragment is.
        viewModel.selectedTheme.observe(viewLifecycleOwner, QuoteThemeObserver(this))
        favoriteViewModel.favorites.observe(
            viewLifecycleOwner,
            FavoriteStateObserver(this)
        )

        viewModel.initialLoading.observe(viewLifecycleOwner, ShareFadeObserver(this))

    }

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Shared debounce: a click within 400 ms of the last recorded one is dropped without
        // updating the time, e.g. last 1000, now 1300 gives 300, ignored; now 1500 is accepted.
        if (currentTime - SyncState.lastClickTime <= 400) {
            return
        }
        SyncState.lastClickTime = currentTime
        if (v?.id == R.id.favorite) {
            val likeButton = requireView().findViewById<ImageView>(R.id.favorite)
            // isSelected is read before the toggle, so unselected means the click is adding a
            // favorite.
            if (!likeButton.isSelected) {
                Analytics.logEvent("clk_quotes_favorites", quote.id.toString()+","+theme?.bgName)
                Analytics.logEvent("clk_quotes_favorites_icon", quote.id.toString()+","+theme?.bgName)
            } else {
                Analytics.logEvent("clk_quotes_unfavorites", quote.id.toString()+","+theme?.bgName)
            }

            // Requests the opposite of the button's current selected state.
            favoriteViewModel.triggerFavorite(quote, !likeButton.isSelected)

            // The popup checks the button's selected state at the moment it is called.
            showSharePopup()

        } else if (v?.id == R.id.share) {
            Analytics.logEvent("clk_quotes_share", quote.id.toString()+","+theme?.bgName)
            // The share screen receives the quote, the current theme and whether the selected
            // theme is random.
            val bundle = Bundle().apply {
                putParcelable("quote", quote)
                putParcelable("theme", theme)
                putBoolean("is_random", viewModel.selectedTheme.value?.isRandomTheme ?: false)
                putBoolean("is_share_app", false)
            }
            navigateSafe(R.id.action_PagerFragment_to_share,bundle)


        }
    }

    fun showSharePopup() {
        // Shown only when a theme is set, the favorite button is not selected and the popup has
        // not been shown before.
        if (theme == null) {
            return
        }
        val isLiked = requireView().findViewById<ImageView>(R.id.favorite).isSelected
        if (isLiked) {
            return
        }

        if (AppPrefs.getBoolean2("is_showed_share_popup_window", false)) {
            return
        }

        // postValue delivers true later on the main thread; onViewCreated treats true as fully
        // opaque buttons.
        viewModel.mutableInitialLoading.postValue(true)

        val sharePopup = SharePopupView(requireContext(), viewModel.selectedTheme.value?.isRandomTheme?:false, theme!!, quote)
        val popupHelper = BubblePopupHelper(requireContext())
        // Width and height WRAP_CONTENT let the window take the bubble's measured size.
        popupHelper.mPopupWindow = PopupWindow(popupHelper.context)
        popupHelper.mPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupHelper.mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupHelper.mPopupWindow.setBackgroundDrawable(popupHelper.context.getDrawable(R.drawable.shape_bubble_popup))
        // With a background drawable set and outside touches enabled, a tap outside the window
        // dismisses it.
        popupHelper.mPopupWindow.isOutsideTouchable = true
        popupHelper.mPopupWindow.isTouchable = true
        popupHelper.mPopupWindow.isFocusable = true

        val popupBubble = BubbleLayout(popupHelper.context)
        popupHelper.bubbleView = popupBubble
        popupBubble.mBubbleArrowView = RotatableImageView(popupBubble.context)
        popupBubble.mBubbleArrowView.id = R.id.bubble_arrow
        popupBubble.mBubbleArrowView.setImageResource(R.drawable.ic_bubble_arrow)
        popupBubble.edgeMargin = popupBubble.context.dip(2)
        popupBubble.mContentView = sharePopup
        popupBubble.addView(popupBubble.mBubbleArrowView)
        popupBubble.addView(popupBubble.mContentView)
        popupHelper.mPopupWindow.contentView = popupHelper.bubbleView

        // Color.rgb sets alpha to 255, so the arrow tint is always opaque, e.g. 0x80FFFFFF becomes
        // 0xFFFFFFFF.
        val fontColor = theme!!.getFontColor(requireContext())
        val fontColorRgb = Color.rgb(
            Color.red(fontColor),
            Color.green(fontColor),
            Color.blue(fontColor)
        )

        popupBubble.setArrowTintColor(fontColorRgb)

        // Closing the share view also closes the window, checking isShowing first so it is not
        // dismissed twice.
        sharePopup.setOnDismissListener {
            if (popupHelper.mPopupWindow.isShowing) {
                popupHelper.mPopupWindow.dismiss()
            }
        }

        val anchorView = requireView().findViewById<ImageView>(R.id.share)
        // Ties the popup to the anchor's attach state through the helper's listener.
        anchorView.addOnAttachStateChangeListener(PopupDismissListener(popupHelper, anchorView))

        // 动态定位计算
        val location = IntArray(2)
        // Before the anchor's first measure pass both values are 0.
        val size = intArrayOf(anchorView.measuredWidth, anchorView.measuredHeight)
        anchorView.getLocationOnScreen(location)

        // 精确位置计算
        val anchorPos = IntArray(2)
        // Gravity: 0 left of the anchor, 1 above, 2 right, 3 below, 4 above or below by screen half
        var gravity = popupHelper.arrowPosition
        if (gravity == 4) {
            val windowHeight = popupHelper.context.resources.displayMetrics.heightPixels
            // Compares the anchor's bottom edge with half the screen height: height 2000 and
            // anchor top 1800, size 100 gives 1900 > 1000, so the bubble goes above (1).
            gravity = if (location[1] + size[1] > windowHeight / 2) 1 else 3
            popupHelper.arrowPosition = gravity
            popupHelper.bubbleView?.setGravity(gravity)
        }
        val screenWidth = popupHelper.context.getScreenWidth()
        // The width limit is the free space on the arrow's side: screen 1080, anchor x 900, width
        // 100, margin 20 gives 60 px for the right side.
        when (gravity) {
            0 -> popupBubble.setMaxWidth(location[0] - popupHelper.margin)
            2 -> popupBubble.setMaxWidth(screenWidth - location[0] - size[0] - popupHelper.margin)
            else -> popupBubble.setMaxWidth(screenWidth - popupHelper.margin * 2)
        }
        // MeasureSpec value 0 is UNSPECIFIED with size 0, so the bubble is measured at its wanted
        // size within the max width set above.
        popupBubble.measure(0, 0)
        val measuredHeight = popupBubble.measuredHeight
        val measuredWidth = popupBubble.measuredWidth
        when (gravity) {
            0 -> {
                anchorPos[0] = location[0] - measuredWidth
                // Centers the bubble vertically on the anchor: anchor y 500, height 100, bubble
                // 300 gives 400, spanning 400 to 700 around the centre 550.
                anchorPos[1] = location[1] - (measuredHeight - size[1]) / 2
            }
            1 -> {
                // Above and below use the helper to work out x from the anchor and bubble widths.
                anchorPos[0] = popupHelper.calculateHorizontalOffset(location, size[0], measuredWidth)
                anchorPos[1] = location[1] - measuredHeight
            }
            2 -> {
                anchorPos[0] = location[0] + size[0]
                anchorPos[1] = location[1] - (measuredHeight - size[1]) / 2
            }
            3 -> {
                anchorPos[0] = popupHelper.calculateHorizontalOffset(location, size[0], measuredWidth)
                anchorPos[1] = location[1] + size[1]
            }
        }

        val targetPosition = IntArray(2)
        anchorView.getLocationOnScreen(targetPosition)//获取的是屏幕上的点
        // Target is the anchor's centre in screen coordinates, where the arrow is aimed.
        targetPosition[0] = targetPosition[0]+anchorView.measuredWidth/2
        targetPosition[1] = targetPosition[1]+anchorView.measuredHeight/2
        popupBubble.targetPosition = targetPosition
        popupBubble.anchorPosition = anchorPos
        popupBubble.requestLayout()
        // With NO_GRAVITY the x and y are the window's top-left corner in screen coordinates.
        popupHelper.mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorPos[0], anchorPos[1])
        Analytics.logEvent("share_pop_imp")
        // Saved after showing, so later calls return early at the preference check.
        AppPrefs.setBoolean("is_showed_share_popup_window", true)
    }

    fun updateBackground(themeEntity: QuoteThemeEntities?) {
        // A null theme clears the background image instead of keeping the old one.
        if (themeEntity == null) {
            requireView().findViewById<ImageView>(R.id.bg).setImageDrawable(null)
            return
        }
        requireView().findViewById<ImageView>(R.id.bg).loadImage(themeEntity.bgName)
    }

    fun updateTextStyle(themeEntity: QuoteThemeEntities) {

        val fontColor = themeEntity.getFontColor(requireContext())

        val selectedFontPath = AppPrefs.getString2("theme_font_path", null)
        // A stored font path from the preferences overrides the theme's own font name.
        val textFontName = selectedFontPath ?: themeEntity.fontName
        listOf(
            requireView().findViewById<AppCompatTextView>(R.id.content),
            requireView().findViewById<AppCompatTextView>(R.id.author)
        ).forEach { textView ->
            textView.setTextColor(fontColor)
            textView.setFont(textFontName)
        }

        // These hidden helper views only take the font color.
        listOf(
            requireView().findViewById<TextView>(R.id.setting),
            requireView().findViewById<TextView>(R.id.font_size),
            requireView().findViewById<TextView>(R.id.tags)
        ).forEach { textView ->
            textView.setTextColor(fontColor)
        }
    }



    fun updateIconColors(themeEntity: QuoteThemeEntities) {
        listOf(
            requireView().findViewById<ImageView>(R.id.favorite),
            requireView().findViewById<ImageView>(R.id.share),
            requireView().findViewById<ImageView>(R.id.favorites)
        ).forEach { imageView ->
            val iconColor = themeEntity.getBtnColor(requireContext())
            imageView.setColorFilter(iconColor)
        }
    }

    fun updateMargins(themeEntity: QuoteThemeEntities) {
        val content = requireView().findViewById<AppCompatTextView>(R.id.content)
        // Width defaults to 24 dp when the theme has no horizontal space, applied equally to start
        // and end.
        val horizontalSpaceDp = themeEntity.hSpace?.toInt() ?: 24
        val marginPx = content.dpToPx(horizontalSpaceDp)
        val params =
            content.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = marginPx
        params.marginEnd = marginPx
        content.layoutParams = params

        val quoteReference = requireView().findViewById<AppCompatTextView>(R.id.author)
        val referenceParams = quoteReference.layoutParams as ConstraintLayout.LayoutParams
        referenceParams.marginStart = marginPx
        referenceParams.marginEnd = marginPx
    }

    fun updateAlignment(themeEntity: QuoteThemeEntities) {
        val content = requireView().findViewById<TextView>(R.id.content)
        // 0 start, 1 center, 2 end; any other value falls back to center.
        content.gravity = when (themeEntity.contentAlignment) {
            0 -> Gravity.START
            1 -> Gravity.CENTER
            2 -> Gravity.END
            else -> Gravity.CENTER
        }

        val quoteReference = requireView().findViewById<TextView>(R.id.author)
        quoteReference.gravity = when (themeEntity.authAlignment) {
            0 -> Gravity.START
            1 -> Gravity.CENTER
            2 -> Gravity.END
            else -> Gravity.CENTER
        }

        val setting = requireView().findViewById<TextView>(R.id.setting)
        setting.text = themeEntity.toString()
        setting.visibility = View.GONE

        // With no shadow setting, radius 0 and a transparent color remove any shadow from an
        // earlier theme.
        if (themeEntity.shadow == null) {
            val contentView = requireView().findViewById<AppCompatTextView>(R.id.content)
            contentView.setShadowLayer(
                0f,
                0f,
                0f,
                Color.TRANSPARENT
            )
            val quoteReference = requireView().findViewById<AppCompatTextView>(R.id.author)
            quoteReference.setShadowLayer(
                0f,
                0f,
                0f,
                Color.TRANSPARENT
            )
        } else {
            val shadowColor = themeEntity.getShadowColor(requireContext())
            // The comma list is read as offsetX, offsetY, blurRadius in dp and converted to px;
            // fewer than three parts throws an index error, and a non-numeric part throws
            // NumberFormatException.
            val shadowParams = themeEntity.shadow.split(",").map {
                requireView().findViewById<AppCompatTextView>(
                    R.id.content
                ).dpToPx(it.toFloat())
            }

            val contentView = requireView().findViewById<AppCompatTextView>(R.id.content)

            contentView.setShadowLayer(
                shadowParams[2],   // blurRadius
                shadowParams[0],   // offsetX
                shadowParams[1],   // offsetY
                shadowColor
            )

            val quoteReference = requireView().findViewById<AppCompatTextView>(R.id.author)
            quoteReference.setShadowLayer(
                shadowParams[2],   // blurRadius
                shadowParams[0],   // offsetX
                shadowParams[1],   // offsetY
                shadowColor
            )
        }
    }

    fun updateTextSizes(themeEntity: QuoteThemeEntities) {
        // Defaults apply per field when the theme leaves it null.
        val contentLineSpacing = themeEntity.contentLineSpacing ?: 29.5f
        val contentFontSize = themeEntity.contentSize ?: 24f
        val quoteReferenceFontSize = themeEntity.authorSize ?: 20f
        val content = requireView().findViewById<AppCompatTextView>(R.id.content)
        // Line spacing becomes a multiplier with no extra, e.g. 29.5 / 24 ≈ 1.23 times the font's
        // line height.
        content.setLineSpacing(
            0f,
            contentLineSpacing / contentFontSize
        )

        // Starts from the theme sizes and steps down 2 sp per recursion level.
        fitText(contentFontSize, quoteReferenceFontSize, 2)

        val fontSize = requireView().findViewById<TextView>(R.id.font_size)
        // Sizes are converted from px back to sp by dividing by scaledDensity, for the hidden
        // debug view.
        fontSize.text =
            "contentFontSize:${content.textSize / content.resources.displayMetrics.scaledDensity} authorFontSize:${requireView().findViewById<TextView>(R.id.author).textSize / content.resources.displayMetrics.scaledDensity}"
        fontSize.visibility = View.GONE
    }

    /**
     * Sizes are in sp. Each level applies both sizes, measures, tries the quote size 1 sp smaller,
     * then recurses 2 sp lower for both.
     */
    fun fitText(
        contentFontSize: Float,
        quoteReferenceFontSize: Float,
        fontSizeDecrement: Int
    ) {
        // 设置引用字体大小
        val quoteReference = requireView().findViewById<AppCompatTextView>(R.id.author)
        applyTextSize(quoteReference, quoteReferenceFontSize)

        // 设置内容字体大小
        val contentTextView = requireView().findViewById<AppCompatTextView>(R.id.content)
        applyTextSize(contentTextView, contentFontSize)

        // Sum of both text heights plus the author's top margin; applyTextSize must run first so
        // measuredWidth is current.
        var totalHeight = measureTextHeight(contentTextView) + measureTextHeight(quoteReference) + ((quoteReference.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        // The limit is the window width minus the quote font size taken as dp and converted to px.
        val adjustedWidth = contentTextView.windowWidth - contentTextView.dpToPx(contentFontSize)
        // 如果总高度超出限制，则调整字体大小
        if (totalHeight > adjustedWidth) {
            // Integer division: a decrement of 2 gives 1, so 24 sp is retried as 23 sp.
            val newSize = contentFontSize - (fontSizeDecrement / 2)
            applyTextSize(contentTextView, newSize)
            totalHeight = measureTextHeight(contentTextView) + measureTextHeight(quoteReference) + ((quoteReference.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        }

        // 递归调整字体大小
        if (totalHeight > adjustedWidth && contentFontSize - fontSizeDecrement > 0) {
            // Stops once the next quote size would be 0 or less; e.g. 24/20 goes to 22/18, then
            // 20/16.
            fitText(
                contentFontSize - fontSizeDecrement,
                quoteReferenceFontSize - fontSizeDecrement,
                fontSizeDecrement
            )
        }
    }

    /**
     * Lays out the view's current text, paint and spacing at its measured width and returns the
     * resulting height in px.
     */
    fun measureTextHeight(textView: TextView): Int {
        val text = textView.text
        val paint = textView.paint
        // Depends on a prior measure pass; applyTextSize supplies it.
        val width = textView.measuredWidth

        val staticLayout = StaticLayout(
            text,
            paint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            textView.lineSpacingMultiplier,
            textView.lineSpacingExtra,
            true
        )

        return staticLayout.height
    }

    /**
     * Sets the size in sp, then measures at an exact width with unlimited height so measuredWidth
     * matches the width used for the layout.
     */
    fun applyTextSize(textView: TextView, size: Float) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        val layoutParams = textView.layoutParams
        val marginStart = if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(layoutParams) else 0
        // Start margin counted twice because start and end margins are set equal; window 1080 and
        // margin 72 px give 936.
        val width = textView.windowWidth - (marginStart * 2)
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(
                width,
                View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }

    companion object {

    }


}
