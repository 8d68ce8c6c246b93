/*
 * Adds keyboard-hiding and custom-title helpers to activities, each in two overloads: one for the
 * framework action bar and one for the AppCompat support action bar. Kotlin resolves extensions by
 * the static receiver type, so a reference typed as AppCompatActivity gets the support version.
 */
package com.fendevik.sfa.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.fendevik.sfa.R

/**
 * Returns false when no view has focus; otherwise returns the result of hideSoftInputFromWindow
 * for the focused view's window token.
 */
fun Activity.hideKeyboard(): Boolean {
    return currentFocus?.let {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    } ?: false
}

fun AppCompatActivity.hideKeyboard(): Boolean {

    return currentFocus?.let {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    } ?: false
}

/**
 * Replaces the title with a full-size, bold, white 18sp text view in capitals; when the activity
 * has no framework action bar, every actionBar call is skipped and the view is built but never
 * shown.
 */
fun Activity.customTitle(title: String){
    actionBar?.setDisplayShowTitleEnabled(false)
    actionBar?.setDisplayShowCustomEnabled(true)
    val titleText = TextView(this)
    titleText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    titleText.text = title
    titleText.textSize = 18f
    titleText.setAllCaps(true)
    titleText.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto_bold)
    titleText.setTextColor(Color.WHITE)
    titleText.gravity = Gravity.CENTER_VERTICAL
    actionBar?.customView = titleText
}

fun AppCompatActivity.customTitle(title: String){
    supportActionBar?.setDisplayShowTitleEnabled(false)
    supportActionBar?.setDisplayShowCustomEnabled(true)
    val titleText = TextView(this)
    titleText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    titleText.text = title
    titleText.textSize = 18f
    titleText.setAllCaps(true)
    titleText.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto_bold)
    titleText.setTextColor(Color.WHITE)
    titleText.gravity = Gravity.CENTER_VERTICAL
    supportActionBar?.customView = titleText
}
