/*
 * Checks the ad hoc report screen against a visit seeded on the stub server. After login the
 * report is filtered by the first route and yesterday's date, picked through a DatePickerDialog.
 * The Visited filter then lists the visited shop with a green status. The Not visited filter lists
 * the other shop with a red one.
 */
package com.fendevik.sfa

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendevik.sfa.main.AdHocReportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class ReportTest : AppTest() {

    /** Each row's shop name, bill text and status, with the status colour. */
    private fun rows(a: AdHocReportActivity) = a.findViewById<RecyclerView>(R.id.searchRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val status = row.findViewById<TextView>(R.id.TvStatus)
            // The status colour is read from a ColorDrawable background, so a row whose status
            // background is another drawable type fails with a cast exception.
            listOf(row.findViewById<TextView>(R.id.TvShopName).text, row.findViewById<TextView>(R.id.TVBillExist).text, status.text,
                (status.background as ColorDrawable).color).map { it.toString() }
        }
    }

    @Test
    fun report() {
        val day = LocalDate.now().minusDays(1)
        // Yesterday's visit to Anand Stores, as the app's sync uploads it.
        server.rows["SalesUserTrackingShopAdd"] = mutableListOf(mutableMapOf("Id" to "1", "ArgSutSusrId" to "1", "ArgSutShopMId" to "101",
            "ArgSutShopInDtStr" to "$day 10:15:00.000", "ArgSutShopOutDtStr" to "$day 10:40:00.000", "ArgSutIsOrderExist" to "0",
            "ArgSutIsBillExist" to "1", "ArgSutRemarks" to "Paid"))
        val dash = openDashboard()
        click(dash, R.id.BtnReport)
        val report: AdHocReportActivity = next(dash)
        choose(report, R.id.BtnRoute, 0)
        click(report, R.id.TVDateStr)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, hence monthValue - 1; the text field shows
            // the one-based month and day without padding, so month 3 and day 5 read as /3/5.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
        assertEquals("${day.year}/${day.monthValue}/${day.dayOfMonth}", report.textOf(R.id.TVDateStr))
        click(report, R.id.RdVisited)
        click(report, R.id.BtnSubmit)
        val green = ContextCompat.getColor(app, R.color.colorGreen).toString()
        // Bill : true comes from the seeded ArgSutIsBillExist of 1.
        assertEquals(listOf(listOf("Anand Stores", "Bill : true", "Visited", green)), rows(report))
        click(report, R.id.RdNotVisited)
        click(report, R.id.BtnSubmit)
        val red = ContextCompat.getColor(app, R.color.colorRed).toString()
        assertEquals(listOf(listOf("Bharat Traders", "Bill : false", "Not visited", red)), rows(report))
    }
}
