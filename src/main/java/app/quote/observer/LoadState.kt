/*
 * Four states a load can be in: idle, loading, succeeded or failed.
 */
package app.quote.observer

enum class LoadState {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
