// The host's part here, not the app: starts the web-service stand-in, points JsonParser's setting
// (sfa.server) at it and launches the manifest's launcher activity under Robolectric, then keeps
// the main looper running so the app runs on until the process is stopped.
package com.fendevik.sfa.host

import android.app.Activity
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
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        Robolectric.buildActivity(launcher, launch).setup()
        while (true) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(100) }
    }
}
