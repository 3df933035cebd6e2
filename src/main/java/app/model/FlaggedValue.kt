/*
 * Holds a mutable enabled flag, which starts out false.
 */
package app.model

class FlaggedValue<T> {
  var enabled = false
}
