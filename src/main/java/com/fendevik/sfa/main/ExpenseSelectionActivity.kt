/*
 * Menu screen for other expenses. It replaces the action-bar title with a custom white, all-caps
 * TextView. Two buttons open the expense view or expense add screen, and each finishes this
 * activity so that Back skips it.
 */
package com.fendevik.sfa.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendevik.sfa.R

class ExpenseSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_selection)
        val titleText  = resources.getString(R.string.OtherExpense)
        val mTitleTextView = TextView(applicationContext)
        mTitleTextView.setText(titleText)
        mTitleTextView.textSize = 16f
        mTitleTextView.isAllCaps = true
        mTitleTextView.setTextColor(Color.WHITE)
        // The default title is hidden and custom views are enabled so the TextView shows instead;
        // the !! crashes if the theme has no action bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.customView = mTitleTextView
        val BtnViewOtherExpense = findViewById<Button>(R.id.BtnViewOtherExpense)
        BtnViewOtherExpense.setOnClickListener {
            startActivity(Intent(getApplicationContext(), ExpenseView::class.java))
            // finish drops the selection screen from the back stack.
            finish()
        }
        val BtnAddOtherExpense =  findViewById<Button>(R.id.BtnAddOtherExpense)
        BtnAddOtherExpense.setOnClickListener {
            startActivity(Intent(getApplicationContext(), ExpenseAdd::class.java))
            finish()
        }

    }
}
