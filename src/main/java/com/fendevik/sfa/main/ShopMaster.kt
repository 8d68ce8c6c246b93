/*
 * Serializable holder for one shop row, so it can travel through an Intent or a Bundle. Every
 * field is nullable and starts as null, so code that reads it must handle values that were never
 * set.
 */
package com.fendevik.sfa.main

import java.io.Serializable

/**
 * Unlike RouteMaster, this class does not override toString, so logging it prints only the default
 * class name and hash.
 */
class ShopMaster: Serializable{
    var dbId : Int?=null
    var shopMId : Long?=null
    var shopMName : String?=null
    var shopMAddressStreet : String?=null
    var shopMAddressOffice : String?=null
    var shopMLandLine : String?=null
    var shopMMobile : String?=null
    var shopMOwnerName : String?=null
    var shopMOwnerMobile : String?=null
    var shopMRouteId : Long?=null
    var shopMCrDate : String?=null
    var shopMRemarks : String?=null
    var shopMIsEShoppe : Int?=null
    var shopMCustCode : String?=null
    var shopMShopTypeId : String?=null
    var shopMLatitude : String?=null
    var shopMLongitude : String?=null
    var isOrderExist : Int?=null
    var isBillExist : Int?=null

    var slNo : String?=null


    var SYNCYESNO : Int?=null
}
