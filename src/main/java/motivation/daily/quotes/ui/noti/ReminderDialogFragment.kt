/*
 * Shows a bottom sheet for editing the reminder: how many reminders there are, the start and end
 * times, mute, and which categories are included. onViewCreated loads the setting from AppPrefs.
 * Each stepper button or the switch then replaces reminderSetting with a new value and calls
 * updateViews to redraw. onResume checks whether notifications are enabled, disables the controls
 * if they are not, and shows a link to the system settings. onDestroyView writes the setting back
 * and asks ReminderScheduler to apply it. Views are found through a cache keyed by id, which is
 * emptied when the view is destroyed.
 */
package motivation.daily.quotes.ui.noti

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.reminder.ui.ReminderCategoryObserver
import app.reminder.ui.ReminderDismissListener
import motivation.daily.quotes.data.ReminderSetting
import app.ui.ext.navigateSafe
import push.ReminderScheduler
import tracing.MethodTrace
import tracing.logMethodExecutionTime
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import app.util.AppUtils

class ReminderDialogFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_remainder
    }

    override fun getSheetView(): View {
        // The layout must contain root_view as a CoordinatorLayout; the sheet is that view's
        // parent.
        return (findViewCached(R.id.root_view) as CoordinatorLayout).parent as View
    }

    /**
     * Assigned in onViewCreated before updateViews or onClick read it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reminderSetting: ReminderSetting

    /**
     * Created on the first lookup and cleared in onDestroyView, so a recreated view never gets
     * views from the old hierarchy.
     */
    private var viewCache : SparseArray<View?>? = null
    fun findViewCached(id: Int): View? {
        if(viewCache == null){
            viewCache = SparseArray()
        }
        // A stored null is treated the same as a miss, so an id that is not in the layout is
        // searched again on every call.
        var view = viewCache?.get(id)
        if(view==null){
            // When the fragment has no view, the method returns null and caches nothing.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Copies the setting's values into the labels. A stepper button is enabled only when the
     * setting allows that step and notifications are enabled; each button is then tinted to match
     * its state.
     */
    fun updateViews() {
        val isPermissionGranted =
            NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()

        findViewCached(R.id.count_step)?.let {
            (it as TextView).text = "${reminderSetting.count}x"
        }

        findViewCached(R.id.start_at_step)?.let {
            (it as TextView).text = reminderSetting.startAtTime
        }

        findViewCached(R.id.end_at_step)?.let {
            (it as TextView).text = reminderSetting.endAtTime
        }

        findViewCached(R.id.mute_switch)?.let {
            (it as Switch).isChecked = !reminderSetting.sound
        }

        findViewCached(R.id.btn_count_reduce)?.let {
            it.isEnabled = reminderSetting.isReduceCountEnable && isPermissionGranted
        }

        findViewCached(R.id.btn_count_plus)?.let {
            it.isEnabled = reminderSetting.isPlusCountEnable && isPermissionGranted

        }

        findViewCached(R.id.btn_start_at_reduce)?.let {
            it.isEnabled = reminderSetting.isReduceStartTimeEnable && isPermissionGranted

        }

        findViewCached(R.id.btn_start_at_plus)?.let {
            it.isEnabled = reminderSetting.isPlusStartTimeEnable && isPermissionGranted

        }

        findViewCached(R.id.btn_end_at_reduce)?.let {
            it.isEnabled = reminderSetting.isReduceEndTimeEnable && isPermissionGranted

        }

        findViewCached(R.id.btn_end_at_plus)?.let {
            it.isEnabled = reminderSetting.isPlusEndTimeEnable && isPermissionGranted

        }

        // These non-null casts require all six buttons to exist as ImageViews, unlike the
        // null-safe lookups above.
        listOf(
            findViewCached(R.id.btn_count_reduce) as ImageView,
            findViewCached(R.id.btn_count_plus) as ImageView,
            findViewCached(R.id.btn_start_at_reduce) as ImageView,
            findViewCached(R.id.btn_start_at_plus) as ImageView,
            findViewCached(R.id.btn_end_at_reduce) as ImageView,
            findViewCached(R.id.btn_end_at_plus) as ImageView
        ).forEach {
            // Enabled buttons take colorTextSecondary from the theme and disabled ones take
            // colorGray.
            val attr = if (it.isEnabled) {
                R.attr.colorTextSecondary
            } else {
                R.attr.colorGray
            }
            // An attribute id of 0 removes the tint instead of resolving a colour.
            if (attr == 0) {
                it.setColorFilter(0)
                return@forEach
            }
            val attrIds = intArrayOf(attr)
            // With a null attribute set, the value comes from the context's theme. The TypedArray
            // is recycled in finally, so it is released even if getColor throws.
            val typedArray = it.context.obtainStyledAttributes(null, attrIds)
            // If the theme does not resolve the attribute, the fallback color magenta is used.
            val color = try {
                typedArray.getColor(
                    0, Color.MAGENTA
                )
            } finally {
                typedArray.recycle()
            }
            it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.findViewCached(R.id.toolbar)?.let {
            (it as Toolbar).title = getString(R.string.reminder)
            (this.findViewCached(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_back)
            (this.findViewCached(R.id.toolbar) as Toolbar).setNavigationOnClickListener(ReminderDismissListener(this))
        }
        // Loaded before updateViews, which reads it.
        reminderSetting = AppPrefs.reminderSetting

        updateViews()

        // A single listener, this fragment, handles every control; onClick tells them apart by
        // view id.
        listOf(
            findViewCached(R.id.settingsCard),
            findViewCached(R.id.btn_count_reduce),
            findViewCached(R.id.btn_count_plus),
            findViewCached(R.id.btn_start_at_reduce),
            findViewCached(R.id.btn_start_at_plus),
            findViewCached(R.id.btn_end_at_reduce),
            findViewCached(R.id.btn_end_at_plus),
            findViewCached(R.id.mute_switch),
            findViewCached(R.id.categoryContainer)
        ).forEach {
            it?.setOnClickListener(this)
        }

        // Refresh the chosen categories when the category screen reports a change
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Any>("isChanged")
            ?.observe(viewLifecycleOwner, ReminderCategoryObserver(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.categoryContainer -> {
                val bundle = Bundle()
                bundle.putBoolean("fromRemainder", true)
                // The flag lets the destination know it was opened from this dialog.
                navigateSafe(R.id.action_to_email_subscription, bundle)
            }
            R.id.btn_count_plus -> {
                // Each step returns a new setting and the screen refreshes at once. Nothing is
                // saved until onDestroyView.
                reminderSetting = reminderSetting.plusCount()
                updateViews()
            }
            R.id.btn_count_reduce -> {
                reminderSetting = reminderSetting.reduceCount()
                updateViews()
            }
            R.id.btn_start_at_plus -> {
                reminderSetting = reminderSetting.plusStartTime()
                updateViews()
            }
            R.id.btn_start_at_reduce -> {
                reminderSetting = reminderSetting.reduceStartTime()
                updateViews()
            }
            R.id.btn_end_at_plus -> {
                reminderSetting = reminderSetting.plusEndTime()
                updateViews()
            }
            R.id.btn_end_at_reduce -> {
                reminderSetting = reminderSetting.reduceEndTime()
                updateViews()
            }


            R.id.mute_switch -> {
                // Flips sound. updateViews then shows the switch as checked when sound is false.
                reminderSetting = reminderSetting.copy(sound = !reminderSetting.sound)
                updateViews()
            }
            R.id.settingsCard -> {
                val context = requireContext()
                // Traced opening of the app's system settings page
                val trace = MethodTrace("Router", "gotoNotificationSettings")
                trace.param("context", context)
                trace.log()
                val startTime = System.currentTimeMillis()
                // Opens the system details page for this app's own package. FLAG_ACTIVITY_NEW_TASK
                // is added before starting it from the context.
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppUtils.startActivitySafely(context, intent)
                logMethodExecutionTime(
                    "Router",
                    "gotoNotificationSettings",
                    System.currentTimeMillis() - startTime,
                    "void"
                )
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so a change the user made in system settings takes effect
        // on return.
        val isPermissionGranted =
            NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()

        // The warning and the settings card appear only while notifications are disabled.
        listOf(findViewCached(R.id.unableNotification),
            findViewCached(R.id.settingsCard)
        ).forEach { it?.isVisible = !isPermissionGranted }

        // Turns the stepper and category controls on or off. For the six stepper buttons this is
        // then overridden by updateViews, which also applies the setting's limits.
        listOf(
            findViewCached(R.id.optionsContainer),
            findViewCached(R.id.count_step),
            findViewCached(R.id.btn_count_reduce),
            findViewCached(R.id.btn_count_plus),
            findViewCached(R.id.startTimeText),
            findViewCached(R.id.start_at_step),
            findViewCached(R.id.btn_start_at_reduce),
            findViewCached(R.id.btn_start_at_plus),
            findViewCached(R.id.endTimeText),
            findViewCached(R.id.end_at_step),
            findViewCached(R.id.btn_end_at_reduce),
            findViewCached(R.id.btn_end_at_plus),
            findViewCached(R.id.mute_switch),
            findViewCached(R.id.category),
            findViewCached(R.id.categoryLabelValue),
            findViewCached(R.id.arrowIcon)
        ).forEach { it?.isEnabled = isPermissionGranted }

        findViewCached(R.id.category)?.let {
           // The category titles are joined with "," and no space; a null list clears the text.
           val groupList = AppPrefs.quoteRemainderCategoryTitles
            if(groupList==null){
                (it as TextView).text = null
            }else{
                (it as TextView).text = groupList.joinToString(",")
            }
        }
        // Runs after the loop above, so the buttons' final enabled state combines permission and
        // the setting's step limits.
        updateViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The edited setting is saved here, when the view is torn down, and only then is the
        // scheduler asked to apply it.
        AppPrefs.reminderSetting = reminderSetting
        ReminderScheduler.applyReminderSetting(AppUtils.getAppContext())
        // Cleared after saving so a later view hierarchy starts with empty lookups.
        viewCache?.clear()
    }

}
