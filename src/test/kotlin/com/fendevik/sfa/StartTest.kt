/*
 * Checks where the splash screen sends the user: login when logged out, the dashboard after login,
 * and the store page when the server reports live version 12 for sfa. It also sends the user back
 * to login when a stored shop has been deleted. The last test first leaves the splash on the
 * location alert. It then turns GPS back on and cycles the activity, so its resume runs the shop
 * check.
 */
package com.fendevik.sfa

import android.content.Intent
import android.location.LocationManager
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun start() {
        val splash = open(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started(splash).component!!.className)
        assertTrue(splash.isFinishing)
        login()
        val again = open(SplashActivity::class.java)
        assertEquals(DashBoardActivity::class.java.name, started(again).component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun startWithAnOldVersionClearsPrefsAndOpensTheStore() {
        // A pref set beforehand proves that the old-version path wipes every pref, not just the
        // login ones.
        prefs.edit().putString(PrefsConstants.ULOGID, "7").commit()
        server.liveVersions.put("sfa", 12)
        val splash = open(SplashActivity::class.java)
        val store = started(splash)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Only the tail of the store link is asserted: the details page for the package id the app
        // sends.
        assertTrue(store.dataString!!.endsWith("details?id=com.example.sfa"))
        assertTrue(prefs.all.isEmpty())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startWithShopsMissingGoesBackToLogin() {
        login()
        DBHandler(app).deleteShop(1)
        val splash = open(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started(splash).component!!.className)
        // Missing shops end the session: IS_LOGGED_IN goes false and USER_ID is emptied, as logout
        // does in LogoutTest.
        assertFalse(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, true))
        assertEquals("", prefs.getString(PrefsConstants.USER_ID, null))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("3/2/"))
    }

    @Test
    fun startWithLocationTurnedOnLaterStillChecksTheShops() {
        login()
        DBHandler(app).deleteShop(1)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // The controller is kept instead of using open, so the test can drive the lifecycle again
        // after turning GPS on.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        assertEquals(app.getString(R.string.gps_not_enabled), alertText())
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        splash.pause().stop().restart().start().resume()
        settle()
        assertEquals(LoginActivity::class.java.name, started(splash.get()).component!!.className)
    }
}
