/*
 * Serializable row for one ad hoc shop visit. It holds the shop and route names, check-in date,
 * time and coordinates, check-out time and coordinates, remarks, order and bill flags, a status
 * and a serial number.
 */
package com.fendevik.sfa.classes

import java.io.Serializable

class SalesUserTrackingShopListAdHoc : Serializable {
    var sutShopMId: Int? = null
    var shopMName: String? = null
    var sutShopInDtStr: String? = null
    var sutShopInTmStr: String? = null
    var sutShopInLatitude: String? = null
    var sutShopInLongitude: String? = null
    var sutRemarks: String? = null
    var sutIsOrderExist: Boolean?= null
    var sutIsBillExist: Boolean?= null
    var routeMName: String? = null
    var sutShopOutTmStr: String? = null
    var sutShopOutLatitude: String? = null
    var sutShopOutLongitude: String? = null
    var sutStatus: String? = null
    var slNo: Int? = null
}
