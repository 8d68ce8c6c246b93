/*
 * Shows the shops of one sales route in a searchable list and lets the user check into and out of
 * a selected shop. Each visit and a matching location point are written to the local database
 * through DBHandler. onCreate restores the last route from SharedPreferences and calls loadView
 * only when routes and shops are stored; otherwise it opens DashBoardActivity. loadView fills the
 * lists and attaches every listener. Route choice and search text both re-query the shop list and
 * refresh ShopAdapter, whose rows read each shop's visit state from the database. Tapping a row
 * sets selectedShop and calls reloadSelectedShop, and the check button then picks check-in,
 * check-out or an alert from that shop's tracking rows.
 */
package com.fendevik.sfa.main

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendevik.sfa.R
import com.fendevik.sfa.util.GPSTracker
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Filled by loadView and handed to RouteAdapter each time the route dialog opens; it stays
     * null when loadView never runs.
     */
    private var routeMasterArrayList: MutableList<RouteMaster>? = null

    /**
     * Backing list of ShopAdapter. Each query replaces the whole list rather than changing it,
     * which is why every replacement is followed by notifyDataSetChanged.
     */
    private var shopMasterArrayList: MutableList<ShopMaster>? = null

    /**
     * Id of the current route, where 0 means none is chosen. onCreate restores it from
     * preferences, and the route dialog sets it and saves it as a string.
     */
    private var selectedRoute: Long = 0

    /**
     * Latest text of the search field, combined with selectedRoute in every shop query.
     */
    private var searchString = ""

    var shopadapter: ShopAdapter ?= null

    /**
     * Created at the end of onCreate; the check button calls getLocation on it before reading any
     * coordinates.
     */
    lateinit var gpsTracker: GPSTracker

    /**
     * Set only by tapping a shop row. While it is null or has no shopMId, the check button only
     * asks the user to select a shop.
     */
    var selectedShop: ShopMaster?=null

    private lateinit var sharedPreferences: SharedPreferences
    private var shopLayoutManager: LinearLayoutManager?= null

    /**
     * Every check-in, check-out and location row is stamped with this pattern: date, time of day
     * and milliseconds, formatted with the English locale.
     */
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    /**
     * Created while the activity object is constructed, with the activity passed as its context.
     */
    var dBHandler: DBHandler = DBHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // All three panels for the selected shop start hidden; reloadSelectedShop or a check-in
        // makes them visible.
        findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.GONE
        findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.GONE
        findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        customTitle(resources.getString(R.string.Shop))

        // The route id and name are both kept as strings in this private preferences file, under
        // the two keys read below and written by the route dialog.
        sharedPreferences = getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)

        val id=sharedPreferences.getString("com.example.sfaSelectedRouteId", "0")

        // The id defaults to "0", so with nothing saved the route button keeps its layout text and
        // selectedRoute stays 0, meaning no route filter has been picked.
        if(id!!.toInt()!=0) {
            findViewById<AppCompatButton>(R.id.routeButton).text = sharedPreferences.getString("com.example.sfaSelectedRouteName","")!!
            selectedRoute = sharedPreferences.getString("com.example.sfaSelectedRouteId","0")!!.toLong()
            Log.d("selectedRoute", selectedRoute.toString())
        }

        // loadView runs only when both routes and shops exist. Otherwise the dashboard is started,
        // and this activity stays with no list, search or button listeners attached.
        if(dBHandler.fetchRoutesCount()>0 && dBHandler.fetchShopsCount()>0) {
            loadView()
        }
        else {
            val intent = Intent(this@MainActivity, DashBoardActivity::class.java)
            startActivity(intent)
        }

        // Created after the branch, so the tracker exists even when the dashboard was opened
        // instead of loading the view.
        gpsTracker = GPSTracker(this)
    }

    override fun onResume() {
        super.onResume()
        // Both unsynced lists are counted again on every resume. For example, 3 location rows and
        // 2 tracking rows show "5 " followed by the to_synchronize text, while two empty lists
        // clear the label.
        val locTrackMasterArrayList: MutableList<LocTrackMaster> =dBHandler.fetchUnSyncLocTrack()

        val trackingMasterArrayList: MutableList<TrackingMaster> =dBHandler.fetchUnSyncTracking()

        if(locTrackMasterArrayList.isEmpty() &&  trackingMasterArrayList.isEmpty())
            findViewById<TextView>(R.id.syncTextView).text=""
        else
            findViewById<TextView>(R.id.syncTextView).text = (locTrackMasterArrayList.size +  trackingMasterArrayList.size).toString() +" "+resources.getString(R.string.to_synchronize)
    }

    private fun loadView()
    {
        // The count is fetched first and passed to searchShops as its first and third argument,
        // with 0 in between. The same count-then-search pair is repeated wherever the list is
        // refreshed.
        var totalRecordCount = dBHandler.fetchSearchShopsCount(selectedRoute,searchString)
        routeMasterArrayList = dBHandler.fetchRoutes()
        shopMasterArrayList = dBHandler.searchShops(totalRecordCount,0, totalRecordCount, selectedRoute,searchString)

        shopLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = shopLayoutManager

        shopadapter= ShopAdapter()
        findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = shopadapter

        // Each tap builds a new dialog that lists routeMasterArrayList through RouteAdapter.
        findViewById<AppCompatButton>(R.id.routeButton).setOnClickListener {
            val dialog = Dialog(this)
            // Not cancelable by default handling. The dialog closes through the key listener, the
            // cancel button or picking a route.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.dialog_dropdown)
            // Window parameters are copied from the dialog, set to wrap content and assigned back
            // after show, so they apply to the window that is on screen.
            val params = WindowManager.LayoutParams()
            params.copyFrom(dialog.window!!.attributes)
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window!!.attributes = params

            val listView = dialog.findViewById<ListView>(R.id.select_listview)

            listView.adapter = RouteAdapter(routeMasterArrayList!!, this)

            // Picking a route changes the button text and color and reloads shops for that route
            // using the current search text. It also saves the route id and name for the next
            // onCreate and closes the dialog.
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                // item is your selected item
                val routeMaster = parent.getItemAtPosition(position) as RouteMaster
                findViewById<AppCompatButton>(R.id.routeButton).text = routeMaster.routeMName
                findViewById<AppCompatButton>(R.id.routeButton).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
                selectedRoute = routeMaster.routeMId!!

                totalRecordCount = dBHandler.fetchSearchShopsCount(selectedRoute,searchString)
                shopMasterArrayList = dBHandler.searchShops(totalRecordCount,0, totalRecordCount, selectedRoute,searchString)
                shopadapter!!.notifyDataSetChanged()
                // apply stores the two values in the background; onCreate reads them back on the
                // next launch.
                val edit = sharedPreferences.edit()
                edit.putString("com.example.sfaSelectedRouteId",selectedRoute.toString())
                edit.putString("com.example.sfaSelectedRouteName",routeMaster.routeMName)
                edit.apply()
                dialog.dismiss()
            }

            val dialogTitle = dialog.findViewById<TextView>(R.id.select_title)
            val cancelButton = dialog.findViewById<Button>(R.id.cancel)
            dialogTitle.text = resources.getString(R.string.select)
            cancelButton.setOnClickListener { dialog.dismiss() }
            // The listener returns true for every key, so all key events stop here and only the
            // back key closes the dialog.
            dialog.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                }
                true
            }
        }
        // Every text change re-runs the count and the search against the database and refreshes
        // the list; clearing the field sets searchString back to empty.
        findViewById<AppCompatEditText>(R.id.searchViewHead).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchString = s.toString()
                totalRecordCount = dBHandler.fetchSearchShopsCount(selectedRoute,searchString)
                shopMasterArrayList = dBHandler.searchShops(totalRecordCount,0,totalRecordCount,selectedRoute,searchString)
                shopadapter!!.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable) { }
        })
        // Chooses the visit action for selectedShop. An open visit there leads to check-out, and a
        // finished visit there gives the visited alert. An open visit at another shop is refused
        // with that shop's name, and otherwise the user is offered a check-in.
        findViewById<AppCompatImageView>(R.id.checkShopButton).setOnClickListener {
            if(selectedShop?.shopMId!=null) {
                // The location is requested first and canGetLocation is checked afterwards. When
                // it is false, nothing is recorded and the settings alert is shown instead.
                gpsTracker.getLocation()
                if(gpsTracker.canGetLocation()) {
                    if (dBHandler.isTrackingExists(selectedShop?.shopMId!!)) {
                        // A returned record with a non-null shopId is the open visit for this
                        // shop. A null shopId means all of the shop's visits are closed, the same
                        // rule ShopAdapter uses for its labels.
                        val trackingMaster: TrackingMaster = dBHandler.isTrackingNotComplete(selectedShop?.shopMId!!)
                        if(trackingMaster.shopId != null) {
                            // Remarks are required when neither a bill nor an order was recorded
                            if (!findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked && !findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked) {
                                // Remarks are needed only when both boxes are unchecked, and
                                // whitespace-only text counts as empty. After the alert the
                                // handler returns and nothing is saved.
                                if (findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString().trim().isEmpty()) {
                                    UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.RemarksCannotBeEmpty), resources.getString(R.string.ok), "", false,false,
                                            actionOk = {
                                                findViewById<AppCompatEditText>(R.id.TxtRemarks).requestFocus()
                                            },
                                            actionCancel = {

                                            })
                                    return@setOnClickListener
                                }
                            }

                            // Only the Yes action continues. No leaves the visit open and changes
                            // nothing.
                            UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.check_out_of_shop), resources.getString(R.string.yes), resources.getString(R.string.no), true,false,
                                    actionOk = {
                                        if(!dBHandler.isShopItemStockExists(selectedShop?.shopMId!!,0)){
                                            // Reached when isShopItemStockExists, called with 0 as
                                            // its second argument, returns false. Yes opens
                                            // ItemListActivity for the shop with the visit still
                                            // open; No checks out right away with the same steps
                                            // as the branch below.
                                            UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.ShopStockEmpty), resources.getString(R.string.yes), resources.getString(R.string.no), true,false,
                                                    actionOk = {
                                                        val intent = Intent(this, ItemListActivity::class.java)
                                                        startActivity(intent.putExtra("ShopMId",selectedShop?.shopMId.toString()))
                                                    },
                                                    actionCancel = {

                                                        val getDateTime: String = dateTimeFormat.format(Date())
                                                        trackingMaster.shopOutTime = getDateTime
                                                        trackingMaster.shopOutLat = gpsTracker.getLatitude().toString()
                                                        trackingMaster.shopOutLng = gpsTracker.getLongitude().toString()
                                                        if (findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked) {
                                                            trackingMaster.isBillExist = 1
                                                        } else {
                                                            trackingMaster.isBillExist = 0
                                                        }
                                                        if (findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked) {
                                                            trackingMaster.isOrderExist = 1
                                                        } else {
                                                            trackingMaster.isOrderExist = 0
                                                        }
                                                        trackingMaster.remarks= findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString()
                                                        Log.e("trackMaster",trackingMaster.toString())
                                                        dBHandler.createShopTrackEntry(trackingMaster)
                                                        shopadapter?.notifyDataSetChanged()

                                                        val locTrack = LocTrackMaster()
                                                        locTrack.dateTime = getDateTime
                                                        locTrack.latitude = gpsTracker.getLatitude().toString()
                                                        locTrack.longitude = gpsTracker.getLongitude().toString()
                                                        locTrack.syncYesNo = 0
                                                        Log.e("locTrack",locTrack.toString())
                                                        dBHandler.createLocTrackEntry(locTrack)

                                                        findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.GONE
                                                        findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.GONE
                                                        findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE
                                                        findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked = false
                                                        findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked = false
                                                        findViewById<AppCompatEditText>(R.id.TxtRemarks).setText("")
                                                    })
                                        }
                                        else {

                                            // Check-out fills the open record's out time and
                                            // position, the two checkbox flags and the remarks,
                                            // then passes it back to createShopTrackEntry. It also
                                            // logs a location row with the same timestamp. This
                                            // block matches the No action of the stock alert, so
                                            // any change needs to be made in both.
                                            val getDateTime: String = dateTimeFormat.format(Date())
                                            trackingMaster.shopOutTime = getDateTime
                                            trackingMaster.shopOutLat = gpsTracker.getLatitude().toString()
                                            trackingMaster.shopOutLng = gpsTracker.getLongitude().toString()
                                            // Each box is stored as 1 or 0. For example, a checked
                                            // bill box and an unchecked order box give isBillExist
                                            // 1 and isOrderExist 0.
                                            if (findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked) {
                                                trackingMaster.isBillExist = 1
                                            } else {
                                                trackingMaster.isBillExist = 0
                                            }
                                            if (findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked) {
                                                trackingMaster.isOrderExist = 1
                                            } else {
                                                trackingMaster.isOrderExist = 0
                                            }
                                            trackingMaster.remarks = findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString()
                                            Log.e("trackMaster", trackingMaster.toString())
                                            dBHandler.createShopTrackEntry(trackingMaster)
                                            // Rows re-read their state from the database when
                                            // bound, so this refresh turns the shop's label from
                                            // checked_in to visited.
                                            shopadapter?.notifyDataSetChanged()

                                            // The location row repeats the check-out time and
                                            // coordinates, and its syncYesNo starts at 0.
                                            val locTrack = LocTrackMaster()
                                            locTrack.dateTime = getDateTime
                                            locTrack.latitude = gpsTracker.getLatitude().toString()
                                            locTrack.longitude = gpsTracker.getLongitude().toString()
                                            locTrack.syncYesNo= 0
                                            Log.e("locTrack",locTrack.toString())
                                            dBHandler.createLocTrackEntry(locTrack)

                                            // Hiding the panels and clearing both boxes and the
                                            // remarks leaves the form blank for the next visit.
                                            findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.GONE
                                            findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.GONE
                                            findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE
                                            findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked = false
                                            findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked = false
                                            findViewById<AppCompatEditText>(R.id.TxtRemarks).setText("")
                                        }
                                    },
                                    actionCancel = {

                                    })
                        }
                        else {
                            // Shown when this shop has tracking rows but none is open. Through
                            // this button a shop whose visit is finished cannot be checked into
                            // again.
                            UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.visited), resources.getString(R.string.ok), "", false,false,
                                    actionOk = {

                                    },
                                    actionCancel = {

                                    })
                        }
                    }
                    else if (dBHandler.isAnyUncompletedTrackingExists()) {
                        // Only one visit can be open at a time, so checking into another shop is
                        // refused and the message appends the name of the shop still open.
                        var message = getString(R.string.pls_check_out_from_current_shop)
                        message+="\n"+dBHandler.getUncompletedTrackingShopName()
                        UtilityFunctions.showAlertOnActivity(this@MainActivity,message, resources.getString(R.string.ok), "", false,false,
                                actionOk = {

                                },
                                actionCancel = {

                                })
                    }
                    else {
                        // On Yes, check-in creates a tracking record with the in time and
                        // position, shopOutTime "0", empty out coordinates and syncYesNo 0. It
                        // also adds a location row, refreshes the list and shows the three panels.
                        // syncTextView is not recounted until the next onResume.
                        UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.check_into_shop), resources.getString(R.string.yes), resources.getString(R.string.no), true,false,
                                actionOk = {

                                    val getDateTime: String  = dateTimeFormat.format(Date())

                                    val trackingMaster = TrackingMaster()
                                    trackingMaster.shopId = selectedShop?.shopMId
                                    trackingMaster.dateTime = getDateTime
                                    trackingMaster.shopInTime = getDateTime
                                    trackingMaster.shopOutTime = "0"
                                    trackingMaster.shopInLat = gpsTracker.getLatitude().toString()
                                    trackingMaster.shopInLng = gpsTracker.getLongitude().toString()
                                    trackingMaster.shopOutLat= ""
                                    trackingMaster.shopOutLng = ""
                                    trackingMaster.syncYesNo = 0
                                    Log.e("trackMaster",trackingMaster.toString())
                                    dBHandler.createShopTrackEntry(trackingMaster)
                                    shopadapter?.notifyDataSetChanged()

                                    val locTrack = LocTrackMaster()
                                    locTrack.dateTime = getDateTime
                                    locTrack.latitude = gpsTracker.getLatitude().toString()
                                    locTrack.longitude = gpsTracker.getLongitude().toString()
                                    locTrack.syncYesNo = 0
                                    Log.e("locTrack",locTrack.toString())
                                    dBHandler.createLocTrackEntry(locTrack)

                                    findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.VISIBLE
                                },
                                actionCancel = {

                                })
                    }
                }
                else
                {
                    // The coordinates are never read on this path, so no tracking or location row
                    // is created.
                    gpsTracker.showSettingsAlert()
                }
            }
            else
            {
                // Reached when no row has been tapped yet, or when the tapped shop has no shopMId.
                UtilityFunctions.showAlertOnActivity(this@MainActivity, resources.getString(R.string.please_select_shop), resources.getString(R.string.ok), "", false,false,
                        actionOk = {

                        },
                        actionCancel = {

                        })
            }
        }

        // Both links send shopMId as a string extra. With no selected shop, Kotlin's toString on
        // the null value sends "null".
        findViewById<TextView>(R.id.TVstockPosision).setOnClickListener {
            val intent = Intent(this, ItemListActivity::class.java)
            startActivity(intent.putExtra("ShopMId",selectedShop?.shopMId.toString()))
        }
        findViewById<TextView>(R.id.TVShopQuestions).setOnClickListener{
            val intent = Intent(this, Question::class.java)
            startActivity(intent.putExtra("ShopMId",selectedShop?.shopMId.toString()))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Fills shopTextView with the shop's name, contact numbers, office and street address, and a
     * map query built from its latitude and longitude. It then shows the three panels only when
     * visitedStatus equals the checked_in text. The row click passes its own label text, so the
     * panels follow what that row showed when it was last bound.
     */
    private fun reloadSelectedShop(visitedStatus: String)
    {
        var contactInfo = ""

        // Contact lines are joined mobile first. Mobile "111" with landline "222" gives "111", a
        // newline, a space and "222"; a landline alone gives just "222".
        if (!selectedShop?.shopMMobile.isNullOrEmpty()) {
            contactInfo += selectedShop?.shopMMobile.toString()
        }
        if (!selectedShop?.shopMLandLine.isNullOrEmpty()) {
            contactInfo += if (contactInfo.trim().isEmpty()) selectedShop?.shopMLandLine.toString() else "\n " + selectedShop?.shopMLandLine.toString()
        }
        val shopInfo = findViewById<TextView>(R.id.shopTextView)
        shopInfo.text = """${selectedShop?.shopMName}
${contactInfo}
${selectedShop?.shopMAddressOffice}
${selectedShop?.shopMAddressStreet}
http://maps.google.com/?q=${selectedShop?.shopMLatitude},${selectedShop?.shopMLongitude}"""

        // The comparison is against the localized label string, the same resource ShopAdapter
        // writes into visitedTextView for an open visit.
        if(resources.getString(R.string.checked_in) == visitedStatus) {
            findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.VISIBLE
        }
        else {
            findViewById<LinearLayout>(R.id.LayoutCheck).visibility = View.GONE
            findViewById<LinearLayout>(R.id.LayoutShop).visibility = View.GONE
            findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE
        }
    }

    /**
     * Shows each route's routeMName in the platform's one-line list item. The list passed to
     * ArrayAdapter supplies the rows, and the dialog reads a picked route back with
     * getItemAtPosition.
     */
    class RouteAdapter(data: List<RouteMaster>, context: Context) : ArrayAdapter<RouteMaster>(context, android.R.layout.simple_list_item_1, data) {

        private var lastPosition = -1


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val dataModel = getItem(position)

            val viewHolder: ViewHolder // view lookup cache stored in tag

            val result: View

            // A row is inflated only when there is none to reuse. A reused row brings its TextView
            // in the ViewHolder kept in its tag, so findViewById is not called again.
            if (convertView == null) {

                viewHolder = ViewHolder()
                val inflater = LayoutInflater.from(context)
                result = inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                viewHolder.txtName = result.findViewById<View>(android.R.id.text1) as TextView

                result.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                result = convertView
            }

            lastPosition = position

            // getItem may return null, and then the safe call leaves the text unchanged.
            viewHolder.txtName?.text = dataModel?.routeMName

            // Return the completed view to render on screen
            return result
        }

        private class ViewHolder {
            var txtName: TextView? = null

        }

    }

    /**
     * Inner, so it reads the activity's shopMasterArrayList, dBHandler and selectedShop directly.
     * Each row is bound by position from that list, which the activity swaps before calling
     * notifyDataSetChanged.
     */
    inner class ShopAdapter: RecyclerView.Adapter<ShopAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_item_shop, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Marking the holder not recyclable stops RecyclerView from reusing it for another
            // position, so rows are not re-bound over views that already hold another shop's
            // labels.
            holder.setIsRecyclable(false)
            val shopMaster = shopMasterArrayList!![position]

            // The serial number is the position plus one, so the first row shows "1".
            holder.TVSlNo.text = (position + 1).toString()
            holder.shopNameTextView.text = shopMaster.shopMName
            var contactInfo = ""
            if (!shopMaster.shopMMobile.isNullOrEmpty()) {
                contactInfo += shopMaster.shopMMobile.toString()
            }
            if (!shopMaster.shopMLandLine.isNullOrEmpty()) {
                contactInfo += if (contactInfo.trim().isEmpty()) shopMaster.shopMLandLine.toString() else "\n " + shopMaster.shopMLandLine.toString()
            }
            holder.contactTextView.text = contactInfo
            holder.addressTextView.text = shopMaster.shopMAddressOffice


            // Up to two database queries per bound row decide the label. No tracking gives
            // not_visited on red, an open record gives checked_in on blue, and closed records give
            // visited on green.
            if(dBHandler.isTrackingExists(shopMaster.shopMId!!)) {
                val trackingMaster: TrackingMaster = dBHandler.isTrackingNotComplete(shopMaster.shopMId!!)
                if (trackingMaster.shopId == null) {
                    holder.visitedTextView.text = resources.getString(R.string.visited)
                    holder.visitedTextView.setBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.colorGreen))
                }
                else{
                    holder.visitedTextView.text = resources.getString(R.string.checked_in)
                    holder.visitedTextView.setBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.colorBlue))
                }
            }
            else {
                    holder.visitedTextView.text = resources.getString(R.string.not_visited)
                    holder.visitedTextView.setBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.colorRed))
            }
            // Only a shopMIsEShoppe value of 1 sets the NewShop label and green background; other
            // values keep whatever the inflated layout holds.
            if(shopMaster.shopMIsEShoppe == 1){
                holder.TvShopType.text= resources.getString(R.string.NewShop)
                holder.TvShopType.setBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.colorGreen))
            }

            // Passes the row's current label text on, so panel visibility in reloadSelectedShop
            // depends on the status shown in this row.
            holder.itemView.setOnClickListener {
                selectedShop = shopMaster
                reloadSelectedShop(holder.visitedTextView.text.toString())
            }
        }


        override fun getItemCount(): Int {
            // Zero rows while the list is still null, before loadView runs its first query.
            return shopMasterArrayList?.size ?: 0
        }

        /**
         * Looks up the six text views of recycler_item_shop once per holder, and onBindViewHolder
         * fills them.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal var TVSlNo: TextView = v.findViewById<View>(R.id.TVSlNo) as TextView
            internal var shopNameTextView: TextView = v.findViewById<View>(R.id.shopNameTextView) as TextView
            internal var contactTextView: TextView = v.findViewById<View>(R.id.contactTextView) as TextView
            internal var addressTextView: TextView = v.findViewById<View>(R.id.addressTextView) as TextView
            internal var visitedTextView: TextView = v.findViewById<View>(R.id.visitedTextView) as TextView
            internal var TvShopType: TextView = v.findViewById<View>(R.id.TvShopType) as TextView


        }

    }

}
