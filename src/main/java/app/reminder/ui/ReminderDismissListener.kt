/*
 * Dismisses the reminder dialog on any click, allowing state loss so that dismissal works even
 * after the state is saved.
 */
package app.reminder.ui

import android.view.View

import motivation.daily.quotes.ui.noti.ReminderDialogFragment

class ReminderDismissListener(private val fragment: ReminderDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.dismissAllowingStateLoss()
    }
}
