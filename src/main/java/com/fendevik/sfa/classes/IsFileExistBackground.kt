/*
 * Asks the server whether a queued image is already stored, then either finishes the sync locally
 * or starts an upload. doInBackground posts IMAGENAME and TYPE to the existence check and hands
 * the parsed reply to onPostExecute on the main thread. A true status shows a toast, marks the row
 * synced and deletes the local file from the folder matching TYPE. Any other status launches an
 * ImgUploadBackground for the same record, which does its own cleanup after a successful upload. A
 * null reply or a missing status field ends the task with no change.
 */
package com.fendevik.sfa.classes

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import com.fendevik.sfa.R
import com.fendevik.sfa.main.DBHandler
import com.fendevik.sfa.util.JsonParser
import com.fendevik.sfa.util.UtilityFunctions
import java.io.File
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class IsFileExistBackground
    (objImageSync: ImageSync, context: Context) : AsyncTask<Void, Void, JSONObject>() {
    internal var objImageSync: ImageSync
    internal var context: Context
    var dBHandler: DBHandler

    init {
        this.objImageSync = objImageSync
        this.context = context
        dBHandler = DBHandler(this.context)
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg param: Void): JSONObject? {

        val jsonParser = JsonParser()
        val args = HashMap<String, String>()
        val isFileExistURL = "https://sfa-api.example/sfa.asmx/IsFileExist"
        // The server receives the raw IMAGENAME and TYPE; a null value would be sent as the string
        // "null".
        args["ArgID"] = objImageSync.IMAGENAME.toString()
        args["ArgType"] = objImageSync.TYPE.toString()
        return jsonParser.makeHttpRequest(isFileExistURL, "POST", args)


    }

    override fun onPostExecute(response: JSONObject?) {
        var myResult: String?
        var status: Boolean?
        if (response != null) {
            try {
                myResult = response.getString("status")
                // Uses the same rule as the upload task: a trimmed, case-insensitive match on
                // "true".
                status = myResult!!.trim().equals("true", ignoreCase = true)
                if (status) {
                    // The server already has the image: mark it synced and drop the local copy
                    Toast.makeText(context, R.string.savesuccess, Toast.LENGTH_SHORT).show()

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
                } else {
                    // The upload starts as a new AsyncTask with the same ImageSync object, so it
                    // runs after this task has finished.
                    ImgUploadBackground(objImageSync, context).execute()
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
    }
}
