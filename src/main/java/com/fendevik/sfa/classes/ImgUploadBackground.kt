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

/**
 * Uploads one pending image as Base64. When the server reports status "true", it marks the row
 * synced and deletes the local file.
 */
class ImgUploadBackground
    (objImageSync: ImageSync, ArgContext: Context) : AsyncTask<Void, Void, JSONObject>() {
    internal var objImageSync: ImageSync
    internal var ArgContext: Context
    var dBHandler: DBHandler

    init {
        this.objImageSync = objImageSync
        this.ArgContext = ArgContext
        dBHandler = DBHandler(this.ArgContext)
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    // Returns null on any exception, including a bitmap that failed to decode, so onPostExecute
    // does nothing and the row stays unsynced for a later attempt.
    override fun doInBackground(vararg param: Void): JSONObject? {

        val jsonParser = JsonParser()
        val args = HashMap<String, String>()
        val imgFile1 = File(when (objImageSync.TYPE.toString()) {
            "TRIPSTART" -> UtilityFunctions.TripStartImagePath(ArgContext, objImageSync.IMAGENAME.toString())
            "TRIPEND" -> UtilityFunctions.TripEndImagePath(ArgContext, objImageSync.IMAGENAME.toString())
            else -> UtilityFunctions.ExpenseImagePath(ArgContext, objImageSync.IMAGENAME.toString()) })
        val bitmap1 = UtilityFunctions.decodeFile(imgFile1)
        val stream1 = ByteArrayOutputStream()
        val stream2 = ByteArrayOutputStream()
        try {
            // Quality 100 keeps full JPEG quality, so size only drops through the scale-down
            // below.
            bitmap1!!.compress(Bitmap.CompressFormat.JPEG, 100, stream1)
            var bitmap = stream1.toByteArray()
            // Images over 500000 bytes are scaled down and compressed again
            if (bitmap.size > 500000) {
                val bmpresized = UtilityFunctions.scaleDownBitmapJBL(bitmap1)
                // A second stream is used so the resized bytes are not appended after the first
                // full-size encoding.
                bmpresized!!.compress(Bitmap.CompressFormat.JPEG, 100, stream2)
                bitmap = stream2.toByteArray()
            }
            // TYPE picks the endpoint: TRIPSTART, TRIPEND, and anything else goes to expense
            // voucher images. A null TYPE reads as "null" and also lands there.
            if (objImageSync.TYPE.toString() == "TRIPSTART") {
                val TripStartURL = "https://sfa-api.example/sfa.asmx/DsrStartImgUpdate"
                args["ArgDsrId"] = objImageSync.IMAGENAME.toString()
                // Flag 0 is Base64.DEFAULT, which breaks the output into lines of 76 characters.
                args["ArgDsrOdoStartBase64"] = Base64.encodeToString(bitmap, 0).toString()
                return jsonParser.makeHttpRequest(TripStartURL, "POST", args)
            } else if (objImageSync.TYPE.toString() == "TRIPEND") {
                val TripEndURL = "https://sfa-api.example/sfa.asmx/DsrEndImgUpdate"
                args["ArgDsrId"] = objImageSync.IMAGENAME.toString()
                args["ArgDsrOdoEndBase64"] = Base64.encodeToString(bitmap, 0).toString()
                return jsonParser.makeHttpRequest(TripEndURL, "POST", args)
            } else {
                val TripEndURL = "https://sfa-api.example/sfa.asmx/ExpenseVoucherDetailsAddImage"
                args["ArgEvdID"] = objImageSync.IMAGENAME.toString()
                args["ArgEvdIDBase64"] = Base64.encodeToString(bitmap, 0).toString()
                return jsonParser.makeHttpRequest(TripEndURL, "POST", args)
            }

        } catch (e: Exception) {
            return null
        }

    }

    // Success means a "status" field equal to "true", trimmed and in any case. A missing field
    // throws JSONException, which is only logged and leaves the row pending.
    override fun onPostExecute(response: JSONObject?) {
        if (response != null) {
            var myResult: String?
            var status: Boolean?
            try {
                myResult = response.getString("status")
                status = myResult!!.trim().toString().equals("true", ignoreCase = true)

                if (status) {
                    dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                    if (objImageSync.TYPE.toString() == "TRIPSTART") {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val TripStartImgPth = File(UtilityFunctions.TripStartImagePath(ArgContext, objImageSync.IMAGENAME.toString()))
                        TripStartImgPth.delete()
                    } else if (objImageSync.TYPE.toString() == "TRIPEND") {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val TripEndImgPth = File(UtilityFunctions.TripEndImagePath(ArgContext, objImageSync.IMAGENAME.toString()))
                        TripEndImgPth.delete()
                    } else {
                        dBHandler.updateSyncImageSync(objImageSync.DBID!!)
                        val ExpSaveImgPth = File(UtilityFunctions.ExpenseImagePath(ArgContext, objImageSync.IMAGENAME.toString()))
                        ExpSaveImgPth.delete()
                    }


                }

            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
    }
}
