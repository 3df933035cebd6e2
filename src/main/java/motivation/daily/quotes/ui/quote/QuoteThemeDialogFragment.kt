/*
 * Shows quote themes in a bottom sheet as a two-column grid with sticky section headers. Item taps
 * go to ThemeItemClickListener. The theme list and purchase status come from activity-scoped view
 * models through observers that get this fragment. The unlock button opens the premium screen,
 * cancel closes without saving, and saveThemeAndDismiss stores and applies the adapter's
 * selection.
 */
package motivation.daily.quotes.ui.quote

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import app.quote.observer.ThemeItemClickListener
import app.quote.observer.ThemeListObserver
import app.quote.observer.UnlockStateObserver
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import com.chad.library.adapter.base.entity.SectionEntity
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.views.StickHeaderItemDecoration
import motivation.daily.quotes.ui.views.StickHeaderTouchListener
import motivation.daily.quotes.ui.views.WrapGridLayoutManager

class QuoteThemeDialogFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {

    override fun getLayoutId() = R.layout.dialog_theme

    var hasPendingChanges = false

    /**
     * Public and activity-scoped, so the observers and click listener handed this fragment share
     * the same QuoteViewModel as the activity.
     */
    val quoteViewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }

    private val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }

    override fun getSheetView(): View {
        // The base class gets the parent of the coordinator container as the sheet view.
        return requireView().findViewById<CoordinatorLayout>(R.id.container).parent as View
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.themes_theme_pro -> {
                // 处理“解锁全部主题”按钮点击
                navigateSafe(
                    R.id.action_to_premium,
                    bundleOf("key_from" to "themes_unlock_all")
                )
            }

            R.id.themes_nav_btn_cancel -> {
                dismissAllowingStateLoss()
            }

        }
    }

    /**
     * Set only in onViewCreated, so the span lookup and saveThemeAndDismiss throw if they run
     * earlier.
     */
    lateinit var adapter: QuoteThemeAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // 设置点击监听器
        view.findViewById<TextView>(R.id.themes_theme_pro).setOnClickListener(this)
        view.findViewById<TextView>(R.id.themes_nav_btn_cancel).setOnClickListener(this)

        adapter = QuoteThemeAdapter().apply {
            setOnItemClickListener(ThemeItemClickListener(this@QuoteThemeDialogFragment))
        }

        // 设置网格布局：每行2个
        val layoutManager = WrapGridLayoutManager(requireContext(), 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Positions index adapter.data directly, so an adapter position must match a data
            // index. A header returns 2 and fills a row, while two ordinary themes of 1 share a
            // row.
            override fun getSpanSize(position: Int): Int {
                // 类型 -99 和 -96 的项占用每行2个位置（即独占一行），其他项占用1个位置
                return if (adapter.data[position].itemType == SectionEntity.HEADER_TYPE
                    || adapter.data[position].itemType == -96) {
                    2
                } else {
                    1
                }
            }
        }

        // 应用布局管理器到 RecyclerView
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // 创建 ItemDecoration
        val itemDecoration = StickHeaderItemDecoration(adapter)

        // 添加 ItemDecoration 到 RecyclerView（用于渲染悬浮头部）
        view.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        // The touch listener gets the same decoration instance, so taps on a drawn sticky header
        // can be matched to what that decoration painted.
        view.findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(StickHeaderTouchListener(view.findViewById<RecyclerView>(R.id.recycler_view), itemDecoration))

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed. They are
        // registered after the adapter exists, so updates have somewhere to go.
        quoteViewModel.themes.observe(viewLifecycleOwner, ThemeListObserver(this))
        billingViewModel.purchaseStatusLiveData
            .observe(viewLifecycleOwner, UnlockStateObserver(this))

    }

    /**
     * The font path is written before applyQuoteTheme, so anything reading the preference during
     * the apply sees the new value.
     */
    fun saveThemeAndDismiss() {
        // 保存字体变更
        AppPrefs.setString(
            "theme_font_path",
            adapter.selectedFontPath
        )
        // 触发主题应用
        quoteViewModel.applyQuoteTheme(adapter.selectedEntity)
        // Allowing state loss avoids an IllegalStateException if the host already saved its state.
        dismissAllowingStateLoss()
    }

}
