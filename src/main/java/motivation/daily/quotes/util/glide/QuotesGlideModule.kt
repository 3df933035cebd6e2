/*
 * Configures Glide for the app. applyOptions sets default decoding and caching and installs
 * DiskCacheFactory for the disk cache. registerComponents routes every GlideUrl load through an
 * OkHttp client with 30-second timeouts and its own HTTP response cache. Glide invokes these hooks
 * through the generated module at initialization.
 */
package motivation.daily.quotes.util.glide

import android.content.Context
import android.os.Environment
import android.os.Environment.MEDIA_MOUNTED
import android.text.TextUtils
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
internal class QuotesGlideModule : AppGlideModule() {
    override fun applyOptions(
        context: Context,
        builder: GlideBuilder
    ) {
        val options = RequestOptions()
        // DATA stores the fetched source bytes rather than transformed results, so each size is
        // decoded again from disk.
        options.diskCacheStrategy(DiskCacheStrategy.DATA)
        options.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
        builder.setDefaultRequestOptions(options)
        builder.setDiskCache(DiskCacheFactory(context))
    }

    /**
     * False stops Glide from scanning the manifest for legacy modules, so only this module's
     * settings apply.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        val builder = OkHttpClient.Builder()
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        try {
            // Uses the external cache dir when storage is mounted or not removable. Otherwise, or
            // on an empty path, it falls back to the internal cache dir; the !! there throws into
            // the catch if that is null.
            val cache = if ((MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                        !Environment.isExternalStorageRemovable())
            ) AppUtils.getAppContext().getExternalCacheDir() else null
            var cacheDir = cache?.path
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = AppUtils.getAppContext().cacheDir!!.path
            }

            val cacheFolder = File(cacheDir, "glide_cache")
            // A plain file with this name would make mkdirs fail, so it is deleted first. The
            // result of mkdirs is not checked.
            if (cacheFolder.exists() && cacheFolder.isFile) {
                cacheFolder.delete()
            }
            cacheFolder.mkdirs()

            // 64 * 1024 * 1024 = 67,108,864 bytes for OkHttp's response cache, kept apart from
            // Glide's own disk cache.
            builder.cache(
                Cache(cacheFolder, 64 * 1024 * 1024L)
            )
        } catch (e: Exception) {
            // Errors from cache setup are swallowed; the client is then built without a cache but
            // keeps its timeouts.
            e.message
        }

        // Replaces Glide's default GlideUrl-to-InputStream loader, so network image fetches go
        // through this client.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(builder.build())
        )
    }
}
