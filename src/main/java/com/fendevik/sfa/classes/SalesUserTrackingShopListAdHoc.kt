package com.fendevik.sfa.classes

import java.io.Serializable

/**
 * Shop visit record; dates, times and coordinates are held as strings, and every field starts
 * null.
 */
class SalesUserTrackingShopListAdHoc : Serializable {
    var SutShopMId: Int? = null
    var ShopMName: String? = null
    var SutShopInDtStr: String? = null
    var SutShopInTmStr: String? = null
    var SutShopInLatitude: String? = null
    var SutShopInLongitude: String? = null
    var SutRemarks: String? = null
    var SutIsOrderExist: Boolean?= null
    var SutIsBillExist: Boolean?= null
    var RouteMName: String? = null
    var SutShopOutTmStr: String? = null
    var SutShopOutLatitude: String? = null
    var SutShopOutLongitude: String? = null
    var SutStatus: String? = null
    var SlNo: Int? = null
}
