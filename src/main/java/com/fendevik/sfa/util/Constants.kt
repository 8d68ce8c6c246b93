/*
 * Holds the app's constants: service endpoints, the preferences file name and its keys, shared
 * date formats, and SQLite database and table names. Callers reach them through the nested
 * objects, for example PrefsConstants.IS_LOGGED_IN, so a key or table name is written only once.
 */
package com.fendevik.sfa.util

import java.text.SimpleDateFormat
import java.util.Locale

object Constants
{
    object APP_CONSTANTS
    {
        const val SERVER_URL = "https://sales-service.example"
        // SplashActivity appends a method name to this, for example /IsAppLive, and posts to the
        // result.
        const val SERVICE_URL = "$SERVER_URL/sfa.asmx"
    }

    object PrefsConstants
    {
        const val NAME = "com.example.sfaprefs"

        // Sent to the service as ArgAppPackageName in the version check.
        const val APP_NAME = "sfa"

        const val IS_LOGGED_IN = "com.example.sfalogged_in"
        const val LOGGED_IN_TIME = "com.example.sfalogged_in_time"

        const val USER_ID = "com.example.sfauser_id"
        const val USER_USERNAME = "com.example.sfauser_username"

        const val SUSR_CODE = "com.example.sfaSusrCode"

        const val DSRID = "com.example.sfaDsrId"

        const val DSRMASTERROUTEID = "com.example.sfaDsrMasterRouteId"
        const val DSRMASTERROUTENAME = "com.example.sfaDsrMasterRouteName"

        const val SELECTEDROUTEID = "com.example.sfaSelectedRouteId"
        const val SELECTEDROUTENAME = "com.example.sfaSelectedRouteName"

        // Stored as a string; SplashActivity reads it with a default of "0" and parses it with
        // toInt.
        const val TOTAL_SHOP_COUNT = "com.example.sfaTotalShopCount"

        const val DSRODOSTART = "com.example.sfaDsrOdoStart"
        const val DSRODOEND = "com.example.sfaDsrOdoEnd"
        const val DSRODOTRIP = "com.example.sfaDsrOdoTrip"
        const val DSRODOAMT = "com.example.sfaDsrOdoAmt"
        const val DSRODORATE = "com.example.sfaDsrOdoRate"

        const val VSTEXPENSEID = "com.example.sfaVstExpenseId"

        const val ULOGID = "com.example.sfaUlogId"

        // SimpleDateFormat holds mutable state, so these shared instances must not be used from
        // several threads at once.
        val JBLDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

        val JBLDateFormatyyyyMMdd = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
    }

    object SQLITE
    {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "TrackingAppDB"

        const val TABLE_IMAGESYNC = "imagesync_tbl"
        const val TABLE_CHECKIN = "checkin_tbl"
        const val TABLE_ROUTE = "route_tbl"
        const val TABLE_SHOP = "shop_tbl"
        const val TABLE_NEW_SHOP = "new_shop_tbl"
        const val TABLE_SHOP_QUESTION = "Shop_Question_tbl"
        const val TABLE_ITEMS = "items_tbl"
        const val TABLE_SHOP_ITEMS = "shopwise_items_tbl"
        const val TABLE_LOCTRACK = "loctrack_tbl"
        const val TABLE_EXPENSE = "expense_tbl"
    }
}
