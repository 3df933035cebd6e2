package tracing

import timber.log.Timber

/**
 * Logs a method's entry with its arguments: MethodTrace("Cls", "method").param("a", a).log().
 */
class MethodTrace(private val className: String, private val methodName: String) {
    private val params = mutableListOf<String>()

    fun param(name: String, value: Any?): MethodTrace {
        params.add("$name=$value")
        return this
    }

    fun log() {
        Timber.v("⇢ $className.$methodName(${params.joinToString()})")
    }
}

/**
 * Logs a method's exit with the time it took and its result.
 */
fun logMethodExecutionTime(className: String, methodName: String, elapsedMs: Long, result: Any?) {
    Timber.v("⇠ $className.$methodName [${elapsedMs}ms] = $result")
}
