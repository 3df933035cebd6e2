/*
 * On every change it ignores the observed value and shows the comma-joined reminder category
 * titles from AppPrefs in the dialog's category view. Null titles give null text.
 */
package app.reminder.ui

import android.widget.TextView

import androidx.lifecycle.Observer

import app.config.AppPrefs

import motivation.daily.quotes.R
import motivation.daily.quotes.ui.noti.ReminderDialogFragment

class ReminderCategoryObserver<T>(private val fragment: ReminderDialogFragment) : Observer<T> {
  override fun onChanged(t: T) {
    val categoryView = fragment.requireView().findViewById<TextView>(R.id.category)
    val titles = AppPrefs.quoteRemainderCategoryTitles
    categoryView.text = titles?.joinToString(",")
  }
}
