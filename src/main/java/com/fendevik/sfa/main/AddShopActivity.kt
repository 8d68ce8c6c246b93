/*
 * Collects a new shop's details, checks them, asks for confirmation twice and saves them as a
 * ShopMaster row tagged with the current GPS position and the chosen route. The route comes from
 * SharedPreferences when the screen opens. It can be changed through a dialog that lists DBHandler
 * routes, and the choice is written back to the same preferences. The submit handler checks the
 * fields in a fixed order and stops at the first failure. It then opens two nested yes/no alerts.
 * Only the inner confirmation builds and stores the record, and only when the tracker can give a
 * location.
 */
package com.fendevik.sfa.main

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.fendevik.sfa.R
import com.fendevik.sfa.util.GPSTracker
import com.fendevik.sfa.util.UtilityFunctions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddShopActivity : AppCompatActivity() {
    /**
     * Filled again from the database each time the route dialog opens, so routes added since the
     * last opening show up.
     */
    private var routeMasterArrayList: List<RouteMaster>? = null
    /**
     * Created while the activity object is constructed, with the activity itself passed as
     * context.
     */
    private var dBHandler = DBHandler(this)
    /**
     * Zero means no route is selected, and submit refuses to go on while it stays zero.
     */
    private var selectedRoute: Long = 0
    lateinit var gpsTracker: GPSTracker
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * The pattern uses 24-hour HH with milliseconds. Locale.ENGLISH keeps the
     * digits and format independent of the device locale.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.ENGLISH)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_shop)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val title = resources.getString(R.string.AddShop)
        val textView = TextView(applicationContext)
        textView.text = title
        textView.textSize = 16f
        textView.isAllCaps = true
        textView.setTextColor(Color.WHITE)
        supportActionBar!!.customView = textView
        var context: Context = this@AddShopActivity
        sharedPreferences = getSharedPreferences("com.example.sfaprefs", MODE_PRIVATE)
        gpsTracker = GPSTracker(context)

        // Starts DashBoardActivity when the database has no routes, but does not finish this
        // activity, so the rest of onCreate still runs.
        if (dBHandler.fetchRoutesCount() <= 0) {
            val intent = Intent(context, DashBoardActivity::class.java)
            startActivity(intent)
        }
        // Shows the stored route name, or an empty label when nothing is stored.
        findViewById<AppCompatButton>(R.id.routeButton).text = sharedPreferences.getString("com.example.sfaDsrMasterRouteName","")!!
        findViewById<AppCompatButton>(R.id.routeButton).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorBlack
            )
        )
        // Defaults to "0", so with no saved route the submit check below blocks saving. toLong()
        // throws if the stored text is not a whole number.
        selectedRoute = sharedPreferences.getString("com.example.sfaSelectedRouteId", "0")!!.toLong()
        findViewById<AppCompatButton>(R.id.routeButton).setOnClickListener {
            val dialog = Dialog(context)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.dialog_dropdown)
            // The dialog window's current attributes are copied, set to wrap content in both
            // directions, and assigned back once the dialog is shown.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window!!.attributes)
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window!!.attributes = lp
            // The route list is re-read here, not once in onCreate.
            routeMasterArrayList = dBHandler.fetchRoutes()
            val listView = dialog.findViewById<ListView>(R.id.select_listview)
            // Reuses the route adapter nested in MainActivity rather than defining one here.
            val routeAdapter = MainActivity.RouteAdapter(
                routeMasterArrayList!!,
                context
            )
            listView.adapter = routeAdapter
            listView.onItemClickListener =
                AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View?, position: Int, id: Long ->
                    val master = parent.getItemAtPosition(position) as RouteMaster
                    findViewById<AppCompatButton>(R.id.routeButton).text = master.routeMName
                    findViewById<AppCompatButton>(R.id.routeButton).setTextColor(
                        ContextCompat.getColor(this, R.color.colorBlack)
                    )
                    // The !! throws if the tapped route has a null id.
                    selectedRoute = master.routeMId!!
                    // Writes both the DsrMaster and the Selected key pairs. The next onCreate
                    // reads the DsrMaster name and the Selected id, so both pairs must stay in
                    // step. apply() saves without waiting for the write.
                    val editor = sharedPreferences.edit()
                    editor.putString("com.example.sfaDsrMasterRouteId", selectedRoute.toString())
                    editor.putString("com.example.sfaDsrMasterRouteName", master.routeMName)
                    editor.putString("com.example.sfaSelectedRouteId", selectedRoute.toString())
                    editor.putString("com.example.sfaSelectedRouteName", master.routeMName)
                    editor.apply()
                    dialog.dismiss()
                }
            (dialog.findViewById<View>(R.id.select_title) as TextView).text =
                resources.getString(R.string.select)

            dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.dismiss() }
            // Returns true for every key, so Back only dismisses the dialog, and other keys get no
            // default handling while it is open.
            dialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                }
                true
            }
        }
        findViewById<AppCompatButton>(R.id.BtnSubmit).setOnClickListener {
            // Asks the tracker for a fresh fix before validation. The location is read only after
            // both confirmations.
            gpsTracker.getLocation()
            // The checks run in order (route, name, place, PIN, contact, phone, type, remarks),
            // and each failure returns before any later check or save.
            if (selectedRoute == 0L) {
                val message = getString(R.string.please_select_m_route)
                val ok = getString(R.string.ok)
                UtilityFunctions.showAlertOnActivity(context, message, ok, "", false, true, {}, {})
                return@setOnClickListener
            }
            // Text is trimmed first, so a field holding only spaces counts as empty.
            if (findViewById<AppCompatEditText>(R.id.TxtPartyName).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtPartyName).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtPartyName).requestFocus()
                return@setOnClickListener
            }
			    if (findViewById<AppCompatEditText>(R.id.TxtPlace).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtPlace).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtPlace).requestFocus()
                return@setOnClickListener
            }
			if (findViewById<AppCompatEditText>(R.id.TxtPin).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtPin).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtPin).requestFocus()
                return@setOnClickListener
            }
			 // Only the length is checked, not whether the characters are digits. For example, "
			 // 56001 " trims to 5 characters and shows the invalid-PIN alert.
			 if (findViewById<AppCompatEditText>(R.id.TxtPin).text.toString().trim().length !=6)  {
                           val message = getString(R.string.InvalidPin)
						   val ok = getString(R.string.ok)
					// The first lambda runs when the alert's button is pressed and puts focus back
					// on the PIN field.
					UtilityFunctions.showAlertOnActivity(
                                context,
                                message,
                                ok,
                                "",
                                false,
                                true,
								{findViewById<AppCompatEditText>(R.id.TxtPin).requestFocus()},
                                {})
                            return@setOnClickListener
            }
	        if (findViewById<AppCompatEditText>(R.id.TxtContactPerson).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtContactPerson).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtContactPerson).requestFocus()
                return@setOnClickListener
            }
			if (findViewById<AppCompatEditText>(R.id.TxtPhoneNo).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtPhoneNo).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtPhoneNo).requestFocus()
                return@setOnClickListener
            }
			// The phone number must be exactly 10 characters after trimming; 9 or 11 shows the
			// invalid-number alert.
			if (findViewById<AppCompatEditText>(R.id.TxtPhoneNo).text.toString().trim().length !=10)  {
                           val message = getString(R.string.invalid_mobile_number)
						   val ok = getString(R.string.ok)
					UtilityFunctions.showAlertOnActivity(
                                context,
                                message,
                                ok,
                                "",
                                false,
                                true,
								{findViewById<AppCompatEditText>(R.id.TxtPhoneNo).requestFocus()},
                                {})
                            return@setOnClickListener
            }
			 if (findViewById<AppCompatEditText>(R.id.TxtPartyType).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtPartyType).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtPartyType).requestFocus()
                return@setOnClickListener
            }
			  if (findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString().trim().isEmpty())  {
                findViewById<AppCompatEditText>(R.id.TxtRemarks).error=resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtRemarks).requestFocus()
                return@setOnClickListener
            }
		
		    // First confirmation, warning that the record can't be edited after saving. Choosing
		    // yes opens the second alert, and the empty lambda makes no do nothing.
		    val Item =
                                    resources.getString(R.string.YouCantEditThisAfterSave)
                                val yes =
                                    resources.getString(R.string.yes)
                                val no = resources.getString(R.string.no)
                                UtilityFunctions.showAlertOnActivity(context, Item, yes, no, true, false,
					{
                    val Item2=resources.getString(R.string.are_you_sure)
					 // Second confirmation. Only its yes callback saves anything.
					 UtilityFunctions.showAlertOnActivity(
                                                context,Item2,yes,no,
                                                true, false,
												{
					// Location availability is checked at this point, after both confirmations. If
					// it fails, the settings alert is shown and nothing is stored.
					if (gpsTracker.canGetLocation()) {
                    // Creation time in the yyyy-MM-dd HH:mm:ss.SSS pattern, taken from the device
                    // clock.
                    val CrDate: String = dateTimeFormat.format(Date())
					var master = ShopMaster()
                    master.shopMId = 0
                    master.shopMName = findViewById<AppCompatEditText>(R.id.TxtPartyName).text.toString().trim()
                    master.shopMMobile = findViewById<AppCompatEditText>(R.id.TxtPhoneNo).text.toString().trim()
                    master.shopMAddressOffice = findViewById<AppCompatEditText>(R.id.TxtPlace).text.toString().trim()
                    // The PIN field value is stored in shopMAddressStreet.
                    master.shopMAddressStreet = findViewById<AppCompatEditText>(R.id.TxtPin).text.toString().trim()
                    // Latitude and longitude are stored as their text form.
                    master.shopMLatitude = gpsTracker.getLatitude().toString().trim()
                    master.shopMLongitude = gpsTracker.getLongitude().toString().trim()
                    master.shopMOwnerName = findViewById<AppCompatEditText>(R.id.TxtContactPerson).text.toString().trim()
					// Converting to text and back gives the same Long value as selectedRoute.
					master.shopMRouteId = selectedRoute.toString().toLong()
                    master.shopMShopTypeId = findViewById<AppCompatEditText>(R.id.TxtPartyType).text.toString().trim()
                    master.shopMRemarks = findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString().trim()
                    // A new record starts with id 0, slNo "0" and SYNCYESNO 0.
                    master.slNo = "0"
                    // Every shop saved from this screen is marked with shopMIsEShoppe = 1.
                    master.shopMIsEShoppe = 1
                    // SYNCYESNO 0 marks the row as not yet synced.
                    master.SYNCYESNO = 0
                    master.shopMCrDate = CrDate
					// Each checkbox is stored as 1 when ticked and 0 otherwise.
					master.isBillExist=if(findViewById<CheckBox>(R.id.ChkIsBillExist).isChecked) 1 else 0
					master.isOrderExist=if(findViewById<CheckBox>(R.id.ChkIsOrderExist).isChecked) 1 else 0
                    // The row is written before the success alert, so it is already saved even if
                    // that alert is never acknowledged.
                    dBHandler.createNewShops(master)
                    
					val message = getString(R.string.savesuccess)
                    val ok = getString(R.string.ok)
                    // The activity finishes only when the success alert's button is pressed.
                    UtilityFunctions.showAlertOnActivity(
                                this,
                                message,
                                ok,
                                "",
                                false,
                                true,
								{finish()},
                                {})
                    // Leaves the confirmation callback, so the else branch never runs after a
                    // save.
                    return@showAlertOnActivity
                } else {
                    gpsTracker.showSettingsAlert()
                } 
                                        },
                                               {})
                                }, {}) 
        }
    }

    /**
     * Does nothing beyond the superclass call.
     */
    override fun onDestroy() {
        super.onDestroy()
        
    }



}
