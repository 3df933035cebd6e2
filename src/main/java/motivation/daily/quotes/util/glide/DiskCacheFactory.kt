package motivation.daily.quotes.util.glide

import android.content.Context
import java.io.File
import z.e.a.n.t.c0.a
import z.e.a.n.t.c0.e
import z.e.a.n.t.c0.f

class DiskCacheFactory(private val context: Context) : a.a_2 {
    override fun build(): a? {
        val cacheDirectory = f(context, "image_manager_disk_cache")
        val cacheDir = cacheDirectory.a.cacheDir
        var result: File? = cacheDir
        if (cacheDir != null && cacheDirectory.b != null) {
            result = File(cacheDir, cacheDirectory.b)
        }
        // mkdirs returns false for an existing folder, so an existing directory is accepted too.
        // The result is null when neither holds.
        return if (result != null && (result.mkdirs() || result.exists() && result.isDirectory)) {
            // 134217728 bytes is 128 * 1024 * 1024.
            e(result, 134217728)
        } else null
    }
}
