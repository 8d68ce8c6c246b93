/*
 * Runs the day-start screen, where the user attaches an odometer photo, enters the starting
 * odometer reading and picks a route, then submits. Photos come from the camera or the gallery
 * through onActivityResult. It copies the source to a staging file named "0", shrinks an oversized
 * JPEG and keeps its Base64 text in base64Encode. Submitting checks the inputs in a fixed order
 * and asks twice for confirmation before DsrAddBackground posts the reading and route. On success
 * that task stores the returned DSR id in shared preferences, copies the staging image under that
 * id and starts DsrStartImgUpdateBackground to upload the photo. A stored non-zero DSR id makes
 * onCreate show the saved day read-only.
 */
package com.fendevik.sfa.main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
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
import org.json.JSONException
import org.json.JSONObject

class TripStartActivity : AppCompatActivity() {

    /**
     * Filled from the database each time the route dialog opens and null until then.
     */
    private var routeMasterArrayList: List<RouteMaster>? = null
    /**
     * Id of the chosen route, where 0 means none is chosen and blocks submission. In the read-only
     * branch it stays 0, because the route button gets no listener there.
     */
    private var selectedRoute: Long = 0
    /**
     * JPEG bytes of the current photo as Base64 text. Null or blank blocks submission, and the
     * upload task still reads this field after the activity has finished.
     */
    var base64Encode: String? = null
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Absolute path of the file the camera writes to. It is set just before the camera launches,
     * read back in onActivityResult, and empty until a photo is requested.
     */
    var mCurrentPhotoPath: String = ""
    /**
     * This code and TAKE_PHOTO_CODE tell onActivityResult which picker returned, so the two must
     * differ.
     */
    val RESULT_LOAD_IMAGE = 101
    val TAKE_PHOTO_CODE = 102
    /**
     * Built with this activity as its context when the instance is constructed.
     */
    private val dBHandler = DBHandler(this)
    /**
     * Day id read from preferences in onCreate, where a non-zero value means the day has already
     * been started.
     */
    var dsrId = 0
    var dsrOdoStart = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_start)
        // The camera may outlive this activity, so its file path comes back from the saved state.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath") ?: ""
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val customTitleName = resources.getString(R.string.DayStart)
        val toolbarText = TextView(applicationContext)
        toolbarText.text = customTitleName
        toolbarText.textSize = 16f
        toolbarText.isAllCaps = true
        toolbarText.setTextColor(Color.WHITE)
        supportActionBar!!.customView = toolbarText
        sharedPreferences = getSharedPreferences("com.example.sfaprefs", Context.MODE_PRIVATE)
        // With no routes stored, the dashboard is opened, but this activity is not finished, so
        // the rest of onCreate still runs.
        if (dBHandler.fetchRoutesCount() <= 0) {
            val i = Intent(this@TripStartActivity, DashBoardActivity::class.java)
            startActivity(i)
        }
        // Both values are stored as strings and must be decimal integers, or parseInt throws. A
        // missing key gives "0", which selects the editable branch.
        val dsrId = sharedPreferences.getString("com.example.sfaDsrId", "0")
        this.dsrId = Integer.parseInt(dsrId!!)
        val dsrOdoStart = sharedPreferences.getString("com.example.sfaDsrOdoStart", "0")
        this.dsrOdoStart = Integer.parseInt(dsrOdoStart!!)
        // The read-only branch shows the saved day. The photo is fetched from the server by DSR id
        // rather than from a local file, and the reading, submit button and route name are locked.
        if (this@TripStartActivity.dsrId != 0) {

            Picasso.get().load("https://sfa-server.example//AppImg/DsrOdoStart/" + "/" + this@TripStartActivity.dsrId + ".jpg").into(findViewById<AppCompatImageView>(R.id.BtnPhoto))
            findViewById<AppCompatEditText>(R.id.TxtOdoStart).setText(this.dsrOdoStart.toString().trim { it <= ' ' })
            findViewById<AppCompatEditText>(R.id.TxtOdoStart).setEnabled(false)
            findViewById<AppCompatButton>(R.id.BtnSubmit).setVisibility(View.GONE)
            findViewById<AppCompatButton>(R.id.routeButton).setText(sharedPreferences.getString("com.example.sfaDsrMasterRouteName","")!!)
            findViewById<AppCompatButton>(R.id.routeButton).setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        } else {
            // The editable branch wires up the photo picker and the route dialog.
            findViewById<AppCompatImageView>(R.id.BtnPhoto).setOnClickListener { selectImage(this@TripStartActivity) }
            findViewById<AppCompatButton>(R.id.routeButton).setOnClickListener {
                var dialg = Dialog(this)
                dialg.setCancelable(false)
                dialg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialg.window!!.getAttributes().windowAnimations = R.style.DialogAnimation
                dialg.setContentView(R.layout.dialog_dropdown)
                // The window's own params are copied, set to wrap content and applied only after
                // show(), so the dialog takes its content's size.
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialg.window!!.attributes)
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialg.show()
                dialg.window!!.attributes = lp
                // Routes are reread on every opening, so routes stored in the meantime appear.
                routeMasterArrayList = dBHandler.fetchRoutes()
                val routeAdapter = MainActivity.RouteAdapter(routeMasterArrayList!!, this@TripStartActivity)
                val listview = dialg.findViewById<ListView>(R.id.select_listview)
                listview.setAdapter(routeAdapter)

                // click event
                listview.onItemClickListener = OnItemClickListener { parent, v, position, id -> // list item clicked
                    val selectedItem = parent.getItemAtPosition(position) as RouteMaster
                    findViewById<AppCompatButton>(R.id.routeButton).setText(selectedItem.routeMName)
                    findViewById<AppCompatButton>(R.id.routeButton).setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
                    // routeMId must be non-null, or the !! throws when the item is tapped.
                    selectedRoute = selectedItem.routeMId!!
                    // The route is saved under both the day-route keys and the selected-route keys
                    // as soon as it is tapped, before any submit. A successful save in
                    // onPostExecute writes the day-route keys again.
                    val editor = sharedPreferences.edit()
                    editor.putString("com.example.sfaDsrMasterRouteId", selectedRoute.toString())
                    editor.putString("com.example.sfaDsrMasterRouteName", selectedItem.routeMName)

                    editor.putString("com.example.sfaSelectedRouteId", selectedRoute.toString())
                    editor.putString("com.example.sfaSelectedRouteName", selectedItem.routeMName)
                    editor.apply()
                    dialg.dismiss()
                }
                val titleMsg = dialg.findViewById<TextView>(R.id.select_title)
                titleMsg.text = resources.getString(R.string.select)
                val btnCancel = dialg.findViewById<Button>(R.id.cancel)
                btnCancel.setOnClickListener { dialg.dismiss() }
                // Back closes the dialog. The listener returns true for every key, so no key event
                // reaches the dialog's default handling.
                dialg.setOnKeyListener(DialogInterface.OnKeyListener { arg0, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialg.dismiss()
                    }
                    true
                })

            }
        }
        // The checks stop at the first failure, in this order: photo, empty reading, non-integer
        // reading, route, connectivity. The listener is set in both branches, but in read-only
        // mode the button is hidden.
        findViewById<AppCompatButton>(R.id.BtnSubmit).setOnClickListener {
            if (base64Encode.isNullOrBlank()) {
                UtilityFunctions.showAlertOnActivity(
                    this@TripStartActivity,
                    getString(R.string.pls_add_photo),
                    getString(R.string.ok),
                    "",
                    false,
                    true,
                    actionOk = {
                        //do nothing
                    },
                    actionCancel = {}
                )
            } else if (findViewById<AppCompatEditText>(R.id.TxtOdoStart).getText().toString().trim()
                    .isEmpty()
            ) {
                findViewById<AppCompatEditText>(R.id.TxtOdoStart).error = resources.getString(R.string.Requiredfield)
            } else if (findViewById<AppCompatEditText>(R.id.TxtOdoStart).getText().toString().toIntOrNull() == null) {
                // Later screens read the stored reading as a whole number, so no other is sent.
                findViewById<AppCompatEditText>(R.id.TxtOdoStart).error = resources.getString(R.string.InvalidReading)
            } else if (selectedRoute == 0L) {
                UtilityFunctions.showAlertOnActivity(
                    this@TripStartActivity,
                    getString(R.string.please_select_m_route),
                    getString(R.string.ok),
                    "",
                    false,
                    true,
                    actionOk = {
                        //do nothing
                    },
                    actionCancel = {}
                )
            } else if (ConnectivityReceiver.isConnected()) {
                // Two confirmations in a row must both be accepted before the request task starts.
                // Declining either leaves the form as it is.
                UtilityFunctions.showAlertOnActivity(
                    this@TripStartActivity,
                    resources.getString(R.string.YouCantEditThisAfterSave),
                    resources.getString(R.string.yes),
                    resources.getString(R.string.no),
                    true,
                    false,
                    actionOk = {
                        UtilityFunctions.showAlertOnActivity(
                            this@TripStartActivity,
                            resources.getString(R.string.are_you_sure),
                            resources.getString(R.string.yes),
                            resources.getString(R.string.no),
                            true,
                            false,
                            actionOk = {
                                DsrAddBackground().execute()
                            },
                            actionCancel = {
                            }
                        )
                    },
                    actionCancel = {}
                )
            } else {
                // Offline, nothing is sent and the form keeps its values.
                ConnectivityReceiver.errorDialog(this@TripStartActivity)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result matches neither branch and leaves the current photo and
        // base64Encode unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            val selectedImage: Uri = data.getData()!!
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Reads the MediaStore DATA column of the first row, which can be null.
            val cursor: Cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)!!
            cursor.moveToFirst()
            val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
            val picturePath: String? = cursor.getString(columnIndex)
            cursor.close()
            // A pick without a file path (e.g. a cloud-backed image) is first read through its URI.
            val imgSourceFile = UtilityFunctions.pickedImageFile(this, picturePath, selectedImage)
            // The staging copy "0" is overwritten by every new pick, so only the last photo is
            // kept.
            imgSourceFile.copyTo(UtilityFunctions.TripStartImage(baseContext, "0"), true)
            var decodedBitmap = UtilityFunctions.decodeFile(imgSourceFile)
            val jpegStream = ByteArrayOutputStream()
            val jpgArray = ByteArrayOutputStream()
            decodedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream)
            var imageBytes: ByteArray = jpegStream.toByteArray()
            // The JPEG is encoded at quality 100. If it is larger than 500,000 bytes (for example
            // 1,200,000), the bitmap is scaled down once and re-encoded, and that result is kept
            // without a second size check.
            if (imageBytes.size > 500000) {
                decodedBitmap = UtilityFunctions.scaleDownBitmapJBL(decodedBitmap)
                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpgArray)
                imageBytes = jpgArray.toByteArray()
            }
            // Base64.DEFAULT wraps its output with line breaks, and this string is exactly what
            // the upload task posts.
            base64Encode = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            // The preview shows the bitmap that was encoded, which is the scaled one when the
            // limit was exceeded.
            findViewById<AppCompatImageView>(R.id.BtnPhoto).setImageBitmap(decodedBitmap)
        } else if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            val jpegStream = ByteArrayOutputStream()
            val jpgArray = ByteArrayOutputStream()
            // This is decoded before the try block because the file at this path is deleted inside
            // it.
            var decodedBitmap = UtilityFunctions.decodeFile(File(mCurrentPhotoPath))
            try {
                val imgSourceFile = File(mCurrentPhotoPath)
                imgSourceFile.copyTo(UtilityFunctions.TripStartImage(baseContext, "0"), true)
                val file = File(mCurrentPhotoPath)
                // The camera's temporary file is removed once its copy is in the staging slot. If
                // the copy fails, the exception skips the delete and the file remains, and the
                // photo is not taken, so the user is told and takes it again.
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(applicationContext, R.string.Imagesavefailed, Toast.LENGTH_SHORT).show()
                // Returning here leaves any earlier photo's base64Encode and preview in place.
                return
            }
            // This uses the same 500,000-byte limit and single scale-down as the gallery branch.
            decodedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream)
            var imageBytes: ByteArray = jpegStream.toByteArray()
            if (imageBytes.size > 500000) {
                decodedBitmap = UtilityFunctions.scaleDownBitmapJBL(decodedBitmap)
                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpgArray)
                imageBytes = jpgArray.toByteArray()
            }
            base64Encode = Base64.encodeToString(imageBytes, Base64.DEFAULT)

            findViewById<AppCompatImageView>(R.id.BtnPhoto).setImageBitmap(decodedBitmap)
        }
    }

    /**
     * Offers camera, gallery or cancel. The tapped option is identified by comparing its label
     * with the same string resources, so the three labels must differ.
     */
    private fun selectImage(context: Context) {
        val options =
            arrayOf<CharSequence>(getString(R.string.take_photo),
                context.resources.getString(R.string.choose_from_gallery),
                context.resources.getString(R.string.cancel)
            )
        val builder = AlertDialog.Builder(context)
        builder.setTitle("")
        builder.setItems(options) { dialog, which ->
            if (options[which] == context.resources.getString(R.string.take_photo)) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                try {
                    val photoFile = UtilityFunctions.createImageFile(baseContext)
                    // The path is recorded before launch so that onActivityResult can find the
                    // file, including after a restore through onSaveInstanceState.
                    mCurrentPhotoPath = photoFile.absolutePath
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for this app. The camera writes through the content
                    // URI it returns.
                    val photoURI = FileProvider.getUriForFile(this@TripStartActivity, applicationContext.packageName+".provider", photoFile)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(intent, TAKE_PHOTO_CODE)

                } catch (ex: IOException) {
                    // When the file cannot be created, the camera is not launched and the user
                    // sees nothing.
                    ex.printStackTrace()
                }
            } else if (options[which] ==
                context.resources.getString(R.string.choose_from_gallery)
            ) {
                val goToGallery =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(goToGallery, RESULT_LOAD_IMAGE)
            } else if (options[which] == context.resources.getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Posts the start of the day. The progress dialog shown in onPreExecute is hidden at the start
     * of onPostExecute, whatever the outcome.
     */
    inner class DsrAddBackground :
        AsyncTask<Void?, Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@TripStartActivity);
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {

            // Building Parameters
            val jParser = JsonParser()
            // Sends the user id, the typed reading and the selected route id, all as strings. A
            // missing user id is sent as an empty string.
            val argsDict: HashMap<String, String> = HashMap()
            argsDict["ArgDsrSusrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            argsDict["ArgDsrOdoStart"] =
                findViewById<AppCompatEditText>(R.id.TxtOdoStart).getText().toString()
            argsDict["ArgDsrMasterRouteId"] = selectedRoute.toString()
            // The returned JSONObject goes to onPostExecute, which treats null as a failed save.
            return jParser.makeHttpRequest(
                "https://sfa-server.example/sfa.asmx/DsrAdd",
                "POST",
                argsDict
            )
        }

        override fun onPostExecute(json: JSONObject?) {
            UtilityFunctions.hideProgressDialog();
            if (json != null) {
                try {
                    // A missing status or data key throws JSONException, which is caught below and
                    // only printed.
                    val status = json.getString("status")
                    // Status is trimmed and compared case-insensitively, so " TRUE " counts as
                    // success.
                    if (status.trim { it <= ' ' }
                            .equals("true", ignoreCase = true)) {
                        findViewById<AppCompatButton>(R.id.BtnSubmit).setVisibility(View.GONE)
                        findViewById<AppCompatEditText>(R.id.TxtOdoStart).setEnabled(false)


                        // The returned data value becomes the DSR id, which onCreate parses on the
                        // next visit to show the read-only view. apply() updates the in-memory
                        // preferences at once, so the upload task started below already reads the
                        // new id.
                        val editor = sharedPreferences.edit()
                        editor.putString("com.example.sfaDsrId", json.getString("data"))
                        editor.putString("com.example.sfaDsrOdoStart", findViewById<AppCompatEditText>(R.id.TxtOdoStart).getText().toString())
                        editor.putString("com.example.sfaDsrMasterRouteId", selectedRoute.toString())
                        editor.putString("com.example.sfaDsrMasterRouteName", findViewById<AppCompatButton>(R.id.routeButton).getText().toString())
                        editor.apply()
                        Toast.makeText(applicationContext, R.string.savesuccess, Toast.LENGTH_SHORT).show()
                        // Records a sync row for this TRIPSTART image under the DSR id, with
                        // SYNCYESNO set to 0.
                        val imgObj = ImageSync()
                        imgObj.TYPE = "TRIPSTART"
                        imgObj.IMAGENAME = json.getString("data")
                        imgObj.SYNCYESNO = 0
                        dBHandler.createImageSyncEntry(imgObj)
                        val path = UtilityFunctions.TripStartImagePath(baseContext, "0")
                        val file = File(path)
                        // The staging image "0" is copied to a file named after the DSR id, which
                        // the upload task deletes on success. A staging file gone since the pick
                        // (e.g. storage cleared) is not copied; the upload below sends the photo
                        // from memory.
                        if (file.exists()) file.copyTo(UtilityFunctions.TripStartImage(baseContext, json.getString("data")), true)
                        // The upload runs after finish(). It reads base64Encode and the
                        // preferences from this instance and uses applicationContext for its
                        // toasts.
                        DsrStartImgUpdateBackground().execute()
                        finish()
                    } else {
                        // On a false status the server's message is shown, and the form stays
                        // editable for another try.
                        UtilityFunctions.showAlertOnActivity(
                            this@TripStartActivity,
                            json.getString("message"),
                            getString(R.string.ok),
                            "",
                            false,
                            false,
                            actionOk = {
                                //do nothing
                            },
                            actionCancel = {}
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                // A null result from the request is reported as a failed save.
                UtilityFunctions.showAlertOnActivity(
                    this@TripStartActivity,
                    getString(R.string.savefailed),
                    getString(R.string.ok),
                    "",
                    false,
                    false,
                    actionOk = {
                        //do nothing
                    },
                    actionCancel = {}
                )
            }
        }
    }

    /**
     * Uploads the photo for the stored DSR id without a progress dialog, since the activity has
     * usually finished by then.
     */
    private inner class DsrStartImgUpdateBackground :
        AsyncTask<Void?, Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {

            // Building Parameters
            val jParser = JsonParser()
            val argsDict: HashMap<String, String> = HashMap()
            // The id comes from the preferences written by DsrAddBackground.onPostExecute, so this
            // task must start after that write.
            argsDict["ArgDsrId"] = sharedPreferences.getString("com.example.sfaDsrId", "")!!
            argsDict["ArgDsrOdoStartBase64"] = base64Encode.toString()
            return jParser.makeHttpRequest(
                "https://sfa-server.example/sfa.asmx/DsrStartImgUpdate",
                "POST",
                argsDict
            )
        }

        override fun onPostExecute(json: JSONObject?) {
            if (json != null) {
                try {
                    val status: String? = json.getString("status")
                    if (status?.trim { it <= ' ' }
                            .equals("true", ignoreCase = true)) {
                        Toast.makeText(applicationContext, R.string.savesuccess, Toast.LENGTH_SHORT).show()
                        // On success, the copy named after the DSR id is deleted. On a false
                        // status or a null result it stays on disk.
                        val path = UtilityFunctions.TripStartImagePath(baseContext, (sharedPreferences.getString("com.example.sfaDsrId", ""))!!)
                        var file = File(path)
                        file.delete()
                    } else {
                        Toast.makeText(applicationContext, json.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(applicationContext, getString(R.string.savefailed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Stores the camera path so that the restore in onCreate can find the photo after the activity
     * is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
