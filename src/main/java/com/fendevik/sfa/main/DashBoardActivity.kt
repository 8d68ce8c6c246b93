/*
 * Runs the sales app's dashboard: its buttons open the trip, shop, report, expense and
 * shop-management screens, and its menu handles logout. Unsent rows are read from DBHandler in six
 * groups, and each row becomes one AsyncTask that posts it and, on a "true" status, marks it
 * synced and refreshes the pending count in syncTextView. Uploads start from the network-change
 * receiver through syncUnsyncedData, which waits while lastSyncTask is unfinished, or from the
 * logout menu. Logout needs no open shop visit and all six groups empty; it then clears login data
 * and the database and moves to the splash screen.
 */
package com.fendevik.sfa.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.fendevik.sfa.R
import com.fendevik.sfa.classes.IsFileExistBackground
import com.fendevik.sfa.classes.ShopQuestion
import com.fendevik.sfa.classes.ShopStockItem
import com.fendevik.sfa.splash.SplashActivity
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.GPSTracker
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.LocationUpdateService
import com.fendevik.sfa.util.UtilityFunctions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_dash_board.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Every background task below is an inner class, so each one holds this activity and uses its
 * sharedPreferences, dBHandler and syncTextView when it finishes. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it fires only in between.
 */
class DashBoardActivity : AppCompatActivity() {

    /**
     * Built with the activity as its context as soon as the activity object is constructed, before
     * onCreate runs; every sync task and every logout check share this one handler.
     */
    private val dBHandler = DBHandler(this)
    /**
     * Assigned in onCreate before the receiver is registered and before any button can be pressed;
     * every key read or written in this class lives in this one private preferences file.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private lateinit var networkReceiver: NetworkChangeReceiver
    /**
     * Counts successful uploads for the life of this activity and is never reset, so a second sync
     * pass keeps adding to the first pass's number; each upload task raises it by one before
     * rebuilding the status text.
     */
    private var count_upload = 0
    /**
     * The upload queued last. The serial executor has finished every earlier one once this one is
     * finished, so a new pass waits for it rather than send the same rows again.
     */
    private var lastSyncTask: AsyncTask<Void, Void, JSONObject>? = null
    /**
     * Read only during logout, to post the last known position through UserLogUpdateBackground.
     */
    private lateinit var gpsTracker: GPSTracker
    /**
     * Null until the load callback in onCreate delivers an ad, and null again after a failed load
     * or once the ad is dismissed; LogOut shows it only when it is not null, so one loaded ad is
     * shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Gives year-month-day hours:minutes:seconds.milliseconds; the English locale keeps the digits
     * the same whatever the device language. Used only for the logout time in
     * UserLogUpdateBackground.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
    /**
     * Log tag used by the ad callbacks.
     */
    var TAG = "MainActivity"

    /**
     * Called when the activity is first created.
     * Loads the logout interstitial ad and initializes the UI, SharedPreferences, network receiver,
     * location service, and event listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the synthetic view references below, such as syncTextView
        // and the buttons, are touched.
        setContentView(R.layout.activity_dash_board)

        // The ad loads in the background while the rest of onCreate continues, so it may still be
        // missing when the user logs out; LogOut handles both cases.
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, resources.getString(R.string.AdMobInterstitialLogOut), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error
                        Log.d(TAG, adError.message)
                        // Clearing the field makes LogOut skip the ad and redirect straight away.
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        // Stored for LogOut to show once the user confirms the logout.
                        mInterstitialAd = interstitialAd
                    }
                })

        //<editor-fold desc="Actionbar Modification">
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        // The built-in title is hidden and replaced by a custom TextView, so the bar shows the
        // DashBoard string in white, in capitals, at size 16.
        this.supportActionBar?.setDisplayShowCustomEnabled(true)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val rowTextView = TextView(applicationContext)
        val actionbar_title = resources.getString(R.string.DashBoard)
        rowTextView.text = actionbar_title
        rowTextView.textSize = 16F
        rowTextView.isAllCaps = true
        rowTextView.setTextColor(Color.WHITE)
        // The !! throws if the theme gives this activity no action bar, while the safe calls above
        // simply do nothing in that case.
        this.supportActionBar!!.customView = rowTextView
        //</editor-fold>
        syncTextView.text = "Version (11)"

        //<editor-fold desc="Initiate Common Objects">
        gpsTracker = GPSTracker(this)
        // The preferences are set before the receiver below is registered, because a broadcast can
        // arrive right after registration and start sync tasks that read them.
        sharedPreferences = this.getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)
        //</editor-fold>

        //<editor-fold desc="Broadcast Receiver initializing">
        networkReceiver = NetworkChangeReceiver()
        val filter = IntentFilter()
        // Every delivery of either action runs a full syncUnsyncedData pass on the main
        // thread, unless the uploads of an earlier pass are still queued.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        // Paired with unregisterReceiver in onDestroy, which needs this exact instance.
        this.registerReceiver(networkReceiver, filter)
        //</editor-fold>


        //<editor-fold desc="Button Click Events">
        BtnDayStart.setOnClickListener {
            startActivity(Intent(applicationContext, TripStartActivity::class.java))
        }

        BtnShop.setOnClickListener {
            // ActionSwitch chooses between the shop screen and the trip start screen from the
            // stored trip id.
            ActionSwitch()
        }

        BtnReport.setOnClickListener {
            startActivity(Intent(applicationContext, AdHocReportActivity::class.java))
        }

        BtnDayEnd.setOnClickListener {
            // A stored trip id of "0", or no id at all since the default is "0", means no trip has
            // started, so Trip End is refused with a toast; a stored value that is not a whole
            // number makes toInt throw.
            val DsrId = sharedPreferences.getString("com.example.sfaDsrId", "0")
            if (DsrId!!.toInt() != 0) {
                startActivity(Intent(applicationContext, TripEndActivity::class.java))
            } else {
                Toast.makeText(applicationContext, R.string.TripStartDetailsNotFound, Toast.LENGTH_SHORT).show()
            }
        }

        BtnManageShop.setOnClickListener {
            startActivity(Intent(applicationContext, AddShopActivity::class.java))
        }

        BtnExpense.setOnClickListener {
            startActivity(Intent(applicationContext, ExpenseSelectionActivity::class.java))
        }
        //</editor-fold>

        //<editor-fold desc="DSR Id Sync">
        if (ConnectivityReceiver.isConnected()) {
            // The activity fetches a trip id only when it is online and has none stored;
            // DsrListBackground then chains the voucher settings request, so both run only on this
            // path.
            val DsrId = sharedPreferences.getString("com.example.sfaDsrId", "0")
            if (DsrId!!.toInt() == 0) {
                DsrListBackground().execute()
            }
        }
        //</editor-fold>

        //<editor-fold desc="Start GPS Update Service">
        try {
            // startService throws IllegalStateException when the system does not let the app start
            // a background service; catching it lets onCreate return normally, with no location
            // service running.
            startService(Intent(this, LocationUpdateService::class.java))
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        //</editor-fold>
    }

    /**
     * Called when the activity becomes visible again after being paused or stopped.
     */
    override fun onResume() {
        // Nothing is refreshed on return, so syncTextView keeps whatever the last task or logout
        // check wrote.
        super.onResume()
    }

    /**
     * Called when the back button is pressed.
     * Shows an alert to confirm if the user wants to exit the app.
     */
    override fun onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the same task, so Yes
        // leaves the app instead of going back one screen.
        UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, getString(R.string.sure_Exit), getString(R.string.yes), getString(R.string.no), true, true,
                { this.finishAffinity() },
                { } //Do Nothing
        )
    }

    /**
     * Called when the activity is about to be destroyed.
     * Unregisters network receiver and stops location service.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops new sync passes after the activity is gone; tasks already
        // queued still run and call back into this instance.
        this.unregisterReceiver(networkReceiver) //Removing broadcast receiver
        // Stops the service started in onCreate; LogOut also stops it, and stopping a service that
        // is not running has no effect.
        stopService(Intent(this, LocationUpdateService::class.java))
    }

    /**
     * Initializes the options menu for logout functionality.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // The inflated menu supplies logout_option, the only item this activity handles itself.
        inflater.inflate(R.menu.home, menu)
        return true
    }

    /**
     * Handles menu item selection. Specifically handles logout option click.
     * Checks for a shop visit that is not checked out, unsynchronized data, and Trip End status
     * before allowing logout.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.logout_option -> {
            // An open shop visit blocks logout before any sync check, and the alert names that
            // shop so the user knows where to check out.
            if (dBHandler.isAnyUncompletedTrackingExists()) {
                val uncompletedShopName = dBHandler.getUncompletedTrackingShopName()
                UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, "${getString(R.string.pls_check_out_from_current_shop)}\n$uncompletedShopName", resources.getString(R.string.ok), "", false, false,
                        {}, //Do Nothing
                        {} //Do Nothing
                )
                true
            } else {
                // The six groups are read again on every logout attempt, so the decision reflects
                // the database at the moment of the tap.
                val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                val unSyncTracking = dBHandler.fetchUnSyncTracking()
                val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                val unSyncImage = dBHandler.fetchUnSyncImageSync()
                val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                // Logout is offered only when all six groups are empty; a single pending row in
                // any group sends control to the sync branch instead.
                if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty() && unSyncNewShops.isEmpty() && unSyncImage.isEmpty() && unSyncShopItemStock.isEmpty() && unSyncShopQuestion.isEmpty()) {//No Data To Sync, So Log Out
                    syncTextView.text = "Version (11)"
                    // With a trip started (non-zero id) but no end odometer (still "0"), the user
                    // is first asked to end the trip; choosing No still leads to LogOut, which
                    // asks for its own confirmation.
                    if (sharedPreferences.getString("com.example.sfaDsrId", "0")!!.toInt() != 0) {
                        if (sharedPreferences.getString("com.example.sfaDsrOdoEnd", "0")!!.toInt() == 0) {
                            UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, resources.getString(R.string.Trip_End_Pending), resources.getString(R.string.ok), resources.getString(R.string.no), true, false,
                                    {//Positive Button
                                        startActivity(Intent(this, TripEndActivity::class.java))
                                    },
                                    {// Negative Button
                                        LogOut()
                                    }
                            )
                        } else LogOut()
                    } else LogOut()
                } else {//There is a number of Pending Sync Data
                    // Worked example: 3 location points, 2 shop visits, 1 image, 0 shops, 4 stock
                    // items and 0 questions give "10" followed by the to_synchronize string.
                    syncTextView.text = "${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                    // Without a connection nothing is queued and the user is told logout is not
                    // possible; the counts written above stay on screen.
                    if (ConnectivityReceiver.isConnected()) {
                        UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, resources.getString(R.string.now_syncing), resources.getString(R.string.ok), "", false, false,
                                {
                                    // execute only queues each task and returns at once, so the
                                    // dialog shown here is hidden again below before any upload
                                    // has run; after that, progress shows only through
                                    // syncTextView.
                                    UtilityFunctions.showProgressDialog(this)

                                    // Tasks are queued group by group in this order, and the
                                    // default serial executor runs them one at a time in that
                                    // order, so lastSyncTask ends up holding the very last one
                                    // queued.
                                    for (locTrack in unSyncLocTrack) {
                                        lastSyncTask = SalesUserTrackingTripAddBackground(locTrack).execute()
                                    }
                                    for (tracking in unSyncTracking) {
                                        lastSyncTask = SalesUserTrackingShopAddBackground(tracking).execute()
                                    }
                                    for (newShop in unSyncNewShops) {
                                        lastSyncTask = ShopMasterEShoppeInsertBackground(newShop).execute()
                                    }
                                    for (imageSync in unSyncImage) {
                                        // Image rows go through IsFileExistBackground with the
                                        // base context; it yields the same AsyncTask type as the
                                        // other tasks, so it can also be held as lastSyncTask.
                                        lastSyncTask = IsFileExistBackground(imageSync, baseContext).execute()
                                    }
                                    for (shopStockItem in unSyncShopItemStock) {
                                        lastSyncTask = ShopStockItemInsertBackground(shopStockItem).execute()
                                    }
                                    for (shopQuestion in unSyncShopQuestion) {
                                        lastSyncTask = ShopQuestionAddBackground(shopQuestion).execute()
                                    }

                                    UtilityFunctions.hideProgressDialog()
                                },
                                {} //Do Nothing
                        )
                    } else {
                        UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, resources.getString(R.string.can_not_logoff), resources.getString(R.string.ok), "", false, false,
                                {}, //Do Nothing
                                {} //Do Nothing
                        )
                    }
                }
                // Both outcomes of this branch return whatever the superclass handler returns,
                // while the open-visit branch above returns true.
                super.onOptionsItemSelected(item)
            }
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Synchronizes the unsynchronized tracking data when network connectivity is restored.
     * Executes all unsynchronized location tracking, shop tracking, new shops,
     * image files, stock items, and questions.
     */
    private fun syncUnsyncedData() {
        // status is null when no task has been queued yet, so let sees null and the pass runs. If
        // the last task is still pending or running, the whole pass does nothing, since the serial
        // executor has not yet reached the end of the earlier batch.
        if (ConnectivityReceiver.isConnected() && lastSyncTask?.status.let { it == null || it == AsyncTask.Status.FINISHED }) {
            // Rows are read fresh on each pass, so rows marked synced by an earlier pass are not
            // sent again, and rows whose upload failed are tried again on a later broadcast.
            val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
            val unSyncTracking = dBHandler.fetchUnSyncTracking()
            val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
            val unSyncImage = dBHandler.fetchUnSyncImageSync()
            val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
            val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
            // Same order as the logout upload; each assignment overwrites lastSyncTask, so the
            // guard above waits for the last row of the last non-empty group.
            for (locTrack in unSyncLocTrack) {
                lastSyncTask = SalesUserTrackingTripAddBackground(locTrack).execute()
            }
            for (tracking in unSyncTracking) {
                lastSyncTask = SalesUserTrackingShopAddBackground(tracking).execute()
            }
            for (newShop in unSyncNewShops) {
                lastSyncTask = ShopMasterEShoppeInsertBackground(newShop).execute()
            }
            for (imageSync in unSyncImage) {
                lastSyncTask = IsFileExistBackground(imageSync, baseContext).execute()
            }
            for (shopStockItem in unSyncShopItemStock) {
                lastSyncTask = ShopStockItemInsertBackground(shopStockItem).execute()
            }
            for (shopQuestion in unSyncShopQuestion) {
                lastSyncTask = ShopQuestionAddBackground(shopQuestion).execute()
            }
        }
    }

    /**
     * Broadcast Receiver Class for Network Change Receiver
     * Triggers data synchronization when network connectivity changes.
     */
    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent is not inspected, so either registered action, and every repeated
            // delivery, leads to the same guarded pass.
            syncUnsyncedData()
        }
    }

    /**
     * AsyncTask Class for Day Start Trip List
     * Fetches DSR ID, odometer readings and route from server and updates local preferences,
     * then loads the active trip voucher settings.
     */
    inner class DsrListBackground : AsyncTask<Void, Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // The progress dialog stays up until onPostExecute hides it, whatever the result.
            UtilityFunctions.showProgressDialog(this@DashBoardActivity)
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params["ArgDsrSusrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            // A null result from makeHttpRequest reaches onPostExecute and is shown there as a
            // connection error.
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/DsrList", "POST", params)
        }

        override fun onPostExecute(current_dsrlist_data: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            // Three outcomes: null shows a connection error; a status other than "true" leaves the
            // preferences untouched; a malformed reply throws JSONException part-way, and since
            // editor.apply is then never reached, none of the fields is saved.
            if (current_dsrlist_data != null) {
                val status: String
                try {
                    status = current_dsrlist_data.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        val editor = sharedPreferences.edit()
                        // Only the first entry of the data array is used; an empty array throws
                        // JSONException, which the catch below absorbs. All eight values are
                        // stored as strings, so the later toInt calls on DsrId and DsrOdoEnd rely
                        // on the server sending whole numbers.
                        editor.putString("com.example.sfaDsrId", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrId"))
                        editor.putString("com.example.sfaDsrOdoStart", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrOdoStart"))
                        editor.putString("com.example.sfaDsrOdoEnd", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrOdoEnd"))
                        editor.putString("com.example.sfaDsrOdoTrip", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrOdoTrip"))
                        editor.putString("com.example.sfaDsrOdoRate", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrOdoRate"))
                        editor.putString("com.example.sfaDsrOdoAmt", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrOdoAmt"))
                        editor.putString("com.example.sfaDsrMasterRouteId", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("DsrMasterRouteId"))
                        editor.putString("com.example.sfaDsrMasterRouteName", current_dsrlist_data.getJSONArray("data").getJSONObject(0).getString("RouteMName"))
                        // apply writes to disk in the background, but the new values are visible
                        // to the next getString at once, so ActionSwitch and the Day End button
                        // see the new trip id straight away.
                        editor.apply()
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else {//current_dsrlist_data == null
                UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, getString(R.string.connection_error), getString(R.string.ok), "", false, false,
                        { }, //Do Nothing
                        { } //Do Nothing
                )
            }

            // The voucher request runs after every outcome of this one, including a connection
            // error or a failed status.
            VoucherSettingsTripActiveListBackground().execute()
        }
    }

    /**
     * AsyncTask Class for Add New Location Tracking Entry
     * Uploads new location tracking entry to the server.
     */
    private inner class SalesUserTrackingTripAddBackground(internal var locTrackMaster: LocTrackMaster) : AsyncTask<Void, Void, JSONObject>() {

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params["ArgSuttSusrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            // Each field of the stored location point is sent as its toString text, so the server
            // receives the time the point was recorded, not the upload time.
            params["ArgSuttTripDtStr"] = locTrackMaster.dateTime.toString()
            params["ArgSuttTripLatitude"] = locTrackMaster.latitude.toString()
            params["ArgSuttTripLongitude"] = locTrackMaster.longitude.toString()
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/SalesUserTrackingTripAdd", "POST", params)
        }

        /**
         * Success needs a non-null reply whose status equals "true" after trimming, compared
         * without case; anything else leaves the row unsynced for a later pass, with no message to
         * the user.
         */
        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                val status: String
                try {
                    status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        //Mark as synced in Mobile DB
                        val id = locTrackMaster.dbId!!
                        // The row is marked synced before the recount, so the counts below already
                        // leave it out.
                        dBHandler.updateSyncLocTrackEntry(id)
                        count_upload++

                        val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                        val unSyncTracking = dBHandler.fetchUnSyncTracking()
                        val unSyncImage = dBHandler.fetchUnSyncImageSync()
                        val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                        val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                        val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                        // Only the location and shop-visit groups decide the reset: when both are
                        // empty the label returns to the version text even if images, shops, stock
                        // or questions are still pending; otherwise it shows the uploads so far
                        // and the six-group total.
                        if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty()) {
                            syncTextView.text = "Version (11)"
                        } else {
                            // Example: after the fourth success in this activity, with 5 rows left
                            // across all groups, the text reads "4", the synchronizd string, a
                            // line break, then "5" and the to_synchronize string.
                            syncTextView
                                    .text = "$count_upload ${resources.getString(R.string.synchronizd)} \n ${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                        }
                    }
                } catch (ex: JSONException) {
                    // A reply with no status field ends up here, and the row stays unsynced.
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * AsyncTask Class for Add New Shop Tracking Entry
     * Uploads new shop tracking entry to the server.
     */
    private inner class SalesUserTrackingShopAddBackground(internal var trackingMaster: TrackingMaster) : AsyncTask<Void, Void, JSONObject>() {

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params["ArgSutSusrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            // The ten visit fields each go through toString, so any null among them would be sent
            // as the text "null".
            params["ArgSutShopMId"] = trackingMaster.shopId.toString()
            params["ArgSutShopInDtStr"] = trackingMaster.shopInTime.toString()
            params["ArgSutShopOutDtStr"] = trackingMaster.shopOutTime.toString()
            params["ArgSutShopInLatitude"] = trackingMaster.shopInLat.toString()
            params["ArgSutShopInLongitude"] = trackingMaster.shopInLng.toString()
            params["ArgSutShopOutLatitude"] = trackingMaster.shopOutLat.toString()
            params["ArgSutShopOutLongitude"] = trackingMaster.shopOutLng.toString()
            params["ArgSutIsOrderExist"] = trackingMaster.isOrderExist.toString()
            params["ArgSutIsBillExist"] = trackingMaster.isBillExist.toString()
            params["ArgSutRemarks"] = trackingMaster.remarks.toString()
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/SalesUserTrackingShopAdd", "POST", params)
        }

        /**
         * Same result handling as the location task, except that the shop-visit row is the one
         * marked synced.
         */
        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                val status: String
                try {
                    status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        //Mark as synced in Mobile DB
                        val id = trackingMaster.dbId!!
                        dBHandler.updateSyncTrackingEntry(id)
                        count_upload++

                        val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                        val unSyncTracking = dBHandler.fetchUnSyncTracking()
                        val unSyncImage = dBHandler.fetchUnSyncImageSync()
                        val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                        val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                        val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                        // Same reset rule as in the location task: only the location and
                        // shop-visit groups are checked.
                        if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty()) {
                            syncTextView.text = "Version (11)"
                        } else {
                            syncTextView.text = "$count_upload ${resources.getString(R.string.synchronizd)} \n ${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * AsyncTask Class to Update Logout Details (Time and Location)
     * Updates user logout time and logout location on the server.
     */
    inner class UserLogUpdateBackground(internal var latitude: String, internal var longitude: String) : AsyncTask<Void, Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            // The logout time is taken when the task runs on its background thread, not when the
            // task was created.
            val cur_date = dateTimeFormat.format(Date())
            // The log id is not among the keys that LogOut clears, so it still holds this
            // session's id when this runs after logout.
            val id = sharedPreferences.getString("com.example.sfaUlogId", "")!!
            params["ArgUlogId"] = id
            params["ArgUlogOutDtStr"] = cur_date
            params["ArgUlogOutLatitude"] = latitude
            params["ArgUlogOutLongitude"] = longitude
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/UserLogUpdate", "POST", params)
        }

        /**
         * The reply is ignored, so a failed logout update is neither retried nor reported; by this
         * point the activity may already have finished.
         */
        override fun onPostExecute(response: JSONObject?) {

        }
    }

    /**
     * AsyncTask Class to Fetch Active Trip Voucher List
     * Retrieves active trip voucher settings from the server.
     */
    inner class VoucherSettingsTripActiveListBackground : AsyncTask<Void, Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            // No arguments are sent, so the same request is made for every user.
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/VoucherSettingsTripActiveList", "POST", params)
        }

        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                try {
                    // Only a "true" status stores anything, and the whole data value is saved as
                    // one string.
                    val status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {

                            val editor = sharedPreferences.edit()
                            editor.putString("com.example.sfaVstExpenseId", response.getString("data"))//VstExpenseId
                            editor.apply()

                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else {//response == null
                // A null reply shows the connection error alert here too, so a failed trip request
                // followed by a failed voucher request shows two alerts.
                UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, getString(R.string.connection_error), getString(R.string.ok), "", false, false,
                        { }, //Do Nothing
                        { } //Do Nothing
                )
            }
        }
    }

    /**
     * AsyncTask Class to Add New Shop to Server
     * Uploads new shop information to the server.
     */
    private inner class ShopMasterEShoppeInsertBackground(internal var newShop: ShopMaster) : AsyncTask<Void, Void, JSONObject>() {
        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params["ArgShopMRouteId"] = newShop.shopMRouteId.toString()
            params["ArgShopMName"] = newShop.shopMName.toString()
            params["ArgShopMMobile"] = newShop.shopMMobile.toString()
            params["ArgShopMAddressOffice"] = newShop.shopMAddressOffice.toString()
            params["ArgShopAddressStreet"] = newShop.shopMAddressStreet.toString()
            params["ArgShopMLatitude"] = newShop.shopMLatitude.toString()
            params["ArgShopMLongitude"] = newShop.shopMLongitude.toString()
            params["ArgShopMOwnerName"] = newShop.shopMOwnerName.toString()
            params["ArgShopMShopTypeId"] = newShop.shopMShopTypeId.toString()
            params["ArgShopMCrDateStr"] = newShop.shopMCrDate.toString()
            params["ArgShopMRemarks"] = newShop.shopMRemarks.toString()
            params["ArgShopMIsOrderExist"] = newShop.isOrderExist.toString()
            params["ArgShopMIsBillExist"] = newShop.isBillExist.toString()
            // The creator id is read from preferences when the upload runs, not stored with the
            // shop row.
            params["ArgShopMCrUsrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/ShopMasterEShoppeInsert", "POST", params)
        }

        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                val status: String
                try {
                    status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        //Mark as synced in Mobile DB
                        dBHandler.updateSyncNewShops(newShop.dbId!!)
                        count_upload++

                        val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                        val unSyncTracking = dBHandler.fetchUnSyncTracking()
                        val unSyncImage = dBHandler.fetchUnSyncImageSync()
                        val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                        val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                        val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                        if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty()) {
                            syncTextView.text = "Version (11)"
                        } else {
                            syncTextView.text = "$count_upload ${resources.getString(R.string.synchronizd)} \n ${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * AsyncTask Class to Add Shop Stock Item to Server
     * Uploads shop stock item information to the server.
     */
    private inner class ShopStockItemInsertBackground(internal var shopStockItem: ShopStockItem) : AsyncTask<Void, Void, JSONObject>() {
        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params["ArgSsiShopMId"] = shopStockItem.shopMID.toString()
            params["ArgSsiStockId"] = shopStockItem.stockID.toString()
            params["ArgSsiOurCnt"] = shopStockItem.shopMPavizhamQty.toString()
            params["ArgSsiOthersCnt"] = shopStockItem.shopMOtherQty.toString()
            params["ArgSsiStockTime"] = shopStockItem.shopMStockTime.toString()
            params["ArgSsiCrUsrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/ShopStockItemAdd", "POST", params)
        }

        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                val status: String
                try {
                    status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        //Mark as synced in Mobile DB
                        dBHandler.updateSyncShopItemStock(shopStockItem.dbId!!)
                        count_upload++

                        val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                        val unSyncTracking = dBHandler.fetchUnSyncTracking()
                        val unSyncImage = dBHandler.fetchUnSyncImageSync()
                        val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                        val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                        val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                        if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty()) {
                            syncTextView.text = "Version (11)"
                        } else {
                            syncTextView.text = "$count_upload ${resources.getString(R.string.synchronizd)} \n ${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * AsyncTask Class to Add Shop Question to Server
     * Uploads shop question data including rice stock, non-rice items, spices, and comments to the server.
     */
    private inner class ShopQuestionAddBackground(internal var shopQuestion: ShopQuestion) : AsyncTask<Void, Void, JSONObject>() {
        override fun doInBackground(vararg param: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            // Ten question fields plus the user id make up the request; numbers and comments alike
            // travel as toString text.
            params["ArgSQShopMId"] = shopQuestion.SQShopMId.toString()
            params["ArgSQDateTimeStr"] = shopQuestion.SQDateTime.toString()
            params["ArgSQ1RiceTotalKg"] = shopQuestion.SQ1RiceTotalKg.toString()
            params["ArgSQ1OurKg"] = shopQuestion.SQ1OurKg.toString()
            params["ArgSQ2TotalNonRiceKg"] = shopQuestion.SQ2TotalNonRiceKg.toString()
            params["ArgSQ2OurKg"] = shopQuestion.SQ2OurKg.toString()
            params["ArgSQ3TotalSpicesKg"] = shopQuestion.SQ3TotalSpicesKg.toString()
            params["ArgSQ3OurKg"] = shopQuestion.SQ3OurKg.toString()
            params["ArgSQ4SKUCount"] = shopQuestion.SQ4SKUCount.toString()
            params["ArgSQ5CrUsrComments"] = shopQuestion.SQ5CrUsrComments.toString()
            params["ArgSQCrUsrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            return jsonParser.makeHttpRequest("https://sfa-api.example/sfa.asmx/ShopQuestionAdd", "POST", params)
        }

        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                val status: String
                try {
                    status = response.getString("status")
                    if (status.trim { it <= ' ' }.equals("true", ignoreCase = true)) {
                        //Mark as synced in Mobile DB
                        dBHandler.updateSyncShopQuestion(shopQuestion.SQId!!)
                        count_upload++

                        val unSyncLocTrack = dBHandler.fetchUnSyncLocTrack()
                        val unSyncTracking = dBHandler.fetchUnSyncTracking()
                        val unSyncImage = dBHandler.fetchUnSyncImageSync()
                        val unSyncNewShops = dBHandler.fetchUnSyncNewShops()
                        val unSyncShopItemStock = dBHandler.fetchUnSyncShopItemStock()
                        val unSyncShopQuestion = dBHandler.fetchUnSyncShopQuestion()
                        if (unSyncLocTrack.isEmpty() && unSyncTracking.isEmpty()) {
                            syncTextView.text = "Version (11)"
                        } else {
                            syncTextView.text = "$count_upload ${resources.getString(R.string.synchronizd)} \n ${unSyncLocTrack.size + unSyncTracking.size + unSyncImage.size + unSyncNewShops.size + unSyncShopItemStock.size + unSyncShopQuestion.size} ${resources.getString(R.string.to_synchronize)}"
                        }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles the logout process when user clicks logout.
     * Clears shared preferences and database, and redirects to the splash screen.
     * Shows interstitial ad if available before logout redirect.
     */
    private fun LogOut() {
        // Nothing is cleared until the user confirms; No leaves the session as it was.
        UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, resources.getString(R.string.are_you_sure), resources.getString(R.string.yes), resources.getString(R.string.no), true, false,
                {//Positive Button
                    //Clear User related details in Shared Preference
                    val editor = sharedPreferences.edit()
                    // Only these four login keys are reset; the trip id, odometer, route and
                    // voucher keys remain in the file after logout.
                    editor.putBoolean("com.example.sfalogged_in", false)
                    editor.putString("com.example.sfauser_id", "")
                    editor.putString("com.example.sfauser_username", "")
                    editor.putString("com.example.sfalogged_in_time", "")
                    editor.apply()

                    //Clear User Related Entries From DB
                    val db = dBHandler.writableDatabase
                    // onUpgrade is called directly on the writable database with old and new
                    // version arguments, instead of being reached through a version change; both
                    // database handles are closed afterwards.
                    dBHandler.onUpgrade(db, 1, 2)
                    dBHandler.writableDatabase.close()
                    dBHandler.readableDatabase.close()


                    //Update lat long at User Logout
                    gpsTracker.getLocation()
                    // getLocation refreshes the tracker first; if no fix can be had, the logout
                    // update is skipped entirely rather than sent without a position.
                    if (gpsTracker.canGetLocation()) {
                        val latitude = gpsTracker.getLatitude().toString()
                        val longitude = gpsTracker.getLongitude().toString()
                        // This task joins the serial queue behind any unfinished uploads, and the
                        // redirect below does not wait for it.
                        UserLogUpdateBackground(latitude, longitude).execute()
                    }

                    //Stop Gps Tracking
                    stopService(Intent(this, LocationUpdateService::class.java))

                    // With a loaded ad, the redirect happens only when the ad is dismissed; the
                    // callback clears the field first, so the same ad is not shown twice.
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "Ad was dismissed.")
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mInterstitialAd = null

                                LogOutRedirect()
                            }
                        }
                        mInterstitialAd?.show(this)
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                        // With no ad loaded, the redirect happens at once.
                        LogOutRedirect()
                    }
                },
                {} //Do Nothing
        )
    }

    /**
     * Handles post-logout actions and redirects user to splash screen.
     * Called after interstitial ad is dismissed or if no ad is available.
     */
    fun LogOutRedirect() {
        //Redirect to Splash Page
        startActivity(Intent(this, SplashActivity::class.java))
        // finish removes only this activity, so the splash screen opens on top of any activities
        // still below it in the task.
        finish()
    }

    /**
     * Handles the main action switch for shop-related activities and trip management.
     * Redirects to Main activity if a Day Start Trip exists; otherwise asks whether to start a trip,
     * opening Trip Start on yes and Main activity on no.
     */
    private fun ActionSwitch() {
        // Same trip-id test as the Day End button: a non-zero id opens MainActivity straight away.
        val DsrId = sharedPreferences.getString("com.example.sfaDsrId", "0")
        if (DsrId!!.toInt() != 0) {
            //redirect to Main Actvity
            startActivity(Intent(applicationContext, MainActivity::class.java))
        } else {
            // Without a trip, Yes opens Trip Start and No still opens MainActivity, so shop work
            // can go ahead without a started trip.
            UtilityFunctions.showAlertOnActivity(this@DashBoardActivity, resources.getString(R.string.TripStartDetailsNotFoundSure), resources.getString(R.string.yes), resources.getString(R.string.no), true, false,
                    {//Positive Button
                        //redirect to Trip Start Actvity
                        startActivity(Intent(applicationContext, TripStartActivity::class.java))
                    },
                    {//Nagative button
                        //redirect to MainActvity
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                    }
            )
        }

    }



}
