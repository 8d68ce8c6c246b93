/*
 * Stock item extended with the shop ID, two quantity counts and the stock time, on top of the
 * inherited ID, code and name. toString prints the inherited fields first and then these four.
 */
package com.fendevik.sfa.classes

class ShopStockItem : ImsStockItem() {
    var shopMID: Long? = null
    var shopMPavizhamQty: Long? = null
    var shopMOtherQty: Long? = null
    var shopMStockTime: String? = null

    override fun toString(): String {
        return "ShopStockItem {" +
                "DbId='" + dbId +
                "', StockID='" + stockID +
                "', StockCode='" + stockCode +
                "', StockName='" + stockName +
                "', ShopMID='" + shopMID +
                "', ShopMPavizhamQty='" + shopMPavizhamQty +
                "', ShopMOtherQty='" + shopMOtherQty +
                "', ShopMStockTime='" + shopMStockTime +
                "'}"
    }
}
