/*
 * Reports whether the device has a connected active network and shows the app's connection-error
 * alert; context must be assigned before isConnected runs, or the lateinit read throws.
 */
package com.fendevik.sfa.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

import com.fendevik.sfa.R

/**
 * Network state checks. SfaApp hands it the application context at start.
 */
object ConnectivityReceiver {

    lateinit var context: Context

    fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun errorDialog(activity: Activity) {
        // Both callbacks are empty lambdas, so neither answer runs any further action.
        UtilityFunctions.showAlertOnActivity(activity, activity.getString(R.string.connection_error), activity.getString(R.string.ok), "", false, true, { }, { })
    }
}
