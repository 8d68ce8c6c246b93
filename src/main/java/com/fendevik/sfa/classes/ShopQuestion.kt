/*
 * Serializable set of answers to a shop survey. It holds kilogram totals and "our" amounts for
 * rice, non-rice and spices, an SKU count, comments, and the shop, user and time the answers
 * belong to.
 */
package com.fendevik.sfa.classes

import java.io.Serializable

class ShopQuestion : Serializable {
    var SQId: Int? = null
    var SQShopMId: Int? = null
    var SQDateTime: String? = null
    /**
     * The numeric answers start at 0.0 or 0 rather than null, so an unanswered question reads as
     * zero.
     */
    var SQ1RiceTotalKg: Double? = 0.0
    var SQ1OurKg: Double? = 0.0
    var SQ2TotalNonRiceKg: Double? = 0.0
    var SQ2OurKg: Double? = 0.0
    var SQ3TotalSpicesKg: Double? = 0.0
    var SQ3OurKg: Double? = 0.0
    var SQ4SKUCount: Int? = 0
    var SQ5CrUsrComments: String? = null
    var SQCrUsrId: Int? = null

    override fun toString(): String {
        return "ShopQuestion {" +
                "SQId='" + SQId +
                "', SQShopMId='" + SQShopMId +
                "', SQDateTime='" + SQDateTime +
                "', SQ1RiceTotalKg='" + SQ1RiceTotalKg +
                "', SQ2TotalNonRiceKg='" + SQ2TotalNonRiceKg +
                "', SQ2OurKg='" + SQ2OurKg +
                "', SQ3TotalSpicesKg='" + SQ3TotalSpicesKg +
                "', SQ3OurKg='" + SQ3OurKg +
                "', SQ4SKUCount='" + SQ4SKUCount +
                "', SQ5CrUsrComments='" + SQ5CrUsrComments +
                "', SQCrUsrId='" + SQCrUsrId +
                "'}"
    }
}
