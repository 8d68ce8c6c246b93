/*
 * Robolectric tests of the add-shop screen reached from the dashboard. One walks a full save
 * through its three alerts and checks the unsynced shop row in the local database, including the
 * route id and the location AppTest simulates. The other checks each required field in turn, the
 * pin and phone length checks, and that cancelling the first alert stores nothing.
 */
package com.fendevik.sfa

import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.fendevik.sfa.main.AddShopActivity
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.RouteMaster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 10: a new shop entered on AddShopActivity is saved to be synced. */
class AddShopTest : AppTest() {
    private fun str(id: Int) = app.getString(id)
    /**
     * Pairs each input's id with the text typed into it. The list order must match the order in
     * which the screen checks required fields, because requiredFieldsPinAndPhone expects each
     * submit to flag the next field.
     */
    private val fields = listOf(R.id.TxtPartyName to "Devi Bakery", R.id.TxtPlace to "Fort Road", R.id.TxtPin to "682001", R.id.TxtContactPerson to "Devi",
        R.id.TxtPhoneNo to "9447012345", R.id.TxtPartyType to "Bakery", R.id.TxtRemarks to "Wants samples")

    /** Logs in and taps the dashboard's Add Shop button. */
    private fun openAddShop(): AddShopActivity {
        val dash = openDashboard()
        click(dash, R.id.BtnManageShop)
        return next(dash)
    }

    private fun pickRoute(a: AddShopActivity, route: String) {
        click(a, R.id.routeButton)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_listview)
        // Selects the route by name rather than by index, so the test does not depend on the
        // list's order.
        list.performItemClick(null, (0 until list.count).first { (list.getItemAtPosition(it) as RouteMaster).routeMName == route }, 0)
        settle()
    }

    @Test
    fun addShop() {
        val a = openAddShop()
        pickRoute(a, "Harbour Road")
        fields.forEach { (id, v) -> type(a, id, v) }
        a.findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked = true
        click(a, R.id.BtnSubmit)
        assertEquals(str(R.string.YouCantEditThisAfterSave), alertText())
        answer()
        assertEquals(str(R.string.are_you_sure), alertText())
        answer()
        assertEquals(str(R.string.savesuccess), alertText())
        answer()
        assertTrue(a.isFinishing)
        val shop = DBHandler(app).fetchUnSyncNewShops().single()
        assertEquals(fields.map { it.second }, listOf(shop.shopMName, shop.shopMAddressOffice, shop.shopMAddressStreet, shop.shopMOwnerName, shop.shopMMobile, shop.shopMShopTypeId, shop.shopMRemarks))
        // The route picked as Harbour Road is expected to carry id 12, the ticked box gives 1 for
        // isBillExist, and latitude and longitude come from the 10.0, 76.3 fix AppTest simulates,
        // stored as text.
        assertEquals(listOf<Any?>(12L, 1, 0, "10.0", "76.3"), listOf(shop.shopMRouteId, shop.isBillExist, shop.isOrderExist, shop.shopMLatitude, shop.shopMLongitude))
    }

    @Test
    fun requiredFieldsPinAndPhone() {
        val a = openAddShop()
        click(a, R.id.BtnSubmit)
        assertEquals(str(R.string.please_select_m_route), alertText())
        answer()
        pickRoute(a, "North Market")
        // Maps the pin and phone fields to a value one digit short and the message expected for
        // it; every other field gets no bad value.
        val bad = mapOf(R.id.TxtPin to ("68200" to R.string.InvalidPin), R.id.TxtPhoneNo to ("944701234" to R.string.invalid_mobile_number))
        for ((id, v) in fields) {
            click(a, R.id.BtnSubmit)
            assertEquals(str(R.string.Requiredfield), a.findViewById<TextView>(id).error?.toString())
            bad[id]?.let { (value, message) ->
                type(a, id, value)
                click(a, R.id.BtnSubmit)
                assertEquals(str(message), alertText())
                answer()
            }
            type(a, id, v)
        }
        click(a, R.id.BtnSubmit)
        assertEquals(str(R.string.YouCantEditThisAfterSave), alertText())
        // Cancelling the first confirmation must leave no unsynced shop behind.
        answer(false)
        assertTrue(DBHandler(app).fetchUnSyncNewShops().isEmpty())
    }
}
