/*
 * Follows the forgot-password flow from the login screen. The mobile number goes to the server,
 * the OTP screen receives the code in its otp intent extra, and the change screen saves the new
 * password, after which a login with it reaches Continue. The other two tests check the field
 * errors and alerts that stop each step: an empty or short number, an unregistered number, a wrong
 * OTP, empty fields and mismatched passwords.
 */
package com.fendevik.sfa

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.fendevik.sfa.main.ChangePasswordActivity
import com.fendevik.sfa.main.ForgotPasswordActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.main.OTPActivity
import com.fendevik.sfa.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PasswordTest : AppTest() {
    @Test
    fun forgotPassword() {
        val login: LoginActivity = next(open(SplashActivity::class.java))
        click(login, R.id.forgotPasswordImageView)
        val forgot: ForgotPasswordActivity = next(login)
        type(forgot, R.id.mobileNumberEditText, "9876543210")
        click(forgot, R.id.submitButton)
        val otp: OTPActivity = next(forgot)
        // The test reads the code back from the otp extra; otpAndChangePasswordChecks shows that a
        // different value typed against that extra is refused with WrongOTP.
        type(otp, R.id.otpEditText, otp.intent.getStringExtra("otp")!!)
        click(otp, R.id.submitButton)
        val change: ChangePasswordActivity = next(otp)
        type(change, R.id.passwordEditText, "asha456")
        type(change, R.id.confirmPasswordEditText, "asha456")
        click(change, R.id.submitButton)
        assertEquals(app.getString(R.string.password_updated_successfully), alertText())
        answer()
        // OK on the success alert opens a fresh login screen, where the new password is tried.
        val again: LoginActivity = next(change)
        type(again, R.id.usernameEditText, "9876543210")
        type(again, R.id.passwordEditText, "asha456")
        click(again, R.id.loginButton)
        assertEquals(app.getString(R.string.Continue), again.findViewById<Button>(R.id.loginButton).text.toString())
    }

    @Test
    fun forgotPasswordChecksTheMobileNumber() {
        val forgot = open(ForgotPasswordActivity::class.java)
        val field = forgot.findViewById<EditText>(R.id.mobileNumberEditText)
        click(forgot, R.id.submitButton)
        assertEquals(app.getString(R.string.required_field), field.error?.toString())
        // A five-digit number fails the format check, while a well-formed number the stub server
        // does not know gets the server's message as an alert.
        type(forgot, R.id.mobileNumberEditText, "12345")
        click(forgot, R.id.submitButton)
        assertEquals(app.getString(R.string.invalid_mobile_number), field.error?.toString())
        type(forgot, R.id.mobileNumberEditText, "9000000000")
        click(forgot, R.id.submitButton)
        assertEquals("This mobile number is not registered", alertText())
        assertNull(shadowOf(forgot).nextStartedActivity)
    }

    @Test
    fun otpAndChangePasswordChecks() {
        // Both screens open directly with the extras they read: the expected OTP and the user id.
        val otp = open(OTPActivity::class.java, Intent(app, OTPActivity::class.java).putExtra("otp", "123456").putExtra("user_id", "1"))
        type(otp, R.id.otpEditText, "654321")
        click(otp, R.id.submitButton)
        assertEquals(app.getString(R.string.WrongOTP), alertText())
        assertNull(shadowOf(otp).nextStartedActivity)

        val change = open(ChangePasswordActivity::class.java, Intent(app, ChangePasswordActivity::class.java).putExtra("user_id", "1"))
        val password = change.findViewById<EditText>(R.id.passwordEditText)
        val confirm = change.findViewById<EditText>(R.id.confirmPasswordEditText)
        click(change, R.id.submitButton)
        assertEquals(app.getString(R.string.required_field), password.error?.toString())
        type(change, R.id.passwordEditText, "asha456")
        click(change, R.id.submitButton)
        assertEquals(app.getString(R.string.required_field), confirm.error?.toString())
        type(change, R.id.confirmPasswordEditText, "asha789")
        click(change, R.id.submitButton)
        assertEquals(app.getString(R.string.passwords_not_equal), alertText())
        // Mismatched passwords never reach the server, so the stub user keeps the original
        // password.
        assertEquals("asha123", server.users[0].getString("SUsrPassword"))
    }
}
