package com.fendevik.sfa.classes

/**
 * Adds per-shop quantities to a stock item; toString repeats the inherited fields so one line
 * shows the whole record.
 */
class ShopStockItem : ImsStockItem() {
    var ShopMID: Long? = null
    var ShopMPavizhamQty: Long? = null
    var ShopMOtherQty: Long? = null
    var ShopMStockTime: String? = null

    override fun toString(): String {
        return "ShopStockItem {" +
                "DbId='" + DbId +
                "', StockID='" + StockID +
                "', StockCode='" + StockCode +
                "', StockName='" + StockName +
                "', ShopMID='" + ShopMID +
                "', ShopMPavizhamQty='" + ShopMPavizhamQty +
                "', ShopMOtherQty='" + ShopMOtherQty +
                "', ShopMStockTime='" + ShopMStockTime +
                "'}"
    }
}
