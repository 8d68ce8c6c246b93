package com.fendevik.sfa.classes

import java.io.Serializable

/**
 * Open so ShopStockItem can extend it; toString quotes every field and prints null values as null.
 */
open class ImsStockItem : Serializable {
    var DbId: Int? = null
    var StockID: Long? = null
    var StockCode: String? = null
    var StockName: String? = null

    override fun toString(): String {
        return "ImsStockItem {" +
                "DbId='" + DbId +
                "', StockID='" + StockID +
                "', StockCode='" + StockCode +
                "', StockName='" + StockName +
                "'}"
    }
}
