/*
 * Shows checked-out package records in a RecyclerView and narrows them by a text query on name or
 * mailbox id. The adapter keeps a full list, replaced by addItems and removeAllItems, and a
 * filtered copy. Row count, binding and clicks all read the filtered copy. The filter builds
 * matches from the full list off the main thread, then publishResults copies them into the
 * filtered list. It then passes a small/medium/large count string to the CheckOutInterface, which
 * also receives row clicks.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class CheckedoutAdapter(
    private var mCheckInPackageModelList: List<CheckInPackageModel>,
    private val mcontext: Context,
    private val checkOutInterface: CheckOutInterface?
) :
    RecyclerView.Adapter<CheckedoutAdapter.ViewHolder>(), Filterable {
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    /**
     * A null callback makes construction throw a NullPointerException here, so callers must always
     * pass one.
     */
    var mCheckOutInterface: CheckOutInterface = checkOutInterface!!
    /**
     * Adapter positions index into this list, not the full one, so it must change together with
     * notifyDataSetChanged.
     */
    var mFilteredCheckInPackageModelList: MutableList<CheckInPackageModel>? = ArrayList()
    /**
     * getFilteredSelectedList hands out this same instance, and each enableSearch call clears it.
     */
    var mFilteredCheckInPackageModelSelectedList: MutableList<CheckInPackageModel>? =
        ArrayList()

    /**
     * Set to true when publishResults gets non-null values and to false otherwise.
     */
    var isSearch: Boolean = false

    init {
        // Seeds the filtered list with every item so all rows show before any filter runs.
        mFilteredCheckInPackageModelList!!.addAll(mCheckInPackageModelList)
    }

    fun addItems(inners: List<CheckInPackageModel>?) {
        // The full list gets its own copy via toList, while the filtered list is refilled with the
        // same items. A null argument throws.
        mCheckInPackageModelList = inners!!.toList()
        mFilteredCheckInPackageModelList!!.clear()
        mFilteredCheckInPackageModelList!!.addAll(inners!!)
        notifyDataSetChanged()
    }

    fun removeAllItems() {
        // Both lists are emptied, so a later empty query also restores nothing.
        mCheckInPackageModelList = emptyList()
        mFilteredCheckInPackageModelList!!.clear()
        notifyDataSetChanged()
    }

    fun enableSearch(isSearchEnable: Boolean) {
        isSearch = isSearchEnable
        // Any change of search state drops the selection.
        mFilteredCheckInPackageModelSelectedList!!.clear()
    }


    fun getFilteredSelectedList(): MutableList<CheckInPackageModel> {
        // Returns the live list, not a copy, so a caller's edits change the adapter's state.
        return mFilteredCheckInPackageModelSelectedList!!
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // adapterPosition is read at click time, so the item reported matches the row's
            // current place in the filtered list.
            itemView.setOnClickListener {
                mCheckOutInterface.onItemClick(mFilteredCheckInPackageModelList!![adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_checkedout_item, parent, false)
        // Each new view holder replaces realmObject and mRealmManager with a fresh default
        // instance, closing the one it replaces.
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mCheckInPackageModel = mFilteredCheckInPackageModelList!![position]

        holder.itemView.findViewById<TextView>(R.id.tv_mailbox).text =
            mCheckInPackageModel.mailboxId
        holder.itemView.findViewById<TextView>(R.id.tv_name).text =
            mCheckInPackageModel.name
        holder.itemView.findViewById<TextView>(R.id.tv_phone).text =
            mCheckInPackageModel.phone
        holder.itemView.findViewById<TextView>(R.id.tv_email).text =
            mCheckInPackageModel.email

        // Package rows reuse the check-in date field for the size and show a day count. Other rows
        // hide the size field with INVISIBLE, which keeps its space, and remove the day views with
        // GONE.
        if (mCheckInPackageModel.packageType == SharedResources.isPackage) {
            holder.itemView.findViewById<TextView>(R.id.tv_checkin_date).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_checkin_date).text =
                mCheckInPackageModel.packageSize
            holder.itemView.findViewById<TextView>(R.id.tv_numOfDays).visibility = View.VISIBLE
            var numOfDays =
                getDaysDif(mCheckInPackageModel.checkInDate, mCheckInPackageModel.checkOutDate)
            // Check-in and check-out on the same day give 0 ms and 0 days, which is shown as 1.
            if (numOfDays == 0L)
                numOfDays = 1
            holder.itemView.findViewById<TextView>(R.id.noOfDays).text =
                numOfDays.toString()
            holder.itemView.findViewById<TextView>(R.id.noOfDays).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_checkin_date).visibility =
                View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_checkin_date).text =
                ""
            holder.itemView.findViewById<TextView>(R.id.tv_numOfDays).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.noOfDays).visibility =
                View.GONE
        }

        // The field with the checkOutDate id is given the record's checkInDate.
        holder.itemView.findViewById<TextView>(R.id.tv_checkOutDate).text =
            mCheckInPackageModel.checkInDate
        // This adapter never shows the selection checkbox.
        holder.itemView.findViewById<CheckBox>(R.id.selection_cb).visibility =
            View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_refNo).text =
            mCheckInPackageModel.referenceNo
    }

    /**
     * Parses both strings with the same pattern and converts their millisecond gap to days,
     * truncating. The result is made non-negative, so argument order doesn't matter. For example,
     * a 36-hour gap gives 1 and 172,800,000 ms gives 2. An unparseable string makes parse throw.
     */
    fun getDaysDif(fromDate: String, toDate: String): Long {
        val sdf = SimpleDateFormat("dd-MMM-yyy")
        val from = sdf.parse(fromDate)
        val to = sdf.parse(toDate)
        val numOfDays = Math.abs(
            TimeUnit.DAYS.convert(
                from.time - to.time,
                TimeUnit.MILLISECONDS
            )
        )
        return numOfDays
    }

    override fun getItemCount(): Int {
        return mFilteredCheckInPackageModelList!!.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, so it only builds a new list and leaves the
             * adapter's lists untouched.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val filteredList: MutableList<CheckInPackageModel> =
                    ArrayList<CheckInPackageModel>()
                // If there's nothing to filter on, return the original data
                if (constraint.toString().isEmpty()) {
                    // The full list is the one last set by the constructor, addItems or
                    // removeAllItems.
                    filteredList.addAll(mCheckInPackageModelList)
                } else {
                    // A non-empty query searches the full list, so a broader query brings back
                    // rows that a narrower one hid.
                    for (item in mCheckInPackageModelList) {
                        // Match on name or mailbox id, ignoring case
                        if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())
                            || (item.mailboxId.toLowerCase()
                                .contains(constraint.toString().toLowerCase()))
                        ) {
                            filteredList.add(item)
                        }
                    }
                }

                // Results are handed to publishResults, which Filter calls on the main thread.
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults?
            ) {
                Log.i("", "")
                var pSizeString = ""
                var pSmall = 0
                var pMedium = 0
                var pLarge = 0
                // performFiltering always sets values here, so the filtered list is replaced. A
                // null value would leave the filtered list as it was and skip the refresh.
                if (results!!.values != null) {
                    mFilteredCheckInPackageModelList!!.clear()
                    mFilteredCheckInPackageModelList!!.addAll(results.values as MutableList<CheckInPackageModel>)
                    // Clears the selected list on every published result.
                    enableSearch(true)
                    notifyDataSetChanged()
                } else {
                    enableSearch(false)
                }
                // Counts use exact, case-sensitive matches, so any other packageSize text is not
                // counted. For example, two Small and one Large give "Total :   S : 2   M : 0   L
                // : 1".
                if (mFilteredCheckInPackageModelList!!.isNotEmpty()) {
                    for (pkg in mFilteredCheckInPackageModelList!!) {
                        if (pkg.packageSize == "Large")
                            pLarge += 1
                        else if (pkg.packageSize == "Medium")
                            pMedium += 1
                        else if (pkg.packageSize == "Small")
                            pSmall += 1
                    }
                    pSizeString = "Total :   S : " + pSmall + "   M : " + pMedium + "   L : " + pLarge
                } else {
                    pSizeString = "Total :   S : " + 0 + "   M : " + 0 + "   L : " + 0
                }

                // Runs after the list refresh, once per filter pass, including for empty results.
                mCheckOutInterface.onFilterResults(pSizeString)
            }
        }
    }

    /**
     * onItemClick receives the tapped row's item from the filtered list. onFilterResults receives
     * the size-count string after each filter pass.
     */
    interface CheckOutInterface {
        fun onItemClick(mCheckInPackageModel: CheckInPackageModel?)
        fun onFilterResults(string: String)
    }
}
