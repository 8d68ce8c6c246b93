package com.fendevik.sfa.main

import java.io.Serializable

class LocTrackMaster : Serializable {
    var DbId: Int? = null
    var DateTime: String? = null
    var Latitude: String? = null
    var Longitude: String? = null
    var SyncYesNo: Int? = null

    override fun toString(): String {
        return "LocTrackMaster {DbId='$DbId', DateTime='$DateTime', Latitude='$Latitude', Longitude='$Longitude', SyncYesNo='$SyncYesNo'}"
    }

}
