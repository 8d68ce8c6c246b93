package com.fendevik.sfa.main

import java.io.Serializable

/**
 * Serializable so instances can travel in an Intent or Bundle. Every field defaults to null until
 * set.
 */
class RouteMaster: Serializable{
    var DbId : Int?=null
    var RouteMId : Long?=null
    var RouteMName : String?=null
    var RouteMCode : String?=null
    var SlNo : String?=null

    /**
     * Null fields print as 'null' inside the quotes.
     */
    override fun toString(): String {
        return "RouteMaster {" +
                "DbId='" + DbId + '\'' +
                ", RouteMId='" + RouteMId + '\'' +
                ", RouteMName='" + RouteMName + '\'' +
                ", RouteMCode='" + RouteMCode + '\'' +
                ", SlNo='" + SlNo + '\'' +
                '}'
    }
}
