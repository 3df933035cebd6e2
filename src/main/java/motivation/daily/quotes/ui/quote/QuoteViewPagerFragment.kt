/*
 * Shows quotes in a swipeable ViewPager2 fed by QuoteViewPagerAdapter, subscribes observers to
 * premium, billing, theme, category, quote-list and favorites data, and sends toolbar clicks to
 * navigation destinations. After a page change settles, it may insert a native-ad item into the
 * adapter's list, but only when an ad is loaded and the user is not premium. On the first change
 * that leaves the adapter non-empty it may add a one-time guide child fragment. Selecting page 1
 * switches that guide to a looping swipe hint, and page 2 or later fades it out. Page selection
 * also recolours the controls for random themes and counts discount-page showings on premium
 * items.
 */
package motivation.daily.quotes.ui.quote

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import app.ui.ext.AnimatorFactory
import app.util.AppUtils
import app.Analytics
import app.config.AppPrefs
import app.util.SyncState
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import app.ui.ext.printBundle
import app.quote.observer.BackgroundParallaxTransformer
import app.quote.observer.CallbackAnimatorListener
import app.quote.observer.GuideAnimatorResumeListener
import app.quote.observer.LoadQuoteByIdCoroutine
import app.quote.observer.NewQuoteObserver
import app.quote.observer.PremiumStateObserver
import app.quote.observer.QuoteMultiType
import app.quote.observer.RemoveGuideAction
import app.quote.observer.ViewFadeUpdateListener
import app.quote.observer.ViewPagerThemeObserver
import app.quote.observer.GuideAnimatorUpdateListener
import app.quote.observer.QuoteListObserver
import app.quote.observer.QuoteViewObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.favorite.FavoriteViewModel
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.main.InterstitialAdViewModel

class QuoteViewPagerFragment : BaseFragment(), View.OnClickListener {

  val adViewModel by activityViewModels<AdViewModel> { getViewModelFactory() }
  val interstitialAdViewModel by activityViewModels<InterstitialAdViewModel> { getViewModelFactory() }

  val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }

  val quoteViewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }

  val premiumViewModel by activityViewModels<PremiumViewModel> { getViewModelFactory() }

  /**
   * Scoped to this fragment through viewModels, while the other view models are scoped to the
   * activity and so are shared with other fragments of the same activity.
   */
  val viewPagerModel by viewModels<QuoteViewPagerModel> { getViewModelFactory() }

  val favoriteViewModel by activityViewModels<FavoriteViewModel> { getViewModelFactory() }

  /**
   * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
   */
  lateinit var adapter: QuoteViewPagerAdapter

  var themeEntities: QuoteThemeEntities? = null

  override fun getLayoutId() = R.layout.fragment_quote_view_pager

  override fun onDestroyView() {
    super.onDestroyView()
    countDownTimer?.cancel()
  }

  /**
   * Null while no guide is shown. It is set either from a restored child fragment or when the
   * adapter observer adds a new guide.
   */
  var guideFragment: QuoteGuideFragment? = null

  var countDownTimer: CountDownTimer? = null

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    printBundle(outState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    savedInstanceState?.let { printBundle(it) }
    // Обращение создаёт ViewModel до подписок
    viewPagerModel.hashCode()

    adapter = QuoteViewPagerAdapter(this)

    findViewById<ViewPager2>(R.id.viewpager).adapter = adapter

    // userScrolled is set by every page selection and cleared on the next idle state, so ad
    // insertion is tried at most once per settled page change.
    findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
      var userScrolled = false

      override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
          if (userScrolled) {
            userScrolled = false
            val nativeAd = adViewModel.adData.value
            if (nativeAd != null) {
              // Posting defers the check until the pager has finished its current work, so
              // currentItem and the adapter list are read after the scroll has settled.
              findViewById<ViewPager2>(R.id.viewpager).post {
                val viewPager = findViewById<ViewPager2>(R.id.viewpager)
                val currentPosition = viewPager.currentItem

                // Рекламу вставляем только пользователям без премиума
                if (!AppPrefs.getBoolean2("premium_user", false)) {

                  // Ищем рекламу на текущей и следующих четырёх позициях

                  var hasAdInWindow = false
                  // For currentPosition 3 this checks indices 3 to 7. Indices past the end are
                  // filtered out by the indices test below.
                  val windowRange = (currentPosition ..< currentPosition + 5)
                  for (i in windowRange) {
                    if (i in adapter.items.indices && adapter.getItem(i)?.isNativeAd == true) {
                      hasAdInWindow = true
                      break
                    }
                  }

                  // Если в окне есть реклама, не вставляем еще одну
                  if (!hasAdInWindow) {
                    // По умолчанию вставляем рекламу на позицию с индексом 5

                    var adIndex = 5

                    // Проверяем, есть ли реклама на четырёх позициях перед текущей
                    val hasAdBefore = (currentPosition - 4 ..< currentPosition).any { i ->
                      i in adapter.items.indices && adapter.getItem(i)?.isNativeAd == true
                    }

                    // Worked cases: at position 2 with no ad before, adIndex stays 5. At 7 with no
                    // ad before, it becomes 8. At 3 with an ad at 1, it becomes 6. At 8 with an ad
                    // at 6, it is 6, which the guard below rejects because 6 is not after 8.
                    if (hasAdBefore) {
                      adIndex = 6
                    } else if(currentPosition >= 5){
                      adIndex = currentPosition + 1
                    }


                    // Вставляем, только если позиция в пределах списка и после текущей
                    if (adIndex <= adapter.items.size && adIndex > currentPosition) {
                      adapter.items.add(
                        adIndex, QuoteMultiType(isNativeAd = true)
                      )
                      // Rebinds the whole list. While the guide observer below is still
                      // registered, this call also reaches its onChanged.
                      adapter.notifyDataSetChanged()
                    }
                  }
                }
              }
            }
          }
        }
      }

      override fun onPageSelected(position: Int) {
        Analytics.logEvent("slide_quotes")
        this.userScrolled = true

        // On page 1 the guide's intro animation is cancelled and replaced by a swipe hint.
        if (position == 1) {
          guideFragment?.let { guide ->
            guide.isAnimating = false
            guide.animatorSet?.cancel()
            guide.animatorSet = null
            // The null check on loopAnimatorSet builds the loop only once per guide instance. The
            // view check skips a guide whose view has not been created yet.
            if (guide.loopAnimatorSet == null && guide.view?.findViewById<TextView>(R.id.text) != null) {
              val guideView = guide.requireView()
              guideView.findViewById<TextView>(R.id.text).text = guide.getString(R.string.quote_guide_swipe)
              val gesture = guideView.findViewById<ImageView>(R.id.gesture)
              gesture.translationX = -gesture.dpToPx(86f) / 2
              gesture.alpha = 1f
              guideView.findViewById<ImageView>(R.id.pointer_icon).alpha = 0f
              guideView.findViewById<ImageView>(R.id.swipe_icon).alpha = 0f

              // The three 250 ms animators run together, so each press or release step lasts 250
              // ms. The index passed to each listener tells apart the three value ranges.
              val pressSet = AnimatorSet()
              pressSet.playTogether(
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(1f, 0.8f)
                  addUpdateListener(GuideAnimatorUpdateListener(0, guide))
                },
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(0f, 1f)
                  addUpdateListener(GuideAnimatorUpdateListener(1, guide))
                },
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(0.8f, 1f)
                  addUpdateListener(GuideAnimatorUpdateListener(2, guide))
                }
              )

              val releaseSet = AnimatorSet()
              releaseSet.playTogether(
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(0.8f, 1f)
                  addUpdateListener(GuideAnimatorUpdateListener(3, guide))
                },
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(1f, 0f)
                  addUpdateListener(GuideAnimatorUpdateListener(4, guide))
                },
                AnimatorFactory.newAnimator(250L).apply {
                  AnimatorFactory.configure(this)
                  setFloatValues(1f, 0.8f)
                  addUpdateListener(GuideAnimatorUpdateListener(5, guide))
                }
              )

              // Подсказка проигрывается дважды после задержки
              guide.loopAnimatorSet = AnimatorSet().apply { startDelay = 1000L }
              // Clones are needed because passing the same Animator twice to one AnimatorSet gives
              // a single node, not two plays. The whole loop takes 1000 ms of delay plus 4 × 250
              // ms, which is 2000 ms.
              guide.loopAnimatorSet?.playSequentially(pressSet, releaseSet, pressSet.clone(), releaseSet.clone())
              guide.loopAnimatorSet?.addListener(GuideAnimatorResumeListener(guide))
              guide.loopAnimatorSet?.start()
            }
          }
        }

        // Does nothing when guideFragment is null, so selections at page 2 or later after the
        // guide is gone have no effect.
        if (position >= 2) {
          startGuideAnimation()
        }
        val themeList = quoteViewModel.randomThemes.value
        val selectedTheme = quoteViewModel.selectedTheme.value
        if (selectedTheme != null && selectedTheme.isRandomTheme && themeList != null) {
          // The modulo cycles through the theme list. With 5 themes, position 7 uses theme 2.
          val theme = themeList[position % themeList.size]
          applyThemeColors(theme)

        }

        val itemAt = adapter.getItem(position)

        if (itemAt?.premium == true) {
          // Infix to binds tighter than ==, so this compares Pair(premiumFlag, trialFlag) with
          // Pair(true, false). A null value in either flag never matches.
          if (premiumViewModel.premiumFlag.value to premiumViewModel.trialFlag.value == true to false) {
            if (premiumViewModel.mutableTrialFlag.value != true) {
              val prefs = AppPrefs
              // The stored count defaults to 1, so the first increment writes 2.
              prefs.setInt("show_discount_page_count", prefs.getInt2("show_discount_page_count", 1) + 1)
              prefs.setLong("last_discount_page_time", System.currentTimeMillis())
              // Setting the flag stops repeat counting while it stays true.
              premiumViewModel.mutableTrialFlag.value = true
            }
          }
        }
      }
    })

    findViewById<ViewPager2>(R.id.viewpager).setPageTransformer(BackgroundParallaxTransformer)

    // A guide restored with the screen is taken up again, so it still fades out and goes.
    guideFragment = childFragmentManager.findFragmentById(R.id.container_guide) as? QuoteGuideFragment

    // Only onChanged is overridden, so only whole-list notifications reach this observer.
    // Item-range notifications are ignored.
    val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        if (adapter.itemCount > 0) {
          // Unregisters itself on the first non-empty change, so the guide check runs at most once
          // per view.
          adapter.unregisterAdapterDataObserver(this)

          // Defaults to true on a fresh install. It is written false right after the guide is
          // added, so later views skip it.
          val isShowGuide = AppPrefs.getBoolean2("quote_is_show_guide", true)
          if (isShowGuide) {
            guideFragment = QuoteGuideFragment()
            childFragmentManager.beginTransaction()
              .replace(R.id.container_guide, guideFragment!!).commitAllowingStateLoss()
            AppPrefs.setBoolean("quote_is_show_guide", false)
          }
        }
      }
    }

    adapter.registerAdapterDataObserver(adapterDataObserver)

    val ivSearch = findViewById<ImageView>(R.id.search)
    // INVISIBLE keeps the icon's layout space while hiding it.
    ivSearch.visibility = if (AppPrefs.isDeviceTestA()) View.INVISIBLE else View.VISIBLE

    findViewById<MaterialCardView>(R.id.btn_login).setOnClickListener(this)
    findViewById<MaterialCardView>(R.id.btn_premium).setOnClickListener(this)
    findViewById<ImageView>(R.id.search).setOnClickListener(this)
    findViewById<ImageView>(R.id.iv_category).setOnClickListener(this)
    findViewById<ImageView>(R.id.iv_pallete).setOnClickListener(this)
    findViewById<ImageView>(R.id.iv_settings).setOnClickListener(this)

    premiumViewModel.trialFlag.observe(viewLifecycleOwner, QuoteViewObserver(0, this))

    premiumViewModel.loadingFlag.observe(viewLifecycleOwner, QuoteViewObserver(1, this))

    billingViewModel.skuDetailsLiveData.observe(
      viewLifecycleOwner, PremiumStateObserver(this)
    )

    quoteViewModel.selectedTheme.observe(viewLifecycleOwner, ViewPagerThemeObserver(this))

    quoteViewModel.categorySelected.observe(viewLifecycleOwner, QuoteViewObserver(2, this))

    val id = arguments?.getString("id")


    // The lookup runs only for a non-empty id. It runs on the IO dispatcher in viewPagerModel's
    // scope, so it outlives a destroyed view for as long as that view model lives.
    if (!id.isNullOrEmpty()) {
      viewPagerModel.viewModelScope.launch(Dispatchers.IO) { LoadQuoteByIdCoroutine(viewPagerModel, id).load() }
    }

    // Registered after the launch above. LiveData hands its latest value to a new observer, so a
    // value set before this line is still delivered.
    viewPagerModel.currentQuote.observe(viewLifecycleOwner, NewQuoteObserver(this))

    viewPagerModel.items.observe(viewLifecycleOwner, QuoteListObserver(0, this))

    quoteViewModel.initialLoading.observe(viewLifecycleOwner, QuoteViewObserver(3, this))

    favoriteViewModel.favorites.observe(viewLifecycleOwner, QuoteListObserver(1, this))
  }

  override fun onClick(v: View?) {
    // Нажатия чаще чем раз в 400 мс пропускаются
    val currentTimeMillis = System.currentTimeMillis()
    // A click exactly 400 ms after the last one is still dropped. The timestamp is read from
    // SyncState instead of being kept in this fragment instance.
    if (currentTimeMillis - SyncState.lastClickTime <= 400) {
      return
    }
    SyncState.lastClickTime = currentTimeMillis
    when (v?.id) {
      R.id.btn_premium -> {
        navigateSafe(
          R.id.navigation_premium,
          bundleOf(
            "key_from" to "quotes"
          )
        )
      }
      // Opens the same premium destination with the same key_from argument as btn_premium.
      R.id.btn_login -> {
        navigateSafe(
          R.id.navigation_premium,
          bundleOf(
            "key_from" to "quotes"
          )
        )
      }
      // Each analytics event below is logged before navigation, so it is recorded even if
      // navigateSafe does not navigate.
      R.id.search -> {
        Analytics.logEvent("clk_quotes_search")
        navigateSafe(
          R.id.navigation_search
        )
      }
      R.id.iv_category -> {
        Analytics.logEvent("clk_quotes_categories")

        navigateSafe(
          R.id.navigation_category
        )
      }
      R.id.iv_pallete -> {
        Analytics.logEvent("clk_quotes_themes")

        navigateSafe(
          R.id.navigation_theme
        )
      }
      R.id.iv_settings -> {
        Analytics.logEvent("clk_quotes_settings")

        navigateSafe(
          R.id.navigation_setting
        )
      }
    }
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    savedInstanceState?.let { printBundle(it) }
  }

  /**
   * requireView throws IllegalStateException when the view does not exist, so every lookup through
   * this helper must run while the view is alive.
   */
  private fun <T : View> findViewById(id: Int): T {
    return requireView().findViewById(id)
  }

  /**
   * Stops the guide's own animations, then fades the gesture, pointer and text out over 500 ms.
   * After the fade, RemoveGuideAction runs through CallbackAnimatorListener. requireView throws if
   * the guide has no view.
   */
  fun startGuideAnimation() {
    guideFragment?.let {
      val listener = RemoveGuideAction(this)
      it.stopAnimations()
      val guideView = it.requireView()
      // Плавно скрываем элементы подсказки, затем вызываем listener
      val fadeSet = AnimatorSet()
      fadeSet.playTogether(
        listOf<View>(
          guideView.findViewById<ImageView>(R.id.gesture),
          guideView.findViewById<ImageView>(R.id.pointer_icon),
          guideView.findViewById<TextView>(R.id.text)
        ).map<View, Animator> { view ->
          AnimatorFactory.newAnimator(500L).apply {
            AnimatorFactory.configure(this)
            // Starting from the view's current alpha avoids a visible jump when a view is already
            // partly faded.
            setFloatValues(view.alpha, 0f)
            addUpdateListener(ViewFadeUpdateListener(view))
          }
        }
      )
      fadeSet.addListener(CallbackAnimatorListener(listener))
      fadeSet.start()
    }
  }

  fun applyThemeColors(theme: QuoteThemeEntities?) {

    // A null theme gives colour 0, which is fully transparent as an ARGB int, and that value is
    // then applied as the tint and the card background.
    val btnColor = if (theme != null) theme.getBtnColor(requireContext()) else 0

    arrayOf(findViewById<ImageView>(R.id.iv_category),
      findViewById<ImageView>(R.id.search),
      findViewById<ImageView>(R.id.iv_pallete),
      findViewById<ImageView>(R.id.iv_settings)).forEach { iv ->
      iv.setColorFilter(btnColor)
    }

    findViewById<MaterialCardView>(R.id.btn_premium).setCardBackgroundColor(btnColor)
    // The contrast colour is derived from the same btnColor for the discount text, its drawable
    // tint and the login text, so the labels stay readable on the card colour.
    findViewById<TextView>(R.id.tv_premium_discount).setTextColor(
      AppUtils.getContrastColor(btnColor)
    )
    TextViewCompat.setCompoundDrawableTintList(
      findViewById(R.id.tv_premium_discount),
      ColorStateList.valueOf(AppUtils.getContrastColor(btnColor))
    )

    findViewById<MaterialCardView>(R.id.btn_login).setCardBackgroundColor(btnColor)
    findViewById<TextView>(R.id.tv_premium_login).setTextColor(
      AppUtils.getContrastColor(btnColor)
    )

    val fragmentActivity = requireActivity()
    // The status bar is light unless the theme has isWriteFontColor set to true. A null theme
    // therefore also gives a light status bar.
    val isLightBar = theme?.isWriteFontColor != true
    AppUtils.setLightStatusBar(fragmentActivity, isLightBar)
  }

}
