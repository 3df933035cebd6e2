/*
 * Predicate that accepts a quote item only when its isActive flag is true.
 */
package app.quote.observer

object ActiveItemSelector : (QuoteMultiType) -> Boolean {
    override fun invoke(item: QuoteMultiType): Boolean {
        return item.isActive
    }
}
