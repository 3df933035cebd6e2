package motivation.daily.quotes.ui.ad

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.ui.ad.listeners.AdDialogObserver
import app.ui.ad.listeners.PopBackRunnable
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.db.LocalBillingDb
import motivation.daily.quotes.ui.base.BaseDialogFragment
import motivation.daily.quotes.ui.main.RewardVideoAdViewModel

/**
 * Offers a short rewarded video for an unlock (nav destination adDialog). The watch button works
 * once a video has loaded; a video watched to its end, or the user turning premium (who needs no
 * video), gives the unlock and the dialog says so.
 */
class AdDialog : BaseDialogFragment() {

    private val rewardVideoAdViewModel by viewModels<RewardVideoAdViewModel> { getViewModelFactory() }

    override fun getLayoutId() = R.layout.dialog_ad

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val watch = view.findViewById<Button>(R.id.btn_watch_video)
        watch.setOnClickListener { rewardVideoAdViewModel.showAd() }
        rewardVideoAdViewModel.loaded.observe(viewLifecycleOwner) { watch.isEnabled = it }
        rewardVideoAdViewModel.rewarded.observe(viewLifecycleOwner) { if (it) showRewarded() }
        rewardVideoAdViewModel.reloadEvent.observe(viewLifecycleOwner) { if (it) rewardVideoAdViewModel.loadAd() }
        LocalBillingDb.getInstance(requireContext()).premiumStatusDao().getPremiumStatus()
            .observe(viewLifecycleOwner, AdDialogObserver(this))
        rewardVideoAdViewModel.loadAd()
    }

    /**
     * The user is premium now: back to this dialog (whatever was opened above it closes) with the
     * unlock given, no video needed.
     */
    fun prepareRewardFlow() {
        requireView().post(PopBackRunnable(this))
        showRewarded()
    }

    private fun showRewarded() {
        requireView().findViewById<TextView>(R.id.tv_ad_message).setText(R.string.ad_dialog_rewarded)
        requireView().findViewById<Button>(R.id.btn_watch_video).visibility = View.GONE
    }
}
