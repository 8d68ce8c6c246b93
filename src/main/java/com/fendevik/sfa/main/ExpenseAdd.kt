/*
 * Collects one expense claim (route, expense head, amount, remarks and an optional photo) and
 * submits it to a web service through a chain of background tasks. The Save handler checks the
 * form and asks for confirmation twice. It then runs the master task, which stores the returned
 * voucher id in EvmID and starts the details task. When the details save succeeds, the staged
 * photo file is copied under the returned detail id and the upload task starts; that task deletes
 * the copy once the server accepts it. Photos from the camera or gallery are staged under the slot
 * "0", encoded as JPEG and kept as Base64 in base64Encode. The route and expense head come from
 * the local database through pick-list dialogs that set selectedRoute and selectedExpenseId, where
 * 0 means nothing is chosen.
 */
package com.fendevik.sfa.main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.fendevik.sfa.R
import com.fendevik.sfa.classes.ExpenseHead
import com.fendevik.sfa.util.ConnectivityReceiver
import com.fendevik.sfa.util.Constants
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class ExpenseAdd : AppCompatActivity() {
    private lateinit var sharedPreferences: SharedPreferences
    private val dbHandler = DBHandler(this)
    /**
     * Voucher master id returned by the master task. It stays 0 until a master call succeeds, and
     * the details task sends it as ArgEvdEvmID.
     */
    var EvmID: Int = 0
    private var routeMasterArrayList: MutableList<RouteMaster>? = null
    /**
     * Id of the route picked in the route dialog. 0 means none is picked, which the Save handler
     * rejects.
     */
    private var selectedRoute: Long = 0
    private var expenseHeadArrayList: MutableList<ExpenseHead>? = null
    /**
     * Id of the picked expense head. 0 means none is picked, which blocks Save.
     */
    private var selectedExpenseId: Int = 0

    /**
     * Base64 JPEG of the current photo, set in onActivityResult and set back to null after a
     * detail save succeeds. A null or blank value blocks Save unless ChkImageExist is checked.
     */
    var base64Encode: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_add)
        // The camera may outlive this activity, so its file path comes back from the saved state.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath") ?: ""
        // The title is shown as a custom white, all-caps TextView in place of the default action
        // bar title.
        val str: String = resources.getString(R.string.AddExpense)
        val textView = TextView(applicationContext)
        textView.text = str
        textView.textSize = 16f
        textView.isAllCaps = true
        textView.setTextColor(Color.WHITE)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.customView = textView
        sharedPreferences = getSharedPreferences(Constants.PrefsConstants.NAME, Context.MODE_PRIVATE)

        // The dashboard is started when either local count is zero or less. The setup below still
        // runs either way.
        if (dbHandler.fetchRoutesCount() <= 0L || dbHandler.fetchShopsCount() <= 0L) {
            startActivity(Intent(this, DashBoardActivity::class.java))
        }

        ConnectivityReceiver.isConnected()
        findViewById<View>(R.id.BtnSave).setOnClickListener {
            // Checks run in this order and stop at the first failure: photo (or the checkbox
            // saying an image exists), amount present, amount above zero, remarks, route, expense
            // head, then network. Field errors are set on the field itself, and the rest show as
            // alerts.
            if ( base64Encode.isNullOrBlank()&& !findViewById<CheckBox>(R.id.ChkImageExist).isChecked) {
                UtilityFunctions.showAlertOnActivity(
                    this,
                    getString(R.string.pls_add_photo),
                    getString(R.string.ok),
                    "",
                    false,
                    true,
                    {

                    },
                    {

                    }
                )
            } else if (findViewById<AppCompatEditText>(R.id.TxtOtherExpense).text.toString().trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtOtherExpense).error = this.resources.getString(R.string.Requiredfield)
            } else if ((findViewById<AppCompatEditText>(R.id.TxtOtherExpense).text.toString().toDoubleOrNull() ?: 0.0) <= 0.0) {
                findViewById<AppCompatEditText>(R.id.TxtOtherExpense).error = this.resources.getString(R.string.MustBeGratherthanZero)
            } else if (findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString().trim().isEmpty()) {
                findViewById<AppCompatEditText>(R.id.TxtRemarks).error = this.resources.getString(R.string.Requiredfield)
            } else if (selectedRoute == 0L) {
                UtilityFunctions.showAlertOnActivity(
                    this,
                    getString(R.string.please_select_m_route),
                    getString(R.string.ok),
                    "",
                    false,
                    true,
                    {

                    },
                    {

                    }
                )
            } else if (selectedExpenseId == 0) {
                UtilityFunctions.showAlertOnActivity(
                    this,
                    getString(R.string.please_select_expense),
                    getString(R.string.ok),
                    "",
                    false,
                    true,
                    {

                    },
                    {

                    }
                )
            } else if (ConnectivityReceiver.isConnected()) {
                // Two yes/no confirmations in a row. Only yes on both starts the master task,
                // which in turn starts the details save.
                UtilityFunctions.showAlertOnActivity(
                    this, resources.getString(com.fendevik.sfa.R.string.YouCantEditThisAfterSave),
                    resources.getString(com.fendevik.sfa.R.string.yes), resources.getString(com.fendevik.sfa.R.string.no), true, false,
                    {
                        UtilityFunctions.showAlertOnActivity(
                            this, resources.getString(com.fendevik.sfa.R.string.are_you_sure),
                            resources.getString(com.fendevik.sfa.R.string.yes), resources.getString(com.fendevik.sfa.R.string.no), true, false,
                            {
                                ExpenseVoucherMasterInsertOrGetBackground().execute()
                            },
                            {

                            }
                        )
                    },
                    {

                    }
                )
            } else ConnectivityReceiver.errorDialog(this)
        }

        findViewById<View>(R.id.BtnPhoto).setOnClickListener {
            selectImage(this)
        }

        findViewById<View>(R.id.routeButton).setOnClickListener {
            val dialog: Dialog
            dialog = Dialog(this)
            // The dialog is not cancelable, so it closes only through an item pick, the cancel
            // button or the back key handled below.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.dialog_dropdown)

            // Width and height are set to wrap content on a copy of the window attributes, and the
            // copy is applied once the dialog is showing.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window!!.attributes)
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window!!.attributes = lp
            // Routes are read from the database again on every open, and the list field is
            // replaced by the fresh result.
            routeMasterArrayList = dbHandler.fetchRoutes()
            val listview = dialog.findViewById<ListView>(R.id.select_listview)
            val adapter = MainActivity.RouteAdapter(routeMasterArrayList!!, this)
            listview.adapter = adapter
            listview.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val dataModel = parent.getItemAtPosition(position) as RouteMaster
                findViewById<Button>(R.id.routeButton).text = dataModel.routeMName
                findViewById<Button>(R.id.routeButton).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))

                // routeMId is forced non-null here. The picked id becomes selectedRoute, which
                // Save checks against 0.
                selectedRoute = dataModel.routeMId!!
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.select_title).text = resources.getString(com.fendevik.sfa.R.string.select)
            dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.dismiss() }
            // Every key event is consumed by returning true, and only the back key dismisses the
            // dialog.
            dialog.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dialog.dismiss()

                return@setOnKeyListener true
            }
        }


        findViewById<View>(R.id.BtnExpenseHead).setOnClickListener {
            val dialog: Dialog
            dialog = Dialog(this)
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.dialog_dropdown)

            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window!!.attributes)
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.show()
            dialog.window!!.attributes = lp

            // Heads are filtered by an id stored in shared preferences as a string. It defaults to
            // "0" and must parse as an Int, or toInt throws.
            expenseHeadArrayList = dbHandler.fetchExpenseHeadNeeded(sharedPreferences.getString("com.example.sfaVstExpenseId", "0")!!.toInt())
            val listview = dialog.findViewById<ListView>(R.id.select_listview)
            val adapter = ExpenseHeadAdapter(expenseHeadArrayList!!, this)
            listview.adapter = adapter
            listview.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val dataModel = parent.getItemAtPosition(position) as ExpenseHead
                findViewById<Button>(R.id.BtnExpenseHead).text = dataModel.expenseHeadName
                findViewById<Button>(R.id.BtnExpenseHead).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                selectedExpenseId = dataModel.expenseID!!
                // A head fixed by the company fills in its rate and locks the amount field, so the
                // user only types remarks.
                if (dataModel.expenseIsFixedByCompany!!) {
                    findViewById<AppCompatEditText>(R.id.TxtOtherExpense).setText(dataModel.rate.toString())
                    findViewById<AppCompatEditText>(R.id.TxtOtherExpense).isEnabled = false
                    findViewById<AppCompatEditText>(R.id.TxtRemarks).requestFocus()
                } else {
                    // For a head the user prices, the amount starts at 0.00, which the Save check
                    // rejects until a positive value is entered.
                    findViewById<AppCompatEditText>(R.id.TxtOtherExpense).setText("0.00")
                    findViewById<AppCompatEditText>(R.id.TxtOtherExpense).isEnabled = true
                    findViewById<AppCompatEditText>(R.id.TxtOtherExpense).requestFocus()
                }
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.select_title).text = resources.getString(com.fendevik.sfa.R.string.select)
            dialog.findViewById<Button>(R.id.cancel).setOnClickListener { dialog.dismiss() }
            dialog.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dialog.dismiss()

                return@setOnKeyListener true
            }
        }
    }

    /**
     * Request codes that let onActivityResult tell a gallery pick apart from a camera capture.
     */
    val RESULT_LOAD_IMAGE = 101
    val TAKE_PHOTO_CODE = 102
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result needs RESULT_OK and a non-null intent. A cancelled pick leaves
        // base64Encode and the thumbnail as they were.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImage = data.data
            // The DATA column gives a file system path, which is then opened as a plain File and
            // copied. A pick without one (e.g. a cloud-backed image) is first read through its URI.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
            cursor!!.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val Path = cursor.getString(columnIndex)
            cursor.close()
            val file = com.fendevik.sfa.util.UtilityFunctions.pickedImageFile(this, Path, selectedImage)
            // The picked file is copied to the staging slot "0" with overwrite on, so only the
            // latest photo stays staged.
            file.copyTo(com.fendevik.sfa.util.UtilityFunctions.ExpenseImage(baseContext, "0"), true)
            var bitmap: Bitmap? = com.fendevik.sfa.util.UtilityFunctions.decodeFile(file)
            val stream = ByteArrayOutputStream()
            val out: ByteArrayOutputStream?
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            out = ByteArrayOutputStream()
            var byteArray = stream.toByteArray()

            // Images over the size limit are scaled down and re-encoded
            if (byteArray.size > 500000) {
                // For example, a 750000-byte encoding is over 500000, so the scaled bitmap is
                // encoded again into out and that result replaces byteArray. The size of the
                // scaled encoding is not checked again.
                bitmap = com.fendevik.sfa.util.UtilityFunctions.scaleDownBitmapJBL(bitmap);
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byteArray = out.toByteArray();
            }
            // Base64.DEFAULT breaks the output into lines. This string is what the image upload
            // task sends.
            base64Encode = Base64.encodeToString(byteArray, Base64.DEFAULT)
            findViewById<AppCompatImageView>(R.id.BtnPhoto).setImageBitmap(bitmap)
        } else if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            val stream = ByteArrayOutputStream()
            val out: ByteArrayOutputStream?
            var bitmap: Bitmap? = null
            var byteArray: ByteArray? = null

            val file = File(mCurrentPhotoPath)
            bitmap = com.fendevik.sfa.util.UtilityFunctions.decodeFile(file)
            file.copyTo(com.fendevik.sfa.util.UtilityFunctions.ExpenseImage(baseContext, "0"), true)
            file.delete()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            out = ByteArrayOutputStream()

            byteArray = stream.toByteArray()
            if (byteArray.size > 500000) {
                bitmap = com.fendevik.sfa.util.UtilityFunctions.scaleDownBitmapJBL(bitmap);
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byteArray = out.toByteArray();
            }

            base64Encode = Base64.encodeToString(byteArray, Base64.DEFAULT)
            findViewById<AppCompatImageView>(R.id.BtnPhoto).setImageBitmap(bitmap)
        }
    }

    /**
     * Offers camera, gallery or cancel. The tapped option is matched by its displayed text against
     * the same string resources that built the list.
     */
    private fun selectImage(context: Context) {
        val options = arrayOf<CharSequence>(
            getString(com.fendevik.sfa.R.string.take_photo),
            context.resources.getString(com.fendevik.sfa.R.string.choose_from_gallery),
            context.resources.getString(com.fendevik.sfa.R.string.cancel)

        )
        val builder = AlertDialog.Builder(context)
        builder.setTitle("")
        builder.setItems(options) { dialog, item ->
            if (options[item] == context.resources.getString(com.fendevik.sfa.R.string.take_photo)) {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                try {
                    // The path is stored before launch so that onActivityResult can find the
                    // capture. If creating the file throws IOException, the trace is printed and
                    // the camera does not start.
                    val photoFile = com.fendevik.sfa.util.UtilityFunctions.createImageFile(baseContext)
                    mCurrentPhotoPath = photoFile.absolutePath
                    // The camera gets a content URI from the FileProvider whose authority is the
                    // package name plus ".provider", not a raw file path.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", photoFile))
                    this.startActivityForResult(cameraIntent, TAKE_PHOTO_CODE)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (options[item] == context.resources.getString(com.fendevik.sfa.R.string.choose_from_gallery)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, RESULT_LOAD_IMAGE)
            } else if (options[item] == context.resources.getString(com.fendevik.sfa.R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }


    /**
     * Absolute path of the file the camera writes to. It stays empty until a capture starts.
     */
    var mCurrentPhotoPath: String = ""

    /**
     * Stores the camera file path under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Sends the claim details under the EvmID set by the master task. On success it resets the
     * form and hands the photo to the upload task.
     */
    inner class ExpenseVoucherDetailsAddBackground : AsyncTask<Void?, Void?, JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@ExpenseAdd)
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val data = HashMap<String, String>()

            // The timestamp is taken when the request is built and is formatted with the app's
            // date-time format from Constants.
            val dateStr = Constants.PrefsConstants.JBLDateTimeFormat.format(Date())
            data["ArgEvdEvmID"] = EvmID.toString()
            data["ArgEvdDateStr"] = dateStr
            data["ArgEvdMasterRouteId"] = selectedRoute.toString()
            data["ArgEvdExpenseId"] = selectedExpenseId.toString()
            // Remarks and amount are sent as the untrimmed text on screen. The amount is the same
            // string that the Save check parsed.
            data["ArgEvdExpenseRemarks"] = findViewById<AppCompatEditText>(R.id.TxtRemarks).text.toString()
            data["ArgEvdClaimedAmount"] = findViewById<AppCompatEditText>(R.id.TxtOtherExpense).text.toString()
            // The checkbox is sent as "1" or "0", so the server knows when an image exists that
            // was not taken here.
            if (findViewById<CheckBox>(R.id.ChkImageExist).isChecked)
                data["ArgEvdIsImageExist"] = "1"
            else
                data["ArgEvdIsImageExist"] = "0"
            // The DSR id is always sent as "0".
            data["ArgEvdDsrId"] = "0"
            return jsonParser.makeHttpRequest("https://sfa-service.example/sfa.asmx/ExpenseVoucherDetailsAdd", "POST", data)
        }

        override fun onPostExecute(json: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            // A null reply shows the save-failed alert. A reply without "status" throws
            // JSONException; its trace is printed and no alert appears.
            if (json != null) {
                try {
                    val status = json.getString("status")
                    if (status.trim().equals("true", true)) {
                        // The remarks, thumbnail and photo are reset, and so is the amount unless a
                        // fixed head locks it. The chosen route and expense head stay, so a
                        // following save reuses them.
                        findViewById<AppCompatEditText>(R.id.TxtRemarks).setText("")
                        if (findViewById<AppCompatEditText>(R.id.TxtOtherExpense).isEnabled)
                            findViewById<AppCompatEditText>(R.id.TxtOtherExpense).setText("")
                        findViewById<AppCompatImageView>(R.id.BtnPhoto).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.camera))

                        Toast.makeText(applicationContext, R.string.savesuccess, Toast.LENGTH_SHORT).show()


                        // The photo was staged under the slot "0". It is copied to a file named
                        // after the detail id from "data" (e.g. "57") before the upload starts.
                        // The "0" slot is not removed, and the next pick overwrites it. A voucher
                        // saved without a photo has none to copy.
                        var file = File(com.fendevik.sfa.util.UtilityFunctions.ExpenseImagePath(baseContext, "0"))
                        if (file.exists()) file.copyTo(com.fendevik.sfa.util.UtilityFunctions.ExpenseImage(baseContext, json.getString("data")), true)
                        // The reply's data must be an integer string. It is the detail id that
                        // both names the copied photo file and keys the upload.
                        ExpenseVoucherDetailsAddImageBackground(json.getString("data").toInt()).execute()
                        // The upload task holds its own copy, so the next voucher needs a new photo.
                        base64Encode = null

                    } else {
                        // Any status other than true shows the server's message and leaves the
                        // form and the staged photo untouched.
                        UtilityFunctions.showAlertOnActivity(
                            this@ExpenseAdd,
                            json.getString("message"),
                            getString(com.fendevik.sfa.R.string.ok),
                            "",
                            false,
                            false,
                            {

                            },
                            {

                            }
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                UtilityFunctions.showAlertOnActivity(
                    this@ExpenseAdd,
                    getString(com.fendevik.sfa.R.string.savefailed),
                    getString(com.fendevik.sfa.R.string.ok),
                    "",
                    false,
                    false,
                    {

                    },
                    {

                    }
                )
            }
        }
    }


    /**
     * Uploads one photo for the detail row evdID and removes that row's local copy once the server
     * reports success.
     */
    private inner class ExpenseVoucherDetailsAddImageBackground(var evdID: Int) :
        AsyncTask<Void, Void, JSONObject?>() {
        // The photo is taken when the task is made, so the reset after the save does not change
        // what uploads.
        private val photo = base64Encode

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val data = HashMap<String, String>()

            data["ArgEvdID"] = evdID.toString()
            // photo.toString() sends the text "null" when no photo was staged, as when the
            // checkbox allowed Save without one.
            data["ArgEvdIDBase64"] = photo.toString()

            return jsonParser.makeHttpRequest(
                "https://sfa-service.example/sfa.asmx/ExpenseVoucherDetailsAddImage",
                "POST",
                data
            )
        }

        override fun onPostExecute(json: JSONObject?) {

            // The local file keyed by evdID is deleted only on a true status. A false status, a
            // null reply or a JSON error keeps it and shows only a toast or a trace.
            if (json != null) {
                try {
                    val status = json.getString("status")
                    if (status.trim().equals("true", true)) {
                        Toast.makeText(
                            applicationContext,
                            R.string.Imagesavesuccess,
                            Toast.LENGTH_SHORT
                        ).show()
                        var file = File(
                            com.fendevik.sfa.util.UtilityFunctions.ExpenseImagePath(
                                baseContext, evdID.toString()
                            )
                        )
                        file.delete()
                    } else {
                        Toast.makeText(
                            applicationContext, json.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            } else {
                Toast.makeText(
                    applicationContext, getString(com.fendevik.sfa.R.string.Imagesavefailed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * First step of a save. It sends the user id, and on a true status it stores the returned id
     * and starts the details task.
     */
    inner class ExpenseVoucherMasterInsertOrGetBackground : AsyncTask<Void?, Void?, JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@ExpenseAdd)
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val data = HashMap<String, String>()

            // The user id comes from shared preferences and defaults to an empty string when
            // absent.
            data["ArgEvmUsrId"] = sharedPreferences.getString("com.example.sfauser_id", "")!!
            return jsonParser.makeHttpRequest("https://sfa-service.example/sfa.asmx/ExpenseVoucherMasterInsertOrGet", "POST", data)
        }

        override fun onPostExecute(json: JSONObject?) {
            UtilityFunctions.hideProgressDialog()
            if (json != null) {
                try {
                    val status = json.getString("status")
                    if (status.trim().equals("true", true)) {
                        // EvmID must be set before the details task starts, because that task
                        // reads EvmID in doInBackground. Any status other than true stops the
                        // chain here and shows the server's message.
                        EvmID = json.getString("data").toInt()
                        ExpenseVoucherDetailsAddBackground().execute()
                    } else {
                        UtilityFunctions.showAlertOnActivity(this@ExpenseAdd, json.getString("message"), getString(com.fendevik.sfa.R.string.ok), "", false, false, {}, {})
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                // A null reply counts as a connection error, so no details request is made.
                UtilityFunctions.showAlertOnActivity(
                    this@ExpenseAdd,
                    getString(com.fendevik.sfa.R.string.connection_error),
                    getString(com.fendevik.sfa.R.string.ok),
                    "",
                    false,
                    false,
                    {

                    },
                    {

                    }
                )
            }
        }
    }

    /**
     * Lists expense heads by name in the built-in single-line row layout. It reuses rows through a
     * ViewHolder kept in each view's tag.
     */
    class ExpenseHeadAdapter(data: List<ExpenseHead>, context: Context) : ArrayAdapter<ExpenseHead>(context, android.R.layout.simple_list_item_1, data) {
        private class ViewHolder {
            internal var txtName: TextView? = null
        }

        private var lastPosition = -1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var dataModel = getItem(position)
            var viewHolder: ViewHolder? = null
            var view: View
            // A new row is inflated only when there is none to recycle. A recycled row already
            // carries its holder in tag.
            if (convertView == null) {
                viewHolder = ViewHolder()
                val inflater = LayoutInflater.from(context)
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false)


                viewHolder.txtName = view.findViewById<View>(android.R.id.text1) as TextView

                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView      }


            lastPosition = position
            if(viewHolder.txtName != null)
                // The name is read through a safe call, so a null item shows as empty text instead
                // of throwing.
                viewHolder.txtName!!.text = dataModel?.expenseHeadName

            return view
        }
    }
}
