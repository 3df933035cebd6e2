/*
 * Every click on its dialog throws a RuntimeException, crashing the app.
 */
package app.ui.settings.listeners

import android.content.DialogInterface

object CrashTestClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) =
            throw RuntimeException("Test Crash") // Force a crash
}
