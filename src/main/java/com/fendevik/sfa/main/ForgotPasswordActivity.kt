/*
 * Collects a mobile number, checks it against a pattern, then posts it on a background task to
 * request a one-time password. When the reply succeeds, the returned OTP and user id are passed to
 * OTPActivity as extras. The click handler stores the trimmed number in mobileNumber, which the
 * task reads later, and onPostExecute fills otp and userID before starting the next screen. A null
 * reply shows a connection error, and a false status shows the server's message.
 */
package com.fendevik.sfa.main

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.fendevik.sfa.R
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle
import org.json.JSONObject
import java.util.HashMap
import java.util.regex.Pattern

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Written on each submit click and read in doInBackground, so it must be set before the task
     * is executed.
     */
    var mobileNumber = ""
    var otp = ""
    var userID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        customTitle(getString(R.string.verify_mobile_number))

        findViewById<AppCompatButton>(R.id.submitButton).setOnClickListener {
            mobileNumber = findViewById<AppCompatEditText>(R.id.mobileNumberEditText).text.toString().trim()
            if (mobileNumber.isEmpty()) {
                findViewById<AppCompatEditText>(R.id.mobileNumberEditText).error = getString(R.string.required_field)
                return@setOnClickListener
            }
            if (isValidNumber(mobileNumber)) {
                // A fresh task instance is created per click because an AsyncTask can be executed
                // only once.
                GenerateOTP().execute()
            } else {
                findViewById<AppCompatEditText>(R.id.mobileNumberEditText).error = getString(R.string.invalid_mobile_number)
            }
        }
    }

    inner class GenerateOTP : AsyncTask<Void, Void, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@ForgotPasswordActivity)
        }

        override fun doInBackground(vararg voids: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val url = "https://sfa.example/sfa.asmx/GenerateOTPSalesUser"
            val params = HashMap<String, String>()
            params["ArgSusrMobile"] = mobileNumber
            return jsonParser.makeHttpRequest(url, "POST", params)
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            if (result != null) {
                val status = result.getBoolean("status")
                if (status) {
                    // Only the first element of the "data" array is read, for both the OTP and the
                    // user id.
                    otp = result.getJSONArray("data").getJSONObject(0).getString("OTP")
                    userID = result.getJSONArray("data").getJSONObject(0).getString("SusrId")
                    startActivity(
                        Intent(
                            this@ForgotPasswordActivity,
                            OTPActivity::class.java
                        ).putExtra("otp", otp).putExtra("user_id", userID)
                    )
                } else {
                    val message = result.getString("message")
                    UtilityFunctions.showAlertOnActivity(this@ForgotPasswordActivity, message, resources.getString(R.string.ok), "", false, false, { }, { })
                }
            } else {
                UtilityFunctions.showAlertOnActivity(this@ForgotPasswordActivity, resources.getString(R.string.connection_error), resources.getString(R.string.ok), "", false, false, { }, { })
            }
        }
    }

    private fun isValidNumber(number: String): Boolean {
        // The first alternative allows an optional +91, 091 or 0091 prefix (or a lone leading 0)
        // before ten digits starting with 7, 8 or 9. The second allows eleven digits, each
        // optionally followed by one space or hyphen.
        val regex =
            "^(?:(?:\\+|0{0,2})91(\\s*[\\ -]\\s*)?|[0]?)?[789]\\d{9}|(\\d[ -]?){10}\\d$"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(number)
        // find() can match only part of the input, so the matched text must equal the whole input.
        // For example, "9876543210" matches in full and passes, while extra trailing characters
        // make group() differ and fail.
        return matcher.find() && matcher.group() == number
    }
}
