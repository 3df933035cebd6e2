package motivation.daily.quotes.util.glide

import android.content.Context
import android.os.Environment
import android.os.Environment.MEDIA_MOUNTED
import android.text.TextUtils
import com.bumptech.glide.Registry
import g0.b0_2
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import z.e.a.c
import z.e.a.d
import z.e.a.n.b
import z.e.a.n.t.k
import z.e.a.n.v.c.l
import z.e.a.n.v.g.h
import z.e.a.p.a

internal class QuotesGlideModule : a() {
    override fun a(
        context: Context,
        builder: d
    ) {
        val options = z.e.a.r.g()
        options.f(k.c_3)
        options.x(l.f, b.PREFER_ARGB_8888).x(h.a, b.PREFER_ARGB_8888)
        builder.l = z.e.a.e(builder, options)
        builder.h = DiskCacheFactory(context)
    }

    override fun c(): Boolean {
        return false
    }

    override fun b(
        context: Context,
        glide: c,
        registry: Registry
    ) {
        val builder = b0_2.a()
        // Both limits are set to 30 seconds.
        builder.z = g0.n0.c.b("timeout", 30L, TimeUnit.SECONDS)
        builder.y = g0.n0.c.b("timeout", 30L, TimeUnit.SECONDS)
        try {
            // External cache is used when storage is mounted or not removable; otherwise, or when
            // its path is empty, the internal cache directory is used.
            val cache = if ((MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                        !Environment.isExternalStorageRemovable())
            ) z.g.b.d.r.d.D0().getExternalCacheDir() else null
            var cacheDir = cache?.path
            if (TextUtils.isEmpty(cacheDir)) {
                val internalCacheDirectory = z.g.b.d.r.d.D0().cacheDir
                val internalCacheDirectoryPath = internalCacheDirectory!!.path
                cacheDir = internalCacheDirectoryPath
            }

            val cacheFolder = File(cacheDir, "glide_cache")
            // A plain file with the folder's name would stop mkdirs from creating the directory,
            // so it is deleted first.
            if (cacheFolder.exists() && cacheFolder.isFile) {
                cacheFolder.delete()
            }
            cacheFolder.mkdirs()

            // The size passed is 64 * 1024 * 1024 = 67,108,864 bytes.
            builder.k = g0.d(
                cacheFolder, 64 * 1024 * 1024L
            )
        } catch (e: Exception) {
            e.message
        }

        registry.i(
            z.e.a.n.u.g::class.java,
            InputStream::class.java,
            z.e.a.m.a.c.a(b0_2(builder))
        )
    }
}
