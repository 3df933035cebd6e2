/*
 * Holds one mutable Android ID string for the whole process, starting as null.
 */
package app.util

object Defaults {
    var androidId:String? = null
}
