package motivation.daily.quotes.util.glide

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import java.io.File

class DiskCacheFactory(private val context: Context) : DiskCache.Factory {
    override fun build(): DiskCache? {
        // What InternalCacheDiskCacheFactory's directory getter (an anonymous class in Glide 4.12)
        // does for the name "image_manager_disk_cache": a folder of that name in the cache dir.
        val cacheDir: File? = context.cacheDir
        var result: File? = cacheDir
        if (cacheDir != null) {
            result = File(cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)
        }
        // mkdirs returns false for an existing folder, so an existing directory is accepted too.
        // The result is null when neither holds.
        return if (result != null && (result.mkdirs() || result.exists() && result.isDirectory)) {
            // 134217728 bytes is 128 * 1024 * 1024.
            DiskLruCacheWrapper.create(result, 134217728)
        } else null
    }
}
