/*
 * Lets a user set a new password and then sends them back to the login screen. Tapping submit
 * checks the two password fields and network connectivity, then starts a background task that
 * posts the user id and the new password to a web service. The user id comes from the launching
 * intent's "user_id" extra. validate must run before the task starts, because it fills in the
 * password field that the task reads. An eye icon switches the first field between masked and
 * plain text.
 */
package com.fendevik.sfa.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fendevik.sfa.R
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle
import kotlinx.android.synthetic.main.activity_change_password.*
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * Tracks whether the first password field shows plain text, and is flipped after each tap on
     * the eye icon.
     */
    private var passwordVisible = false
    private var confirmPasswordVisible = false

    /**
     * Filled in by validate from the trimmed field text and read on the background thread by the
     * task, so the task must start only after validate returns true.
     */
    private lateinit var password: String
    private lateinit var confirmPassword: String
    var userID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        customTitle(resources.getString(R.string.change_password))
        // The !! makes the activity crash on creation if the launching intent has no "user_id"
        // string extra.
        userID = intent.getStringExtra("user_id")!!

        submitButton.setOnClickListener {

            // The checks run in order: field validation, then connectivity, then the request, so a
            // failed check sends nothing.
            if (validate()) {

                if (ConnectivityReceiver.isConnected()) {
                    UpdatePasswordBackground().execute()
                } else {
                    ConnectivityReceiver.errorDialog(this)
                }


            }

        }

        passwordImageView.setOnClickListener {

            if (!passwordVisible)
            {
                passwordImageView.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_eye_open))
                // Combining the text class with the visible-password variation shows the
                // characters, and the else branch restores masking.
                passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT

            } else
            {
                passwordImageView.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_eye_closed))
                passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }

            // Flipped after the drawable and input type change, so the next tap takes the other
            // branch.
            passwordVisible = !passwordVisible
        }

    }

    private fun validate() : Boolean {

        // Trimming means outer spaces are neither checked nor sent: " abc " is stored and sent as
        // "abc".
        password = passwordEditText.text.toString().trim()
        confirmPassword = confirmPasswordEditText.text.toString().trim()

        // Validation stops at the first failure, so only one field error shows at a time, and a
        // field that passes has any earlier error cleared.
        if (password.isEmpty()) {
            passwordEditText.error = getString(R.string.required_field)
            passwordEditText.requestFocus()
            return false
        } else {
            passwordEditText.error = null
        }

        if (confirmPassword.isEmpty()) {
            confirmPasswordEditText.error = getString(R.string.required_field)
            confirmPasswordEditText.requestFocus()
            return false
        } else {
            confirmPasswordEditText.error = null
        }

        // The comparison uses the trimmed values, so "abc" and "abc " count as equal.
        if (password != confirmPassword) {
            UtilityFunctions.showAlertOnActivity(this,getString(R.string.passwords_not_equal),getString(R.string.ok),"",false,true,{},{})
            return false
        }

        return true
    }

    /**
     * It is an inner class so it can read userID and password. onPreExecute and onPostExecute run
     * on the UI thread, and the request runs in doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    inner class UpdatePasswordBackground : AsyncTask<Void,Void,JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@ChangePasswordActivity)
        }

        override fun doInBackground(vararg voids: Void?): JSONObject? {

            val jsonParser = JsonParser()
            val params = HashMap<String,String>()
            // Only the id and the new password are sent; the confirmation value is not.
            params["ArgSusrId"] = userID
            params["ArgSUsrPassword"] = password
            // onPostExecute treats a null result as a connection error.
            return jsonParser.makeHttpRequest("https://sfa-server.example/sfa.asmx/SalesUserPasswordUpdate", "POST", params)
        }

        override fun onPostExecute(response: JSONObject?) {


            // The progress dialog is hidden before any branch runs, so it also closes when parsing
            // fails.
            UtilityFunctions.hideProgressDialog()
            if (response != null) {
                try {

                    val status = response.getString("status")

                    // Case is ignored after trimming, so a status of "True " counts as success.
                    if (status.trim().equals("true",true)) {


                        UtilityFunctions.showAlertOnActivity(
                            this@ChangePasswordActivity,
                            getString(R.string.password_updated_successfully),
                            getString(R.string.ok),
                            "",
                            showCancelButton = false,
                            setCancelable = false,
                            actionOk = {
                                startActivity(Intent(this@ChangePasswordActivity, LoginActivity::class.java))
                                finishAffinity()
                            },
                            actionCancel = {})

                    } else {

                        // Any other status shows the server's "message" text, and if that key is
                        // missing, getString throws the JSONException caught below.
                        UtilityFunctions.showAlertOnActivity(this@ChangePasswordActivity,response.getString("message"),resources.getString(R.string.ok),"",false,false,{},{})


                    }

                } catch (e: JSONException) {
                    // Malformed JSON is only logged, and the user sees no alert.
                    e.printStackTrace()
                }
            } else {
                UtilityFunctions.showAlertOnActivity(this@ChangePasswordActivity,resources.getString(R.string.connection_error),resources.getString(R.string.ok),"",false,false,{},{})
            }
        }
    }
}
