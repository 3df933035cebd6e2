/*
 * Global slot for one integer callback, null until assigned.
 */
package app.feedback

object CallbackHolder {
    interface IntCallback {
        fun onValue(value: Int)
    }

    @JvmField
    var listener: IntCallback? = null
}
