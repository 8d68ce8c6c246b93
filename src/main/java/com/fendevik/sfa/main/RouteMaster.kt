/*
 * Serializable holder for one route row, so it can be passed inside an Intent or a Bundle. Every
 * field is nullable and starts as null.
 */
package com.fendevik.sfa.main

import java.io.Serializable

class RouteMaster: Serializable{
    var dbId : Int?=null
    var routeMId : Long?=null
    var routeMName : String?=null
    var routeMCode : String?=null
    var slNo : String?=null

    /**
     * Each field appears in quotes, so an unset field prints as 'null'.
     */
    override fun toString(): String {
        return "RouteMaster {" +
                "DbId='" + dbId + '\'' +
                ", RouteMId='" + routeMId + '\'' +
                ", RouteMName='" + routeMName + '\'' +
                ", RouteMCode='" + routeMCode + '\'' +
                ", SlNo='" + slNo + '\'' +
                '}'
    }
}
