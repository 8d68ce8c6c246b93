/*
 * Serializable stock item with a database ID, stock ID, code and name. It is open so ShopStockItem
 * can extend it, and toString prints all four fields.
 */
package com.fendevik.sfa.classes

import java.io.Serializable

open class ImsStockItem : Serializable {
    var dbId: Int? = null
    var stockID: Long? = null
    var stockCode: String? = null
    var stockName: String? = null

    override fun toString(): String {
        return "ImsStockItem {" +
                "DbId='" + dbId +
                "', StockID='" + stockID +
                "', StockCode='" + stockCode +
                "', StockName='" + stockName +
                "'}"
    }
}
