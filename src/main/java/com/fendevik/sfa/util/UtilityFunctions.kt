/*
 * Shared helpers for the app: a custom alert dialog, one shared progress dialog, a password rule
 * check, bitmap scaling and decoding, rounding, and image files under "pavizham" folders in the
 * app's external files directory. The progress dialog lives in a single field, so
 * showProgressDialog and hideProgressDialog always act on the same instance, and hide does nothing
 * until show has run. Each photo folder has a pair of helpers: one creates an empty file, and the
 * other returns the same path without touching the disk.
 */
package com.fendevik.sfa.util

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fendevik.sfa.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.math.pow

/**
 * class that has methods which are used in multiple places
 */
object UtilityFunctions {

    /**
     * Holds the dialog last created by showProgressDialog. It is never reset to null, so after
     * dismissal it still refers to the old dialog, which is no longer showing.
     */
    var progressDialog: Dialog? = null

    /**
     * Inflates dialog_custom_alert_layout, fills in the text, wires both buttons and shows the
     * dialog. If setup throws, the exception is printed and the dialog is returned without being
     * shown.
     */
    fun showAlertOnActivity(
        context: Context,
        message: String,
        okButtonMsg: String,
        cancelButtonMsg: String,
        showCancelButton: Boolean,
        setCancelable: Boolean,
        actionOk: () -> (Unit),
        actionCancel: () -> (Unit)
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_custom_alert_layout, null)
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        val cancelBtn = dialogView.findViewById(R.id.cancel_button) as Button
        val okBtn = dialogView.findViewById(R.id.ok_button) as Button
        val messageTv = dialogView.findViewById(R.id.message_tv) as TextView
        try {
            messageTv.text = message
            okBtn.text = okButtonMsg
            cancelBtn.text = cancelButtonMsg
            // Each button dismisses the dialog first and then runs its callback.
            okBtn.setOnClickListener {
                alertDialog.dismiss()
                actionOk()
            }
            // GONE also removes the cancel button from the layout, so actionCancel cannot be
            // triggered from it.
            if (showCancelButton)
                cancelBtn.visibility = View.VISIBLE
            else
                cancelBtn.visibility = View.GONE

            cancelBtn.setOnClickListener {
                alertDialog.dismiss()
                actionCancel()
            }
            // When not cancelable, back presses and outside touches are ignored, so only the
            // buttons close the dialog.
            alertDialog.setCancelable(setCancelable)
            alertDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return alertDialog
    }


    // This function is used to show progress dialog.
    fun showProgressDialog(context: Context): Dialog? {
        // Returns null while a dialog is already showing, so callers never stack a second progress
        // dialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            return null
        } else {
            progressDialog = Dialog(context)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(R.layout.dialog_progress_layout)
            progressDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses cannot close it; only hideProgressDialog does.
            progressDialog?.setCancelable(false)
            progressDialog?.show()
            return progressDialog
        }
    }

    // This function is used to hide progress dialog.
    fun hideProgressDialog() {
        try {
            // The isShowing check makes calls made twice, or before any show, do nothing.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // To check whether given password is valid (digit, special char, lower case, upper case, more than 7 chars)
    fun validPassword(password: String): Boolean {
        val containsDigit: Boolean
        val containsSplChars: Boolean
        val containsLowerCase: Boolean
        val containsUpperCase: Boolean
        val minChar: Boolean
        // matches() needs the whole string to match, so the ".*x.*" form means "contains x".
        // Special characters are limited to the eight listed.
        containsDigit = password.matches(".*\\d.*".toRegex())
        containsSplChars = password.matches(".*[!@#\$%^&*].*".toRegex())
        containsLowerCase = password.matches(".*[a-z].*".toRegex())
        containsUpperCase = password.matches(".*[A-Z].*".toRegex())
        // A length above 7 means at least 8 characters. For example, "Abcdef1!" passes, while
        // "Abcdef1?" fails because '?' is not in the set.
        minChar = password.length > 7
        return containsLowerCase && containsSplChars && containsDigit && containsUpperCase && minChar
    }


    /**
     * newHeight is in density-independent units. It becomes pixels through the screen density, and
     * the width keeps the aspect ratio. Example: newHeight 100 at density 2.0 gives h=200, so a
     * 400x800 photo becomes 100x200. photo must not be null, despite its type.
     */
    fun scaleDownBitmap(photo: Bitmap?, newHeight: Int, context: Context): Bitmap? {
        val densityMultiplier = context.resources.displayMetrics.density
        val h = (newHeight * densityMultiplier).toInt()
        val w = (h * photo!!.width / photo.height.toDouble()).toInt()
        return Bitmap.createScaledBitmap(photo, w, h, true)
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and the second decodes with a
     * power-of-two sample size. A missing file yields null; other IO errors propagate.
     */
    fun decodeFile(f: File): Bitmap? {
        try {// Decode image size
            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true
            FileInputStream(f).use { BitmapFactory.decodeStream(it, null, o) }
            // The new size we want to scale to
            val REQUIRED_SIZE = 500
            var width_tmp = o.outWidth
            var height_tmp = o.outHeight
            var scale = 1
            while (true) {
                // Halves the size while both halves stay at least 500. Example: 3000x2000 goes to
                // 1500x1000 and then 750x500; the next halving falls below 500, so scale stops at
                // 4. Failed bounds (-1) stop at once with scale 1.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break
                }
                width_tmp /= 2
                height_tmp /= 2
                scale *= 2
            }
            // Decode with inSampleSize
            val o2 = BitmapFactory.Options()
            // With a scale of 4, every fourth pixel is kept in each dimension, which gives roughly
            // 750x500 in the example.
            o2.inSampleSize = scale
            return FileInputStream(f).use { BitmapFactory.decodeStream(it, null, o2) }
        } catch (e: FileNotFoundException) {
        }
        return null
    }

    /**
     * Divides both sides by 1.1 and truncates, so 1100x550 becomes 1000x500.
     */
    fun scaleDownBitmapJBL(photo: Bitmap): Bitmap {
        return Bitmap.createScaledBitmap(
            photo,
            (photo.width.toDouble() / 1.1).toInt(),
            (photo.height.toDouble() / 1.1).toInt(),
            true
        )
    }

    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        val dir: File = File(context.getExternalFilesDir("pavizham" + File.separator).toString())
        // mkdirs also creates any missing parent folders.
        if (!dir.exists() || !dir.isDirectory())
            dir.mkdirs()
        // createTempFile creates a new empty file with a unique name that starts with "IMG-" and
        // ends with "pavizham.jpg".
        val image: File = File.createTempFile("IMG-","pavizham.jpg",dir)
        return image
    }

    fun round(value: Double, places: Int): Double {
        // Negative places are rejected.
        if (places < 0) throw IllegalArgumentException()
        // Scales by 10^places, rounds half up with Math.round and scales back. Example:
        // round(1.2367, 2) turns 123.67 into 124, which gives 1.24.
        val factor = 10.0.pow(places.toDouble()).toLong().toDouble()
        val v = Math.round(value * factor).toDouble()
        return v / factor
    }


    /**
     * The picked image's file, or for a pick with no file path (e.g. a cloud-backed image) a copy
     * read through its uri.
     */
    fun pickedImageFile(context: Context, path: String?, uri: Uri): File =
        if (path != null) File(path) else File(context.cacheDir, "gallery.jpg").also { f ->
            context.contentResolver.openInputStream(uri).use { i -> f.outputStream().use { i.copyTo(it) } } }

    /**
     * getExternalFilesDir creates the TripStart subfolder, so createNewFile can make an empty
     * strPathId.jpg. If the file already exists, it is left as is and returned.
     */
    fun TripStartImage(context: Context, strPathId:String): File{
        var file: File = File(context.getExternalFilesDir("pavizham"+File.separator+"TripStart"), strPathId+".jpg")
        file.createNewFile()
        return file;
    }

    /**
     * Same as TripStartImage, but in the TripEnd subfolder.
     */
    fun TripEndImage(context: Context, strPathId:String): File{
        var file: File = File(context.getExternalFilesDir("pavizham"+File.separator+"TripEnd"), strPathId+".jpg")
        file.createNewFile()
        return file;
    }

    /**
     * Same as TripStartImage, but in the Expense subfolder.
     */
    fun ExpenseImage(context: Context, strPathId:String): File{
        var file: File = File(context.getExternalFilesDir("pavizham"+File.separator+"Expense"), strPathId+".jpg")
        file.createNewFile()
        return file;
    }

    /**
     * Builds the same path as TripStartImage but creates no file, which suits looking up a saved
     * photo.
     */
    fun TripStartImagePath(context: Context, strPathId:String): String{
        return File(context.getExternalFilesDir("pavizham"+File.separator+"TripStart"), strPathId+".jpg").toString();
    }

    /**
     * Same path as TripEndImage, with no file created.
     */
    fun TripEndImagePath(context: Context, strPathId:String): String{
        return File(context.getExternalFilesDir("pavizham"+File.separator+"TripEnd"), strPathId+".jpg").toString();
    }

    /**
     * Same path as ExpenseImage, with no file created.
     */
    fun ExpenseImagePath(context: Context, strPathId:String): String{
        return File(context.getExternalFilesDir("pavizham"+File.separator+"Expense"), strPathId+".jpg").toString();
    }
}
