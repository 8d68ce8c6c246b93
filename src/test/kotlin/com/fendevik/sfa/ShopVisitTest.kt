/*
 * Works through the shop screen on a route picked after declining to start the day. It covers the
 * shop list and its search, check-in and check-out with their alerts and status badges, and stock
 * counts on ItemListActivity. It also covers the shop questions form, the rule of one open visit
 * at a time, and the remarks needed when neither bill nor order is ticked. Helpers find rows by
 * their shop name text in the RecyclerView, so only rows laid out on screen count. Check-out asks
 * about stock while none has been counted for the shop, and the tests answer No to go on.
 */
package com.fendevik.sfa

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.ItemListActivity
import com.fendevik.sfa.main.MainActivity
import com.fendevik.sfa.main.Question
import com.fendevik.sfa.main.RouteMaster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 7-9: shop visits, shop stock and shop questions on the shop screen (MainActivity). A tall screen shows every row. */
@Config(qualifiers = "h2000dp")
class ShopVisitTest : AppTest() {
    private val db get() = DBHandler(app)
    private fun str(id: Int) = app.getString(id)

    /** Logs in, taps the dashboard's Shop button, answers No to starting the day and picks [route]. */
    private fun shops(route: String = "North Market"): MainActivity {
        val dash = openDashboard()
        click(dash, R.id.BtnShop)
        // No trip is started for today, so the Shop button first asks to start one; No goes
        // straight to the shop screen.
        assertEquals(str(R.string.TripStartDetailsNotFoundSure), alertText())
        answer(false)
        val main: MainActivity = next(dash)
        click(main, R.id.routeButton)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_listview)
        // The route is found by name in the picker's adapter rather than by position.
        list.performItemClick(null, (0 until list.count).first { (list.getItemAtPosition(it) as RouteMaster).routeMName == route }, 0)
        settle()
        return main
    }

    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.searchRecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun row(a: Activity, name: String) = rows(a).first { it.findViewById<TextView>(R.id.shopNameTextView).text == name }
    private fun badge(a: Activity, name: String) = row(a, name).findViewById<TextView>(R.id.visitedTextView).text.toString()
    private fun select(a: Activity, name: String) { row(a, name).performClick(); settle() }
    private fun checkIn(main: MainActivity, name: String) { select(main, name); click(main, R.id.checkShopButton); answer() }

    @Test
    fun shopVisits() {
        val main = shops()
        assertEquals(listOf("Anand Stores", "Bharat Traders"), rows(main).map { it.findViewById<TextView>(R.id.shopNameTextView).text.toString() })
        // Typing in the search box filters the list by name; Bhar leaves one row.
        type(main, R.id.searchViewHead, "Bhar")
        settle()
        assertEquals(1, rows(main).size)
        assertEquals("Not visited", badge(main, "Bharat Traders"))
        select(main, "Bharat Traders")
        assertTrue(main.findViewById<TextView>(R.id.shopTextView).text.startsWith("Bharat Traders"))
        click(main, R.id.checkShopButton)
        assertEquals(str(R.string.check_into_shop), alertText())
        answer()
        assertEquals("Checked in", badge(main, "Bharat Traders"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.LayoutCheck).visibility)
        // Ticking the order box before check-out satisfies the remarks rule and is stored as
        // isOrderExist 1.
        main.findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked = true
        click(main, R.id.checkShopButton)
        assertEquals(str(R.string.check_out_of_shop), alertText())
        answer()
        assertEquals(str(R.string.ShopStockEmpty), alertText())
        answer(false)
        assertEquals("Visited", badge(main, "Bharat Traders"))
        val visit = db.fetchUnSyncTracking().single()
        // The stored visit is shop 102 with the order flag set, no bill, and the check-out
        // latitude from AppTest's fix.
        assertEquals(listOf<Any?>(102L, 1, 0, "10.0"), listOf(visit.shopId, visit.isOrderExist, visit.isBillExist, visit.shopOutLat))
    }

    @Test
    fun shopStock() {
        val main = shops()
        checkIn(main, "Bharat Traders")
        click(main, R.id.TVstockPosision)
        val items: ItemListActivity = next(main)
        // Three stock items are listed before the search narrows them to the one matching Chil.
        assertEquals(3, rows(items).size)
        type(items, R.id.searchViewHead, "Chil")
        settle()
        rows(items).single().performClick()
        type(items, R.id.TxtOurQty, "5")
        type(items, R.id.TxtOtherQty, "3")
        click(items, R.id.submitButton)
        answer()
        val row = rows(items).single()
        assertEquals("5 3", row.findViewById<TextView>(R.id.TvCompanyQty).text.toString() + " " + row.findViewById<TextView>(R.id.TvOthersQty).text)
        // Only the counted item of shop 102 carries the quantity 5 in shopMPavizhamQty, and shop
        // 101's other quantities stay at zero.
        assertEquals(mapOf(1L to 0L, 2L to 5L, 3L to 0L), db.searchShopItemStock("", 102).associate { it.stockID to it.shopMPavizhamQty })
        assertEquals(listOf(0L, 0L, 0L), db.searchShopItemStock("", 101).map { it.shopMOtherQty })
        // With stock counted, check-out no longer asks about stock.
        main.findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked = true
        click(main, R.id.checkShopButton)
        answer()
        assertEquals("Visited", badge(main, "Bharat Traders"))
    }

    @Test
    fun shopQuestions() {
        val main = shops()
        checkIn(main, "Bharat Traders")
        click(main, R.id.TVShopQuestions)
        var q: Question = next(main)
        // Each answer field gets a value, so reopening the form can prove every field was saved
        // and loaded back.
        val answers = listOf(R.id.TxtSQ1RiceTotalKg to "120.5", R.id.TxtSQ1OurKg to "40.5", R.id.TxtSQ2TotalNonRiceKg to "60.0", R.id.TxtSQ2OurKg to "12.5",
            R.id.TxtSQ3TotalSpicesKg to "8.5", R.id.TxtSQ3OurKg to "2.0", R.id.TxtSQ4SKUCount to "14", R.id.TxtSQ5CrUsrComments to "Wants more turmeric")
        answers.forEach { (id, v) -> type(q, id, v) }
        click(q, R.id.BtnSubmit)
        // The first alert after submit is confirmed, then the save-success alert, after which the
        // form closes.
        answer()
        assertEquals(str(R.string.savesuccess), alertText())
        answer()
        assertTrue(q.isFinishing)
        click(main, R.id.TVShopQuestions)
        q = next(main)
        assertEquals(answers.map { it.second }, answers.map { q.findViewById<TextView>(it.first).text.toString() })
        assertEquals(102, db.fetchUnSyncShopQuestion().single().SQShopMId)
        // Answers are kept per shop: shop 101 has no saved row, so its question object has a null
        // SQId.
        assertNull(db.searchShopQuestion(101).SQId)
    }

    @Test
    fun oneOpenShopVisitAtATime() {
        val main = shops()
        // Check-in with no shop selected only raises an alert.
        click(main, R.id.checkShopButton)
        assertEquals(str(R.string.please_select_shop), alertText())
        answer()
        checkIn(main, "Anand Stores")
        select(main, "Bharat Traders")
        click(main, R.id.checkShopButton)
        assertEquals(str(R.string.pls_check_out_from_current_shop) + "\nAnand Stores", alertText())
        answer()
        // The refused check-in adds no tracking row for shop 102.
        assertFalse(db.isTrackingExists(102))
        assertEquals("Not visited", badge(main, "Bharat Traders"))
        // A finished visit is not opened again.
        select(main, "Anand Stores")
        main.findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked = true
        click(main, R.id.checkShopButton)
        answer()
        // answer() confirms the check-out and answer(false) declines the stock question.
        answer(false)
        select(main, "Anand Stores")
        click(main, R.id.checkShopButton)
        // Selecting a shop whose visit is finished shows the visited alert instead of starting a
        // new check-in.
        assertEquals(str(R.string.visited), alertText())
        answer()
        assertFalse(db.isAnyUncompletedTrackingExists())
    }

    @Test
    fun remarksNeededWithoutBillOrOrder() {
        val main = shops()
        checkIn(main, "Anand Stores")
        click(main, R.id.checkShopButton)
        // With neither box ticked and the remarks empty, check-out is refused and the visit stays
        // open.
        assertEquals(str(R.string.RemarksCannotBeEmpty), alertText())
        answer()
        assertTrue(db.isAnyUncompletedTrackingExists())
        type(main, R.id.TxtRemarks, "Owner away")
        click(main, R.id.checkShopButton)
        answer()
        answer(false)
        assertEquals("Owner away", db.fetchUnSyncTracking().single().remarks)
    }
}
