/*
 * Shows a report of the shops on one route for one date, fetched from a web service and listed in
 * a RecyclerView. onCreate wires the views: the route dialog fills from DBHandler.fetchRoutes and
 * sets selectedRoute, and the date picker writes into TVDateStr through onDateSet. Submit checks
 * connectivity and that a route is chosen before starting the background task. The task builds its
 * request from the date text, the stored salesman id, the route and the status radio buttons.
 * onPostExecute parses the rows into a new list, stores it in the shared field that AdHocAdapter
 * reads, and notifies the adapter.
 */
package com.fendevik.sfa.main

import android.app.Dialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendevik.sfa.R
import com.fendevik.sfa.classes.SalesUserTrackingShopListAdHoc
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.Constants
import com.fendevik.sfa.util.DatePickerFragment
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdHocReportActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * Used here only for the local route and shop counts and for the route list in the dropdown.
     */
    private val dBHandler = DBHandler(this@AdHocReportActivity)
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Read directly by AdHocAdapter and replaced as a whole after each successful response; it
     * stays null until then, which getItemCount treats as zero rows.
     */
    private var SalesUserTrackingShopListAdHocArrayList : ArrayList<SalesUserTrackingShopListAdHoc>? = null
    private var routeMasterArrayList: List<RouteMaster>? = null
    /**
     * 0 means no route has been picked yet, and Submit shows an alert instead of running while it
     * is 0.
     */
    private var selectedRoute: Long = 0

    /**
     * The picker's month is zero-based, hence the +1: picking the third month gives month 2,
     * written as 3. Parts are not zero-padded, so day 5 appears as 5, and this text is sent to the
     * server as is.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        val TVDateStr = findViewById<TextView>(R.id.TVDateStr)
        TVDateStr.text = ("$year/${month+1}/$day")
    }

    private lateinit var AdHocLayoutManager : LinearLayoutManager
    private var ObjAdHocAdapter : AdHocAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_hoc_report)

        // The default title is hidden and replaced by the custom white, all-caps TextView set
        // below.
        with(supportActionBar) {
            this?.setDisplayShowTitleEnabled(false)
            this?.setDisplayShowCustomEnabled(true)
            this?.setDisplayHomeAsUpEnabled(true)
        }
        val titleText = resources.getString(R.string.Reports)
        val titleTV = TextView(applicationContext)
        titleTV.text = titleText
        titleTV.textSize = 16.0F
        titleTV.isAllCaps = true
        titleTV.setTextColor(Color.WHITE)
        supportActionBar!!.customView = titleTV

        AdHocLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = AdHocLayoutManager

        ObjAdHocAdapter = AdHocAdapter()
        findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = ObjAdHocAdapter

        sharedPreferences = this.getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)

        // Opens the dashboard when either local count is zero; nothing here calls finish, so setup
        // continues and this activity stays on the back stack.
        if(dBHandler.fetchRoutesCount() <= 0 || dBHandler.fetchShopsCount() <=0) {
            startActivity(Intent(this@AdHocReportActivity, DashBoardActivity::class.java))
        }

        findViewById<AppCompatButton>(R.id.BtnRoute).setOnClickListener {
            val dialog = Dialog(this@AdHocReportActivity)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.dialog_dropdown)
            // The window is sized to wrap its content, and these params are assigned once the
            // dialog is showing.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window!!.attributes = layoutParams

            // Reread on every open, so routes saved since the last open show up.
            routeMasterArrayList = dBHandler.fetchRoutes()
            val listView = dialog.findViewById<ListView>(R.id.select_listview)
            listView.adapter = MainActivity.RouteAdapter(routeMasterArrayList!!, this@AdHocReportActivity)
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val routeMaster = parent.getItemAtPosition(position) as RouteMaster
                findViewById<AppCompatButton>(R.id.BtnRoute).text = routeMaster.routeMName
                findViewById<AppCompatButton>(R.id.BtnRoute).setTextColor(ContextCompat.getColor(this@AdHocReportActivity, R.color.colorBlack))
                // Throws if the tapped route has no id; otherwise this id is what the request
                // sends as ArgRouteId.
                selectedRoute = routeMaster.routeMId!!
                dialog.dismiss()

            }
            val title = dialog.findViewById<TextView>(R.id.select_title)
            title.text = resources.getString(R.string.select)
            val cancel = dialog.findViewById<Button>(R.id.cancel)
            cancel.setOnClickListener { dialog.dismiss() }
            // Back closes the dialog, and returning true consumes every key event, not only Back.
            dialog.setOnKeyListener { dialog, i, event ->
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                }
                true
            }
        }

        // Each tap that passes both checks starts a new task, so repeated taps send repeated
        // requests.
        findViewById<AppCompatButton>(R.id.BtnSubmit).setOnClickListener {
            if(ConnectivityReceiver.isConnected()) {
                if(selectedRoute == 0L) {
                    UtilityFunctions.showAlertOnActivity(this@AdHocReportActivity,getString(R.string.please_select_m_route), getString(R.string.ok),"",false,true,{ }, { })
                } else {
                    SalesUserTrackingShopListAdHocListBackground().execute()
                }
            } else {
                ConnectivityReceiver.errorDialog(this@AdHocReportActivity)
            }

        }

        // The text, the icon and the label all open the same picker under the same tag.
        findViewById<TextView>(R.id.TVDateStr).setOnClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.show(supportFragmentManager, "FromDate")
        }
        findViewById<ImageView>(R.id.ImgDateFrom).setOnClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.show(supportFragmentManager, "FromDate")
        }
        findViewById<TextView>(R.id.TVDate).setOnClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.show(supportFragmentManager, "FromDate")
        }
        // Defaults to today's date in the formatter's pattern; a date chosen later replaces it in
        // the shorter unpadded form.
        findViewById<TextView>(R.id.TVDateStr).text = Constants.PrefsConstants.JBLDateFormatyyyyMMdd.format(Date())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows the progress dialog before the request and hides it once the result arrives, whether
     * or not the result is null.
     */
    private inner class SalesUserTrackingShopListAdHocListBackground : AsyncTask<Void,Void,JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@AdHocReportActivity)
        }

        /**
         * The salesman id falls back to an empty string when none is stored; the date is sent
         * exactly as displayed.
         */
        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap()
            params.put("ArgSrDateFromStr", findViewById<TextView>(R.id.TVDateStr).text.toString())
            params.put("ArgSalesmanId",sharedPreferences.getString("com.example.sfauser_id","")!!)
            params.put("ArgRouteId",selectedRoute.toString())
            // 1 = visited, 0 = not visited, -1 = all shops
            if(findViewById<RadioButton>(R.id.RdVisited).isChecked){
                params.put("ArgStatus","1")
            } else  if(findViewById<RadioButton>(R.id.RdNotVisited).isChecked){
                params.put("ArgStatus","0")
            } else {
                params.put("ArgStatus","-1")
            }
            // A null result is treated in onPostExecute as a connection error.
            return jsonParser.makeHttpRequest("https://sfa-server.example/sfa.asmx/SalesUserTrackingShopListAdHoc", "POST", params)
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            if (result != null) {
                try {
                    val response_status = result.getString("status")
                    // Compared after trimming and ignoring case, so " True " passes; any other
                    // status leaves the list unchanged without a message.
                    if(response_status.trim().equals("true", ignoreCase = true))
                    {
                        val array: JSONArray = result.getJSONArray("data")
                        // Filled aside and shown only once every row has parsed.
                        val list = ArrayList<SalesUserTrackingShopListAdHoc>()
                        for (i in 0 until array.length()) {
                            val mSalesUserTrackingShopListAdHoc = SalesUserTrackingShopListAdHoc()
                            // Each field is required. A missing key or wrong type throws
                            // JSONException, which stops the loop and is only logged below; the
                            // list shown stays as it was.
                            mSalesUserTrackingShopListAdHoc.shopMName = array.getJSONObject(i).getString("ShopMName").trim()
                            mSalesUserTrackingShopListAdHoc.sutIsOrderExist = array.getJSONObject(i).getBoolean("SutIsOrderExist")
                            mSalesUserTrackingShopListAdHoc.sutIsBillExist = array.getJSONObject(i).getBoolean("SutIsBillExist")
                            mSalesUserTrackingShopListAdHoc.sutRemarks = array.getJSONObject(i).getString("SutRemarks").trim()
                            mSalesUserTrackingShopListAdHoc.slNo = array.getJSONObject(i).getInt("SlNo")
                            mSalesUserTrackingShopListAdHoc.sutStatus = array.getJSONObject(i).getString("SutStatus").trim()
                            list.add(mSalesUserTrackingShopListAdHoc)
                        }
                        // An empty data array still replaces the list, so rows from an earlier
                        // search are cleared before the empty case below hides the view.
                        SalesUserTrackingShopListAdHocArrayList = list
                        ObjAdHocAdapter?.notifyDataSetChanged()
                        // For example 0 rows gives the toast and hides the list, while 3 rows
                        // makes it visible again.
                        if (array.length() <= 0) {
                            Toast.makeText(applicationContext, R.string.no_records_found, Toast.LENGTH_SHORT).show()
                            findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.GONE
                        } else {
                            findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.VISIBLE;
                        }
                        }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else {
                UtilityFunctions.showAlertOnActivity(this@AdHocReportActivity,getString(R.string.connection_error), getString(R.string.ok),"",false,false,{ }, { })

            }
        }
    }

    /**
     * Keeps no copy of its own, so every change to the outer list must be followed by
     * notifyDataSetChanged, as onPostExecute does.
     */
    inner class AdHocAdapter : RecyclerView.Adapter<AdHocAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_adhoc, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Keeps this holder out of the recycling pool, so a new holder is inflated instead of
            // reusing a bound one.
            holder.setIsRecyclable(false)
            val mSalesUserTrackingShopListAdHoc = SalesUserTrackingShopListAdHocArrayList!![position]
            holder.TVSlNo.text = mSalesUserTrackingShopListAdHoc.slNo.toString()
            holder.TvShopName.text = mSalesUserTrackingShopListAdHoc.shopMName
            // The booleans print as true or false after the label, for example Bill : true.
            holder.TVBillExist.text = "Bill : ${mSalesUserTrackingShopListAdHoc.sutIsBillExist}"
            holder.TVOrderExist.text = "Order : ${mSalesUserTrackingShopListAdHoc.sutIsOrderExist}"
            holder.TvRemarks.text = "Remarks : ${mSalesUserTrackingShopListAdHoc.sutRemarks}"
            holder.TvStatus.text = mSalesUserTrackingShopListAdHoc.sutStatus.toString()
            // Compared exactly with the localized visited string, so any other value, including
            // one differing only in case, gets the red background.
            if(mSalesUserTrackingShopListAdHoc.sutStatus.toString() == this@AdHocReportActivity.resources.getString(R.string.visited)) {
                holder.TvStatus.setBackgroundColor(ContextCompat.getColor(this@AdHocReportActivity, R.color.colorGreen))
            } else {
                holder.TvStatus.setBackgroundColor(ContextCompat.getColor(this@AdHocReportActivity, R.color.colorRed))
            }
        }

        override fun getItemCount(): Int {
            // Returning 0 before the first load means onBindViewHolder is never called while the
            // list is null.
            return if (SalesUserTrackingShopListAdHocArrayList == null) 0
            else SalesUserTrackingShopListAdHocArrayList!!.size
        }

        /**
         * Each view is found once per holder; the casts throw if the item layout lacks an id or it
         * is not a TextView.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal var TVSlNo = v.findViewById<View>(R.id.TVSlNo) as TextView
            internal var TvShopName = v.findViewById<View>(R.id.TvShopName) as TextView
            internal var TVBillExist = v.findViewById<View>(R.id.TVBillExist) as TextView
            internal var TVOrderExist = v.findViewById<View>(R.id.TVOrderExist) as TextView
            internal var TvRemarks = v.findViewById<View>(R.id.TvRemarks) as TextView
            internal var TvStatus = v.findViewById<View>(R.id.TvStatus) as TextView
        }
    }
}
