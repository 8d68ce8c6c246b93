/*
 * Records the end of a trip: the start and end odometer readings, a rate and amount, and a photo
 * of the odometer, then sends them to the server. onCreate loads stored trip values from shared
 * preferences and the expense rate from the database, and fills the fields. Text watchers keep the
 * trip distance and amount up to date through calculateTotal. A photo from the camera or gallery
 * is staged to a file and held in memory as base64. Submit checks the form and asks twice for
 * confirmation, then runs DsrUpdateBackground, whose success records an image sync entry, starts
 * DsrEndImgUpdateBackground with the returned name and returns to the dashboard.
 */
package com.fendevik.sfa.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.fendevik.sfa.R
import com.fendevik.sfa.classes.ImageSync
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_trip_end.*

import org.json.JSONException
import org.json.JSONObject

class TripEndActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Trip id from shared preferences; used to name the saved photo shown for a trip that has
     * already ended.
     */
    var DsrId: Int = 0
    /**
     * Base64 of the chosen photo, null until a pick or capture succeeds; submit refuses while it
     * is blank, and the image upload task sends it.
     */
    var base64Encode: String? = null

    /**
     * Built as the activity is constructed; it supplies the expense rate and stores image sync
     * entries.
     */
    private var dBHandler: DBHandler = DBHandler(this)

    var DsrOdoStart: Int = 0
    var DsrOdoEnd: Int = 0
    var DsrOdoTrip: Int = 0
    var DsrOdoAmt: Double = 0.0
    var DsrOdoRate: Double = 0.0
    /**
     * File the camera writes to; set just before the camera starts and kept across recreation
     * through the saved instance state.
     */
    var mCurrentPhotoPath: String = ""
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    val RESULT_LOAD_IMAGE: Int = 101
    val TAKE_PHOTO_CODE: Int = 102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_end)
        // The camera may outlive this activity, so its file path comes back from the saved state.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath") ?: ""

        //region Toolbar Configure

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        val mTitle = resources.getString(R.string.DayEnd)

        val textView = TextView(applicationContext)
        textView.text = mTitle
        textView.textSize = 16f
        textView.isAllCaps = true
        textView.setTextColor(Color.WHITE)

        // A plain white, all-caps text view replaces the default title; the !! throws if the theme
        // gives no action bar.
        supportActionBar!!.customView = textView

        //endregion

        TxtOdoEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any non-empty end reading recomputes trip and amount; clearing it sets the trip to 0
            // but leaves the amount text as it was.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    calculateTotal()
                } else {
                    TxtDsrOdoTrip.setText("0")
                }
            }
        })

        TxtDsrOdoRate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clearing the rate sets the amount to 0; any other text recomputes both totals.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    calculateTotal()
                } else {
                    TxtDsrOdoAmt.setText("0")
                }
            }
        })


        sharedPreferences = this.getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)
        DsrId = sharedPreferences.getString("com.example.sfaDsrId", "0")!!.toInt()
        DsrOdoStart = sharedPreferences.getString("com.example.sfaDsrOdoStart", "0")!!.toInt()
        DsrOdoEnd = sharedPreferences.getString("com.example.sfaDsrOdoEnd", "0")!!.toInt()
        DsrOdoTrip = sharedPreferences.getString("com.example.sfaDsrOdoTrip", "0")!!.toInt()
        // The rate comes from the database entry for the stored expense id, not from a stored
        // rate.
        DsrOdoRate = dBHandler.getExpenseHeadRate(sharedPreferences.getString("com.example.sfaVstExpenseId", "0")!!.toInt())
        DsrOdoAmt = sharedPreferences.getString("com.example.sfaDsrOdoAmt", "0")!!.toDouble()

        // Each setText fires its watcher, so calculateTotal runs mid-fill, but the stored trip and
        // amount are written afterwards and overwrite what it computed. Example: start 1000 and
        // end 1100 give a computed trip of 100, which a stored trip of 90 then replaces.
        TxtOdoStart.setText(DsrOdoStart.toString())
        TxtOdoEnd.setText(DsrOdoEnd.toString())
        TxtDsrOdoTrip.setText(DsrOdoTrip.toString())
        TxtDsrOdoRate.setText(DsrOdoRate.toString())
        TxtDsrOdoAmt.setText(DsrOdoAmt.toString())

        // A non-zero stored end reading means the trip is already ended: the saved photo is shown,
        // the form is locked, and the photo button gets no click handler.
        if (DsrOdoEnd != 0) {
            Picasso.get().load("https://sfa-server.example//AppImg/DsrOdoEnd//${DsrId}.jpg").into(BtnPhoto)
            TxtOdoEnd.isEnabled = false
            BtnSubmit.visibility = View.GONE
        } else {
            TxtOdoStart.isEnabled = false
            TxtOdoEnd.requestFocus()
            BtnPhoto.setOnClickListener { selectImage(this) }
        }



        // Checks run in this order and the first failure stops: photo present, end reading not
        // blank, rate not blank, end reading a valid integer, end not below start, then network.
        BtnSubmit.setOnClickListener {

            if (base64Encode.isNullOrBlank()) {
                UtilityFunctions.showAlertOnActivity(this,getString(R.string.pls_add_photo),getString(R.string.ok),"",false,true,{},{})
                return@setOnClickListener
            }
            val odoEndText = TxtOdoEnd.text.toString()
            if (odoEndText.trim().isEmpty()) {
                TxtOdoEnd.error = resources.getString(R.string.Requiredfield)
                TxtOdoEnd.requestFocus()
                return@setOnClickListener

            }
            val rateText = TxtDsrOdoRate.text.toString()
            if (rateText.trim().isEmpty()) {
                TxtDsrOdoRate.error = resources.getString(R.string.Requiredfield)
                TxtDsrOdoRate.requestFocus()
                return@setOnClickListener

            }
            // A reading that is not a whole number (e.g. too many digits) gets a field error.
            if (TxtOdoEnd.text.toString().toIntOrNull() == null) {
                TxtOdoEnd.error = resources.getString(R.string.InvalidReading)
                TxtOdoEnd.requestFocus()
                return@setOnClickListener
            }
            // Example: start 1200 with end 1150 is refused; end 1200 passes, giving a trip of 0.
            if (TxtOdoEnd.text.toString().toInt() < TxtOdoStart.text.toString().toInt()) {
                TxtOdoEnd.error = resources.getString(R.string.TripStartMustBeSmall)
                TxtOdoEnd.requestFocus()
                return@setOnClickListener
            } else {


                // The save needs a connection; offline only an error dialog is shown.
                if (ConnectivityReceiver.isConnected()) {

                    // Two confirmations are nested, so the update task starts only after yes on
                    // both; no on either does nothing.
                    UtilityFunctions.showAlertOnActivity(this,resources.getString(R.string.YouCantEditThisAfterSave),resources.getString(R.string.yes),resources.getString(R.string.no),true,false,{
                        UtilityFunctions.showAlertOnActivity(this,resources.getString(R.string.are_you_sure),resources.getString(R.string.yes),resources.getString(R.string.no),true,false,{
                            DsrUpdateBackground().execute()
                        },{})
                    },{})
                } else {
                    ConnectivityReceiver.errorDialog(this)
                }


            }
        }
    }

    /**
     * Both branches stage the image as the trip-end file named "0", decode it, and encode it as
     * quality-100 JPEG. Output over 500000 bytes is scaled down once and re-encoded, and the
     * scaled bytes are not checked again. The final bytes become base64Encode and the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage = data.data
            val filePath = arrayOf(MediaStore.Images.Media.DATA)
            // Asks the media store for the file path column of the picked image; the !! throws if
            // the query returns no cursor.
            val c = contentResolver.query(selectedImage!!, filePath, null, null, null)!!
            c.moveToFirst()
            val columnIndex = c.getColumnIndex(filePath[0])
            val picturePath = c.getString(columnIndex)
            c.close()


            // A pick without a file path (e.g. a cloud-backed image) is first read through its URI.
            val fileImage = UtilityFunctions.pickedImageFile(this, picturePath, selectedImage)
            // The staging name is "0" because the server name is only known once DsrUpdate
            // succeeds, when the file is copied under that name.
            fileImage.copyTo(UtilityFunctions.TripEndImage(baseContext, "0"), true)
            var thumbnail = UtilityFunctions.decodeFile(fileImage)
            val baos = ByteArrayOutputStream()
            val baos2 = ByteArrayOutputStream()
            thumbnail!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val b = baos.toByteArray()
            // Example: a 750000-byte encode is scaled and re-encoded, while a 400000-byte encode
            // is sent as it is.
            if (b.size > 500000) {
                thumbnail = UtilityFunctions.scaleDownBitmapJBL(thumbnail)
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos2)
                val imageBytes = baos2.toByteArray()
                base64Encode = Base64.encodeToString(imageBytes, Base64.DEFAULT)

            } else {
                base64Encode = Base64.encodeToString(b, Base64.DEFAULT)
            }
            BtnPhoto.setImageBitmap(thumbnail)
        } else if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {

            val baos = ByteArrayOutputStream()

            val baos2 = ByteArrayOutputStream()

            val fileImage = File(mCurrentPhotoPath)
            fileImage.copyTo(UtilityFunctions.TripEndImage(baseContext, "0"), true)
            var thumbnail = UtilityFunctions.decodeFile(fileImage)
            // The camera's own file is removed once copied and decoded; only the staged copy
            // remains on disk.
            fileImage.delete()
            thumbnail!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val b = baos.toByteArray()

            if (b.size > 500000) {
                thumbnail = UtilityFunctions.scaleDownBitmapJBL(thumbnail)
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos2)
                val imageBytes = baos2.toByteArray()
                base64Encode = Base64.encodeToString(imageBytes, Base64.DEFAULT)

            } else {
                base64Encode = Base64.encodeToString(b, Base64.DEFAULT)
            }
            BtnPhoto.setImageBitmap(thumbnail)
        }

    }

    /**
     * Offers camera, gallery or cancel; the tapped item is found by comparing its label with the
     * same string resources.
     */
    private fun selectImage(context: Context) {

        val text1 = getString(R.string.take_photo)
        val text2 = context.resources.getString(R.string.choose_from_gallery)
        val text3 = context.resources.getString(R.string.cancel)

        val options = arrayOf<CharSequence>(text1, text2, text3)

        val builder = AlertDialog.Builder(context)
        builder.setTitle("")
        builder.setItems(options) { dialog, item ->
            if (options[item] == context.resources.getString(R.string.take_photo)) {

                //region take photo

                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                try {
                    val photoFile = UtilityFunctions.createImageFile(baseContext)

                    // The path is saved before the camera starts so onActivityResult can open the
                    // file, even after the activity is recreated.
                    mCurrentPhotoPath = photoFile.absolutePath
                    val photoURI = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", photoFile)

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(cameraIntent, TAKE_PHOTO_CODE)


                } catch (ex: IOException) {
                    // If the file cannot be created the camera is not started, and only the stack
                    // trace is printed.
                    ex.printStackTrace()
                }


                //endregion

            } else if (options[item] == context.resources.getString(R.string.choose_from_gallery)) {

                // region choose from gallery

                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE)
                //endregion

            } else if (options[item] == context.resources.getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Sends the end reading and rate for the stored trip id while a progress dialog is shown. On
     * success it moves the flow on to the image upload and the dashboard; on failure it shows an
     * alert.
     */
    inner class DsrUpdateBackground : AsyncTask<Void, Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()

            UtilityFunctions.showProgressDialog(this@TripEndActivity)

        }

        override fun doInBackground(vararg param: Void): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()

            // Reads the trip id from preferences again under the same key as onCreate, and sends
            // the field texts as typed.
            params["ArgDsrId"] = sharedPreferences.getString("com.example.sfaDsrId", "0")!!
            params["ArgDsrOdoEnd"] = TxtOdoEnd.text.toString()
            params["ArgDsrOdoRate"] = TxtDsrOdoRate.text.toString()

            // getting JSON string from URL

            return jsonParser.makeHttpRequest("https://sfa-server.example/sfa.asmx/DsrUpdate", "POST", params)
        }

        override fun onPostExecute(jsonData: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            if (jsonData != null) {
                try {
                    // Success is a status of "true", compared after trimming and ignoring case;
                    // "data" then names the sync entry, the saved file copy and the upload.
                    if (jsonData.getString("status").trim().equals("true", ignoreCase = true)) {


                        val insertImageSync = ImageSync()
                        insertImageSync.TYPE = "TRIPEND"
                        insertImageSync.IMAGENAME = jsonData.getString("data")
                        insertImageSync.SYNCYESNO = 0
                        // The sync entry is stored with SYNCYESNO 0 before the upload starts.
                        dBHandler.createImageSyncEntry(insertImageSync)
                        val fileImage = File(UtilityFunctions.TripEndImagePath(baseContext, "0"))
                        // A staging file gone since the pick (e.g. storage cleared) is not copied;
                        // the upload sends the photo from memory.
                        if (fileImage.exists()) fileImage.copyTo(UtilityFunctions.TripEndImage(baseContext, jsonData.getString("data")), true)

                        // The upload runs on its own after this activity finishes, reading
                        // base64Encode from this instance.
                        DsrEndImgUpdateBackground(jsonData.getString("data")).execute()
                        BtnSubmit.visibility = View.GONE
                        TxtOdoEnd.isEnabled = false
                        Toast.makeText(applicationContext, R.string.savesuccess, Toast.LENGTH_SHORT).show()


                        // The trip id is reset to "0" only after a successful save.
                        val editor = sharedPreferences.edit()
                        editor.putString("com.example.sfaDsrId", "0")
                        editor.apply()
                        startActivity(Intent(this@TripEndActivity, DashBoardActivity::class.java))
                        finish()
                    } else {
                        UtilityFunctions.showAlertOnActivity(this@TripEndActivity,jsonData.getString("message"),getString(R.string.ok),"",false,false,{},{})
                    }

                } catch (e: JSONException) {
                    // A reply missing "status", "data" or "message" is only logged; no dialog
                    // appears.
                    e.printStackTrace()
                }

            } else {
                // A null reply from the request shows the save-failed alert.
                UtilityFunctions.showAlertOnActivity(this@TripEndActivity,getString(R.string.savefailed),getString(R.string.ok),"",false,false,{},{})
            }
        }
    }

    /**
     * Sends the base64 photo under the name the server returned; on success it deletes the local
     * copy saved under that name, otherwise it shows the server message or a save-failed alert.
     */
    inner class DsrEndImgUpdateBackground(var dsrId: String): AsyncTask<Void, Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg param: Void): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()

            params["ArgDsrId"] = dsrId
            params["ArgDsrOdoEndBase64"] = base64Encode.toString()


            // getting JSON string from URL

            return jsonParser.makeHttpRequest("https://sfa-server.example/sfa.asmx/DsrEndImgUpdate", "POST", params)
        }

        override fun onPostExecute(jsonData: JSONObject?) {

            if (jsonData != null) {
                try {
                    if (jsonData.getString("status").trim().equals("true", ignoreCase = true)) {

                        Toast.makeText(applicationContext, R.string.savesuccess, Toast.LENGTH_SHORT).show()


                        val fileImage = File(UtilityFunctions.TripEndImagePath(baseContext, dsrId))
                        // Only the copy named after the server name is removed; the staging file
                        // named "0" is left in place.
                        fileImage.delete()



                    } else {
                        UtilityFunctions.showAlertOnActivity(this@TripEndActivity,jsonData.getString("message"),getString(R.string.ok),"",false,false,{},{})
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                try {
                    // Kept in a try block because the activity may already be finished when this
                    // reply arrives.
                    UtilityFunctions.showAlertOnActivity(this@TripEndActivity,getString(R.string.savefailed),getString(R.string.ok),"",false,false,{},{})
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Trip is end minus start, and amount is trip times rate; each step has its own try, so a bad
     * integer keeps the old trip text while the amount is still computed from it. Example: start
     * 1200, end 1350 and rate 2.5 give a trip of 150 and an amount of 375.0.
     */
    fun calculateTotal() {
        try {
            TxtDsrOdoTrip.setText((TxtOdoEnd.text.toString().toInt() - TxtOdoStart.text.toString().toInt()).toString())
        } catch (ex: NumberFormatException) {
        }

        try {
            TxtDsrOdoAmt.setText((TxtDsrOdoTrip.text.toString().toDouble() * TxtDsrOdoRate.text.toString().toDouble()).toString())
        } catch (ex: NumberFormatException) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the camera file path, which onCreate reads back if the activity is recreated while
        // the camera is open.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
