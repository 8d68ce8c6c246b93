/*
 * Registers the service as a location listener for the GPS and network providers in onCreate and
 * removes it in onDestroy. Between those two calls, onLocationChanged saves each fix through
 * DBHandler. onBind returns null, so the service can only be started, not bound.
 */
package com.fendevik.sfa.util

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder

import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.LocTrackMaster

import java.util.Date

/**
 * Stores every location update as an unsynced LocTrackMaster row while it runs.
 */
class LocationUpdateService : Service(), LocationListener {

    private lateinit var locationManager: LocationManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                // Each provider is requested inside its own try, so a missing permission or absent
                // provider on one still lets the other register; the request asks for a 60000 ms
                // minimum interval and no minimum distance.
                locationManager.requestLocationUpdates(provider, 60000L, 0f, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        val locTrack = LocTrackMaster()
        // The stamp is the time the update arrives, formatted with the app's shared pattern, not
        // the time stored in the fix itself.
        locTrack.dateTime = Constants.PrefsConstants.JBLDateTimeFormat.format(Date())
        locTrack.latitude = location.latitude.toString()
        locTrack.longitude = location.longitude.toString()
        locTrack.syncYesNo = 0
        DBHandler(this).createLocTrackEntry(locTrack)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onDestroy() {
        locationManager.removeUpdates(this)
        super.onDestroy()
    }
}
