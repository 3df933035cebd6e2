/*
 * Lists the deep_links string array in a RecyclerView, one line per entry, and passes item taps
 * and the close button to their listeners.
 */
package motivation.daily.quotes.ui.settings

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.settings.listeners.DeepLinkItemClickListener
import app.ui.settings.listeners.DismissClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseDialogFragment

/**
 * The app's deep links; tapping one opens it.
 */
class DeepLinkDialogFragment : BaseDialogFragment() {

  /**
   * Created with the fragment object, before any view exists; the data is filled in each time a
   * view is created.
   */
  val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
    override fun convert(holder: BaseViewHolder, item: String) {
      holder.setText(android.R.id.text1, item)
    }
  }

  override fun getLayoutId(): Int = R.layout.dialog_deep_link

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<View>(R.id.close).setOnClickListener(DismissClickListener(this))
    view.findViewById<RecyclerView>(R.id.recycler_view).apply {
      layoutManager = LinearLayoutManager(requireContext())
      // The qualified this refers to the fragment's adapter field, not to the RecyclerView's
      // adapter property being assigned.
      adapter = this@DeepLinkDialogFragment.adapter
    }
    // setList replaces the adapter's contents, so a recreated view does not duplicate the entries
    // in the fragment-held adapter.
    adapter.setList(resources.getStringArray(R.array.deep_links).asList())
    adapter.setOnItemClickListener(DeepLinkItemClickListener(this))
  }
}
