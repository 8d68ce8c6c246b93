/*
 * Shows the expense view layout and does nothing beyond inflating it.
 */
package com.fendevik.sfa.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fendevik.sfa.R

class ExpenseView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_view)
    }
}
