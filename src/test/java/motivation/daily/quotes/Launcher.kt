/*
 * Starts the app's launcher activity under Robolectric with native graphics on a 360x640dp xhdpi
 * screen. If launch.uri is set, it starts the activity that answers a browsable VIEW intent for
 * that URI instead. It then advances the paused clock in 50 ms steps for launch.seconds, prints
 * each shown, non-blank TextView text, and draws the decor view into a PNG at launch.out. The app
 * server is started once before the class through TestServer.
 */
package motivation.daily.quotes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start, not a test (surefire's includes skip the name): runs the app the way Android does,
 * with the app server stand-in, prints the texts on screen and saves the window as a PNG.
 *   mvn -q test -Dtest=Launcher [-Dlaunch.uri=https://motivation.easylife.studio/quote/<id>]
 *       [-Dlaunch.out=target/screen.png] [-Dlaunch.seconds=5]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // A blank property counts as unset, so the launcher intent is used.
        val uri = System.getProperty("launch.uri")?.takeIf { it.isNotBlank() }
        val intent = if (uri != null) Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Limiting the intent to the app's package keeps resolution inside this app.
        intent.setPackage(app.packageName)
        // Stops the run with the intent in the message when nothing in the package resolves it.
        val info = app.packageManager.resolveActivity(intent, 0) ?: error("no activity for $intent")
        // Makes the intent explicit, naming the class that was resolved.
        intent.setClassName(app, info.activityInfo.name)
        println("LAUNCHER $intent -> ${info.activityInfo.name}")
        // While paused, frame callbacks run only as the looper clock is advanced below.
        ShadowChoreographer.setPaused(true)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name) as Class<out Activity>, intent).setup().get()

        // the clock moves in 50 ms steps (the quotes screen's guide animates without end)
        val seconds = (System.getProperty("launch.seconds") ?: "5").toLong()
        // For example, 5 seconds gives 100 steps, each idling the main looper for 50 ms of its
        // clock.
        repeat((seconds * 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            // The short real sleep gives background threads time to post their results back to the
            // main looper.
            Thread.sleep(10)
        }

        val texts = mutableListOf<String>()
        // Depth-first walk; isShown also leaves out views under a hidden ancestor.
        fun collect(v: View) {
            if (v.isShown && v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        val decor = activity.window.decorView
        collect(decor)
        texts.forEach { println("LAUNCHER text: $it") }

        val out = File(System.getProperty("launch.out") ?: "target/screen.png")
        try {
            // A window that is not laid out has a width or height of 0, and createBitmap then
            // throws; the catch reports that instead of failing.
            val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bmp))
            // Creates the output's parent directory when it is missing.
            out.parentFile?.mkdirs()
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("LAUNCHER wrote ${out.absolutePath} ${bmp.width}x${bmp.height}")
        } catch (e: Throwable) {
            println("LAUNCHER no screenshot here (native graphics): $e")
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading server forces the lazy start before any test runs and prints its URL.
            println("LAUNCHER app server stand-in at ${TestServer.server.url()}")
        }
    }
}
