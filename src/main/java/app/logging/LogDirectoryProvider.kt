/*
 * Picks the directory for log files, is used as a lazy initializer, and creates the logs
 * subdirectory.
 */
package app.logging

import android.content.Context
import android.os.Environment

import java.io.File

/** 로그파일 위치는 외부 저장소에서 찾은다음 없으면 내부 파일 디렉토리로 한다*/
class LogDirectoryProvider(
    private val context: Context
) : () -> File {
    override fun invoke(): File {
        val writeDir = if (
            Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            && !Environment.isExternalStorageRemovable()
        ) {
            context.getExternalFilesDir(null)
        } else {
            context.filesDir
        }
        // If the directory already exists, mkdirs does nothing and the directory is reused.
        val logsSubdirectory = File(writeDir, "logs").apply { mkdirs() }
        return logsSubdirectory
    }
}
