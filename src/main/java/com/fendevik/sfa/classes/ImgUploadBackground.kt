/*
 * Uploads one queued image in the background and, once the server confirms, marks its database row
 * synced and deletes the local file. The ImageSync's TYPE picks both the local folder and the
 * endpoint. TRIPSTART and TRIPEND each have their own, and any other value is treated as an
 * expense image. doInBackground reads the file, JPEG-encodes it, shrinks it when it is too large,
 * Base64-encodes it and posts it with IMAGENAME as the ID argument. onPostExecute then runs on the
 * main thread with the parsed reply and acts only when its status field reads true.
 */
package com.fendevik.sfa.classes

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Base64
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class ImgUploadBackground
    (objImageSync: ImageSync, context: Context) : AsyncTask<Void, Void, JSONObject>() {
    internal var objImageSync: ImageSync
    internal var context: Context
    // Built from the same context in init and used only by onPostExecute to flag the row as
    // synced.
    var dBHandler: DBHandler

    init {
        this.objImageSync = objImageSync
        this.context = context
        dBHandler = DBHandler(this.context)
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    // Runs off the main thread and returns the server reply, or null when anything inside the try
    // block throws.
    override fun doInBackground(vararg param: Void): JSONObject? {

        val jsonParser = JsonParser()
        val args = HashMap<String, String>()
        // A null TYPE becomes the string "null" here, so it falls through to the expense folder.
        val imageFile = File(when (objImageSync.TYPE.toString()) {
            "TRIPSTART" -> UtilityFunctions.TripStartImagePath(context, objImageSync.IMAGENAME.toString())
            "TRIPEND" -> UtilityFunctions.TripEndImagePath(context, objImageSync.IMAGENAME.toString())
            else -> UtilityFunctions.ExpenseImagePath(context, objImageSync.IMAGENAME.toString()) })
        // If decoding yields null, the !! below throws inside the try, so the task returns null
        // and nothing is marked or deleted.
        val bitmap = UtilityFunctions.decodeFile(imageFile)
        // A second stream holds the rescaled output so its bytes are not appended after the
        // full-size JPEG already in stream1.
        val stream1 = ByteArrayOutputStream()
        val stream2 = ByteArrayOutputStream()
        try {
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
            var imageBytes = stream1.toByteArray()
            // Images over 500000 bytes are scaled down and compressed again
            if (imageBytes.size > 500000) {
                // The rescaled image is re-encoded at quality 100 and used as is, without checking
                // it against the limit a second time.
                val resizedBitmap = UtilityFunctions.scaleDownBitmapJBL(bitmap)
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2)
                imageBytes = stream2.toByteArray()
            }
            if (objImageSync.TYPE.toString() == "TRIPSTART") {
                val TripStartURL = "https://sfa-api.example/sfa.asmx/DsrStartImgUpdate"
                args["ArgDsrId"] = objImageSync.IMAGENAME.toString()
                // Base64.DEFAULT breaks the output into lines of 76 characters.
                args["ArgDsrOdoStartBase64"] = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                // The argument names differ per endpoint, but in every branch IMAGENAME is sent as
                // the ID.
                return jsonParser.makeHttpRequest(TripStartURL, "POST", args)
            } else if (objImageSync.TYPE.toString() == "TRIPEND") {
                val TripEndURL = "https://sfa-api.example/sfa.asmx/DsrEndImgUpdate"
                args["ArgDsrId"] = objImageSync.IMAGENAME.toString()
                args["ArgDsrOdoEndBase64"] = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                return jsonParser.makeHttpRequest(TripEndURL, "POST", args)
            } else {
                val expenseImageURL = "https://sfa-api.example/sfa.asmx/ExpenseVoucherDetailsAddImage"
                args["ArgEvdID"] = objImageSync.IMAGENAME.toString()
                args["ArgEvdIDBase64"] = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                return jsonParser.makeHttpRequest(expenseImageURL, "POST", args)
            }

        } catch (e: Exception) {
            // A null result makes onPostExecute skip all work, so the row stays unsynced and the
            // file stays on disk.
            return null
        }

    }

    override fun onPostExecute(response: JSONObject?) {
        if (response != null) {
            var myResult: String?
            var status: Boolean?
            try {
                // getString throws JSONException when "status" is missing; the catch below only
                // prints it.
                myResult = response.getString("status")
                // The value is trimmed and compared case-insensitively, so " TRUE " counts as
                // success and any other value leaves row and file untouched.
                status = myResult!!.trim().equals("true", ignoreCase = true)

                if (status) {
                    dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                    // Deletes the file from the folder doInBackground read, because it is chosen
                    // by the same TYPE test.
                    if (objImageSync.TYPE.toString() == "TRIPSTART") {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val TripStartImgPth = File(UtilityFunctions.TripStartImagePath(context, objImageSync.IMAGENAME.toString()))
                        TripStartImgPth.delete()
                    } else if (objImageSync.TYPE.toString() == "TRIPEND") {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val TripEndImgPth = File(UtilityFunctions.TripEndImagePath(context, objImageSync.IMAGENAME.toString()))
                        TripEndImgPth.delete()
                    } else {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val ExpSaveImgPth = File(UtilityFunctions.ExpenseImagePath(context, objImageSync.IMAGENAME.toString()))
                        ExpSaveImgPth.delete()
                    }


                }

            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
    }
}
