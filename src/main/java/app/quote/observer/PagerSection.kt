/*
 * Names the two sections of the quote pager: the intro and the main content.
 */
package app.quote.observer

enum class PagerSection {
    INTRO_FRAGMENT, MAIN_FRAGMENT
}
