/*
 * Decides which screen the app opens on. A logged-in user with a location fix goes through a
 * shop-count check, which leads to the dashboard, or back to login when fewer shops are stored
 * locally than were downloaded. Without a fix, the location settings alert is shown and onRestart
 * re-checks on return. A logged-out user triggers CheckVersion, which posts the app name and
 * version to the service. It then opens login, or clears all preferences and opens the store page
 * when the reply's status is false.
 */
package com.fendevik.sfa.splash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fendevik.sfa.R
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.main.DashBoardActivity
import com.fendevik.sfa.main.LoginActivity
import com.fendevik.sfa.util.Constants
import com.fendevik.sfa.util.Constants.PrefsConstants
import com.fendevik.sfa.util.GPSTracker
import com.fendevik.sfa.util.JsonParser

import org.json.JSONObject

class SplashActivity : AppCompatActivity()
{
    /**
     * Built in a field initializer, so it receives the activity before onCreate runs.
     */
    private val dBHandler = DBHandler(this);
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var gpsTracker: GPSTracker
    /**
     * Set only when a logged-in user starts without location available. onRestart re-checks only in
     * that case.
     */
    private var loaded = false;

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.hide()
        // The version shown here and the ArgAppVersionNo sent by CheckVersion are separate
        // literals, so both must change together.
        findViewById<TextView>(R.id.versionTextView).text = "Version: 11"
        sharedPreferences = getSharedPreferences(PrefsConstants.NAME, Context.MODE_PRIVATE)
        gpsTracker = GPSTracker(this);
        val isLoggedIn = sharedPreferences.getBoolean(PrefsConstants.IS_LOGGED_IN, false)
        if (isLoggedIn)
        {
            gpsTracker.getLocation();
            if (gpsTracker.canGetLocation())
            {
                redirectIfDownloadCountReached()
                // redirectIfDownloadCountReached does not finish on its login branch, so this call
                // closes the splash in both outcomes.
                finish();
            } else
            {
                loaded = true;
                gpsTracker.showSettingsAlert();
            }
        } else
        {
            CheckVersion().execute()
        }
    }

    override fun onRestart()
    {
        super.onRestart()
        if (loaded)
        {
            // Waits 1000 ms after returning, for example from location settings, before checking
            // again. loaded is never reset, so every return re-checks. A logged-out user gets no
            // action here.
            Handler().postDelayed({
                val isLoggedIn = sharedPreferences.getBoolean(PrefsConstants.IS_LOGGED_IN, false)
                if (isLoggedIn)
                {
                    gpsTracker.getLocation();
                    if (gpsTracker.canGetLocation())
                    {
                        redirectIfDownloadCountReached()
                        finish();
                    } else gpsTracker.showSettingsAlert();
                }
            }, 1000)
        }
    }

    private fun redirectIfDownloadCountReached()
    {
        // The count is stored as a string; a missing value reads as "0", and a non-numeric one
        // makes toInt throw NumberFormatException.
        val shopDownloadCount = sharedPreferences.getString(PrefsConstants.TOTAL_SHOP_COUNT, "0")!!.toInt()
        val shopSavedInTabletCount: Int = dBHandler.fetchShopsCount().toInt()
        // For example, 500 downloaded and 480 stored gives 500 > 480, so the user is logged out,
        // shown "500/480/" plus the wait message, and sent to login; equal counts go to the
        // dashboard.
        if (shopDownloadCount > shopSavedInTabletCount)
        {
            Toast.makeText(applicationContext, shopDownloadCount.toString() + "/" + shopSavedInTabletCount + "/" + resources.getString(R.string.please_wait_writting_data_to_phone_on_progress), Toast.LENGTH_SHORT).show()
            val editor = sharedPreferences.edit()
            editor.putBoolean(PrefsConstants.IS_LOGGED_IN, false)
            editor.putString(PrefsConstants.USER_ID, "")
            editor.putString(PrefsConstants.USER_USERNAME, "")
            editor.putString(PrefsConstants.LOGGED_IN_TIME, "")
            editor.apply()
            val intentLogin = Intent(applicationContext, LoginActivity::class.java)
            startActivity(intentLogin)
        } else
        {
            val intentOverview = Intent(applicationContext, DashBoardActivity::class.java)
            startActivity(intentOverview)
            finish()
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class CheckVersion : AsyncTask<Void?, Void?, JSONObject>()
    {
        var versionParser: JsonParser? = null

        override fun onPreExecute()
        {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): JSONObject?
        {
            versionParser = JsonParser()
            val nameValuePairs: HashMap<String, String> = HashMap()
            nameValuePairs["ArgAppPackageName"] = Constants.PrefsConstants.APP_NAME
            nameValuePairs["ArgAppVersionNo"] = "11"
            return versionParser!!.makeHttpRequest(Constants.APP_CONSTANTS.SERVICE_URL + "/IsAppLive", "POST", nameValuePairs)
        }

        override fun onPostExecute(jsonObject: JSONObject?)
        {
            if (jsonObject != null)
            {
                // getBoolean throws JSONException when the reply has no status key.
                val isValid = jsonObject.getBoolean("status")
                if (!isValid)
                {
                    val preferences = getSharedPreferences(PrefsConstants.NAME, Context.MODE_PRIVATE)
                    // commit writes synchronously and removes every key in the preferences file,
                    // including the login state, before the store page opens.
                    preferences.edit().clear().commit()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.sfa"))
                    startActivity(intent)
                    finish();
                } else
                {
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else
            {
                // With no reply the user still reaches login, and finishAffinity also closes any
                // activities below this one in the task.
                startActivity(Intent(applicationContext, LoginActivity::class.java))
                finishAffinity()
            }
        }
    }
}
