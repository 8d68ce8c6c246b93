// The host's part here, not the app: starts the web-service stand-in, points JsonParser's setting
// (sfa.server) at it and launches the manifest's launcher activity under Robolectric, then keeps
// the main looper running and starts each activity the app asks for, until the process is stopped.
package com.fendevik.sfa.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fendevik.sfa.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        System.setProperty("sfa.server", StubServer().start(Integer.getInteger("sfa.port", 0)))
        val app = RuntimeEnvironment.getApplication()
        var launch: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (true) {
            launch?.component?.let {
                println("Starting ${it.className} (server ${System.getProperty("sfa.server")})")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(it.className) as Class<out Activity>, launch).setup()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            launch = shadowOf(app).nextStartedActivity
        }
    }
}
