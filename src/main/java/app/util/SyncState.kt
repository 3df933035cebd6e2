/*
 * Holds one mutable timestamp for the whole process, starting at zero.
 */
package app.util

object SyncState {
    var lastClickTime:Long = 0
}
