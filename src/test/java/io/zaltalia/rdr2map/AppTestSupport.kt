package io.zaltalia.rdr2map

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.AsyncDifferConfig
import backendstandin.BackendServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryProgressAdapter
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit

/**
 * Shared set-up for the tests: the backend stand-in on the port the app's base_url names, Rx work
 * run in place so each step has finished when the call returns, and launching as a phone does.
 */
abstract class AppTestSupport {
    protected val backend = BackendServer()

    @Before
    fun startBackend() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        backend.start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Runs the main looper until it is idle, and waits for the list diffs that ListAdapter works out
     * on its shared background executor, whose results come back through the main looper.
     */
    protected fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        val diffs = AsyncDifferConfig.Builder(CategoryProgressAdapter.DIFF_CALLBACK).build().backgroundThreadExecutor
        // The executor has two threads: once both run these tasks together, every earlier diff is done.
        val bothRunning = CyclicBarrier(2)
        val done = CountDownLatch(2)
        repeat(2) { diffs.execute { bothRunning.await(30, TimeUnit.SECONDS); done.countDown() } }
        done.await(30, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** For work on other threads (billing, image loads): runs the main looper until done() holds. */
    protected fun waitFor(what: String, done: () -> Boolean) {
        repeat(1000) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no $what")
    }

    /** Stops the stand-in and starts one serving an edited copy of its data file; the caller stops it. */
    protected fun serveEditedData(edit: (String) -> String): BackendServer {
        backend.stop()
        val file = File.createTempFile("game", ".json")
        file.deleteOnExit()
        file.writeText(edit(File("stubs/backend/data/game.json").readText()))
        return BackendServer(dataFile = file).also { it.start() }
    }

    /** Logs in through the app's own UserManager, so the token is kept as after a real login. */
    protected fun logIn(email: String = "pro@example.com", password: String = "secret") =
        UserManager.instance.login(email, password).blockingFirst()

    /** Starts the launcher activity and returns it once its load has run. */
    protected fun launchSplash(): ActivityController<SplashScreenActivity> {
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        idle()
        return controller
    }

    /** The activity the app started last, or null. */
    protected fun nextStarted(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Launches the app from the splash screen and opens the MapActivity it starts. */
    protected fun launchMap(): MapActivity {
        launchSplash()
        val intent = nextStarted() ?: throw AssertionError("the splash screen opened nothing")
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Lets the drawers finish moving (nothing draws here, so their scroll is run by hand). */
    protected fun settleDrawers(activity: MapActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.drawerLayout.computeScroll()
        idle()
    }

    /** Every text shown in the view tree, in drawing order. */
    protected fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun shownTexts(activity: AppCompatActivity) = shownTexts(activity.window.decorView)
}
