/*
 * Drives location tracking and the location-off path through the real activities, against
 * AppTest's stub server. The first test starts the tracking service from the dashboard and feeds
 * it a fix. It then logs out twice: the first confirmed logout uploads the stored point and the
 * second stops the service, after which the tracking table stays empty even after a new fix. The
 * second test turns off both providers before the splash screen opens and follows its alert into
 * the system location settings.
 */
package com.fendevik.sfa

import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.LocationUpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LocationTest : AppTest() {
    @Test
    fun locationTracking() {
        val dash = openDashboard()
        val started = shadowOf(dash).nextStartedService
        assertEquals(LocationUpdateService::class.java.name, started.component!!.className)
        // The service is built by hand from the intent the dashboard started, because Robolectric
        // only records a started service without creating it.
        val service = Robolectric.buildService(LocationUpdateService::class.java, started).create()
        locate(10.5, 76.5)
        // Idling the main looper delivers the simulated fix to the service, which stores it as one
        // unsynced point.
        shadowOf(Looper.getMainLooper()).idle()
        val point = DBHandler(app).fetchUnSyncLocTrack().single()
        assertEquals("10.5/76.5", "${point.latitude}/${point.longitude}")

        // Logout: the point goes up first, then the dashboard stops the service.
        logout(dash)
        answer()
        assertEquals("10.5", server.rows["SalesUserTrackingTripAdd"]!!.single()["ArgSuttTripLatitude"])
        logout(dash)
        answer()
        assertEquals(LocationUpdateService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        locate(10.6, 76.6)
        settle()
        assertTrue(DBHandler(app).fetchLocTracking().isEmpty())
    }

    @Test
    fun noLocationProviderShowsTheSettingsAlert() {
        login()
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val splash = open(SplashActivity::class.java)
        assertEquals(app.getString(R.string.gps_not_enabled), alertText())
        assertFalse(splash.isFinishing)
        answer()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).nextStartedActivity.action)
    }
}
