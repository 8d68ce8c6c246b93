/*
 * Holds one shop visit as a mutable, Serializable bean whose fields all start null: identifiers,
 * the visit date and entry and exit times, entry and exit coordinates kept as strings, and Int
 * flags for sync state and for whether an order or bill exists. Being Serializable lets it be
 * passed in an Intent or Bundle.
 */
package com.fendevik.sfa.main

import java.io.Serializable

class TrackingMaster() : Serializable
{
    var dbId: Int? = null
    var shopId: Long? = null
    var dateTime: String? = null
    var shopInTime: String? = null
    var shopOutTime: String? = null
    var shopInLat: String? = null
    var shopInLng: String? = null
    var shopOutLat: String? = null
    var shopOutLng: String? = null
    var syncYesNo: Int? = null
    var isOrderExist: Int? = null
    var isBillExist: Int? = null
    var remarks: String? = null

    // A null field prints as the word null inside quotes, for example DbId='null'.
    override fun toString(): String
    {
        return "TrackingMaster {" +
                "DbId='" + dbId + '\'' +
                ", ShopId='" + shopId + '\'' +
                ", DateTime='" + dateTime + '\'' +
                ", ShopInTime='" + shopInTime + '\'' +
                ", ShopOutTime='" + shopOutTime + '\'' +
                ", ShopInLat='" + shopInLat + '\'' +
                ", ShopInLng='" + shopInLng + '\'' +
                ", ShopOutLat='" + shopOutLat + '\'' +
                ", ShopOutLng='" + shopOutLng + '\'' +
                ", SyncYesNo='" + syncYesNo + '\'' +
                ", IsOrderExist='" + isOrderExist + '\'' +
                ", IsBillExist='" + isBillExist + '\'' +
                ", Remarks='" + remarks + '\'' +
                '}'
    }
}
