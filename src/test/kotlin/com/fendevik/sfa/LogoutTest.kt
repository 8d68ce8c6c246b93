/*
 * Covers the dashboard's logout through its confirmation alerts. With a trip started today and not
 * ended, OK on the first alert sends the user to TripEndActivity. Cancel there leads to the plain
 * confirmation instead. OK on that clears the session prefs and local shops, stamps a logout time
 * on the server's login log and returns to the splash screen. An open shop visit refuses logout
 * outright and leaves everything in place.
 */
package com.fendevik.sfa

import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.TrackingMaster
import com.fendevik.sfa.main.TripEndActivity
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class LogoutTest : AppTest() {

    @Test
    fun logout() {
        // A day started earlier today and not ended yet.
        server.dsrs.add(JSONObject().put("DsrId", 1).put("DsrSusrId", "1").put("DsrDate", LocalDate.now().toString()).put("DsrOdoStart", 100)
            .put("DsrOdoEnd", 0).put("DsrOdoTrip", 0).put("DsrOdoRate", 3.5).put("DsrOdoAmt", 0).put("DsrMasterRouteId", 11).put("RouteMName", "North Market"))
        // The dsr row added above makes the dashboard see a pending trip end, which is what the
        // first logout alert reports.
        val dash = openDashboard()
        logout(dash)
        assertEquals(app.getString(R.string.Trip_End_Pending), alertText())
        answer()
        assertEquals(TripEndActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        assertTrue(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, false))

        logout(dash)
        answer(false)
        assertEquals(app.getString(R.string.are_you_sure), alertText())
        answer()
        assertFalse(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, true))
        assertEquals("", prefs.getString(PrefsConstants.USER_ID, null))
        assertEquals(0L, DBHandler(app).fetchShopsCount())
        assertNotNull(server.rows["UserLogAdd"]!![0]["ArgUlogOutDtStr"])
        assertEquals(SplashActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        assertTrue(dash.isFinishing)
    }

    @Test
    fun logoutRefusedWithAnOpenVisit() {
        val dash = openDashboard()
        // A check-in without check-out, as MainActivity records it.
        DBHandler(app).createShopTrackEntry(TrackingMaster().apply { shopId = 101; dateTime = "2024-01-01 10:00:00.000"; shopInTime = dateTime; shopOutTime = "0"; syncYesNo = 0 })
        // The visit to shop 101 has no check-out time, so logout names its shop, Anand Stores, and
        // nothing is cleared or started.
        logout(dash)
        assertEquals(app.getString(R.string.pls_check_out_from_current_shop) + "\nAnand Stores", alertText())
        answer()
        assertTrue(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, false))
        assertEquals(3L, DBHandler(app).fetchShopsCount())
        assertNull(shadowOf(dash).nextStartedActivity)
    }
}
