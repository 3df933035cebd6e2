/*
 * Appends Timber logs of info priority and above to a per-day file, one line each, with a
 * timestamp and an optional tag. log hands each message to one shared background thread, so writes
 * run one at a time. On that thread, writeLog first prunes the log directory and then appends the
 * line. The directory comes from LogDirectoryProvider and is resolved once, on the first write.
 */
package app.logging

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException
import timber.log.Timber

class FileTree(
    context: Context
) : Timber.DebugTree() {

    /** 이 트리에서 로그를 작성할 디렉토리 */
    private val resolvedLogsDirectory by lazy(LogDirectoryProvider(context))

    /** 파일에 로그 기록 */
    private fun writeLog(tag: String?, message: String) {

        // A null listing, such as for an unreadable directory, becomes empty, so pruning is
        // skipped.
        val files = resolvedLogsDirectory.listFiles().orEmpty()

        /** 파일을 삭제할 때를 결정할 현재날짜 */
        val currentDate = LocalDateTime.now()

        files.forEach { file: File ->
            val fileDate: LocalDate? = try {
                // The date is read from the name before its first dot: "notes.txt" gives "notes",
                // which fails to parse, so the file is deleted.
                var name: String = file.name
                val index: Int = name.indexOf(".")
                if (index != -1) { // 날짜.log 같은 이름에서 날짜 부분만 남김
                    name = name.substring(startIndex = 0, endIndex = index)
                }
                LocalDate.parse(name)

            } catch (e: DateTimeParseException) {
                Log.e(javaClass.name, "Invalid log file $file found, deleting", e)
                null
            }

            // 유효하지 않거나 5일보다 오래된 파일 삭제
            if (fileDate == null || fileDate.isBefore(currentDate.toLocalDate().minusDays(5L))) {
                file.walkBottomUp().forEach { it.delete() } // 하위 파일부터 지움
            }
        }

        // Today's file is named by its ISO date, which matches what the pruning step parses back.
        val file = File(resolvedLogsDirectory, "${LocalDate.now()}.log")

        file.createNewFile()
        val logLine: String = with(receiver = StringBuilder()) {
            append(currentDate.format(formatter))
            append("  ")
            if (tag != null) {
                append(tag)
                append(": ")
            }
            append(message.trim())
            append('\n')
            toString()
        }

        // Opening in append mode keeps earlier lines from the same day.
        FileOutputStream(file, true).use { fos ->
            fos.write(logLine.toByteArray())
        }
    }

    /**
     * Verbose and debug calls are dropped before log runs.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // 전용 스레드에서 파일에 기록하고, 실패하면 로그캣에만 남김
        GlobalScope.launch(dispatcher) {
            try {
                writeLog(tag, message)
            } catch (e: Throwable) {
                Log.e(FileTree::class.java.name, "write log err:", e)
            }
        }
    }

    companion object {
        private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /**
         * One thread, shared by all FileTree instances, serializes file access.
         */
        private val dispatcher = newSingleThreadContext("")
    }
}
