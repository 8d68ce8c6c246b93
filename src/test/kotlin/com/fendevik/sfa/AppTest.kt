package com.fendevik.sfa

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.stub.StubServer
import com.fendevik.sfa.util.Constants.PrefsConstants
import com.fendevik.sfa.util.UtilityFunctions
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

/** Shared set-up of the job tests: the stub server, the app pointed at it, a device with a location fix. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = StubServer()
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences(PrefsConstants.NAME, Context.MODE_PRIVATE)
    private val executor = PausedExecutorService()

    @Before
    fun startHost() {
        System.setProperty("sfa.server", server.start())
        ShadowPausedAsyncTask.overrideExecutor(executor)
        UtilityFunctions.progressDialog = null
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        locate(10.0, 76.3)
    }

    @After
    fun stopHost() {
        ShadowPausedAsyncTask.overrideExecutor(null)
        executor.shutdownNow()
        server.stop()
        System.clearProperty("sfa.server")
    }

    /** The device's GPS reports this fix. */
    fun locate(lat: Double, lng: Double) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
    }

    /** Runs background tasks and the main looper (time moves on) until both are quiet. */
    fun settle() {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            if (executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle) return
        }
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    /** Opens the activity that [from] started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        return open(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    /** The app's alert on top (UtilityFunctions.showAlertOnActivity), if one shows. */
    fun alert(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.message_tv) != null }
    fun alertText() = alert()?.findViewById<TextView>(R.id.message_tv)?.text?.toString()
    fun answer(ok: Boolean = true) { alert()!!.findViewById<View>(if (ok) R.id.ok_button else R.id.cancel_button).performClick(); settle() }

    /** Logs in through the login screen and waits for the first download; returns the screen. */
    fun login(mobile: String = "9876543210", password: String = "asha123"): LoginActivity {
        val login = open(LoginActivity::class.java)
        type(login, R.id.usernameEditText, mobile)
        type(login, R.id.passwordEditText, password)
        click(login, R.id.loginButton)
        return login
    }

    /** Logs in and opens the dashboard that Continue leads to. */
    fun openDashboard(): DashBoardActivity = login().let { click(it, R.id.loginButton); next(it) }

    /** Taps the dashboard's logout menu item. */
    fun logout(dash: DashBoardActivity) { shadowOf(dash).clickMenuItem(R.id.logout_option); settle() }
}
