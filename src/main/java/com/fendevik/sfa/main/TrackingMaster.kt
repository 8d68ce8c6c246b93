package com.fendevik.sfa.main

import java.io.Serializable

/**
 * Serializable lets a whole record go through Java serialization, such as a Bundle or Intent
 * extra. Every field is nullable and stays null until set.
 */
class TrackingMaster() : Serializable
{
    var DbId: Int? = null
    var ShopId: Long? = null
    var DateTime: String? = null
    var ShopInTime: String? = null
    var ShopOutTime: String? = null
    var ShopInLat: String? = null
    var ShopInLng: String? = null
    var ShopOutLat: String? = null
    var ShopOutLng: String? = null
    var SyncYesNo: Int? = null
    var IsOrderExist: Int? = null
    var IsBillExist: Int? = null
    var Remarks: String? = null

    override fun toString(): String
    {
        // Every value is wrapped in single quotes, numbers included. An unset field prints as
        // 'null'.
        return "TrackingMaster {" +
                "DbId='" + DbId + '\'' +
                ", ShopId='" + ShopId + '\'' +
                ", DateTime='" + DateTime + '\'' +
                ", ShopInTime='" + ShopInTime + '\'' +
                ", ShopOutTime='" + ShopOutTime + '\'' +
                ", ShopInLat='" + ShopInLat + '\'' +
                ", ShopInLng='" + ShopInLng + '\'' +
                ", ShopOutLat='" + ShopOutLat + '\'' +
                ", ShopOutLng='" + ShopOutLng + '\'' +
                ", SyncYesNo='" + SyncYesNo + '\'' +
                ", IsOrderExist='" + IsOrderExist + '\'' +
                ", IsBillExist='" + IsBillExist + '\'' +
                ", Remarks='" + Remarks + '\'' +
                '}'
    }
}
