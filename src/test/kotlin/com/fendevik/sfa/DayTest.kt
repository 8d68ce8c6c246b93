/*
 * Robolectric tests of the day start and day end screens, plus helpers shared with other test
 * files: dayStarted seeds a server-side day start, choose picks from the app's selection dialogs,
 * and photo feeds a generated picture through the camera or gallery path. The tests cover a
 * successful start and its read-only reopen, a day end whose trip and amount derive from the
 * readings, the validation order on both screens, a server refusal followed by a network failure,
 * and a camera photo kept across activity recreation.
 */
package com.fendevik.sfa

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.TripEndActivity
import com.fendevik.sfa.main.TripStartActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.time.LocalDate

/** A day start of [user] today on the server, as its DsrAdd stores one (route 11). */
internal fun AppTest.dayStarted(user: Int, start: Int) = server.dsrs.add(JSONObject().put("DsrId", server.dsrs.size + 1).put("DsrSusrId", "$user")
    .put("DsrDate", LocalDate.now().toString()).put("DsrOdoStart", start).put("DsrOdoEnd", 0).put("DsrOdoTrip", 0).put("DsrOdoRate", 3.5)
    .put("DsrOdoAmt", 0).put("DsrMasterRouteId", 11).put("RouteMName", "North Market"))

/** Opens the drop-down behind [id] and picks its item at [index]. */
internal fun AppTest.choose(a: Activity, id: Int, index: Int) {
    click(a, id)
    ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_listview).performItemClick(null, index, 0L)
    settle()
}

/** Adds a 40x30 photo through the screen's picker: the camera writes it, or the gallery hands it back (without
 *  [path], by its content only); the result goes to the activity [to] gives (the screen, or it recreated meanwhile). */
internal fun AppTest.photo(a: Activity, gallery: Boolean = false, path: Boolean = true, to: () -> Activity = { a }) {
    // FileProvider caches its roots statically across tests, while each test gets new folders.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // The photo button opens a chooser whose item 0 is taken for the camera and item 1 for the
    // gallery.
    click(a, R.id.BtnPhoto)
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, if (gallery) 1 else 0, 0L)
    // The started request is kept so that the result can be returned against the same request and
    // request code.
    val request = shadowOf(a).nextStartedActivityForResult.intent
    // The camera path writes to the file the screen itself chose, read by reflection through its
    // getMCurrentPhotoPath getter; the gallery path uses a file in the cache folder.
    val file = if (gallery) File(app.cacheDir, "pick.jpg") else File(a.javaClass.getMethod("getMCurrentPhotoPath").invoke(a) as String)
    file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // The fake cursor answers only the DATA column, at index 0. With path false it returns null
    // there, so the picture has to come from the stream registered below.
    if (gallery) shadowOf(app.contentResolver).setCursor(object : BaseCursor() { // the gallery's row: the picked file's path
        override fun moveToFirst() = true
        override fun getColumnIndex(name: String) = if (name == MediaStore.Images.Media.DATA) 0 else -1
        override fun getString(index: Int) = if (path) file.path else null
        override fun close() {}
    })
    val uri = Uri.parse("content://gallery.example/images/1")
    if (!path) shadowOf(app.contentResolver).registerInputStream(uri, file.inputStream())
    // The camera result carries no data intent, so the screen must read the file it named; the
    // gallery result carries the content URI.
    shadowOf(to()).receiveResult(request, Activity.RESULT_OK, if (gallery) Intent().setData(uri) else null)
    settle()
}

/** The text a view shows. */
internal fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

class DayTest : AppTest() {

    private fun tripStart(dash: DashBoardActivity): TripStartActivity { click(dash, R.id.BtnDayStart); return next(dash) }

    private fun tripEnd(dash: DashBoardActivity): TripEndActivity { click(dash, R.id.BtnDayEnd); return next(dash) }

    // Accepts with OK both alerts that follow the tap.
    private fun submit(a: Activity) { click(a, R.id.BtnSubmit); answer(); answer() }

    @Test
    fun dayStart() {
        val dash = openDashboard()
        val trip = tripStart(dash)
        photo(trip)
        type(trip, R.id.TxtOdoStart, "1200")
        choose(trip, R.id.routeButton, 1)
        submit(trip)
        // Exactly one day start exists on the server, the one just submitted; route 12 comes from
        // the entry picked at index 1.
        val d = server.dsrs.single()
        assertEquals(listOf("1", "1200", "12"), listOf(d.getString("DsrSusrId"), d.getString("DsrOdoStart"), d.getString("DsrMasterRouteId")))
        assertTrue(server.images["TRIPSTART/1"]!!.isNotEmpty())
        assertEquals("1", prefs.getString(PrefsConstants.DSRID, ""))
        assertTrue(trip.isFinishing)

        // Reopening after a start shows the day read-only: the reading is filled in and locked,
        // submit is hidden, the route is named, and the photo is loaded.
        val again = tripStart(dash)
        assertEquals("1200", again.textOf(R.id.TxtOdoStart))
        assertFalse(again.findViewById<View>(R.id.TxtOdoStart).isEnabled)
        assertEquals(View.GONE, again.findViewById<View>(R.id.BtnSubmit).visibility)
        assertEquals("Harbour Road", again.textOf(R.id.routeButton))
        val image = again.findViewById<ImageView>(R.id.BtnPhoto)
        // The image loads asynchronously, so the loop polls up to 40 times, sleeping in real time
        // and advancing the main looper, until a 40-pixel-wide bitmap shows.
        for (i in 0 until 40) {
            if ((image.drawable as? BitmapDrawable)?.bitmap?.width == 40) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun dayEnd() {
        dayStarted(1, 1200)
        val dash = openDashboard()
        val end = tripEnd(dash)
        assertEquals(listOf("1200", "3.5"), listOf(end.textOf(R.id.TxtOdoStart), end.textOf(R.id.TxtDsrOdoRate)))
        photo(end, gallery = true)
        type(end, R.id.TxtOdoEnd, "1250")
        // Trip is end minus start, 1250 − 1200 = 50, and amount is trip times the 3.5 rate, 50 ×
        // 3.5 = 175.0.
        assertEquals(listOf("50", "175.0"), listOf(end.textOf(R.id.TxtDsrOdoTrip), end.textOf(R.id.TxtDsrOdoAmt)))
        submit(end)
        val d = server.dsrs.single()
        assertEquals(listOf(1250L, 50L, 175.0), listOf(d.getLong("DsrOdoEnd"), d.getLong("DsrOdoTrip"), d.getDouble("DsrOdoAmt")))
        assertTrue(server.images["TRIPEND/1"]!!.isNotEmpty())
        // DSRID back at 0 means no day is open once the end is saved.
        assertEquals("0", prefs.getString(PrefsConstants.DSRID, ""))
        assertEquals(DashBoardActivity::class.java.name, shadowOf(end).nextStartedActivity.component!!.className)
        assertTrue(end.isFinishing)
    }

    @Test
    fun dayStartNeedsPhotoOdometerAndRoute() {
        val trip = tripStart(openDashboard())
        click(trip, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.pls_add_photo), alertText())
        answer()
        photo(trip, gallery = true, path = false)
        click(trip, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.Requiredfield), trip.findViewById<TextView>(R.id.TxtOdoStart).error)
        // An 11-digit reading is refused as invalid before the route is checked.
        type(trip, R.id.TxtOdoStart, "12000000000")
        click(trip, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.InvalidReading), trip.findViewById<TextView>(R.id.TxtOdoStart).error)
        type(trip, R.id.TxtOdoStart, "1200")
        click(trip, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.please_select_m_route), alertText())
        assertTrue(server.dsrs.isEmpty())
    }

    @Test
    fun dayStartRefusalShowsServerMessage() {
        val dash = openDashboard()
        // Seeded after login, so the app still believes no day is started while the server refuses
        // a new one.
        dayStarted(1, 900) // started meanwhile on another device
        val trip = tripStart(dash)
        photo(trip)
        type(trip, R.id.TxtOdoStart, "1200")
        choose(trip, R.id.routeButton, 0)
        submit(trip)
        assertEquals("The day is already started", alertText())
        answer()
        assertEquals("0", prefs.getString(PrefsConstants.DSRID, ""))
        assertFalse(trip.isFinishing)
        // With the server stopped, the same submit fails on the network and the screen shows its
        // generic save-failed message.
        server.stop()
        submit(trip)
        assertEquals(app.getString(R.string.savefailed), alertText())
    }

    @Test
    fun dayEndRefusesEndBelowStartAndRecalculates() {
        dayStarted(1, 1200)
        val dash = openDashboard()
        val end = tripEnd(dash)
        click(end, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.pls_add_photo), alertText())
        answer()
        photo(end, gallery = true, path = false)
        type(end, R.id.TxtOdoEnd, "12000000000")
        click(end, R.id.BtnSubmit)
        assertEquals(app.getString(R.string.InvalidReading), end.findViewById<TextView>(R.id.TxtOdoEnd).error)
        type(end, R.id.TxtOdoEnd, "1150")
        click(end, R.id.BtnSubmit)
        // An end reading below the start is flagged on the field with no alert, and the server's
        // row keeps its end reading at 0.
        assertEquals(app.getString(R.string.TripStartMustBeSmall), end.findViewById<TextView>(R.id.TxtOdoEnd).error)
        assertNull(alert())
        assertEquals(0, server.dsrs.single().getInt("DsrOdoEnd"))
        type(end, R.id.TxtOdoEnd, "1300")
        type(end, R.id.TxtDsrOdoRate, "4")
        // Changing the rate recalculates as well: 1300 − 1200 = 100, and 100 × 4 = 400.0.
        assertEquals(listOf("100", "400.0"), listOf(end.textOf(R.id.TxtDsrOdoTrip), end.textOf(R.id.TxtDsrOdoAmt)))
    }

    @Test
    fun cameraPhotoOutlivesRecreatedScreen() {
        openDashboard()
        for (type in listOf(TripStartActivity::class.java, TripEndActivity::class.java)) {
            val c = Robolectric.buildActivity(type).setup()
            // The result goes to a recreated instance, which must still know the photo path that
            // the first instance chose.
            photo(c.get(), to = { c.recreate().get() })
            assertEquals(40, (c.get().findViewById<ImageView>(R.id.BtnPhoto).drawable as BitmapDrawable).bitmap.width)
        }
    }
}
