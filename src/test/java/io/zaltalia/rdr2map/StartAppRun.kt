/*
 * Runs the app start once as a phone would, with real Rx schedulers and native graphics. It
 * launches the manifest's launcher activity and polls until MapActivity is the next started
 * activity, failing after 30 s. It then builds that activity from the started intent. Each screen
 * is drawn to a PNG and its texts are printed.
 */
package io.zaltalia.rdr2map

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.zaltalia.rdr2map.ui.MapActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartAppRun`; not a test, `mvn test` skips it):
 * runs the app as a phone does against the backend stand-in, with the real Rx schedulers, and
 * writes a PNG of each screen to target/screens/ and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppRun : AppTestSupport() {
    @Before
    fun realSchedulers() {
        // Clears any scheduler hooks installed so far, so Rx work runs on its real threads.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun startTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry, not from a hard-coded class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw AssertionError("the manifest names no launcher activity")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<out Activity>, launch)
            .setup().get()
        show(splash, "1-loading")

        val deadline = System.currentTimeMillis() + 30_000
        var next = shadowOf(app).peekNextStartedActivity()
        // Polls every 50 ms, idling the main looper each time so posted results are delivered.
        while (next?.component?.className != MapActivity::class.java.name) {
            if (System.currentTimeMillis() > deadline) {
                show(splash, "1-loading-failed")
                throw AssertionError("MapActivity was not opened within 30 s")
            }
            Thread.sleep(50)
            idle()
            next = shadowOf(app).peekNextStartedActivity()
        }
        // nextStartedActivity removes the intent that the peek above only looked at.
        val map = Robolectric.buildActivity(MapActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Ten 50 ms pauses give the map's background work about half a second.
        repeat(10) {
            Thread.sleep(50)
            idle()
        }
        show(map, "2-map")
    }

    private fun show(activity: Activity, name: String) {
        idle()
        val decor = activity.window.decorView
        // 720 x 1280 pixels is the configured w360dp-h640dp at xhdpi's factor of 2.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and missing folders are created.
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen ${activity.javaClass.simpleName} -> $file")
        // Prints "(none)" when the screen shows no text.
        println("Texts shown: " + shownTexts(decor).ifEmpty { listOf("(none)") }.joinToString(" | "))
    }
}
