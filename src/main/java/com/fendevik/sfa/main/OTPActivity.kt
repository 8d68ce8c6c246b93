/*
 * Checks a one-time code typed by the user against the code supplied by the starting activity.
 * Both the expected code and the user ID come from intent extras in onCreate. On submit, the
 * trimmed input is compared with the expected code as an exact string. A match opens
 * ChangePasswordActivity with the same user ID. A blank field or a wrong code keeps the user here
 * to try again.
 */
package com.fendevik.sfa.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.fendevik.sfa.R
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle

class OTPActivity : AppCompatActivity() {
    var otp = ""
    var userID = ""
    var otpEntered = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_o_t_p)
        val title: String = getString(R.string.verify_otp)
        customTitle(title)

        // Both extras are required: a missing otp or user_id extra throws at the !! before the
        // screen can be used.
        otp = intent.getStringExtra("otp")!!
        userID = intent.getStringExtra("user_id")!!

        findViewById<AppCompatButton>(R.id.submitButton).setOnClickListener {
            val enteredText = findViewById<AppCompatEditText>(R.id.otpEditText).text.toString()
            otpEntered = enteredText.trim()

            if (otpEntered.isEmpty()) {
                findViewById<AppCompatEditText>(R.id.otpEditText).error =
                    resources.getString(R.string.Requiredfield)
                return@setOnClickListener
            }

            if (otp == otpEntered) {
                startActivity(
                    Intent(
                        this@OTPActivity,
                        ChangePasswordActivity::class.java
                    ).putExtra("user_id", userID)
                )
            } else {
                val title = resources.getString(R.string.WrongOTP)
                val positiveButtonText = resources.getString(R.string.ok)
                // Both callbacks are empty, so the dialog only informs the user and leaves the
                // entered text in place for another attempt.
                UtilityFunctions.showAlertOnActivity(this, title, positiveButtonText,"",false,false,{},{})
            }
        }
    }
}
