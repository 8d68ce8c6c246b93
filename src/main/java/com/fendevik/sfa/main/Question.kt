/*
 * Shows a question form for one shop, filled in from any saved answers, and saves the answers
 * after the user confirms. onCreate reads the shop id from the launching intent and loads one
 * ShopQuestion record through DBHandler. If that record has an SQId, onCreate copies its values
 * into the eight text fields. The submit button checks that every field is filled in, then asks
 * the user to confirm. On confirmation it writes the field values back into the same loaded
 * record, passes it to createShopQuestionEntry, and closes the screen after a success alert.
 */
package com.fendevik.sfa.main

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.fendevik.sfa.R
import com.fendevik.sfa.classes.ShopQuestion
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Question : AppCompatActivity() {
    /**
     * Holds 0 until onCreate parses it from the intent, so it is only valid after onCreate has
     * run.
     */
    var ShopMId: Long = 0
    /**
     * Built with the activity as its context while the object is constructed, before onCreate
     * runs.
     */
    val dBHandler: DBHandler = DBHandler(this)
    lateinit var objShopQuestion: ShopQuestion
    /**
     * Produces timestamps with millisecond precision in a fixed English locale, so the stored text
     * does not depend on the device language.
     */
    @SuppressLint("SimpleDateFormat") private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_question)
        customTitle(resources.getString(R.string.ShopQuestions))
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The launcher must pass "ShopMId" as a numeric string, because both !! and toLong throw
        // on a missing extra or a non-number.
        ShopMId = intent.getStringExtra("ShopMId")!!.toLong()

        // The same object is used to fill the form and is later updated and passed to
        // createShopQuestionEntry, so any fields the form does not edit are handed back as they
        // were loaded.
        objShopQuestion = dBHandler.searchShopQuestion(ShopMId)

        Log.e("objShopQuestion", objShopQuestion.toString())

        // A non-null SQId counts as a saved answer. Numeric fields are shown through toString, so
        // a stored Double of 12 appears as "12.0".
        if (objShopQuestion.SQId != null) {
            findViewById<AppCompatEditText>(R.id.TxtSQ1RiceTotalKg).setText(objShopQuestion.SQ1RiceTotalKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ1OurKg).setText(objShopQuestion.SQ1OurKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ2TotalNonRiceKg).setText(objShopQuestion.SQ2TotalNonRiceKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ2OurKg).setText(objShopQuestion.SQ2OurKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ3TotalSpicesKg).setText(objShopQuestion.SQ3TotalSpicesKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ3OurKg).setText(objShopQuestion.SQ3OurKg.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ4SKUCount).setText(objShopQuestion.SQ4SKUCount.toString())
            findViewById<AppCompatEditText>(R.id.TxtSQ5CrUsrComments).setText(objShopQuestion.SQ5CrUsrComments.toString())
        }

        // Fields are checked from top to bottom. The first empty one gets the error and focus, and
        // the check stops there, so only one error is shown at a time.
        findViewById<AppCompatButton>(R.id.BtnSubmit).setOnClickListener {
            val riceTotalKg = findViewById<AppCompatEditText>(R.id.TxtSQ1RiceTotalKg).text.toString()
            // trim makes input that is only spaces, such as "   ", count as empty.
            if (riceTotalKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ1RiceTotalKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ1RiceTotalKg).requestFocus()
                return@setOnClickListener
            }
            val ourRiceKg = findViewById<AppCompatEditText>(R.id.TxtSQ1OurKg).text.toString()
            if (ourRiceKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ1OurKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ1OurKg).requestFocus()
                return@setOnClickListener
            }
            val nonRiceTotalKg = findViewById<AppCompatEditText>(R.id.TxtSQ2TotalNonRiceKg).text.toString()
            if (nonRiceTotalKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ2TotalNonRiceKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ2TotalNonRiceKg).requestFocus()
                return@setOnClickListener
            }
            val ourNonRiceKg = findViewById<AppCompatEditText>(R.id.TxtSQ2OurKg).text.toString()
            if (ourNonRiceKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ2OurKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ2OurKg).requestFocus()
                return@setOnClickListener
            }
            val spicesTotalKg = findViewById<AppCompatEditText>(R.id.TxtSQ3TotalSpicesKg).text.toString()
            if (spicesTotalKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ3TotalSpicesKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ3TotalSpicesKg).requestFocus()
                return@setOnClickListener
            }
            val ourSpicesKg = findViewById<AppCompatEditText>(R.id.TxtSQ3OurKg).text.toString()
            if (ourSpicesKg.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ3OurKg).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ3OurKg).requestFocus()
                return@setOnClickListener
            }
            val skuCount = findViewById<AppCompatEditText>(R.id.TxtSQ4SKUCount).text.toString()
            if (skuCount.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ4SKUCount).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ4SKUCount).requestFocus()
                return@setOnClickListener
            }
            val comments = findViewById<AppCompatEditText>(R.id.TxtSQ5CrUsrComments).text.toString()
            // The free-text comment is required as well, so every one of the eight fields must be
            // filled in before the confirmation appears.
            if (comments.trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtSQ5CrUsrComments).error = resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtSQ5CrUsrComments).requestFocus()
                return@setOnClickListener
            }

            // Nothing is saved until the user taps yes. The yes action reads the views again
            // rather than the checked values above, then stamps the current time and the shop id
            // and saves. The success alert has no cancel option and cannot be dismissed, so finish
            // runs only from its OK button.
            UtilityFunctions.showAlertOnActivity(this,
                resources.getString(R.string.are_you_sure),
                resources.getString(R.string.yes),
                resources.getString(R.string.no),
                showCancelButton = true,
                setCancelable = true,
                actionOk = {
                    objShopQuestion.SQDateTime = dateTimeFormat.format(Date())
                    objShopQuestion.SQShopMId = ShopMId.toInt()
                    objShopQuestion.SQ1RiceTotalKg = findViewById<AppCompatEditText>(R.id.TxtSQ1RiceTotalKg).text.toString().toDouble()
                    objShopQuestion.SQ1OurKg = findViewById<AppCompatEditText>(R.id.TxtSQ1OurKg).text.toString().toDouble()
                    objShopQuestion.SQ2TotalNonRiceKg = findViewById<AppCompatEditText>(R.id.TxtSQ2TotalNonRiceKg).text.toString().toDouble()
                    objShopQuestion.SQ2OurKg = findViewById<AppCompatEditText>(R.id.TxtSQ2OurKg).text.toString().toDouble()
                    objShopQuestion.SQ3TotalSpicesKg = findViewById<AppCompatEditText>(R.id.TxtSQ3TotalSpicesKg).text.toString().toDouble()
                    objShopQuestion.SQ3OurKg = findViewById<AppCompatEditText>(R.id.TxtSQ3OurKg).text.toString().toDouble()
                    objShopQuestion.SQ4SKUCount = findViewById<AppCompatEditText>(R.id.TxtSQ4SKUCount).text.toString().toInt()
                    objShopQuestion.SQ5CrUsrComments = findViewById<AppCompatEditText>(R.id.TxtSQ5CrUsrComments).text.toString()

                    Log.e("objShopQuestion", objShopQuestion.toString())

                    dBHandler.createShopQuestionEntry(objShopQuestion)
                    UtilityFunctions.showAlertOnActivity(this, getString(R.string.savesuccess), getString(R.string.ok),
                        "",
                        showCancelButton = false,
                        setCancelable = false,
                        actionOk = { finish() },
                        actionCancel = { })

                },
                actionCancel = {
                })
        }
    }
}
