/*
 * Lists the stock items recorded for one shop, filtered by the search box text, and lets the user
 * record two quantities for a chosen item. The shop ID and current search text go to
 * DBHandler.searchShopItemStock whenever the list is loaded, the search text changes or an entry
 * is saved. The result is stored in ShopStockItemArrayList, which the inner adapter reads
 * directly, so each refresh only replaces that field and calls notifyDataSetChanged. Tapping a row
 * fills and shows the entry panel. Submitting checks both fields, asks for confirmation, then
 * saves a ShopStockItem and reloads the list.
 */
package com.fendevik.sfa.main

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendevik.sfa.R
import com.fendevik.sfa.classes.ShopStockItem
import com.fendevik.sfa.util.UtilityFunctions
import com.fendevik.sfa.util.customTitle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ItemListActivity : AppCompatActivity() {
    private lateinit var ItemLayoutManager: LinearLayoutManager
    lateinit var shopStockItemadapter: ShopStockItemAdapter
    /**
     * Built with the activity as context when the instance is created, so it is ready for every
     * method below.
     */
    val dBHandler = DBHandler(this)
    @SuppressLint("SimpleDateFormat")
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
    /**
     * Reused when the list is reloaded after a save, so the refreshed list keeps the user's
     * filter.
     */
    var searchString = ""

    var ShopMId: Long = 0
    /**
     * Null until the first query runs, which makes the adapter report zero rows.
     */
    var ShopStockItemArrayList: List<ShopStockItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)
        val ss: String = resources.getString(R.string.ShopStock)
        customTitle(ss)
        // The entry panel stays hidden until a row is tapped, which also stores that row's stock
        // ID.
        findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // ShopMId must be set before loadView, since the first query uses it; a missing extra
        // throws at the !! and non-numeric text throws NumberFormatException.
        ShopMId = intent.getStringExtra("ShopMId")!!.toLong()
        loadView()
        findViewById<AppCompatButton>(R.id.submitButton).setOnClickListener {
            val OurQtyText = findViewById<AppCompatEditText>(R.id.TxtOurQty).text.toString()
            val ourQtyLength = OurQtyText.trim().length
            // Blank or whitespace-only input marks the field with an error, focuses it and stops
            // before the dialog; the other-quantity field gets the same check next.
            if (ourQtyLength == 0) {
                findViewById<AppCompatEditText>(R.id.TxtOurQty).error =
                    resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtOurQty).requestFocus()
                return@setOnClickListener
            }


            val OtherQtyText = findViewById<AppCompatEditText>(R.id.TxtOtherQty).text.toString()
            val otherQtyLength = OtherQtyText.trim().length
            if (otherQtyLength == 0) {
                findViewById<AppCompatEditText>(R.id.TxtOtherQty).error =
                    resources.getString(R.string.Requiredfield)
                findViewById<AppCompatEditText>(R.id.TxtOtherQty).requestFocus()
                return@setOnClickListener
            }

            val title = resources.getString(R.string.are_you_sure)
            val positiveButtonText = resources.getString(R.string.yes)
            val negativeButtonText = resources.getString(R.string.no)
            // On confirmation, save the stock entry for the selected item and refresh the list
            UtilityFunctions.showAlertOnActivity(this,title, positiveButtonText,negativeButtonText,true,false,{
                // The timestamp is taken when the user confirms, not when the row was tapped.
                val stockTime = dateTimeFormat.format(Date())
                val objShopStockItem = ShopStockItem()
                objShopStockItem.shopMStockTime = stockTime
                // The stock ID comes from the tag set by the tapped row's click listener and is
                // read back through toString because a tag is stored as Any.
                objShopStockItem.stockID =(findViewById<TextView>(R.id.TvItemNameDetails).tag).toString().toLong()
                objShopStockItem.shopMID = ShopMId
                objShopStockItem.shopMPavizhamQty = findViewById<AppCompatEditText>(R.id.TxtOurQty).text.toString().toLong()
                objShopStockItem.shopMOtherQty = findViewById<AppCompatEditText>(R.id.TxtOtherQty).text.toString().toLong()

                Log.e("objShopStockItem", objShopStockItem.toString())
                dBHandler.createShopItemStockEntry(objShopStockItem)
                // Re-running the search with the current searchString shows the new entry while
                // keeping the active filter.
                ShopStockItemArrayList = dBHandler.searchShopItemStock(searchString, ShopMId)
                shopStockItemadapter.notifyDataSetChanged()
                // The panel is hidden and both fields are cleared for the next item, but the tag
                // keeps the last stock ID until another row is tapped.
                findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.TxtOurQty).setText("")
                findViewById<AppCompatEditText>(R.id.TxtOtherQty).setText("")
            },{})
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadView() {
        ShopStockItemArrayList = dBHandler.searchShopItemStock(searchString, ShopMId)
        ItemLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = ItemLayoutManager
        shopStockItemadapter = ShopStockItemAdapter()
        findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = shopStockItemadapter

        // Each change in the box reruns the query with the whole current text and redraws the
        // list.
        findViewById<AppCompatEditText>(R.id.searchViewHead).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchString = s.toString()
                ShopStockItemArrayList = dBHandler.searchShopItemStock(searchString, ShopMId)
                shopStockItemadapter.notifyDataSetChanged()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Being an inner class, the adapter reads the activity's current list, so a replaced list
     * shows after notifyDataSetChanged.
     */
    inner class ShopStockItemAdapter : RecyclerView.Adapter<ShopStockItemAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_master, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The green background below is only ever set, never cleared, so non-recyclable
            // holders keep a zero-quantity row from inheriting the color of a reused view.
            holder.setIsRecyclable(false)
            val item = ShopStockItemArrayList!![position]
            // Serial numbers start at one: position 0 shows 1, position 4 shows 5.
            holder.TVSlNo.text = (position + 1).toString()
            // Name and code are joined by a colon; for example, name Rice and code R12 give
            // Rice:R12.
            holder.TvItemNameTextView.text = (item.stockName + ":" + item.stockCode)
            holder.TvCompanyQty.text = item.shopMPavizhamQty.toString()
            holder.TvOthersQty.text = item.shopMOtherQty.toString()
            // A nonzero shopMPavizhamQty turns both quantity cells green; for example, 5 turns
            // green, while 0 keeps the layout's default background.
            if(item.shopMPavizhamQty.toString().toLong()!=0L){
                holder.TvCompanyQty.setBackgroundColor(ContextCompat.getColor(this@ItemListActivity, R.color.colorGreen))
                holder.TvOthersQty.setBackgroundColor(ContextCompat.getColor(this@ItemListActivity, R.color.colorGreen))
            }

            // Selecting an item shows the entry panel; the item's stock ID is kept in the tag
            holder.itemView.setOnClickListener {
                findViewById<LinearLayout>(R.id.LayoutRemarks).visibility = View.VISIBLE
                findViewById<TextView>(R.id.TvItemNameDetails).text = item.stockName
                findViewById<TextView>(R.id.TvItemNameDetails).tag = item.stockID
                findViewById<AppCompatEditText>(R.id.TxtOurQty).requestFocus()
            }

        }

        override fun getItemCount(): Int {
            // Returns 0 before any query result is stored; otherwise it returns the size of the
            // current list.
            return if (ShopStockItemArrayList == null) {
                0
            } else ShopStockItemArrayList!!.size
        }

        /**
         * Looks up the four row text views once when the holder is created, so binding only sets
         * their text and colors.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal var TVSlNo: TextView
            internal var TvItemNameTextView: TextView
            internal var TvCompanyQty: TextView
            internal var TvOthersQty: TextView
            init {
                TVSlNo = v.findViewById<View>(R.id.TVSlNo) as TextView
                TvItemNameTextView = v.findViewById<View>(R.id.TvItemName) as TextView
                TvCompanyQty = v.findViewById<View>(R.id.TvCompanyQty) as TextView
                TvOthersQty = v.findViewById<View>(R.id.TvOthersQty) as TextView
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
