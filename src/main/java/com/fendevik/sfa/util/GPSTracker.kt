/*
 * Reads the device's last known location, preferring GPS over the network provider, and caches it
 * for the latitude and longitude getters. The constructor runs one read, and each getLocation call
 * resets the cache and repeats it.
 */
package com.fendevik.sfa.util

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings

import com.fendevik.sfa.R

/**
 * The device's last known location from the GPS or network provider, read when created and again on getLocation().
 */
class GPSTracker(private val context: Context) {

    private var canGetLocation = false
    private var lastLocation: Location? = null

    init {
        getLocation()
    }

    /**
     * canGetLocation() is false afterwards when neither provider is enabled.
     */
    fun getLocation(): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Reset first so that a provider turned off since the last read leaves no stale fix or
        // flag behind.
        canGetLocation = false
        lastLocation = null
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true
                try {
                    // The elvis keeps a GPS fix once one is found, so the network provider is
                    // asked only when GPS gave none; canGetLocation stays true even if both return
                    // null.
                    lastLocation = lastLocation ?: locationManager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
        }
        return lastLocation
    }

    fun canGetLocation(): Boolean = canGetLocation

    /**
     * Returns 0.0 when no fix was read, and getLongitude does the same.
     */
    fun getLatitude(): Double = lastLocation?.latitude ?: 0.0

    fun getLongitude(): Double = lastLocation?.longitude ?: 0.0

    fun showSettingsAlert() {
        UtilityFunctions.showAlertOnActivity(context, context.getString(R.string.gps_not_enabled), context.getString(R.string.ok), context.getString(R.string.cancel), true, true,
                { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }, { })
    }
}
