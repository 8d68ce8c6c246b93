package com.fendevik.sfa.main

import java.io.Serializable

/**
 * Serializable for Intent or Bundle transfer. All fields are nullable and start as null, so
 * readers must handle unset values.
 */
class ShopMaster: Serializable{
    var DbId : Int?=null
    var ShopMId : Long?=null
    var ShopMName : String?=null
    var ShopMAddressStreet : String?=null
    var ShopMAddressOffice : String?=null
    var ShopMLandLine : String?=null
    var ShopMMobile : String?=null
    var ShopMOwnerName : String?=null
    var ShopMOwnerMobile : String?=null
    var ShopMRouteId : Long?=null
    var ShopMCrDate : String?=null
    var ShopMRemarks : String?=null
    var ShopMIsEShoppe : Int?=null
    var ShopMCustCode : String?=null
    var ShopMShopTypeId : String?=null
    /**
     * Coordinates are kept as text, not numbers.
     */
    var ShopMLatitude : String?=null
    var ShopMLongitude : String?=null
    var IsOrderExist : Int?=null
    var IsBillExist : Int?=null

    var SlNo : String?=null


    var SYNCYESNO : Int?=null
}
