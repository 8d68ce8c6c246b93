/*
 * Robolectric tests of the dashboard after login. The first checks that it picks the signed-in
 * user's day start out of several on the stub server, stores its details in preferences, starts
 * the location service, routes each button to its screen and asks before exiting. The second
 * checks the defaults and the guards when no day has been started.
 */
package com.fendevik.sfa

import com.fendevik.sfa.main.AddShopActivity
import com.fendevik.sfa.main.AdHocReportActivity
import com.fendevik.sfa.main.ExpenseSelectionActivity
import com.fendevik.sfa.main.MainActivity
import com.fendevik.sfa.main.TripEndActivity
import com.fendevik.sfa.main.TripStartActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import com.fendevik.sfa.util.LocationUpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DashboardTest : AppTest() {

    @Test
    fun dashboard() {
        // A day start of another user (id 2) is seeded first, so the dashboard must pick by user
        // and not simply take the first row.
        dayStarted(2, 500) // Ravi's
        dayStarted(1, 1200)
        val dash = openDashboard()
        // Expected values follow from the second day start: DSRID 2 is its position on the stub
        // server, 1200 its start reading, 0 its end reading, and 11 and North Market its route.
        assertEquals(listOf("2", "1200", "0", "11", "North Market", "1"), listOf(PrefsConstants.DSRID, PrefsConstants.DSRODOSTART, PrefsConstants.DSRODOEND,
            PrefsConstants.DSRMASTERROUTEID, PrefsConstants.DSRMASTERROUTENAME, PrefsConstants.VSTEXPENSEID).map { prefs.getString(it, "") })
        assertEquals(LocationUpdateService::class.java.name, shadowOf(dash).nextStartedService.component!!.className)
        for ((button, screen) in listOf(R.id.BtnDayStart to TripStartActivity::class, R.id.BtnShop to MainActivity::class, R.id.BtnReport to AdHocReportActivity::class,
                R.id.BtnDayEnd to TripEndActivity::class, R.id.BtnManageShop to AddShopActivity::class, R.id.BtnExpense to ExpenseSelectionActivity::class)) {
            click(dash, button)
            assertEquals(screen.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        }
        dash.onBackPressed()
        assertEquals(app.getString(R.string.sure_Exit), alertText())
        answer()
        assertTrue(dash.isFinishing)
    }

    @Test
    fun withoutDayStartShopAsksAndDayEndIsRefused() {
        val dash = openDashboard()
        assertEquals(listOf("0", "1"), listOf(PrefsConstants.DSRID, PrefsConstants.VSTEXPENSEID).map { prefs.getString(it, "") })
        click(dash, R.id.BtnShop)
        assertEquals(app.getString(R.string.TripStartDetailsNotFoundSure), alertText())
        answer(true)
        assertEquals(TripStartActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        click(dash, R.id.BtnShop)
        // Declining the alert still opens the shop screen, only without a day start.
        answer(false)
        assertEquals(MainActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        click(dash, R.id.BtnDayEnd)
        assertEquals(app.getString(R.string.TripStartDetailsNotFound), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(dash).nextStartedActivity)
    }
}
