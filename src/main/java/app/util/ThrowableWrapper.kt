package app.util

import java.lang.reflect.Constructor

// Builds a copy of the given exception through the held constructor; null when that fails.
internal class ThrowableWrapper(
    private val kind: Int,
    private val constructor: Any,
) : (Throwable) -> Throwable? {
    /**
     * kind must match the constructor's parameters: 0 takes (String, Throwable), 1 takes
     * (Throwable), 2 takes (String), 3 takes none. Kinds 2 and 3 attach the cause with initCause.
     * Any failure becomes null, including initCause throwing when a cause is already set. An
     * unknown kind throws outside runCatching.
     */
    override fun invoke(e: Throwable): Throwable? = when (kind) {
        0 -> runCatching { (constructor as Constructor<*>).newInstance(e.message, e) as Throwable }.getOrNull()
        1 -> runCatching { (constructor as Constructor<*>).newInstance(e) as Throwable }.getOrNull()
        2 -> runCatching { ((constructor as Constructor<*>).newInstance(e.message) as Throwable).apply { initCause(e) } }.getOrNull()
        3 -> runCatching { ((constructor as Constructor<*>).newInstance() as Throwable).apply { initCause(e) } }.getOrNull()
        else -> throw NullPointerException()
    }
}
