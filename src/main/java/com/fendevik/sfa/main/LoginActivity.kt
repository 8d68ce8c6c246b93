/*
 * Drives the login screen: it checks and asks for runtime permissions, signs the user in against a
 * remote service, and then fills the local database by running a fixed chain of background
 * downloads. A successful login stores the user's id, name and code in shared preferences. Each
 * task's onPostExecute starts the next, in this order: login, login log, shop count, routes,
 * shops, expense heads, stock items. When the last step ends, the hidden login button comes back
 * labelled Continue. From then on, and on every resume while the logged-in flag is set, the screen
 * opens the dashboard only once the local shop count has reached the total that the server
 * reported.
 */
package com.fendevik.sfa.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.fendevik.sfa.R
import com.fendevik.sfa.classes.ExpenseHead
import com.fendevik.sfa.classes.ImsStockItem
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.GPSTracker
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {



    /**
     * Assigned at the end of onCreate. onResume's delayed check and the login task read it, and
     * both run after onCreate, so it is set by then.
     */
    internal lateinit var gpsTracker: GPSTracker
    /**
     * Built with the activity as context when the instance is created, before onCreate runs. The
     * route, shop, expense-head and stock-item tasks all write through this one handler.
     */
    private var dBHandler: DBHandler = DBHandler(this)

    private var passwordVisible = false

    /**
     * The pattern includes milliseconds, and Locale.ENGLISH keeps the digits Latin whatever the
     * device language. It stamps the login time in preferences and the log-in time sent with the
     * login log.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; any other code
     * falls through to the superclass.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * Created only on API 23 and above, and only checkIfAlreadyhavePermission and
     * requestForSpecificPermission touch it, both inside that same branch. It is never cleared, so
     * it holds just what the single check in onCreate appended.
     */
    private lateinit var permissionsList: MutableList<String>

    /**
     * One preferences file holds all the session state that the tasks pass to each other: the
     * logged-in flag, user id, user code, log id and total shop count.
     */
    private lateinit var sharedPreferences :SharedPreferences

    /**
     * Both are filled by validate with trimmed input, and the login task reads them in
     * doInBackground. So validate must succeed before that task runs.
     */
    private lateinit var password: String
    private lateinit var username: String

    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val title = this.resources.getString(R.string.login)
        customTitle(title)
        // Runtime permissions start at API 23. Below that they are granted at install, so the
        // check and the request are skipped.
        if (Build.VERSION.SDK_INT > 22) {
            permissionsList = ArrayList<String>()

            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission()
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // requestPermissions does not block, so this and the rest of onCreate run while the
        // permission dialog may still be showing.
        sharedPreferences = getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)

        loginButton.setOnClickListener {

            // The button changes its text to Continue only after the download chain finishes. A
            // tap then skips validation and login, and only tests whether the download count has
            // been reached.
            if(loginButton.text  ==  this.resources.getString(R.string.Continue)){
                redirectIfDownloadCountReached()
            }
            else {
                if (validate()) {
                    // Without a connection an error dialog is shown and no request is made. The
                    // fields already hold the validated input for a later tap.
                    if (ConnectivityReceiver.isConnected()) {
                        SalesUserLoginBackground().execute()
                    } else {
                        ConnectivityReceiver.errorDialog(this)
                    }
                }
            }
        }

        // forgotPasswordImageView
        forgotPasswordImageView.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }

        passwordImageView.setOnClickListener {

            // The branch is chosen before the flag flips. The first tap shows the text with the
            // open icon, and the next tap hides it again.
            if(!passwordVisible){
                passwordImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_open))
                passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            else{
                passwordImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_closed))
                passwordEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            passwordVisible = !passwordVisible;

        }

        // The initialization callback is empty, so the ad request below is built and loaded
        // without waiting for it.
        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //Get device location
        gpsTracker = GPSTracker(this)

    }

    /**
     * Checks the username first and stops at the first empty field. Both empty gives only the
     * username alert, with focus on that field. Whitespace-only input counts as empty because of
     * the trim.
     */
    private fun validate() : Boolean{
        username = usernameEditText.text.toString().trim()
        password = passwordEditText.text.toString().trim()

        if(username.isEmpty()){
            val title = resources.getString(R.string.invalid_username)
            val btnOk = resources.getString(R.string.ok)
            UtilityFunctions.showAlertOnActivity(this, title, btnOk, "", false, false, {}, {})
            usernameEditText.requestFocus()
            return false
        }else{
            // Clears any earlier error mark on the field that passed.
            usernameEditText.error = null
        }

        if(password.isEmpty()){
            val title = resources.getString(R.string.invalid_password)
            val btnOk = resources.getString(R.string.ok)
            UtilityFunctions.showAlertOnActivity(this, title, btnOk, "", false, false, {}, {})
            passwordEditText.requestFocus()
            return false
        }else{
            passwordEditText.error = null
        }
        return true
    }
    /**
     * Compares the total shop count stored by the shop-count task with the number of shops in the
     * local database. Example: stored 120 and 80 local shows a toast starting "120/80/" and stays
     * here; 120 local opens the dashboard and closes this screen, so Back does not come back to
     * it.
     */
    private fun redirectIfDownloadCountReached(){
        // Before any count has been stored the default is "0", and any local count of zero or more
        // then opens the dashboard.
        val totalShopFromPref = sharedPreferences.getString("com.example.sfaTotalShopCount", "0")!!
        val convertedTotalCount = totalShopFromPref.toInt()

        val fetchCount: Int = dBHandler.fetchShopsCount().toInt()

        if(convertedTotalCount > fetchCount) {
            Toast.makeText(
                getApplicationContext(), "$convertedTotalCount/$fetchCount/" + this.resources.getString(R.string.please_wait_writting_data_to_phone_on_progress),
                Toast.LENGTH_SHORT
            ).show()
        }
        else{
            val intent = Intent(this, DashBoardActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Runs on first start and on every return to the screen. The one-second delay posts the check
     * to the main thread after the screen is shown.
     */
    override fun onResume() {
        super.onResume()
        Handler().postDelayed({
            val isLoggedIn = sharedPreferences.getBoolean("com.example.sfalogged_in", false)

            // With a remembered session, a usable location is needed before the redirect.
            // Otherwise the tracker's settings alert is shown and the user stays here.
            if (isLoggedIn) {
                gpsTracker.getLocation()
                if (gpsTracker.canGetLocation()) {
                    redirectIfDownloadCountReached()
                } else {
                    gpsTracker.showSettingsAlert()
                }
            }
        },1000)
    }

    /**
     * Returns true only when every checked permission is granted. As a side effect it appends each
     * missing one to permissionsList, which requestForSpecificPermission then turns into a single
     * request.
     */
    private fun checkIfAlreadyhavePermission(): Boolean {

        val cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val writeStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val phoneStateResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val fineLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        var allGranted = true

        // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q). From API 30 it may not be
        // requested together with the foreground ones, so it is checked and requested on Q alone.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val backgroundLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            if(backgroundLocation != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                allGranted = false
            }
        }

        if (phoneStateResult != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE)
            allGranted = false
        }

        // Location is added as a pair. If only coarse is missing, fine is asked for as well, so
        // the request always names both.
        if (fineLocationResult != PackageManager.PERMISSION_GRANTED || coarseLocationResult != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            allGranted = false
        }

        // Camera and both storage permissions are grouped the same way: one missing entry adds all
        // three.
        if (writeStorageResult != PackageManager.PERMISSION_GRANTED || readStorageResult != PackageManager.PERMISSION_GRANTED ||  cameraResult != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            allGranted = false
        }

        return allGranted
    }
    /**
     * Sends all collected permissions in one system dialog; the answer arrives in
     * onRequestPermissionsResult under request code 124.
     */
    private fun requestForSpecificPermission() {
        val mstringArray = permissionsList.toTypedArray()
        ActivityCompat.requestPermissions(this, mstringArray, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
    }
    /**
     * Only the first result decides whether the screen closes. The order in which
     * checkIfAlreadyhavePermission appends entries decides which permission that is: background
     * location on Q, otherwise phone state, then location, then camera and storage.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                // An interrupted request delivers no results and counts as refused.
                if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                    finish()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    /**
     * Posts the validated mobile and password, then either saves the session and starts the
     * login-log task, or shows an alert. The progress dialog shown in onPreExecute is hidden first
     * in onPostExecute, on every path.
     */
    inner class SalesUserLoginBackground() : AsyncTask<Void, Void, JSONObject>(){

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@LoginActivity)

        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val paramsLogin = HashMap<String, String>()
            paramsLogin["ArgSusrMobile"] = username
            paramsLogin["ArgSUsrPassword"] = password

            return JsonParser().makeHttpRequest("https://sfa.example/sfa.asmx/SalesUserLogin", "POST", paramsLogin)
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            // A null result from makeHttpRequest is treated as a failed connection, which gets its
            // own alert below.
            if(jsonObject != null){
                try{
                    val status: String = jsonObject.getString("status")
                    // The status is trimmed and compared ignoring case, so " True " counts as
                    // success; any other value shows the server's message.
                    if(status.trim().equals("true", true)){
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("com.example.sfalogged_in", true)


                        // The user fields come from the first object of the data array; any
                        // further objects are ignored.
                        editor.putString("com.example.sfauser_id", jsonObject.getJSONArray("data").getJSONObject(0).getString("SusrId").trim())
                        editor.putString("com.example.sfauser_username", jsonObject.getJSONArray("data").getJSONObject(0).getString("SusrName").trim())

                        editor.putString("com.example.sfalogged_in_time", dateTimeFormat.format(Date()))
                        // The DSR id and both odometer readings are reset to "0" on every new
                        // login.
                        editor.putString("com.example.sfaDsrId", "0")

                        editor.putString("com.example.sfaDsrOdoStart","0")
                        editor.putString("com.example.sfaDsrOdoEnd","0")

                        editor.putString("com.example.sfaSusrCode", jsonObject.getJSONArray("data").getJSONObject(0).getString("SusrCode").trim())


                        // All puts are applied together here. If any getString above throws, for
                        // example a missing SusrCode, nothing is saved at all. apply updates the
                        // in-memory preferences at once, so the login-log task started below
                        // already reads the new user id.
                        editor.apply()


                        // Called directly with versions 1 to 2 on every successful login, before
                        // any download writes to the database.
                        dBHandler.onUpgrade(dBHandler.writableDatabase, 1, 2)

                        // The coordinates are read as the tracker holds them before the
                        // getLocation call at the end of this branch, and are sent as text.
                        var latLocation = gpsTracker.getLatitude().toString()
                        var longLocation = gpsTracker.getLongitude().toString()

                        UserLogAddBackground(latLocation, longLocation).execute()

                        // The inputs are hidden while the downloads run. The button returns as
                        // Continue only from the stock-item task.
                        loginButton.visibility = View.GONE
                        LayoutUserName.visibility = View.GONE
                        LayoutPassword.visibility = View.GONE
                        forgotPasswordImageView.visibility = View.GONE
                        gpsTracker.getLocation()
                        if (!gpsTracker.canGetLocation()) {
                            gpsTracker.showSettingsAlert()

                        }
                    }
                    else{
                        // The message field must be present. If it is missing, the JSONException
                        // below is only logged, and no alert is shown.
                        val title = jsonObject.getString("message")
                        UtilityFunctions.showAlertOnActivity(this@LoginActivity,
                            title, this@LoginActivity.resources.getString(R.string.ok), "", false, false, {}, {})
                    }
                }
                catch(e: JSONException){
                    // A malformed success response ends here after logging, so no session is saved
                    // and the form stays visible.
                    e.printStackTrace()
                }
            }
            else{
                val title = this@LoginActivity.resources.getString(R.string.connection_error)
                val btnOk = this@LoginActivity.resources.getString(R.string.ok)
                UtilityFunctions.showAlertOnActivity(this@LoginActivity, title, btnOk, "", false, false, {}, {})
            }
        }
    }

    /**
     * Records the login with the user id and coordinates. On success it stores the returned log id.
     * Either way it may start the download chain.
     */
    inner class UserLogAddBackground(internal var latitude : String, internal var longitude: String) : AsyncTask<Void, Void, JSONObject>(){

        /**
         * Shows the progress dialog again, since the login task has just hidden its own.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@LoginActivity)
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val paramsLogin = HashMap<String, String>()

            var currentDate: String = dateTimeFormat.format(Date())
            // Reads the id that the login task has just put into preferences. An empty string is
            // sent if it is absent.
            var UsrId: String = sharedPreferences.getString("com.example.sfauser_id", "") ?: ""

            paramsLogin["ArgUlogSusrId"] = UsrId
            paramsLogin["ArgUlogInDtStr"] = currentDate
            paramsLogin["ArgUlogInLatitude"] = latitude
            paramsLogin["ArgUlogInLongitude"] = longitude

            return JsonParser().makeHttpRequest(
                "https://sfa.example/sfa.asmx/UserLogAdd",
                "POST",
                paramsLogin
            )
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            if (jsonObject != null) {
                try {
                    val status: String = jsonObject.getString("status")
                    if (status.trim().equals("true", true)) {
                        val editor = sharedPreferences.edit()
                        val ulogId = jsonObject.getString("data")
                        editor.putString("com.example.sfaUlogId", ulogId.trim())
                        // commit writes synchronously on the main thread, so the log id is on disk
                        // before this method goes on.
                        editor.commit()

                    }

                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            }

            // Sits outside the status check, so the downloads start even when the login log fails.
            val logDbHandler = DBHandler(this@LoginActivity)
            // A fresh handler is used for the counts. The download chain starts when either routes
            // or shops are missing locally. When both tables already have rows, no download runs.
            if(logDbHandler.fetchRoutesCount() <= 0  || logDbHandler.fetchShopsCount() <= 0){
                GetPavizhamShopMasterCountByEmpCodeBackground().execute()
            }
        }
    }

    /**
     * Asks for the number of shops assigned to the stored user code. Only a true status continues
     * the chain; a null response, a false status or a parse error end it here.
     */
    private inner class GetPavizhamShopMasterCountByEmpCodeBackground() : AsyncTask<Void, Void, JSONObject>(){

        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val paramsCount = HashMap<String, String>()
            // The user code saved by the login task identifies the employee here.
            var EmpCode : String = sharedPreferences.getString("com.example.sfaSusrCode", "") ?: ""
            paramsCount["ArgEmployeeCode"] = EmpCode

            return JsonParser().makeHttpRequest( "https://sfa.example/sfa.asmx/GetShopMasterCountByEmpCode", "POST", paramsCount)
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            if(jsonObject != null){
                try{
                    val status: String = jsonObject.getString("status")
                    if(status.trim().equals("true", true)){
                        Log.d("Total count ========", "Listing ")

                        Toast.makeText(getApplicationContext(), jsonObject.getString("data") + " Shops Downloading...",
                            Toast.LENGTH_SHORT ).show()

                        val editor = sharedPreferences.edit()
                        // This total is what redirectIfDownloadCountReached waits for. Example:
                        // data "250" shows "250 Shops Downloading..." and keeps Continue from
                        // reaching the dashboard until 250 shops are stored locally.
                        editor.putString("com.example.sfaTotalShopCount", jsonObject.getString("data"))
                        editor.apply()

                        var UserId : String = sharedPreferences.getString("com.example.sfauser_id", "") ?: ""
                        // The user id is read from preferences and handed down the rest of the
                        // chain as a constructor argument.
                        SalesUserRouteMasterListBackground(UserId).execute()

                    }


                }catch(e: JSONException){
                    e.printStackTrace()
                }

            }

        }
    }

    /**
     * Downloads the user's routes and stores each row through dBHandler. The shop download starts
     * afterwards in every case, including a null response or a parse error.
     */
    inner class SalesUserRouteMasterListBackground(var susrId : String) : AsyncTask<Void, Void, JSONObject>() {

        /**
         * Set on the background thread and read in onPostExecute; it holds the same object that is
         * passed in as jsonObject.
         */
        var jsonObjectRouteMaster : JSONObject? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val param = HashMap<String, String?>()
            param["ArgSusrId"] = susrId

            param["ArgPacket"] = "0"
            param["ArgPayLoad"] = "1"

            jsonObjectRouteMaster = JsonParser().makeHttpRequest("https://sfa.example/sfa.asmx/SalesUserRouteMasterList" , "POST", param)
            return jsonObjectRouteMaster
        }
        override fun onPostExecute(jsonObject: JSONObject?) {
            // A null response skips the parsing, and the chain continues.
            jsonObjectRouteMaster?.let {
                try {

                    val status: String = it.getString("status")
                    if (status.trim().equals("true", true)) {

                        // Routes come nested under data.DT, unlike the expense heads and stock
                        // items, which use data directly.
                        val jsonArray = jsonObjectRouteMaster?.getJSONObject("data")?.getJSONArray("DT")
                        Log.d("route count ========", jsonArray!!.length().toString())

                        var lengthRouteMaster = jsonArray.length()

                        // The guard is needed because a do-while runs its body once before
                        // testing. Without it an empty array would make getJSONObject(0) throw.
                        if (lengthRouteMaster > 0) {

                            var i = 0

                            do {
                                val routeMaster = RouteMaster()

                                // routeMaster Data

                                var RouteMId: String? = null
                                RouteMId = jsonArray.getJSONObject(i).getString("RouteMId")
                                // The id is trimmed before conversion, so " 12 " is stored as 12.
                                routeMaster.routeMId = RouteMId.trim().toLong()

                                var RouteMName: String? = null
                                RouteMName = jsonArray.getJSONObject(i).getString("RouteMName")
                                routeMaster.routeMName = RouteMName.trim()

                                var RouteMCode: String? = null
                                RouteMCode = jsonArray.getJSONObject(i).getString("RouteMCode")
                                routeMaster.routeMCode = RouteMCode.trim()

                                var SlNo: String? = null
                                SlNo = jsonArray.getJSONObject(i).getString("SlNo")
                                routeMaster.slNo = SlNo.trim()

                                dBHandler.createRouteMaster(routeMaster)
                                Log.d("route ========", routeMaster.slNo.toString())

                                i++
                            } while (i < lengthRouteMaster)
                        }

                        // An empty list shows a "no records" toast and is not treated as an error.
                        if(jsonArray.length() <= 0){
                            Toast.makeText(this@LoginActivity, R.string.no_records_found, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                catch(e: JSONException){
                    // A JSONException partway through the loop stops it. Rows already passed to
                    // createRouteMaster stay in the database.
                    e.printStackTrace()
                }
            }

            // Sits outside the let and the try, so the shop download follows the route step
            // whatever its outcome.
            SalesUserShopMasterListBackground(susrId).execute()


        }

    }

    /**
     * Downloads the user's shops with the same packet and payload values as the route list. Every
     * stored row raises the local count that Continue compares against the stored total.
     */
    inner class SalesUserShopMasterListBackground(var susrId : String) : AsyncTask<Void, Void, JSONObject>() {

        var jsonObjectShopMaster : JSONObject? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val param = HashMap<String, String?>()
            param["ArgSusrId"] = susrId
            param["ArgPacket"] = "0"
            param["ArgPayLoad"] = "1"

            jsonObjectShopMaster = JsonParser().makeHttpRequest("https://sfa.example/sfa.asmx/SalesUserShopMasterList", "POST", param)
            return jsonObjectShopMaster
        }
        override fun onPostExecute(jsonObject: JSONObject?) {
            jsonObjectShopMaster?.let {
                try {
                    val status: String = it.getString("status")
                    if (status.trim().equals("true", true)) {

                        // Same data.DT layout as the routes; each object must carry every field
                        // read below, or the loop stops with a JSONException.
                        val jsonArray = jsonObjectShopMaster?.getJSONObject("data")?.getJSONArray("DT")
                        Log.d("shop count ========", jsonArray!!.length().toString())

                        var lengthShopMaster = jsonArray.length()
                        if (lengthShopMaster > 0) {

                            var i = 0
                            do {
                                val shopMaster = ShopMaster()

                                var ShopMId: String? = null
                                ShopMId = jsonArray.getJSONObject(i).getString("ShopMId")
                                shopMaster.shopMId = ShopMId.trim().toLong()

                                var ShopMName: String? = null
                                ShopMName = jsonArray.getJSONObject(i).getString("ShopMName")
                                shopMaster.shopMName = ShopMName.trim()

                                var ShopMCustCode: String? = null
                                ShopMCustCode = jsonArray.getJSONObject(i).getString("ShopMCustCode")
                                shopMaster.shopMCustCode = ShopMCustCode.trim()

                                var ShopMMobile: String? = null
                                ShopMMobile = jsonArray.getJSONObject(i).getString("ShopMMobile")
                                shopMaster.shopMMobile = ShopMMobile.trim()

                                var ShopMLandLine: String? = null
                                ShopMLandLine = jsonArray.getJSONObject(i).getString("ShopMLandLine")
                                shopMaster.shopMLandLine = ShopMLandLine.trim()

                                var ShopMAddressOffice: String? = null
                                ShopMAddressOffice = jsonArray.getJSONObject(i).getString("ShopMAddressOffice")
                                shopMaster.shopMAddressOffice = ShopMAddressOffice.trim()

                                var ShopMAddressStreet: String? = null
                                ShopMAddressStreet = jsonArray.getJSONObject(i).getString("ShopMAddressStreet")
                                shopMaster.shopMAddressStreet = ShopMAddressStreet.trim()

                                var ShopMLatitude: String? = null
                                ShopMLatitude = jsonArray.getJSONObject(i).getString("ShopMLatitude")
                                shopMaster.shopMLatitude = ShopMLatitude.trim()

                                var ShopMLongitude: String? = null
                                ShopMLongitude = jsonArray.getJSONObject(i).getString("ShopMLongitude")
                                shopMaster.shopMLongitude = ShopMLongitude.trim()

                                var ShopMOwnerName: String? = null
                                ShopMOwnerName = jsonArray.getJSONObject(i).getString("ShopMOwnerName")
                                shopMaster.shopMOwnerName = ShopMOwnerName.trim()

                                var ShopMOwnerMobile: String? = null
                                ShopMOwnerMobile = jsonArray.getJSONObject(i).getString("ShopMOwnerMobile")
                                shopMaster.shopMOwnerMobile = ShopMOwnerMobile.trim()

                                var ShopMRouteId: String? = null
                                ShopMRouteId = jsonArray.getJSONObject(i).getString("ShopMRouteId")
                                shopMaster.shopMRouteId = ShopMRouteId.trim().toLong()

                                var SlNo: String? = null
                                SlNo = jsonArray.getJSONObject(i).getString("SlNo")
                                shopMaster.slNo = SlNo.trim()

                                // getBoolean also accepts the strings "true" and "false" in any
                                // case. The result is stored as 1 or 0.
                                var shopBool : Boolean = jsonArray.getJSONObject(i).getBoolean("ShopMIsEShoppe")
                                if(shopBool){
                                    shopMaster.shopMIsEShoppe = 1
                                }
                                else{
                                    shopMaster.shopMIsEShoppe = 0
                                }

                                dBHandler.createShops(shopMaster)
                                Log.d("Shop ========", shopMaster.slNo.toString())

                                i++
                            } while (i < lengthShopMaster)
                        }

                        if(jsonArray.length() <= 0){
                            Toast.makeText(this@LoginActivity, R.string.no_records_found, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                catch(e: JSONException){
                    e.printStackTrace()
                }
            }

            // Expense heads are requested next in every case, including after a failed or empty
            // shop response.
            ExpenseHeadActiveListBackground(susrId).execute()
        }

    }

    /**
     * Downloads the active expense heads for the user; the array sits directly under data.
     */
    inner class ExpenseHeadActiveListBackground(var susrId: String) : AsyncTask<Void, Void, JSONObject>() {

        var jsonObjectExpenseHead : JSONObject? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            val param = HashMap<String, String?>()
            param["ArgSusrId"] = susrId

            jsonObjectExpenseHead = JsonParser().makeHttpRequest("https://sfa.example/sfa.asmx/ExpenseHeadActiveListByUsrId" , "POST", param)
            return jsonObjectExpenseHead
        }
        override fun onPostExecute(jsonObject: JSONObject?) {
            jsonObjectExpenseHead?.let {
                try {

                    val status: String = it.getString("status")
                    if (status.trim().equals("true", true)) {

                        val jsonArray = jsonObjectExpenseHead!!.getJSONArray("data")

                        var lengthExpenseHeadA = jsonArray.length()

                        if (lengthExpenseHeadA > 0) {

                            var i = 0

                            do {
                                val expenseHead = ExpenseHead()

                                // expense head data

                                var ExpenseID: String? = null
                                ExpenseID = jsonArray.getJSONObject(i).getString("ExpenseID")
                                expenseHead.expenseID = ExpenseID.trim().toInt()

                                var ExpenseHeadName: String? = null
                                ExpenseHeadName = jsonArray.getJSONObject(i).getString("ExpenseHeadName")
                                expenseHead.expenseHeadName = ExpenseHeadName.trim()

                                // Kotlin's toBoolean is true only for "true" ignoring case, so any
                                // other text, such as "1", becomes false.
                                expenseHead.expenseIsFixedByCompany = jsonArray.getJSONObject(i).getString("ExpenseIsFixedByCompany").toBoolean()
                                // The rate must be numeric text; for example "12.50" is stored as
                                // 12.5.
                                expenseHead.rate = jsonArray.getJSONObject(i).getString("Rate").toDouble()

                                dBHandler.createExpenseHeadActiveList(expenseHead)

                                i++
                            } while (i < lengthExpenseHeadA)
                        }

                        if(jsonArray.length() <= 0){
                            Toast.makeText(this@LoginActivity, R.string.no_records_found, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                catch(e: JSONException){
                    e.printStackTrace()
                }
            }
            // The stock-item step takes no user id and runs whatever happened here.
            ImsStockItemListBackground().execute()
        }

    }

    /**
     * Downloads the stock item list and, as the last link in the chain, brings the login button
     * back.
     */
    inner class ImsStockItemListBackground() : AsyncTask<Void, Void, JSONObject>() {

        var jsonObjectImsStockItem : JSONObject? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void?): JSONObject? {
            // The request is sent with an empty parameter map; the list does not depend on the
            // user.
            val param = HashMap<String, String?>()

            jsonObjectImsStockItem = JsonParser().makeHttpRequest("https://sfa.example/sfa.asmx/ImsStockItemList" , "POST", param)
            return jsonObjectImsStockItem
        }
        override fun onPostExecute(jsonObject: JSONObject?) {
            jsonObjectImsStockItem?.let {
                try {

                    val status: String = it.getString("status")
                    if (status.trim().equals("true", true)) {

                        // Like the expense heads, the items are read straight from the data array.
                        val jsonArray = jsonObjectImsStockItem!!.getJSONArray("data")

                        var lengthImsStockItem = jsonArray.length()

                        if (lengthImsStockItem > 0) {

                            var i = 0

                            do {
                                val imsStockItem = ImsStockItem()

                                // imsStockItem Data
                                var StockID: String?
                                StockID = jsonArray.getJSONObject(i).getString("StockID")
                                imsStockItem.stockID = StockID.trim().toLong()

                                var StockCode: String?
                                StockCode = jsonArray.getJSONObject(i).getString("StockCode")
                                imsStockItem.stockCode = StockCode.trim()

                                var StockName: String?
                                StockName = jsonArray.getJSONObject(i).getString("StockName")
                                imsStockItem.stockName = StockName.trim()

                                dBHandler.createItemMaster(imsStockItem)

                                i++
                            } while (i < lengthImsStockItem)
                        }

                        if(jsonArray.length() <= 0){
                            Toast.makeText(this@LoginActivity, R.string.no_records_found, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Runs only when a response arrived and nothing above threw. The new text
                    // sends the next tap into redirectIfDownloadCountReached instead of a second
                    // login.
                    loginButton.setText(this@LoginActivity.getResources().getString(R.string.Continue))
                    loginButton.visibility = View.VISIBLE
                }
                catch(e: JSONException){
                    e.printStackTrace()
                }
            }
        }

    }

}
