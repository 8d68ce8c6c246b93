/*
 * Keeps the app's local SQLite store in ten tables: location points, routes, shop check-ins,
 * downloaded shops, locally added shops, image names waiting to upload, expense heads, stock
 * items, per-shop stock counts and per-shop question answers. Master data arrives as model objects
 * and goes through upsert-style methods, which run an existence query on a natural key and then
 * either update or insert. Rows captured in the field carry a sync_yesno flag of 0. The
 * fetchUnSync methods read them back, and the matching updateSync method sets the flag to 1. Most
 * methods open their own database handle, use it and close it, so an existence check has closed
 * its handle before the caller opens a writable one. Most database calls catch and print
 * exceptions, so the method then returns its starting value: false, 0, an empty list or a blank
 * object.
 */
package com.fendevik.sfa.main

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.fendevik.sfa.classes.ExpenseHead
import com.fendevik.sfa.classes.ImageSync
import com.fendevik.sfa.classes.ImsStockItem
import com.fendevik.sfa.classes.ShopQuestion
import com.fendevik.sfa.classes.ShopStockItem
import com.fendevik.sfa.util.Constants

/**
 * Subclass of SQLiteOpenHelper whose file name and schema version come from Constants.SQLITE. The
 * framework calls onCreate when the file has no schema yet and onUpgrade when the stored version
 * is older than DATABASE_VERSION. Column names are instance fields, not string literals, so the
 * CREATE statements and every query read the same values. Renaming a field's string renames the
 * column in new schemas, and every query that uses the field follows the change.
 */
class DBHandler(context: Context) : SQLiteOpenHelper(context, Constants.SQLITE.DATABASE_NAME, null, Constants.SQLITE.DATABASE_VERSION) {
    /**
     * Columns of loctrack_tbl. db_id is the autoincrement key that the update, delete and last-id
     * methods use to address single rows.
     */
    val LOCTRACK_DBID = "db_id"
    val LOCTRACK_DATETIME = "date_time"
    val LOCTRACK_LATITUDE = "latitude"
    val LOCTRACK_LONGITUDE = "longitude"
    val LOCTRACK_SYNCYESNO = "sync_yesno"

    /**
     * Columns of route_tbl. route_mid is declared UNIQUE NOT NULL and is the key that
     * createRouteMaster upserts on.
     */
    val ROUTE_DBID = "db_id"
    val ROUTE_ROUTEMID = "route_mid"
    val ROUTE_ROUTEMNAME = "route_mname"
    val ROUTE_ROUTEMCODE = "route_mcode"
    val ROUTE_SLNO = "slno"

    /**
     * Columns of checkin_tbl. shop_id is UNIQUE, so the table holds at most one check-in row per
     * shop.
     */
    val TRACKING_DBID = "db_id"
    val TRACKING_SHOPID = "shop_id"
    val TRACKING_DATETIME = "date_time"
    val TRACKING_SHOPINTIME = "shop_intime"
    val TRACKING_SHOPOUTTIME = "shop_outtime"
    val TRACKING_SHOPINLAT = "shop_inlat"
    val TRACKING_SHOPINLNG = "shop_inlng"
    val TRACKING_SHOPOUTLAT = "shop_outlat"
    val TRACKING_SHOPOUTLNG = "shop_outlng"
    val TRACKING_SYNCYESNO = "sync_yesno"

    /**
     * These three column names also appear in new_shop_tbl, where createNewShops and
     * fetchUnSyncNewShops reuse them.
     */
    val TRACKING_ISORDEREXIST = "IsOrderExist"
    val TRACKING_ISBILLEXIST = "IsBillExist"
    val TRACKING_REMARKS = "Remarks"

    /**
     * Column names shared by shop_tbl and new_shop_tbl. The string values are the real column
     * names and do not always match the field names letter for letter. Queries must therefore use
     * the fields rather than retyping a name.
     */
    val SHOP_DBID = "db_id"
    val SHOP_SHOPMID = "shop_mid"
    val SHOP_SHOPMNAME = "shop_mname"
    val SHOP_SHOPMCUSTCODE = "shop_mcustcode"
    val SHOP_SHOPMMOBILE = "shop_mmobile"
    val SHOP_SHOPMLANDLINE = "shop_mlandline"
    val SHOP_SHOPMADDRESSOFFICE = "shop_maddressoffice"
    val SHOP_SHOPMADDRESSSTREET = "shop_amddressstreet"
    val SHOP_SHOPMLATITUDE = "shop_mlatitude"
    val SHOP_SHOPMLONGITUDE = "shop_mlongitude"
    val SHOP_SHOPMOWNERNAME = "shop_mownername"
    val SHOP_SHOPMOWNERMOBILE = "shop_mownermobile"
    val SHOP_SHOPMROUTEID = "shop_mrouteid"
    val SHOP_SLNO = "sl_no"
    /**
     * Unlike the fields above these are var. ShopMIsEShoppe exists in both shop tables;
     * ShopMShopTypeId, sync_yesno, ShopCrDateTime and ShopMRemarks exist only in new_shop_tbl.
     */
    var SHOP_ISESHOPPE = "ShopMIsEShoppe"
    var SHOP_SHOPTYPEID = "ShopMShopTypeId"
    var SHOP_SYNCYESNO = "sync_yesno"
    var SHOP_CRDATETIME = "ShopCrDateTime"
    var SHOP_REMARKS = "ShopMRemarks"

    /**
     * Columns of imagesync_tbl. It holds only a type and an image name per row, plus the pending
     * flag.
     */
    val IMAGESYNC_DBID = "db_id"
    val IMAGESYNC_TYPE = "type"
    val IMAGESYNC_IMAGENAME = "imagename"
    val IMAGESYNC_SYNCYESNO = "sync_yesno"

    /**
     * Columns of expense_tbl. ExpenseID is the key createExpenseHeadActiveList upserts on, but the
     * schema does not declare it UNIQUE.
     */
    var EXPENSE_DBID = "db_id"
    var EXPENSE_ID = "ExpenseID"
    var EXPENSE_HEAD_NAME = "ExpenseHeadName"
    var EXPENSE_IS_FIXED_BY_COMPANY = "ExpenseIsFixedByCompany"
    var EXPENSE_RATE = "ExpenseRate"

    /**
     * Columns of items_tbl. Their strings DbId and StockID are the same as the shopwise_items_tbl
     * names below, which is why the join in searchShopItemStock qualifies StockID with a table
     * alias.
     */
    var ITEM_DBID = "DbId"
    var ITEM_STOCKID = "StockID"
    var ITEM_STOCKCODE = "StockCode"
    var ITEM_STOCKNAME = "StockName"

    /**
     * Columns of shopwise_items_tbl, which holds one stock-count row per shop and item pair. Only
     * createShopItemStockEntry keeps that pairing unique, because the schema does not.
     */
    val STOCKITEM_DBID = "DbId"
    val STOCKITEM_STOCKID = "StockID"
    val STOCKITEM_SHOPMID = "ShopMID"
    val STOCKITEM_SHOPMPAVIZHAMQTY = "ShopMPavizhamQty"
    val STOCKITEM_SHOPMOTHERQTY = "ShopMOtherQty"
    val STOCKITEM_SHOPMSTOCKTIME = "ShopMStockTime"
    val STOCKITEM_SYNCYESNO = "sync_yesno"

    /**
     * Columns of Shop_Question_tbl. SQId is the autoincrement key, and SQShopMId is the per-shop
     * key that createShopQuestionEntry upserts on.
     */
    val SQID = "SQId"
    val SQSHOPMID = "SQShopMId"
    val SQDATETIME = "SQDateTime"
    val SQ1RICETOTALKG = "SQ1RiceTotalKg"
    val SQ1OURKG = "SQ1OurKg"
    val SQ2TOTALNONRICEKG = "SQ2TotalNonRiceKg"
    val SQ2OURKG = "SQ2OurKg"
    val SQ3TOTALSPICESKG = "SQ3TotalSpicesKg"
    val SQ3OURKG = "SQ3OurKg"
    val SQ4SKUCOUNT = "SQ4SKUCount"
    val SQ5CRUSRCOMMENTS = "SQ5CrUsrComments"
    val SQCRUSRID = "SQCrUsrId"
    val SQSYNCYESNO = "sync_yesno"

    /**
     * Builds ten CREATE TABLE statements by joining the column-name fields with their types.
     * SQLite applies type affinity and does not enforce the sizes in TINYINT or DECIMAL(10,2). No
     * table declares a foreign key, so the creation order is not a dependency.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val CREATE_USER_LOCTRACK = ("CREATE TABLE loctrack_tbl(" + LOCTRACK_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + LOCTRACK_DATETIME + " TEXT," + LOCTRACK_LATITUDE + " TEXT," + LOCTRACK_LONGITUDE + " TEXT," + LOCTRACK_SYNCYESNO + " TINYINT )")
        val CREATE_USER_ROUTE = ("CREATE TABLE route_tbl(" + ROUTE_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + ROUTE_ROUTEMID + " INTEGER UNIQUE NOT NULL," + ROUTE_ROUTEMNAME + " TEXT," + ROUTE_ROUTEMCODE + " TEXT," + ROUTE_SLNO + " TEXT )")
        // Because shop_id is UNIQUE here, a second insert for the same shop fails on the
        // constraint. createShopTrackEntry therefore checks for an existing row before choosing
        // insert or update.
        val CREATE_USER_TRACKING = ("CREATE TABLE checkin_tbl(" + TRACKING_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TRACKING_SHOPID + " INTEGER UNIQUE NOT NULL," + TRACKING_DATETIME + " TEXT," + TRACKING_SHOPINTIME + " TEXT," + TRACKING_SHOPOUTTIME + " TEXT," + TRACKING_SHOPINLAT + " TEXT," + TRACKING_SHOPINLNG + " TEXT," + TRACKING_SHOPOUTLAT + " TEXT," + TRACKING_SHOPOUTLNG + " TEXT," + TRACKING_SYNCYESNO + " TINYINT," + TRACKING_ISORDEREXIST + " TINYINT," + TRACKING_ISBILLEXIST + " TINYINT," + TRACKING_REMARKS + " TEXT)")
        val CREATE_USER_SHOPS = ("CREATE TABLE shop_tbl(" + SHOP_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + SHOP_SHOPMID + " INTEGER UNIQUE NOT NULL," + SHOP_SHOPMNAME + " TEXT," + SHOP_SHOPMCUSTCODE + " TEXT," + SHOP_SHOPMMOBILE + " TEXT," + SHOP_SHOPMLANDLINE + " TEXT," + SHOP_SHOPMADDRESSOFFICE + " TEXT," + SHOP_SHOPMADDRESSSTREET + " TEXT," + SHOP_SHOPMLATITUDE + " TEXT," + SHOP_SHOPMLONGITUDE + " TEXT," + SHOP_SHOPMOWNERNAME + " TEXT," + SHOP_SHOPMOWNERMOBILE + " TEXT," + SHOP_SLNO + " TEXT," + SHOP_SHOPMROUTEID + " INTEGER," + SHOP_ISESHOPPE + " TINYINT )")
        // new_shop_tbl has no shop_mid column, so a locally added shop is identified only by its
        // db_id.
        val CREATE_NEW_SHOPS = ("CREATE TABLE new_shop_tbl(" + SHOP_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + SHOP_SHOPMNAME + " TEXT," + SHOP_SHOPMMOBILE + " TEXT," + SHOP_SHOPMADDRESSOFFICE + " TEXT," + SHOP_SHOPMADDRESSSTREET + " TEXT," + SHOP_SHOPMLATITUDE + " TEXT," + SHOP_SHOPMLONGITUDE + " TEXT," + SHOP_SHOPMOWNERNAME + " TEXT," + SHOP_SLNO + " TEXT," + SHOP_SHOPMROUTEID + " INTEGER ," + SHOP_CRDATETIME + " TEXT," + SHOP_ISESHOPPE + " TINYINT," + SHOP_SHOPTYPEID + " TEXT," + TRACKING_ISORDEREXIST + " TINYINT," + TRACKING_ISBILLEXIST + " TINYINT," + SHOP_REMARKS + " TEXT," + SHOP_SYNCYESNO + " TINYINT)")
        val CREATE_IMAGE_SYNCTABLE = ("CREATE TABLE imagesync_tbl(" + IMAGESYNC_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + IMAGESYNC_TYPE + " TEXT," + IMAGESYNC_IMAGENAME + " TEXT," + IMAGESYNC_SYNCYESNO + " TINYINT )")
        val CREATE_EXPENSE_TABLE = ("CREATE TABLE expense_tbl(" + EXPENSE_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + EXPENSE_ID + " INTEGER  ," + EXPENSE_HEAD_NAME + " TEXT," + EXPENSE_IS_FIXED_BY_COMPANY + " TINYINT," + EXPENSE_RATE + " DECIMAL(10,2) )")
        val CREATE_ITEM_TABLE = ("CREATE TABLE items_tbl(" + ITEM_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + ITEM_STOCKID + " INTEGER  ," + ITEM_STOCKCODE + " TEXT," + ITEM_STOCKNAME + " TEXT )")
        // shopwise_items_tbl declares no unique key on the StockID and ShopMID pair.
        val CREATE_SHOPWISEITEM_TABLE = ("CREATE TABLE shopwise_items_tbl(" + STOCKITEM_DBID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + STOCKITEM_STOCKID + " INTEGER  ," + STOCKITEM_SHOPMID + " INTEGER," + STOCKITEM_SHOPMPAVIZHAMQTY + " INTEGER, " + STOCKITEM_SHOPMOTHERQTY + " INTEGER," + STOCKITEM_SHOPMSTOCKTIME + " TEXT," + STOCKITEM_SYNCYESNO + " TINYINT)")
        val CREATE_SHOPQUESTION_TABLE = ("CREATE TABLE Shop_Question_tbl(" + SQID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + SQSHOPMID + " INTEGER  ," + SQDATETIME + " TEXT," + SQ1RICETOTALKG + " TEXT, " + SQ1OURKG + " TEXT," + SQ2TOTALNONRICEKG + " TEXT," + SQ2OURKG + " TEXT  ," + SQ3TOTALSPICESKG + " TEXT," + SQ3OURKG + " TEXT, " + SQ4SKUCOUNT + " TEXT," + SQ5CRUSRCOMMENTS + " TEXT," + SQCRUSRID + " INTEGER  ," + SQSYNCYESNO + " TINYINT)")

        // All ten statements run inside one try. If one throws, the statements after it are
        // skipped and the exception is only printed, leaving a partial schema.
        try {
            db.execSQL(CREATE_USER_LOCTRACK)
            db.execSQL(CREATE_USER_ROUTE)
            db.execSQL(CREATE_USER_TRACKING)
            db.execSQL(CREATE_USER_SHOPS)
            db.execSQL(CREATE_NEW_SHOPS)
            db.execSQL(CREATE_IMAGE_SYNCTABLE)
            db.execSQL(CREATE_EXPENSE_TABLE)
            db.execSQL(CREATE_ITEM_TABLE)
            db.execSQL(CREATE_SHOPWISEITEM_TABLE)
            db.execSQL(CREATE_SHOPQUESTION_TABLE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Upgrading drops all ten tables and rebuilds them, so any version bump discards every local
     * row, including rows still marked sync_yesno = 0. IF EXISTS lets each DROP succeed even when
     * a table was never created.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            db.execSQL("DROP TABLE IF EXISTS loctrack_tbl")
            db.execSQL("DROP TABLE IF EXISTS route_tbl")
            db.execSQL("DROP TABLE IF EXISTS checkin_tbl")
            db.execSQL("DROP TABLE IF EXISTS shop_tbl")
            db.execSQL("DROP TABLE IF EXISTS new_shop_tbl")
            db.execSQL("DROP TABLE IF EXISTS imagesync_tbl")
            db.execSQL("DROP TABLE IF EXISTS expense_tbl")
            db.execSQL("DROP TABLE IF EXISTS items_tbl")
            db.execSQL("DROP TABLE IF EXISTS shopwise_items_tbl")
            db.execSQL("DROP TABLE IF EXISTS Shop_Question_tbl")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // onCreate runs even when a DROP threw and was printed; the CREATE for a table that is
        // still present then fails inside onCreate's own catch.
        onCreate(db)
    }

    //Truncate Tables
    fun truncateTables() {
        // Empties all ten tables but keeps their schema. A null where clause makes delete remove
        // every row. DELETE does not reset the AUTOINCREMENT counters, so new db_id values
        // continue above the old highest id. No try surrounds these calls, so an exception reaches
        // the caller.
        val db = this.writableDatabase
        db.delete("loctrack_tbl", null, null)
        db.delete("route_tbl", null, null)
        db.delete("checkin_tbl", null, null)
        db.delete("shop_tbl", null, null)
        db.delete("new_shop_tbl", null, null)
        db.delete("imagesync_tbl", null, null)
        db.delete("expense_tbl", null, null)
        db.delete("items_tbl", null, null)
        db.delete("shopwise_items_tbl", null, null)
        db.delete("Shop_Question_tbl", null, null)
        db.close() // Closing database connection
    }

    //Update SyncLocTrackEntry
    fun updateSyncLocTrackEntry(locDBID: Int) {
        // Marks one location row as sent by setting sync_yesno to 1 where db_id matches, with the
        // id bound as a ? argument. After this the row no longer appears in fetchUnSyncLocTrack.
        // An id that matches no row changes nothing and reports nothing.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(LOCTRACK_SYNCYESNO, 1)

        try {
            db.update("loctrack_tbl", data, LOCTRACK_DBID + " = ?", arrayOf(locDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        db.close()
    }

    //Create LocTrack Entry
    fun createLocTrackEntry(locTrackMaster: LocTrackMaster) {
        // Inserts a point only when no row with the same date_time exists, so date_time works as
        // the dedupe key for points even though the column is not UNIQUE. A null dateTime makes
        // the !! throw before any database access. syncYesNo is copied from the object, so the
        // caller decides whether the point starts as pending (0).
        val isRecordExists = isLocTrackExists(locTrackMaster.dateTime!!)
        if (!isRecordExists) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(LOCTRACK_LATITUDE, locTrackMaster.latitude)
            data.put(LOCTRACK_LONGITUDE, locTrackMaster.longitude)
            data.put(LOCTRACK_DATETIME, locTrackMaster.dateTime)
            data.put(LOCTRACK_SYNCYESNO, locTrackMaster.syncYesNo)

            try {
                db.insert("loctrack_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            db.close()
        }
    }

    //Verify LocTrack Exists
    private fun isLocTrackExists(dateTime: String): Boolean {
        // The timestamp is placed into the WHERE text as a quoted literal, so the match is exact
        // text equality. The same moment written in two different formats counts as two different
        // points.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("loctrack_tbl", arrayOf("*"), "$LOCTRACK_DATETIME = '$dateTime'", null, null, null, null)
            if (cursor.count > 0) isRecordExists = true
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //Delete LocTrack
    fun deleteLocTrack(locDBID: Long): Int {
        // Deletes by db_id and returns the number of rows removed: 1 when the id existed, and 0
        // when it did not or when the delete threw.
        val db = this.writableDatabase
        var flag = 0
        try {
            flag = db.delete("loctrack_tbl", LOCTRACK_DBID + " = ?", arrayOf(locDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            db.close()
        }

        return flag
    }

    //Fetch Unsync LocTrack
    fun fetchUnSyncLocTrack(): MutableList<LocTrackMaster> {
        // Reads only pending points (sync_yesno = 0), ordered by date_time and then db_id, so
        // points with the same timestamp keep their insertion order. Cursor indexes 0 to 4 follow
        // the projection array, not the table layout. The list is empty when nothing is pending or
        // the query fails.
        val db = this.readableDatabase
        val locTrackList = ArrayList<LocTrackMaster>()
        try {
            val cursor = db.query("loctrack_tbl", arrayOf(LOCTRACK_DBID, LOCTRACK_DATETIME, LOCTRACK_LATITUDE, LOCTRACK_LONGITUDE, LOCTRACK_SYNCYESNO), "$LOCTRACK_SYNCYESNO = 0", null, null, null, "$LOCTRACK_DATETIME ASC, $LOCTRACK_DBID ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objLocTrackMaster = LocTrackMaster()
                    objLocTrackMaster.dbId = cursor.getInt(0)
                    objLocTrackMaster.dateTime = cursor.getString(1)
                    objLocTrackMaster.latitude = cursor.getString(2)
                    objLocTrackMaster.longitude = cursor.getString(3)
                    objLocTrackMaster.syncYesNo = cursor.getInt(4)
                    locTrackList.add(objLocTrackMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return locTrackList
    }

    //fetch LocTracking
    fun fetchLocTracking(): List<LocTrackMaster> {
        // Maps rows the same way as fetchUnSyncLocTrack but without the sync filter, so sent
        // points are included. date_time sorts as text, so the result is chronological only if the
        // stored format sorts the same way as time.
        val db = this.readableDatabase
        val locTrackList = ArrayList<LocTrackMaster>()
        try {
            val cursor = db.query("loctrack_tbl", arrayOf(LOCTRACK_DBID, LOCTRACK_DATETIME, LOCTRACK_LATITUDE, LOCTRACK_LONGITUDE, LOCTRACK_SYNCYESNO), null, null, null, null, "$LOCTRACK_DATETIME ASC, $LOCTRACK_DBID ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objLocTrackMaster = LocTrackMaster()
                    objLocTrackMaster.dbId = cursor.getInt(0)
                    objLocTrackMaster.dateTime = cursor.getString(1)
                    objLocTrackMaster.latitude = cursor.getString(2)
                    objLocTrackMaster.longitude = cursor.getString(3)
                    objLocTrackMaster.syncYesNo = cursor.getInt(4)
                    locTrackList.add(objLocTrackMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return locTrackList
    }

    //fetch LocTrack Count
    fun fetchLocTrackCount(): Long {
        // DatabaseUtils.queryNumEntries runs a COUNT over the whole table, counting sent and
        // pending points alike.
        val db = this.readableDatabase
        var count: Long = 0
        try {
            count = DatabaseUtils.queryNumEntries(db, "loctrack_tbl")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return count
    }

    //fetch LastLocTrack ID
    fun fetchLastLocTrackId(): Long {
        // Gets the highest db_id by sorting in descending order and reading the first row. Ids 3,
        // 7 and 5 give 7, and an empty table leaves the result at 0.
        val db = this.readableDatabase
        var lastId: Long = 0
        try {
            val cursor = db.query("loctrack_tbl", arrayOf(LOCTRACK_DBID), LOCTRACK_DBID + " != 0", null, null, null, "$LOCTRACK_DBID DESC")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                lastId = cursor.getLong(0)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return lastId
    }
    //#endregion

    //region Route
    //Create Route Master
    fun createRouteMaster(routeMaster: RouteMaster) {
        // Upsert keyed on route_mid, and routeMId must be non-null. An existing nonzero id is
        // updated in place without rewriting route_mid, because the where clause already fixes it.
        // A route id of 0 always takes the insert branch. SQLiteDatabase.insert reports a
        // constraint failure, such as a repeated UNIQUE route_mid, by returning -1 rather than
        // throwing, and that result is ignored here.
        val isRecordExists = isRouteExists(routeMaster.routeMId!!)
        if (isRecordExists && routeMaster.routeMId != 0L) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(ROUTE_ROUTEMNAME, routeMaster.routeMName)
            data.put(ROUTE_ROUTEMCODE, routeMaster.routeMCode)
            data.put(ROUTE_SLNO, routeMaster.slNo)

            try {
                db.update("route_tbl", data, ROUTE_ROUTEMID + " = ?", arrayOf(routeMaster.routeMId.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(ROUTE_ROUTEMID, routeMaster.routeMId)
            data.put(ROUTE_ROUTEMNAME, routeMaster.routeMName)
            data.put(ROUTE_ROUTEMCODE, routeMaster.routeMCode)
            data.put(ROUTE_SLNO, routeMaster.slNo)

            try {
                db.insert("route_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        }
    }

    //Verify Route Exists
    private fun isRouteExists(routeId: Long): Boolean {
        // routeId is a Long placed into the filter as a number, so the match is numeric equality
        // on route_mid.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("route_tbl", arrayOf("*"), "$ROUTE_ROUTEMID = $routeId", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //Delete Route
    fun deleteRoute(routeDBID: Long): Int {
        // Deletes by the local db_id, not by route_mid, and returns the number of rows removed, or
        // 0 on failure.
        val db = this.writableDatabase
        var flag = 0
        try {
            flag = db.delete("route_tbl", ROUTE_DBID + " = ?", arrayOf(routeDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            db.close()
        }

        return flag
    }

    // Fetch Routes
    fun fetchRoutes(): MutableList<RouteMaster> {
        // Returns every route, ordered by route_mid and then db_id. Each row maps cursor columns 0
        // to 4 in projection order.
        val db = this.readableDatabase
        val routeList = ArrayList<RouteMaster>()
        try {
            val cursor = db.query("route_tbl", arrayOf(ROUTE_DBID, ROUTE_ROUTEMID, ROUTE_ROUTEMNAME, ROUTE_ROUTEMCODE, ROUTE_SLNO), null, null, null, null, "$ROUTE_ROUTEMID ASC, $ROUTE_DBID ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objRouteMaster = RouteMaster()
                    objRouteMaster.dbId = cursor.getInt(0)
                    objRouteMaster.routeMId = cursor.getLong(1)
                    objRouteMaster.routeMName = cursor.getString(2)
                    objRouteMaster.routeMCode = cursor.getString(3)
                    objRouteMaster.slNo = cursor.getString(4)
                    routeList.add(objRouteMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return routeList
    }

    //fetch Routes Count
    fun fetchRoutesCount(): Long {
        // Counts all rows in route_tbl, or returns 0 if the count throws.
        val db = this.readableDatabase
        var count: Long = 0
        try {
            count = DatabaseUtils.queryNumEntries(db, "route_tbl")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return count
    }

    //fetch Last Route ID
    fun fetchLastRouteId(): Long {
        // Unlike fetchLastLocTrackId, this returns the largest route_mid rather than a db_id. Rows
        // with route_mid 0 are excluded, and the result is 0 when no other rows exist.
        val db = this.readableDatabase
        var lastId: Long = 0
        try {
            val cursor = db.query("route_tbl", arrayOf(ROUTE_ROUTEMID), ROUTE_ROUTEMID + " != 0", null, null, null, "$ROUTE_ROUTEMID DESC")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                lastId = cursor.getLong(0)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return lastId
    }
    //#endregion

    //region ShopTracking
    //Create ShopTrack Entry
    fun createShopTrackEntry(trackingMaster: TrackingMaster) {
        // Keeps one check-in row per shop. When a row exists for a nonzero shopId, every column is
        // overwritten from the object: times, coordinates, flags, remarks and sync_yesno. That
        // write can return an already sent row to pending if the object carries 0. A null shopId
        // throws at the !! before any query.
        val isRecordExists = isTrackingExists(trackingMaster.shopId!!)
        if (isRecordExists && trackingMaster.shopId != 0L) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(TRACKING_DATETIME, trackingMaster.dateTime)
            data.put(TRACKING_SHOPINTIME, trackingMaster.shopInTime)
            data.put(TRACKING_SHOPOUTTIME, trackingMaster.shopOutTime)
            data.put(TRACKING_SHOPINLAT, trackingMaster.shopInLat)
            data.put(TRACKING_SHOPINLNG, trackingMaster.shopInLng)
            data.put(TRACKING_SHOPOUTLAT, trackingMaster.shopOutLat)
            data.put(TRACKING_SHOPOUTLNG, trackingMaster.shopOutLng)
            data.put(TRACKING_SYNCYESNO, trackingMaster.syncYesNo)
            data.put(TRACKING_ISORDEREXIST, trackingMaster.isOrderExist)
            data.put(TRACKING_ISBILLEXIST, trackingMaster.isBillExist)
            data.put(TRACKING_REMARKS, trackingMaster.remarks)

            try {
                db.update("checkin_tbl", data, TRACKING_SHOPID + " = ?", arrayOf(trackingMaster.shopId.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(TRACKING_SHOPID, trackingMaster.shopId)
            data.put(TRACKING_DATETIME, trackingMaster.dateTime)
            data.put(TRACKING_SHOPINTIME, trackingMaster.shopInTime)
            data.put(TRACKING_SHOPOUTTIME, trackingMaster.shopOutTime)
            data.put(TRACKING_SHOPINLAT, trackingMaster.shopInLat)
            data.put(TRACKING_SHOPINLNG, trackingMaster.shopInLng)
            data.put(TRACKING_SHOPOUTLAT, trackingMaster.shopOutLat)
            data.put(TRACKING_SHOPOUTLNG, trackingMaster.shopOutLng)
            data.put(TRACKING_SYNCYESNO, trackingMaster.syncYesNo)
            data.put(TRACKING_ISORDEREXIST, trackingMaster.isOrderExist)
            data.put(TRACKING_ISBILLEXIST, trackingMaster.isBillExist)
            data.put(TRACKING_REMARKS, trackingMaster.remarks)

            try {
                db.insert("checkin_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        }
    }

    //Verify ShopTrack Exists
    fun isTrackingExists(shopId: Long): Boolean {
        // True when checkin_tbl holds any row for the shop, whether the visit is open or closed
        // and whether it is sent or pending.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("checkin_tbl", arrayOf("*"), "$TRACKING_SHOPID = $shopId", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //Verify Any Tracking Exists
    fun isAnyUncompletedTrackingExists(): Boolean {
        // A visit counts as open while shop_outtime holds the text '0'. In SQLite == means the
        // same as =, and a NULL shop_outtime does not match.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("checkin_tbl", arrayOf("*"), "$TRACKING_SHOPOUTTIME == '0'", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //get Any Uncompleted Tracking Exists ShopName
    fun getUncompletedTrackingShopName(): String {
        // Uses one handle for two lookups. The first cursor loop keeps overwriting shopid, so with
        // several open visits the last row returned wins, and with no ORDER BY that row is not
        // defined. Column 1 of SELECT * is shop_id because of the CREATE order. With no open visit
        // shopid stays 0, and the shop lookup runs with 0.
        val db = this.readableDatabase
        var shopname = ""
        var shopid: Long = 0

        try {
            val cursor = db.query("checkin_tbl", arrayOf("*"), "$TRACKING_SHOPOUTTIME == '0'", null, null, null, null)
            if (cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        shopid = cursor.getLong(1)
                    } while (cursor.moveToNext())
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {

            // Column 2 of shop_tbl is shop_mname. A shop that exists only in new_shop_tbl is not
            // found, and the result stays an empty string.
            val cursor = db.query("shop_tbl", arrayOf("*"), SHOP_SHOPMID + " = $shopid", null, null, null, null)
            if (cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        shopname = cursor.getString(2)
                    } while (cursor.moveToNext())
                }
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopname
    }

    //Verify ShopTrack Not Complete
    fun isTrackingNotComplete(shopId: Long): TrackingMaster {
        // Returns a TrackingMaster, not a Boolean. The object is filled from the open row for this
        // shop when one exists; otherwise it is a newly constructed TrackingMaster with its
        // default fields. Callers must tell the two cases apart from those fields. Indexes 0 to 12
        // rely on SELECT * following the CREATE TABLE column order, so inserting a column
        // mid-table would shift them.
        val db = this.readableDatabase
        val objShopTrack = TrackingMaster()
        try {
            val cursor = db.query("checkin_tbl", arrayOf("*"), "$TRACKING_SHOPID = $shopId AND $TRACKING_SHOPOUTTIME == '0'", null, null, null, null)
            if (cursor.moveToFirst()) {
                do {
                    objShopTrack.dbId = cursor.getInt(0)
                    objShopTrack.shopId = cursor.getLong(1)
                    objShopTrack.dateTime = cursor.getString(2)
                    objShopTrack.shopInTime = cursor.getString(3)
                    objShopTrack.shopOutTime = cursor.getString(4)
                    objShopTrack.shopInLat = cursor.getString(5)
                    objShopTrack.shopInLng = cursor.getString(6)
                    objShopTrack.shopOutLat = cursor.getString(7)
                    objShopTrack.shopOutLng = cursor.getString(8)
                    objShopTrack.syncYesNo = cursor.getInt(9)
                    objShopTrack.isOrderExist = cursor.getInt(10)
                    objShopTrack.isBillExist = cursor.getInt(11)
                    objShopTrack.remarks = cursor.getString(12)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return objShopTrack
    }

    //Delete Tracking
    fun deleteTracking(trkDBID: Long): Int {
        // Deletes one check-in row by db_id and returns the number removed, or 0 on failure.
        val db = this.writableDatabase
        var flag = 0
        try {
            flag = db.delete("checkin_tbl", TRACKING_DBID + " = ?", arrayOf(trkDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            db.close()
        }

        return flag
    }

    //Update SyncTrackingEntry
    fun updateSyncTrackingEntry(trackingDBID: Int) {
        // Sets sync_yesno to 1 on the check-in row with this db_id, which removes it from
        // fetchUnSyncTracking.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(TRACKING_SYNCYESNO, 1)

        try {
            db.update("checkin_tbl", data, TRACKING_DBID + " = ?", arrayOf(trackingDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }

    //fetch Unsync ShopTrack Tracking
    fun fetchUnSyncTracking(): MutableList<TrackingMaster> {
        // Returns only closed, pending visits. A row with shop_outtime '0' and sync 0 is held back
        // until a later createShopTrackEntry writes a real out time while keeping sync at 0; after
        // that the row appears here. Ordered by date_time, then db_id.
        val db = this.readableDatabase
        val trackingList = ArrayList<TrackingMaster>()
        try {
            val cursor = db.query("checkin_tbl", arrayOf(TRACKING_DBID, TRACKING_SHOPID, TRACKING_DATETIME, TRACKING_SHOPINTIME, TRACKING_SHOPOUTTIME, TRACKING_SHOPINLAT, TRACKING_SHOPINLNG, TRACKING_SHOPOUTLAT, TRACKING_SHOPOUTLNG, TRACKING_SYNCYESNO, TRACKING_ISORDEREXIST, TRACKING_ISBILLEXIST, TRACKING_REMARKS), "$TRACKING_SYNCYESNO = 0 AND $TRACKING_SHOPOUTTIME != '0'", null, null, null, "$TRACKING_DATETIME ASC, $TRACKING_DBID ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objTrackingMaster = TrackingMaster()
                    objTrackingMaster.dbId = cursor.getInt(0)
                    objTrackingMaster.shopId = cursor.getLong(1)
                    objTrackingMaster.dateTime = cursor.getString(2)
                    objTrackingMaster.shopInTime = cursor.getString(3)
                    objTrackingMaster.shopOutTime = cursor.getString(4)
                    objTrackingMaster.shopInLat = cursor.getString(5)
                    objTrackingMaster.shopInLng = cursor.getString(6)
                    objTrackingMaster.shopOutLat = cursor.getString(7)
                    objTrackingMaster.shopOutLng = cursor.getString(8)
                    objTrackingMaster.syncYesNo = cursor.getInt(9)
                    objTrackingMaster.isOrderExist = cursor.getInt(10)
                    objTrackingMaster.isBillExist = cursor.getInt(11)
                    objTrackingMaster.remarks = cursor.getString(12)
                    trackingList.add(objTrackingMaster)
                } while (cursor.moveToNext())
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return trackingList
    }

    //fetch Tracking
    fun fetchTracking(): List<TrackingMaster> {
        // Same mapping as fetchUnSyncTracking but unfiltered, so open visits and sent visits are
        // both included.
        val db = this.readableDatabase
        val trackingList = ArrayList<TrackingMaster>()
        try {
            val cursor = db.query("checkin_tbl", arrayOf(TRACKING_DBID, TRACKING_SHOPID, TRACKING_DATETIME, TRACKING_SHOPINTIME, TRACKING_SHOPOUTTIME, TRACKING_SHOPINLAT, TRACKING_SHOPINLNG, TRACKING_SHOPOUTLAT, TRACKING_SHOPOUTLNG, TRACKING_SYNCYESNO, TRACKING_ISORDEREXIST, TRACKING_ISBILLEXIST, TRACKING_REMARKS), null, null, null, null, "$TRACKING_DATETIME ASC, $TRACKING_DBID ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objTrackingMaster = TrackingMaster()
                    objTrackingMaster.dbId = cursor.getInt(0)
                    objTrackingMaster.shopId = cursor.getLong(1)
                    objTrackingMaster.dateTime = cursor.getString(2)
                    objTrackingMaster.shopInTime = cursor.getString(3)
                    objTrackingMaster.shopOutTime = cursor.getString(4)
                    objTrackingMaster.shopInLat = cursor.getString(5)
                    objTrackingMaster.shopInLng = cursor.getString(6)
                    objTrackingMaster.shopOutLat = cursor.getString(7)
                    objTrackingMaster.shopOutLng = cursor.getString(8)
                    objTrackingMaster.syncYesNo = cursor.getInt(9)
                    objTrackingMaster.isOrderExist = cursor.getInt(10)
                    objTrackingMaster.isBillExist = cursor.getInt(11)
                    objTrackingMaster.remarks = cursor.getString(12)
                    trackingList.add(objTrackingMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return trackingList
    }

    //fetch Tracking Count
    fun fetchTrackingCount(): Long {
        // Counts every check-in row, open or closed, sent or pending.
        val db = this.readableDatabase
        var count: Long = 0
        try {
            count = DatabaseUtils.queryNumEntries(db, "checkin_tbl")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return count
    }

    //fetch Last Tracking ID
    fun fetchLastTrackingId(): Long {
        val db = this.readableDatabase
        var lastId: Long = 0
        try {
            // Returns the largest shop_id, not a db_id, and skips zero ids. The result is 0 when
            // no other rows exist.
            val cursor = db.query("checkin_tbl", arrayOf(TRACKING_SHOPID), TRACKING_SHOPID + " != 0", null, null, null, "$TRACKING_SHOPID DESC")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                lastId = cursor.getLong(0)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return lastId
    }
    //#endregion

    //region Shops
    //Create Shops
    fun createShops(shopMaster: ShopMaster) {
        // Upsert of a downloaded shop keyed on shop_mid, which must be non-null. The update branch
        // rewrites every column except shop_mid. A shop id of 0 always goes to insert. Each branch
        // closes its own handle, the insert branch in a finally block.
        val isRecordExists = isShopExists(shopMaster.shopMId!!)
        if (isRecordExists && shopMaster.shopMId != 0L) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(SHOP_SHOPMNAME, shopMaster.shopMName)
            data.put(SHOP_SHOPMCUSTCODE, shopMaster.shopMCustCode)
            data.put(SHOP_SHOPMMOBILE, shopMaster.shopMMobile)
            data.put(SHOP_SHOPMLANDLINE, shopMaster.shopMLandLine)
            data.put(SHOP_SHOPMADDRESSOFFICE, shopMaster.shopMAddressOffice)
            data.put(SHOP_SHOPMADDRESSSTREET, shopMaster.shopMAddressStreet)
            data.put(SHOP_SHOPMLATITUDE, shopMaster.shopMLatitude)
            data.put(SHOP_SHOPMLONGITUDE, shopMaster.shopMLongitude)
            data.put(SHOP_SHOPMOWNERNAME, shopMaster.shopMOwnerName)
            data.put(SHOP_SHOPMOWNERMOBILE, shopMaster.shopMOwnerMobile)
            data.put(SHOP_SHOPMROUTEID, shopMaster.shopMRouteId)
            data.put(SHOP_SLNO, shopMaster.slNo)
            data.put(SHOP_ISESHOPPE, shopMaster.shopMIsEShoppe)

            try {
                db.update("shop_tbl", data, SHOP_SHOPMID + " = ?", arrayOf(shopMaster.shopMId.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(SHOP_SHOPMID, shopMaster.shopMId)
            data.put(SHOP_SHOPMNAME, shopMaster.shopMName)
            data.put(SHOP_SHOPMCUSTCODE, shopMaster.shopMCustCode)
            data.put(SHOP_SHOPMMOBILE, shopMaster.shopMMobile)
            data.put(SHOP_SHOPMLANDLINE, shopMaster.shopMLandLine)
            data.put(SHOP_SHOPMADDRESSOFFICE, shopMaster.shopMAddressOffice)
            data.put(SHOP_SHOPMADDRESSSTREET, shopMaster.shopMAddressStreet)
            data.put(SHOP_SHOPMLATITUDE, shopMaster.shopMLatitude)
            data.put(SHOP_SHOPMLONGITUDE, shopMaster.shopMLongitude)
            data.put(SHOP_SHOPMOWNERNAME, shopMaster.shopMOwnerName)
            data.put(SHOP_SHOPMOWNERMOBILE, shopMaster.shopMOwnerMobile)
            data.put(SHOP_SHOPMROUTEID, shopMaster.shopMRouteId)
            data.put(SHOP_SLNO, shopMaster.slNo)
            data.put(SHOP_ISESHOPPE, shopMaster.shopMIsEShoppe)

            try {
                db.insert("shop_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.close()
            }
        }
    }

    //Verify Shops Exists
    private fun isShopExists(shopId: Long): Boolean {
        // Numeric equality on shop_mid. true means at least one row was found.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("shop_tbl", arrayOf("*"), "$SHOP_SHOPMID = $shopId", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //Delete Shop
    fun deleteShop(shopDBID: Long): Int {
        // Deletes by the local db_id and returns the number of rows removed.
        val db = this.writableDatabase
        var flag = 0
        try {
            flag = db.delete("shop_tbl", SHOP_DBID + " = ?", arrayOf(shopDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            db.close()
        }

        return flag
    }

    // fetch Shops
    fun fetchShops(count: Long, page: Int, rowCnt: Long): List<ShopMaster> {
        // Pages count backwards from the end of the ascending shop_mid order: page 0 is the last
        // rowCnt rows, page 1 the block before it. With count 25 and rowCnt 10, page 0 gives start
        // 15 and limit 10, page 1 gives start 5 and limit 10, and page 2 has end 30, so start is
        // clipped to 0 and the limit shrinks by the 5 overshoot. count should equal
        // fetchShopsCount so the windows line up with the table.
        val db = this.readableDatabase
        val shopList = ArrayList<ShopMaster>()
        val end = (page + 1) * rowCnt
        var start = count - end
        var limit = rowCnt
        if (start < 0) {
            start = 0
            limit = rowCnt + (count - end)
        }
        try {
            // The "start,limit" string becomes SQLite's LIMIT offset,count clause. Rows within a
            // page stay in ascending shop_mid order. ShopMIsEShoppe is not read here.
            val cursor = db.query("shop_tbl", arrayOf(SHOP_DBID, SHOP_SHOPMID, SHOP_SHOPMNAME, SHOP_SHOPMCUSTCODE, SHOP_SHOPMMOBILE, SHOP_SHOPMLANDLINE, SHOP_SHOPMADDRESSOFFICE, SHOP_SHOPMADDRESSSTREET, SHOP_SHOPMLATITUDE, SHOP_SHOPMLONGITUDE, SHOP_SHOPMOWNERNAME, SHOP_SHOPMOWNERMOBILE, SHOP_SHOPMROUTEID, SHOP_SLNO), null, null, null, null, "$SHOP_SHOPMID ASC, $SHOP_DBID ASC", "$start,$limit")
            if (cursor.moveToFirst()) {
                do {
                    val objShopMaster = ShopMaster()
                    objShopMaster.dbId = cursor.getInt(0)
                    objShopMaster.shopMId = cursor.getLong(1)
                    objShopMaster.shopMName = cursor.getString(2)
                    objShopMaster.shopMCustCode = cursor.getString(3)
                    objShopMaster.shopMMobile = cursor.getString(4)
                    objShopMaster.shopMLandLine = cursor.getString(5)
                    objShopMaster.shopMAddressOffice = cursor.getString(6)
                    objShopMaster.shopMAddressStreet = cursor.getString(7)
                    objShopMaster.shopMLatitude = cursor.getString(8)
                    objShopMaster.shopMLongitude = cursor.getString(9)
                    objShopMaster.shopMOwnerName = cursor.getString(10)
                    objShopMaster.shopMOwnerMobile = cursor.getString(11)
                    objShopMaster.shopMRouteId = cursor.getLong(12)
                    objShopMaster.slNo = cursor.getString(13)
                    shopList.add(objShopMaster)
                } while (cursor.moveToNext())
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopList
    }

    // search Shops
    fun searchShops(count: Long, page: Int, rowCnt: Long, routeId: Long, searchStr: String): MutableList<ShopMaster> {
        // Uses the same end-anchored window as fetchShops over the filtered rows. count should
        // come from fetchSearchShopsCount with the same routeId and searchStr; otherwise the
        // offsets describe a different set of rows.
        val db = this.readableDatabase
        val shopList = ArrayList<ShopMaster>()
        val end = (page + 1) * rowCnt
        var start = count - end
        var limit = rowCnt
        try {
            if (start < 0) {
                start = 0
                limit = rowCnt + (count - end)
            }

            var whereStr = ""
            var whereArgs: Array<String>? = null
            // routeId 0 disables the route filter. Any other value is placed into the text as a
            // number.
            if (routeId != 0L) {
                whereStr = SHOP_SHOPMROUTEID + " = " + routeId
            }

            if (searchStr.length > 0) {
                // With no route filter the three LIKE tests stand alone. After a route filter they
                // must be parenthesised, because AND binds tighter than OR: without the brackets,
                // shop_mrouteid = 5 AND name LIKE ? OR office LIKE ? would match shops on other
                // routes.
                if (whereStr.trim().isEmpty()) {
                    whereStr += (SHOP_SHOPMNAME + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSOFFICE + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSSTREET + " LIKE ?")
                } else {
                    whereStr += (" AND (" + SHOP_SHOPMNAME + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSOFFICE + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSSTREET + " LIKE ?)")
                }
                // the search text is bound as an argument for each LIKE placeholder
                whereArgs = arrayOf("%$searchStr%", "%$searchStr%", "%$searchStr%")
            }

            // An empty whereStr produces a query with no WHERE clause. LIKE is case-insensitive
            // for ASCII in SQLite, and any % or _ inside searchStr acts as a wildcard. The order
            // puts lower ShopMIsEShoppe values first and then sorts by name, which differs from
            // fetchShops.
            val cursor = db.query("shop_tbl", arrayOf(SHOP_DBID, SHOP_SHOPMID, SHOP_SHOPMNAME, SHOP_SHOPMCUSTCODE, SHOP_SHOPMMOBILE, SHOP_SHOPMLANDLINE, SHOP_SHOPMADDRESSOFFICE, SHOP_SHOPMADDRESSSTREET, SHOP_SHOPMLATITUDE, SHOP_SHOPMLONGITUDE, SHOP_SHOPMOWNERNAME, SHOP_SHOPMOWNERMOBILE, SHOP_SHOPMROUTEID, SHOP_SLNO, SHOP_ISESHOPPE), whereStr, whereArgs, null, null, "$SHOP_ISESHOPPE ASC, $SHOP_SHOPMNAME ASC", "$start,$limit")
            if (cursor.moveToFirst()) {
                do {
                    val objShopMaster = ShopMaster()
                    objShopMaster.dbId = cursor.getInt(0)
                    objShopMaster.shopMId = cursor.getLong(1)
                    objShopMaster.shopMName = cursor.getString(2)
                    objShopMaster.shopMCustCode = cursor.getString(3)
                    objShopMaster.shopMMobile = cursor.getString(4)
                    objShopMaster.shopMLandLine = cursor.getString(5)
                    objShopMaster.shopMAddressOffice = cursor.getString(6)
                    objShopMaster.shopMAddressStreet = cursor.getString(7)
                    objShopMaster.shopMLatitude = cursor.getString(8)
                    objShopMaster.shopMLongitude = cursor.getString(9)
                    objShopMaster.shopMOwnerName = cursor.getString(10)
                    objShopMaster.shopMOwnerMobile = cursor.getString(11)
                    objShopMaster.shopMRouteId = cursor.getLong(12)
                    objShopMaster.slNo = cursor.getString(13)
                    objShopMaster.shopMIsEShoppe = cursor.getInt(14)
                    shopList.add(objShopMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopList
    }

    //fetch SearchShop Count
    fun fetchSearchShopsCount(routeId: Long, searchStr: String): Long {
        // Builds the same filter as searchShops and counts the matches. The two builders must
        // change together, or searchShops's paging drifts away from this total.
        val db = this.readableDatabase
        var count: Long = 0
        try {
            var whereStr = ""
            var whereArgs: Array<String>? = null
            if (routeId != 0L) {
                whereStr = SHOP_SHOPMROUTEID + " = " + routeId
            }

            if (searchStr.length > 0) {
                if (whereStr.trim().isEmpty()) {
                    whereStr += (SHOP_SHOPMNAME + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSOFFICE + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSSTREET + " LIKE ?")
                } else {
                    whereStr += (" AND (" + SHOP_SHOPMNAME + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSOFFICE + " LIKE ? OR "
                            + SHOP_SHOPMADDRESSSTREET + " LIKE ?)")
                }
                // the search text is bound as an argument for each LIKE placeholder
                whereArgs = arrayOf("%$searchStr%", "%$searchStr%", "%$searchStr%")
            }

            count = DatabaseUtils.queryNumEntries(db, "shop_tbl", whereStr, whereArgs)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return count
    }

    //fetch Shops Count
    fun fetchShopsCount(): Long {
        // Counts every downloaded shop; fetchShops uses this total to place its pages.
        val db = this.readableDatabase
        var count: Long = 0
        try {
            count = DatabaseUtils.queryNumEntries(db, "shop_tbl")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return count
    }

    //fetch Last Shop ID
    fun fetchLastShopId(): Long {
        // Returns the largest shop_mid other than 0, or 0 when there is none.
        val db = this.readableDatabase
        var lastId: Long = 0
        try {
            val cursor = db.query("shop_tbl", arrayOf(SHOP_SHOPMID), SHOP_SHOPMID + " != 0", null, null, null, "$SHOP_SHOPMID DESC")
            if (cursor.count > 0) {
                cursor.moveToFirst()
                lastId = cursor.getLong(0)
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return lastId
    }
    //#endregion

    //region ImageSync
    fun createImageSyncEntry(imageSync: ImageSync) {
        // Always inserts, with no duplicate check: the same image name passed twice gives two
        // pending rows.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(IMAGESYNC_TYPE, imageSync.TYPE)
        data.put(IMAGESYNC_IMAGENAME, imageSync.IMAGENAME)
        data.put(IMAGESYNC_SYNCYESNO, imageSync.SYNCYESNO)
        try {
            db.insert("imagesync_tbl", null, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }


    /**
     * Returns pending image rows in db_id order, which is insertion order. Indexes 0 to 3 follow
     * the projection array.
     */
    fun fetchUnSyncImageSync(): List<ImageSync> {
        val db = this.readableDatabase
        val imgList = ArrayList<ImageSync>()

        try {
            val cursor = db.query("imagesync_tbl", arrayOf(IMAGESYNC_DBID, IMAGESYNC_TYPE, IMAGESYNC_IMAGENAME, IMAGESYNC_SYNCYESNO), "$IMAGESYNC_SYNCYESNO = 0", null, null, null, " $IMAGESYNC_DBID ASC")

            if (cursor.moveToFirst()) {
                do {
                    val objImageSync = ImageSync()
                    objImageSync.DBID = cursor.getInt(0)
                    objImageSync.TYPE = cursor.getString(1)
                    objImageSync.IMAGENAME = cursor.getString(2)
                    objImageSync.SYNCYESNO = cursor.getInt(3)
                    imgList.add(objImageSync)
                } while (cursor.moveToNext())
            }

            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return imgList
    }

    //Update ImageSync
    fun updateSyncImageSync(imgDBID: Int) {
        // Marks one image row as sent by its db_id.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(IMAGESYNC_SYNCYESNO, 1)

        try {
            db.update("imagesync_tbl", data, IMAGESYNC_DBID + " = ?", arrayOf(imgDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }
    //#endregion

    //region ExpenseHead
    //CreateExpenseHead
    fun createExpenseHeadActiveList(expenseHead: ExpenseHead) {
        // Upsert keyed on ExpenseID, which must be non-null. The update branch writes ExpenseID
        // back with the value it matched on. An id of 0 always inserts, and because the column is
        // not UNIQUE, repeated 0 ids add rows.
        val isRecordExists = isExpenseHeadExists(expenseHead.expenseID!!)
        if (isRecordExists && expenseHead.expenseID != 0) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(EXPENSE_ID, expenseHead.expenseID)
            data.put(EXPENSE_HEAD_NAME, expenseHead.expenseHeadName)
            data.put(EXPENSE_IS_FIXED_BY_COMPANY, expenseHead.expenseIsFixedByCompany)
            data.put(EXPENSE_RATE, expenseHead.rate)

            try {
                db.update("expense_tbl", data, EXPENSE_ID + " = ?", arrayOf(expenseHead.expenseID.toString()))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(EXPENSE_ID, expenseHead.expenseID)
            data.put(EXPENSE_HEAD_NAME, expenseHead.expenseHeadName)
            data.put(EXPENSE_IS_FIXED_BY_COMPANY, expenseHead.expenseIsFixedByCompany)
            data.put(EXPENSE_RATE, expenseHead.rate)

            try {
                db.insert("expense_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        }
    }

    //Verify Expense Head Exists
    private fun isExpenseHeadExists(headId: Int): Boolean {
        // Numeric equality on ExpenseID; any number of matches counts as existing.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("expense_tbl", arrayOf("*"), "$EXPENSE_ID = $headId", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //fetch Expense Head
    fun fetchExpenseHead(): List<ExpenseHead> {
        // Returns every head sorted by name. Column 0 (db_id) is queried but not mapped. The fixed
        // flag becomes a Boolean through getInt(3) > 0, so any nonzero stored value reads as true.
        val db = this.readableDatabase
        val headList = ArrayList<ExpenseHead>()
        try {
            val cursor = db.query("expense_tbl", arrayOf(EXPENSE_DBID, EXPENSE_ID, EXPENSE_HEAD_NAME, EXPENSE_IS_FIXED_BY_COMPANY, EXPENSE_RATE), null, null, null, null, "$EXPENSE_HEAD_NAME ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objExpenseHead = ExpenseHead()
                    objExpenseHead.expenseID = cursor.getInt(1)
                    objExpenseHead.expenseHeadName = cursor.getString(2)
                    objExpenseHead.expenseIsFixedByCompany = cursor.getInt(3) > 0
                    objExpenseHead.rate = cursor.getDouble(4)
                    headList.add(objExpenseHead)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return headList
    }

    //fetch Expense Head Needed
    fun fetchExpenseHeadNeeded(headId: Int): MutableList<ExpenseHead> {
        // Same mapping as fetchExpenseHead but leaves out one ExpenseID: headId 3 returns every
        // head except those with id 3.
        val db = this.readableDatabase
        val headList = ArrayList<ExpenseHead>()
        try {
            val cursor = db.query("expense_tbl", arrayOf(EXPENSE_DBID, EXPENSE_ID, EXPENSE_HEAD_NAME, EXPENSE_IS_FIXED_BY_COMPANY, EXPENSE_RATE), "$EXPENSE_ID != $headId", null, null, null, "$EXPENSE_HEAD_NAME ASC")
            if (cursor.moveToFirst()) {
                do {
                    val objExpenseHead = ExpenseHead()
                    objExpenseHead.expenseID = cursor.getInt(1)
                    objExpenseHead.expenseHeadName = cursor.getString(2)
                    objExpenseHead.expenseIsFixedByCompany = cursor.getInt(3) > 0
                    objExpenseHead.rate = cursor.getDouble(4)
                    headList.add(objExpenseHead)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return headList
    }

    //get ExpenseHead Rate
    fun getExpenseHeadRate(headId: Int): Double {
        // Returns the rate of the given head. If duplicates exist, the loop keeps the last row's
        // rate. The result is 0.0 when no row matches.
        val db = this.readableDatabase
        var rate = 0.0
        try {
            val cursor = db.query("expense_tbl", arrayOf(EXPENSE_DBID, EXPENSE_ID, EXPENSE_HEAD_NAME, EXPENSE_IS_FIXED_BY_COMPANY, EXPENSE_RATE), "$EXPENSE_ID = $headId", null, null, null, null)
            if (cursor.moveToFirst()) {
                do {
                    rate = cursor.getDouble(4)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return rate
    }
    //#endregion

    //region New Shops
    //Create New Shops
    fun createNewShops(shopMaster: ShopMaster) {
        // Always inserts a locally added shop, with no existence check, because new_shop_tbl has
        // no shop_mid to match on. The pending flag comes from the object's SYNCYESNO.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(SHOP_SHOPMNAME, shopMaster.shopMName)
        data.put(SHOP_SHOPMMOBILE, shopMaster.shopMMobile)
        data.put(SHOP_SHOPMADDRESSOFFICE, shopMaster.shopMAddressOffice)
        data.put(SHOP_SHOPMADDRESSSTREET, shopMaster.shopMAddressStreet)
        data.put(SHOP_SHOPMLATITUDE, shopMaster.shopMLatitude)
        data.put(SHOP_SHOPMLONGITUDE, shopMaster.shopMLongitude)
        data.put(SHOP_SHOPMOWNERNAME, shopMaster.shopMOwnerName)
        data.put(SHOP_SHOPMROUTEID, shopMaster.shopMRouteId)
        data.put(SHOP_SLNO, shopMaster.slNo)
        data.put(SHOP_SHOPTYPEID, shopMaster.shopMShopTypeId)
        data.put(SHOP_ISESHOPPE, shopMaster.shopMIsEShoppe)
        data.put(SHOP_SYNCYESNO, shopMaster.SYNCYESNO)
        data.put(SHOP_CRDATETIME, shopMaster.shopMCrDate)
        data.put(SHOP_REMARKS, shopMaster.shopMRemarks)
        data.put(TRACKING_ISORDEREXIST, shopMaster.isOrderExist)
        data.put(TRACKING_ISBILLEXIST, shopMaster.isBillExist)

        try {
            db.insert("new_shop_tbl", null, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }

    //fetch UnSync New Shops
    fun fetchUnSyncNewShops(): MutableList<ShopMaster> {
        // Reads pending new shops in db_id order. The projection does not follow the table layout:
        // route id is index 1, name 2, type id 9, flag 10, date 11, remarks 12, and the two exist
        // flags 13 and 14. The mapping must track this array.
        val db = this.readableDatabase
        val shopList = ArrayList<ShopMaster>()
        try {
            val cursor = db.query("new_shop_tbl", arrayOf(SHOP_DBID, SHOP_SHOPMROUTEID, SHOP_SHOPMNAME, SHOP_SHOPMMOBILE, SHOP_SHOPMADDRESSOFFICE, SHOP_SHOPMADDRESSSTREET, SHOP_SHOPMLATITUDE, SHOP_SHOPMLONGITUDE, SHOP_SHOPMOWNERNAME, SHOP_SHOPTYPEID, SHOP_SYNCYESNO, SHOP_CRDATETIME, SHOP_REMARKS, TRACKING_ISORDEREXIST, TRACKING_ISBILLEXIST), "$SHOP_SYNCYESNO = 0", null, null, null, " $SHOP_DBID ASC")

            if (cursor.moveToFirst()) {
                do {
                    val objShopMaster = ShopMaster()
                    objShopMaster.dbId = cursor.getInt(0)
                    objShopMaster.shopMRouteId = cursor.getLong(1)
                    objShopMaster.shopMName = cursor.getString(2)
                    objShopMaster.shopMMobile = cursor.getString(3)
                    objShopMaster.shopMAddressOffice = cursor.getString(4)
                    objShopMaster.shopMAddressStreet = cursor.getString(5)
                    objShopMaster.shopMLatitude = cursor.getString(6)
                    objShopMaster.shopMLongitude = cursor.getString(7)
                    objShopMaster.shopMOwnerName = cursor.getString(8)
                    objShopMaster.shopMShopTypeId = cursor.getString(9)
                    objShopMaster.SYNCYESNO = cursor.getInt(10)
                    objShopMaster.shopMCrDate = cursor.getString(11)
                    objShopMaster.shopMRemarks = cursor.getString(12)
                    objShopMaster.isOrderExist = cursor.getInt(13)
                    objShopMaster.isBillExist = cursor.getInt(14)
                    shopList.add(objShopMaster)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopList
    }

    //Update New Shop
    fun updateSyncNewShops(shopDBID: Int) {
        // Marks one locally added shop as sent by its db_id.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(SHOP_SYNCYESNO, 1)

        try {
            db.update("new_shop_tbl", data, SHOP_DBID + " = ?", arrayOf(shopDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }
    //#endregion

    //region New Master Data
    //Create Item Master
    fun createItemMaster(itemMaster: ImsStockItem) {
        // Always inserts. A second download of the same items adds rows with repeated StockID
        // values unless items_tbl is emptied first, for example by truncateTables.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(ITEM_STOCKID, itemMaster.stockID)
        data.put(ITEM_STOCKCODE, itemMaster.stockCode)
        data.put(ITEM_STOCKNAME, itemMaster.stockName)

        try {
            db.insert("items_tbl", null, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }

    /**
     * Lists every item in items_tbl with this shop's counts where they exist. The LEFT JOIN puts
     * ShopMID = shopMId in its ON clause, so items without a count row still appear, with NULL B
     * columns. StockName and StockCode exist only in A, and ShopMID and the quantities only in B,
     * which is why only StockID needs the A. prefix.
     */
    fun searchShopItemStock(searchStr: String, shopMId: Long): MutableList<ShopStockItem> {
        val db = this.readableDatabase
        val shopstockList = ArrayList<ShopStockItem>()
        try {
            var whereStr =
                " WHERE IFNULL($STOCKITEM_SHOPMID," + shopMId + ") = " + shopMId + " "
            var whereArgs: Array<String>? = null

            // A non-empty search narrows the list to items whose name or code contains the text.
            // The two ? placeholders receive the bound patterns in order.
            if (searchStr.length > 0) {
                val searchWhereStr = (" AND (" + ITEM_STOCKNAME + " LIKE ? "
                        + "or " + ITEM_STOCKCODE + " LIKE ? ) ")

                whereStr += searchWhereStr
                // the search text is bound as an argument for each LIKE placeholder
                whereArgs = arrayOf("%$searchStr%", "%$searchStr%")
            }

            val selectQuery = (" SELECT " + ITEM_STOCKNAME + ",A." + ITEM_STOCKID + "," + STOCKITEM_SHOPMID + "," + STOCKITEM_SHOPMPAVIZHAMQTY + " ," + STOCKITEM_SHOPMOTHERQTY + "," + ITEM_STOCKCODE + "  FROM items_tbl A "
                    + " LEFT JOIN shopwise_items_tbl B "
                    + " ON A." + ITEM_STOCKID + "=B." + STOCKITEM_STOCKID + " and " + STOCKITEM_SHOPMID + "= " + shopMId + " " + whereStr)

            val cursor = db.rawQuery(selectQuery, whereArgs)

            if (cursor.moveToFirst()) {
                do {
                    val objShopStockItem = ShopStockItem()
                    objShopStockItem.stockName = cursor.getString(0)
                    objShopStockItem.stockID = cursor.getString(1).toLong()
                    // NULL or empty B columns come from the LEFT JOIN's padding. The shop id falls
                    // back to the argument, and both quantities fall back to 0.
                    objShopStockItem.shopMID =
                        if (((cursor.getString(2) == null) || (cursor.getString(2).length == 0)))
                            shopMId
                        else
                            cursor.getString(2).toLong()
                    objShopStockItem.shopMPavizhamQty =
                        if (((cursor.getString(3) == null) || (cursor.getString(3).length == 0))) 0 else cursor.getString(
                            3
                        ).toLong()
                    objShopStockItem.shopMOtherQty =
                        if (((cursor.getString(4) == null) || (cursor.getString(4).length == 0))) 0 else cursor.getString(
                            4
                        ).toLong()
                    objShopStockItem.stockCode = cursor.getString(5)
                    shopstockList.add(objShopStockItem)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopstockList
    }

    //check whether Shop wise Item Exixsts
    fun isShopItemStockExists(shopMId: Long, stockId: Long): Boolean {
        // A stockId of 0 acts as a wildcard: the condition OR 0 = 0 is true for every item, so the
        // call asks whether the shop has any count row. Shop 12 with stockId 0 returns true if any
        // row for shop 12 exists.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("shopwise_items_tbl", arrayOf("*"), STOCKITEM_SHOPMID + " = " + shopMId + " AND ( " + STOCKITEM_STOCKID + " =" + stockId + " OR 0=" + stockId + ") ", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }

    //Create ShopStockItem
    fun createShopItemStockEntry(objShopStockItem: ShopStockItem) {
        // Upsert keyed on the ShopMID and StockID pair, and both must be non-null. Every save sets
        // sync_yesno to 0, so changed counts are sent again even if an earlier version was already
        // sent.
        val shopMID = objShopStockItem.shopMID!!
        val stockID = objShopStockItem.stockID!!

        val isRecordExists = isShopItemStockExists(shopMID, stockID)

        val syncYesNo = 0
        if (isRecordExists) {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(STOCKITEM_STOCKID, objShopStockItem.stockID)
            data.put(STOCKITEM_SHOPMID, objShopStockItem.shopMID)
            data.put(STOCKITEM_SHOPMPAVIZHAMQTY, objShopStockItem.shopMPavizhamQty)
            data.put(STOCKITEM_SHOPMOTHERQTY, objShopStockItem.shopMOtherQty)
            data.put(STOCKITEM_SHOPMSTOCKTIME, objShopStockItem.shopMStockTime)
            data.put(STOCKITEM_SYNCYESNO, syncYesNo)


            try {
                // The two ids are placed into the where text as numbers rather than bound, so the
                // last argument is null.
                db.update("shopwise_items_tbl", data, STOCKITEM_SHOPMID + " = " + objShopStockItem.shopMID + " AND " + STOCKITEM_STOCKID + " = " + objShopStockItem.stockID, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase

            val data = ContentValues()
            data.put(STOCKITEM_STOCKID, objShopStockItem.stockID)
            data.put(STOCKITEM_SHOPMID, objShopStockItem.shopMID)
            data.put(STOCKITEM_SHOPMPAVIZHAMQTY, objShopStockItem.shopMPavizhamQty)
            data.put(STOCKITEM_SHOPMOTHERQTY, objShopStockItem.shopMOtherQty)
            data.put(STOCKITEM_SHOPMSTOCKTIME, objShopStockItem.shopMStockTime)
            data.put(STOCKITEM_SYNCYESNO, syncYesNo)

            try {
                db.insert("shopwise_items_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        }
    }


    //fetch UnSync Shop Item Stock
    fun fetchUnSyncShopItemStock(): MutableList<ShopStockItem> {
        // Returns pending count rows from a raw query. The ids and quantities are read as strings
        // and converted with toLong; if any conversion throws, the catch ends the loop and only
        // the rows built so far are returned.
        val db = this.readableDatabase
        val shopstockList = ArrayList<ShopStockItem>()
        try {
            val selectQuery = (" SELECT " + STOCKITEM_DBID + "," + STOCKITEM_STOCKID + "," + STOCKITEM_SHOPMID + "," + STOCKITEM_SHOPMPAVIZHAMQTY
                    + " ," + STOCKITEM_SHOPMOTHERQTY + "," + STOCKITEM_SHOPMSTOCKTIME + "  FROM " + "shopwise_items_tbl" + "  WHERE  " + STOCKITEM_SYNCYESNO + "  = 0 ")

            val cursor = db.rawQuery(selectQuery, null)

            if (cursor.moveToFirst()) {
                do {
                    val objShopStockItem = ShopStockItem()
                    objShopStockItem.dbId = cursor.getInt(0)
                    objShopStockItem.stockID = cursor.getString(1).toLong()
                    objShopStockItem.shopMID = cursor.getString(2).toLong()
                    objShopStockItem.shopMPavizhamQty = cursor.getString(3).toLong()
                    objShopStockItem.shopMOtherQty = cursor.getString(4).toLong()
                    objShopStockItem.shopMStockTime = cursor.getString(5)
                    shopstockList.add(objShopStockItem)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopstockList
    }

    //Update Shop Item Stock
    fun updateSyncShopItemStock(stockDBID: Int) {
        // Marks one count row as sent by its DbId, which removes it from fetchUnSyncShopItemStock
        // until the next save sets it back to 0.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(STOCKITEM_SYNCYESNO, 1)

        try {
            db.update("shopwise_items_tbl", data, STOCKITEM_DBID + " = ?", arrayOf(stockDBID.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }
    //#endregion

    //region Shop Question
    //Search  Shop Question
    fun searchShopQuestion(shopMId: Long): ShopQuestion {
        // Loads the answers for one shop and uses only the first row. The upper-case names in the
        // SELECT text match the defined columns because SQLite column names are case-insensitive.
        // With no row, a blank ShopQuestion is returned. If a parse fails, the fields assigned
        // before it keep their values.
        val db = this.readableDatabase
        val objShopQuestion = ShopQuestion()
        try {
            val selectQuery = (" SELECT  SQ1RICETOTALKG,SQ1OURKG,SQ2TOTALNONRICEKG,SQ2OURKG,SQ3TOTALSPICESKG,SQ3OURKG,SQ4SKUCOUNT,SQ5CRUSRCOMMENTS,SQID  FROM " + "Shop_Question_tbl" + "  "
                    + " WHERE  " + SQSHOPMID + "  = " + shopMId + " ")

            val cursor = db.rawQuery(selectQuery, null)

            if (cursor.moveToFirst()) {
                objShopQuestion.SQ1RiceTotalKg = cursor.getString(0).toDouble()
                objShopQuestion.SQ1OurKg = cursor.getString(1).toDouble()
                objShopQuestion.SQ2TotalNonRiceKg = cursor.getString(2).toDouble()
                objShopQuestion.SQ2OurKg = cursor.getString(3).toDouble()
                objShopQuestion.SQ3TotalSpicesKg = cursor.getString(4).toDouble()
                objShopQuestion.SQ3OurKg = cursor.getString(5).toDouble()
                objShopQuestion.SQ4SKUCount = cursor.getString(6).toInt()
                objShopQuestion.SQ5CrUsrComments = cursor.getString(7)
                objShopQuestion.SQId = cursor.getString(8).toInt()
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return objShopQuestion
    }

    //check whether Shop Question  Exixsts
    fun isShopQuestionExists(shopMId: Int): Boolean {
        // Takes the shop id as an Int, while the other shop lookups take a Long. Matching is
        // numeric equality on SQShopMId.
        val db = this.readableDatabase
        var isRecordExists = false
        try {
            val cursor = db.query("Shop_Question_tbl", arrayOf("*"), SQSHOPMID + " = " + shopMId + "   ", null, null, null, null)
            if (cursor.count > 0) {
                isRecordExists = true
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return isRecordExists
    }


    //Create Shop Question 
    fun createShopQuestionEntry(objShopQuestion: ShopQuestion) {
        // Builds the values once and then chooses update or insert, keeping one answer row per
        // shop. sync_yesno is always written as 0, so every save puts the answers back in the
        // pending set. The !! on SQShopMId runs after the values are built but before any database
        // access.
        val data = ContentValues()
        data.put(SQSHOPMID, objShopQuestion.SQShopMId)
        data.put(SQDATETIME, objShopQuestion.SQDateTime)
        data.put(SQ1RICETOTALKG, objShopQuestion.SQ1RiceTotalKg)
        data.put(SQ1OURKG, objShopQuestion.SQ1OurKg)
        data.put(SQ2TOTALNONRICEKG, objShopQuestion.SQ2TotalNonRiceKg)
        data.put(SQ2OURKG, objShopQuestion.SQ2OurKg)
        data.put(SQ3TOTALSPICESKG, objShopQuestion.SQ3TotalSpicesKg)
        data.put(SQ3OURKG, objShopQuestion.SQ3OurKg)
        data.put(SQ4SKUCOUNT, objShopQuestion.SQ4SKUCount)
        data.put(SQ5CRUSRCOMMENTS, objShopQuestion.SQ5CrUsrComments)
        data.put(SQCRUSRID, objShopQuestion.SQCrUsrId)
        data.put(SQSYNCYESNO, 0)

        val isRecordExists = isShopQuestionExists(objShopQuestion.SQShopMId!!)
        if (isRecordExists) {
            val db = this.writableDatabase
            try {
                // The update matches on SQShopMId placed into the text as a number, so all rows
                // for that shop are overwritten.
                db.update("Shop_Question_tbl", data, SQSHOPMID + " = " + objShopQuestion.SQShopMId + " ", null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            db.close()
        } else {
            val db = this.writableDatabase
            try {
                db.insert("Shop_Question_tbl", null, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            db.close()
        }
    }

    //fetch UnSync Shop Question 
    fun fetchUnSyncShopQuestion(): MutableList<ShopQuestion> {
        // SELECT * means the indexes follow the CREATE order: 0 SQId, 1 SQShopMId, 2 SQDateTime, 3
        // to 8 the quantities, 9 the SKU count and 10 the comments. Columns 11 (SQCrUsrId) and 12
        // (the flag) are read but not mapped.
        val db = this.readableDatabase
        val shopQuestionList = ArrayList<ShopQuestion>()
        try {
            val selectQuery = (" SELECT *  FROM " + "Shop_Question_tbl" + "  "
                    + " WHERE  " + SQSYNCYESNO + "  = 0 ")

            val cursor = db.rawQuery(selectQuery, null)

            if (cursor.moveToFirst()) {
                do {
                    val objShopQuestion = ShopQuestion()
                    objShopQuestion.SQId = cursor.getString(0).toInt()
                    objShopQuestion.SQShopMId = cursor.getString(1).toInt()
                    objShopQuestion.SQDateTime = cursor.getString(2)
                    objShopQuestion.SQ1RiceTotalKg = cursor.getString(3).toDouble()
                    objShopQuestion.SQ1OurKg = cursor.getString(4).toDouble()
                    objShopQuestion.SQ2TotalNonRiceKg = cursor.getString(5).toDouble()
                    objShopQuestion.SQ2OurKg = cursor.getString(6).toDouble()
                    objShopQuestion.SQ3TotalSpicesKg = cursor.getString(7).toDouble()
                    objShopQuestion.SQ3OurKg = cursor.getString(8).toDouble()
                    objShopQuestion.SQ4SKUCount = cursor.getString(9).toInt()
                    objShopQuestion.SQ5CrUsrComments = cursor.getString(10)

                    shopQuestionList.add(objShopQuestion)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        db.close()
        return shopQuestionList
    }

    //Update  Shop Question 
    fun updateSyncShopQuestion(shopQuestionId: Int) {
        // Marks answers as sent by SQId, the row key, not by shop id. A later
        // createShopQuestionEntry for the same shop sets the flag back to 0.
        val db = this.writableDatabase

        val data = ContentValues()
        data.put(SQSYNCYESNO, 1)

        try {
            db.update("Shop_Question_tbl", data, SQID + " = ?", arrayOf(shopQuestionId.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        db.close()
    }
    //endregion
}
