/*
 * Shows check-in package records in a RecyclerView and lets the user narrow them with a text
 * query. The caller's list is the source, while a second, filtered list is what rows are bound
 * from and counted. Both updateDataList and the filter rebuild that filtered list from the source.
 * Tapping a row sends the filtered item at that position to the CheckOutInterface. Each row's
 * checkbox adds or removes its item in a separate selection list, read through
 * getFilteredSelectedList, and starting or ending a search clears that selection.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R

import io.realm.Realm

import kotlinx.android.synthetic.main.layout_checkout_item.view.*

class CheckoutAdapter(
    private val mCheckInPackageModelList: MutableList<CheckInPackageModel>,
    private val mcontext: Context,
    private val checkOutInterface: CheckOutInterface?
) : RecyclerView.Adapter<CheckoutAdapter.ViewHolder>(), Filterable {

    var isSearch: Boolean = false
    var realmObject: Realm? = null
    var mRealmManager: RealmManager? = null
    // The constructor callback is copied with a non-null assertion, so passing null throws as soon
    // as the adapter is built.
    var mCheckOutInterface: CheckOutInterface = checkOutInterface!!

    // Rows are bound and counted from this list, not the source list, and the init block seeds it
    // with every source item.
    var mFilteredCheckInPackageModelList: MutableList<CheckInPackageModel>? = ArrayList()
    // Holds the checked items; enableSearch clears it, so every published filter result empties
    // the selection.
    var mFilteredCheckInPackageModelSelectedList: MutableList<CheckInPackageModel>? = ArrayList()

    init {
        mFilteredCheckInPackageModelList!!.addAll(mCheckInPackageModelList)
    }


    fun enableSearch(isSearchEnable: Boolean) {
        isSearch = isSearchEnable
        mFilteredCheckInPackageModelSelectedList!!.clear()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {

                // adapterPosition indexes the filtered list, so after a search the click reports
                // the visible item, not the source item at that index.
                mCheckOutInterface.onItemClick(mFilteredCheckInPackageModelList!![adapterPosition])

            }

            val box = itemView.selection_cb
            box.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked) {
                    // drop the previously selected entry with the same package id
                    for (model in mFilteredCheckInPackageModelSelectedList!!) {
                        // Matching is by packageId rather than object identity, and the break
                        // stops after the first removal, so iteration never continues over the
                        // list it just changed.
                        if (model.packageId == mFilteredCheckInPackageModelList!![adapterPosition].packageId) {
                            mFilteredCheckInPackageModelSelectedList!!.remove(model)
                            break
                        }
                    }
                    return@OnCheckedChangeListener

                }
                mFilteredCheckInPackageModelSelectedList!!.add(mFilteredCheckInPackageModelList!![adapterPosition])
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_checkout_item, parent, false)
        // Each newly created holder closes the previous Realm instance before opening the default
        // one, so realmObject and mRealmManager always refer to the most recent instance.
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mFilteredCheckInPackageModelList!![position]
        if (isSearch) {
            holder.itemView.selection_cb.visibility = View.GONE
        } else {
            holder.itemView.selection_cb.visibility = View.GONE
        }

        holder.itemView.tv_mailbox.text = item.mailboxId
        holder.itemView.tv_name.text = item.name
        holder.itemView.tv_phone.text = item.phone
        holder.itemView.tv_email.text = item.email
        holder.itemView.tv_date.text = item.checkInDate
        holder.itemView.tv_refNo.text = item.referenceNo
        holder.itemView.tv_PackageSize.text = item.packageSize

    }

    override fun getItemCount(): Int {
        return mFilteredCheckInPackageModelList!!.size
    }

    // Replaces the source contents and rebuilds the filtered list from them, but it does not
    // notify the adapter, so the caller has to trigger a refresh.
    fun updateDataList(mTCheckInPackageModelList: List<CheckInPackageModel>) {
        mCheckInPackageModelList.clear()
        mCheckInPackageModelList.addAll(mTCheckInPackageModelList)
        mFilteredCheckInPackageModelList!!.clear()
        mFilteredCheckInPackageModelList!!.addAll(mCheckInPackageModelList)
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val filteredList = ArrayList<CheckInPackageModel>()
                // A blank query copies the whole source list. Otherwise both sides are lowercased
                // and matched by substring, so the query "ab" keeps a record named "Abby" or one
                // with mailboxId "LAB2".
                if (charSequence.toString().isEmpty()) {
                    filteredList.addAll(mCheckInPackageModelList)
                } else {
                    for (checkInPackageModel in mCheckInPackageModelList) {
                        // if the existing elements contains the search input
                        if (checkInPackageModel.name.toLowerCase()
                                .contains(charSequence.toString().toLowerCase()) ||
                            checkInPackageModel.mailboxId.toLowerCase()
                                .contains(charSequence.toString().toLowerCase())
                        ) {
                            // adding the element to filtered list
                            filteredList.add(checkInPackageModel)
                        }
                    }
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence?,
                filterResults: Filter.FilterResults?
            ) {
                Log.i("", "")
                //check if any result or not.
                if (filterResults!!.values != null) {
                    // The result replaces the filtered list in place, enableSearch(true) clears
                    // the selection, and then every row rebinds.
                    mFilteredCheckInPackageModelList!!.clear()
                    mFilteredCheckInPackageModelList!!.addAll(filterResults.values as MutableList<CheckInPackageModel>)
                    enableSearch(true)
                    notifyDataSetChanged()
                } else {
                    enableSearch(false)
                }
            }
        }
    }

    interface CheckOutInterface {
        fun onItemClick(mCheckInPackageModel: CheckInPackageModel)
    }

    // Returns the live selection list rather than a copy, so later checkbox changes show up in
    // what the caller holds.
    fun getFilteredSelectedList(): MutableList<CheckInPackageModel> {
        return mFilteredCheckInPackageModelSelectedList!!
    }
}
