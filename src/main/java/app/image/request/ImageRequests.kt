package app.image.request

import android.content.Context
import com.bumptech.glide.Glide

/**
 * The app's entry point to Glide's generated API: Glide builds its request managers through
 * GeneratedRequestManagerFactory, so every one is an [ImageRequestManager].
 */
fun glideRequests(context: Context): ImageRequestManager = Glide.with(context) as ImageRequestManager
