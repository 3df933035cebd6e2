/*
 * Subclass of NotificationChannels that also keeps the passed context as context2.
 */
package push

import android.content.Context

class ContextNotificationChannels(context: Context) : NotificationChannels(context) {
    val context2: Context = context
}
