package com.fendevik.sfa

import android.content.Intent
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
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
        prefs.edit().putString(PrefsConstants.ULOGID, "7").commit()
        server.liveVersions.put("sfa", 12)
        val splash = open(SplashActivity::class.java)
        val store = started(splash)
        assertEquals(Intent.ACTION_VIEW, store.action)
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
        assertFalse(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, true))
        assertEquals("", prefs.getString(PrefsConstants.USER_ID, null))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("3/2/"))
    }
}
