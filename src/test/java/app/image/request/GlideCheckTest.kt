package app.image.request

import android.graphics.drawable.ColorDrawable
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlideCheckTest {
    @Test
    fun generatedModuleWiresAppModuleAndRequestManager() {
        val ctx = RuntimeEnvironment.getApplication().also { AppUtils.setAppContext(it) }
        assertTrue(glideRequests(ctx) is ImageRequestManager)
        assertTrue(glideRequests(ctx).asDrawable().load(ColorDrawable(0xFF336699.toInt())) is ImageRequestBuilder<*>)
        assertTrue(glideRequests(ctx).asFile().diskCacheStrategy == DiskCacheStrategy.DATA) // QuotesGlideModule's defaults
        assertTrue(Glide.get(ctx).registry.getModelLoaders(GlideUrl("https://api.example/a.png")).first() is OkHttpUrlLoader)
    }
}
