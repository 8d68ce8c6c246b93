/*
 * Serializable holder for one recorded location: database ID, time, latitude and longitude as
 * strings, and a sync flag, all null until set.
 */
package com.fendevik.sfa.main

import java.io.Serializable

class LocTrackMaster : Serializable {
    var dbId: Int? = null
    var dateTime: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var syncYesNo: Int? = null

    override fun toString(): String {
        return "LocTrackMaster {DbId='$dbId', DateTime='$dateTime', Latitude='$latitude', Longitude='$longitude', SyncYesNo='$syncYesNo'}"
    }

}
