/*
 * Covers the login screen end to end: the password eye toggle, a successful login with its first
 * download into the local database, field checks, server refusals, a login log the server rejects,
 * missing shops and the permission request. After a successful login the same button reads
 * Continue, and a second tap opens the dashboard. The user and the data come from AppTest's stub
 * server. Prefs and DBHandler show what the app stored.
 */
package com.fendevik.sfa

import android.Manifest
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.Constants.PrefsConstants
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    @Test
    fun loginAndFirstDownload() {
        val login: LoginActivity = next(open(SplashActivity::class.java))
        assertTrue(login.findViewById<View>(R.id.adView) is AdView)
        val password = login.findViewById<EditText>(R.id.passwordEditText)
        click(login, R.id.passwordImageView)
        // Each tap on the eye icon flips the input type, first to a visible password and then back
        // to a hidden one.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        click(login, R.id.passwordImageView)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)

        type(login, R.id.usernameEditText, "9876543210")
        type(login, R.id.passwordEditText, "asha123")
        click(login, R.id.loginButton)
        assertEquals(app.getString(R.string.Continue), login.findViewById<Button>(R.id.loginButton).text.toString())
        assertEquals("1", prefs.getString(PrefsConstants.USER_ID, ""))
        assertEquals("EMP001", prefs.getString(PrefsConstants.SUSR_CODE, ""))
        assertTrue(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, false))
        // The ULOGID pref holds the Id the server gave the UserLogAdd row, and that row carries
        // the fix set by AppTest's locate(10.0, 76.3).
        assertEquals(server.rows["UserLogAdd"]!![0]["Id"], prefs.getString(PrefsConstants.ULOGID, ""))
        assertEquals("1", server.rows["UserLogAdd"]!![0]["ArgUlogSusrId"])
        assertEquals("10.0", server.rows["UserLogAdd"]!![0]["ArgUlogInLatitude"])
        assertEquals("76.3", server.rows["UserLogAdd"]!![0]["ArgUlogInLongitude"])
        val db = DBHandler(app)
        // The counts match what the stub server hands out on the first download;
        // searchShopItemStock with an empty search lists three stock items for shop 101.
        assertEquals(2L, db.fetchRoutesCount())
        assertEquals(3L, db.fetchShopsCount())
        assertEquals(2, db.fetchExpenseHead().size)
        assertEquals(3, db.searchShopItemStock("", 101).size)

        click(login, R.id.loginButton)
        next<DashBoardActivity>(login)
    }

    @Test
    fun loginChecksEmptyFields() {
        val login = login("", "asha123")
        assertEquals(app.getString(R.string.invalid_username), alertText())
        answer()
        type(login, R.id.usernameEditText, "9876543210")
        type(login, R.id.passwordEditText, "  ")
        click(login, R.id.loginButton)
        assertEquals(app.getString(R.string.invalid_password), alertText())
        assertNull(server.rows["UserLogAdd"])
    }

    @Test
    fun refusedLoginShowsTheServerMessageAndNoReplyAConnectionError() {
        val login = login(password = "wrong")
        assertEquals("Invalid mobile number or password", alertText())
        answer()
        // With the server stopped no reply comes, so JsonParser returns null and the app shows its
        // connection error instead of a server message.
        server.stop()
        type(login, R.id.passwordEditText, "asha123")
        click(login, R.id.loginButton)
        assertEquals(app.getString(R.string.connection_error), alertText())
        assertFalse(prefs.getBoolean(PrefsConstants.IS_LOGGED_IN, false))
    }

    @Test
    fun aRefusedLoginLogStillEndsInContinue() {
        // The app trims the id that the server gives, so the server knows no user "1" for the login log.
        server.users[0].put("SusrId", "1 ")
        // The login itself succeeds, so the button still turns to Continue even though no login
        // log id was stored.
        val button = login().findViewById<Button>(R.id.loginButton)
        assertNull(prefs.getString(PrefsConstants.ULOGID, null))
        assertEquals(app.getString(R.string.Continue), button.text.toString())
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun loginStaysOpenWhileShopsAreMissing() {
        login()
        DBHandler(app).deleteShop(1)
        val again = open(LoginActivity::class.java)
        // Reopening the login screen after a shop row was deleted raises a toast beginning with
        // 3/2/ and keeps the screen open rather than moving on.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("3/2/"))
        assertFalse(again.isFinishing)
    }

    @Test
    fun permissionsAskedOnANewDevice() {
        // Background location is denied so the test can check it is left out of the first request;
        // an empty result array, as from an interrupted request, makes the screen finish.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA)
        val login = open(LoginActivity::class.java)
        val asked = shadowOf(login).lastRequestedPermission
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in asked.requestedPermissions)
        // An interrupted request: no results.
        login.onRequestPermissionsResult(asked.requestCode, arrayOf(), intArrayOf())
        assertTrue(login.isFinishing)
    }
}
