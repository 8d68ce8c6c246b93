/*
 * Robolectric tests of the other-expense screens reached from the dashboard's expense button. They
 * check a full save, sent to the stub server as a voucher master request and a detail request
 * together with its image upload. They also check that the form clears and asks for a new photo
 * for the next voucher, the order of field checks, a company-fixed head that locks the amount to
 * its rate, and a camera photo surviving recreation.
 */
package com.fendevik.sfa

import android.widget.CheckBox
import android.widget.TextView
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.ExpenseAdd
import com.fendevik.sfa.main.ExpenseSelectionActivity
import com.fendevik.sfa.main.ExpenseView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ExpenseTest : AppTest() {

    private fun selection(dash: DashBoardActivity): ExpenseSelectionActivity { click(dash, R.id.BtnExpense); return next(dash) }

    /**
     * Logs in by default, so tests that still need the dashboard afterwards pass their own.
     */
    private fun expenseAdd(dash: DashBoardActivity = openDashboard()): ExpenseAdd = selection(dash).let { click(it, R.id.BtnAddOtherExpense); next(it) }

    /**
     * Confirms the save through two alerts, each answered OK.
     */
    private fun save(a: ExpenseAdd) { click(a, R.id.BtnSave); answer(); answer() }

    @Test
    fun expense() {
        val dash = openDashboard()
        val add = expenseAdd(dash)
        choose(add, R.id.routeButton, 1)
        choose(add, R.id.BtnExpenseHead, 0)
        assertEquals(listOf("Harbour Road", "Food", "0.00"), listOf(add.textOf(R.id.routeButton), add.textOf(R.id.BtnExpenseHead), add.textOf(R.id.TxtOtherExpense)))
        type(add, R.id.TxtOtherExpense, "120")
        type(add, R.id.TxtRemarks, "Lunch")
        photo(add, gallery = true)
        save(add)
        // The master row is requested for user 1, and the detail row then references it as voucher
        // 1.
        assertEquals("1", server.rows["ExpenseVoucherMasterInsertOrGet"]!!.single()["ArgEvmUsrId"])
        val row = server.rows["ExpenseVoucherDetailsAdd"]!!.single()
        // Expected detail values: voucher 1, route 12 from the second route, expense id 2 for
        // Food, the typed amount and remarks, and 0 for image-exists because the checkbox was left
        // unticked.
        assertEquals(listOf("1", "12", "2", "120", "Lunch", "0"), listOf("ArgEvdEvmID", "ArgEvdMasterRouteId", "ArgEvdExpenseId", "ArgEvdClaimedAmount",
            "ArgEvdExpenseRemarks", "ArgEvdIsImageExist").map { row[it] })
        assertTrue(server.images["EXPENSE/1"]!!.isNotEmpty())
        // Amount and remarks are cleared after a save while the screen stays open for the next
        // voucher.
        assertEquals(listOf("", ""), listOf(add.textOf(R.id.TxtOtherExpense), add.textOf(R.id.TxtRemarks)))
        type(add, R.id.TxtOtherExpense, "30")
        type(add, R.id.TxtRemarks, "Tea")
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.pls_add_photo), alertText()) // the last voucher's photo is not reused
        answer()
        photo(add, gallery = true, path = false)
        save(add)
        assertTrue(server.images["EXPENSE/2"]!!.isNotEmpty())

        // Opening the view screen also finishes the selection screen.
        val view = selection(dash).let { click(it, R.id.BtnViewOtherExpense); assertTrue(it.isFinishing); next<ExpenseView>(it) }
        assertFalse(view.isFinishing)
    }

    @Test
    fun expenseChecks() {
        val add = expenseAdd()
        val amount = add.findViewById<TextView>(R.id.TxtOtherExpense)
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.pls_add_photo), alertText())
        answer()
        // Ticking the box lets the save go on without a photo, so the checks move on to the
        // amount.
        add.findViewById<CheckBox>(R.id.ChkImageExist).isChecked = true
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.Requiredfield), amount.error)
        // A lone dot and a zero both fail as not greater than zero, a different error from an
        // empty field.
        type(add, R.id.TxtOtherExpense, ".")
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.MustBeGratherthanZero), amount.error)
        type(add, R.id.TxtOtherExpense, "0")
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.MustBeGratherthanZero), amount.error)
        type(add, R.id.TxtOtherExpense, "50")
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.Requiredfield), add.findViewById<TextView>(R.id.TxtRemarks).error)
        type(add, R.id.TxtRemarks, "Bus")
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.please_select_m_route), alertText())
        answer()
        choose(add, R.id.routeButton, 0)
        click(add, R.id.BtnSave)
        assertEquals(app.getString(R.string.please_select_expense), alertText())
        // None of the refused saves reached the server.
        assertNull(server.rows["ExpenseVoucherMasterInsertOrGet"])
    }

    @Test
    fun fixedHeadLocksAmount() {
        // Adds a third head, fixed by the company at rate 40, to the stub's list, where it appears
        // at index 1.
        server.expenseHeads.add(JSONObject().put("ExpenseID", 3).put("ExpenseHeadName", "Toll").put("ExpenseIsFixedByCompany", true).put("Rate", 40))
        val add = expenseAdd()
        choose(add, R.id.routeButton, 0)
        choose(add, R.id.BtnExpenseHead, 1)
        assertEquals(listOf("Toll", "40.0"), listOf(add.textOf(R.id.BtnExpenseHead), add.textOf(R.id.TxtOtherExpense)))
        assertFalse(add.findViewById<TextView>(R.id.TxtOtherExpense).isEnabled)
        type(add, R.id.TxtRemarks, "Bridge")
        add.findViewById<CheckBox>(R.id.ChkImageExist).isChecked = true
        save(add)
        val row = server.rows["ExpenseVoucherDetailsAdd"]!!.single()
        // The claimed amount is sent as 40.0, the text of the locked field, and image-exists as 1
        // from the ticked box.
        assertEquals(listOf("3", "40.0", "1"), listOf("ArgEvdExpenseId", "ArgEvdClaimedAmount", "ArgEvdIsImageExist").map { row[it] })
        assertEquals("40.0", add.textOf(R.id.TxtOtherExpense)) // still locked to the head's rate for the next save
        choose(add, R.id.BtnExpenseHead, 0)
        // Choosing a head that is not fixed resets the amount to 0.00 and unlocks the field.
        assertEquals("0.00", add.textOf(R.id.TxtOtherExpense))
        assertTrue(add.findViewById<TextView>(R.id.TxtOtherExpense).isEnabled)
    }

    @Test
    fun cameraPhotoOutlivesRecreatedScreen() {
        openDashboard()
        val c = Robolectric.buildActivity(ExpenseAdd::class.java).setup()
        photo(c.get(), to = { c.recreate().get() })
        // A non-blank base64 image after the recreated screen received the result shows that the
        // new instance read the camera file.
        assertFalse(c.get().base64Encode.isNullOrBlank())
    }
}
