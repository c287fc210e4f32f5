/*
 * Shows checked-in package records in a RecyclerView and ticks the ones that are selected. The
 * constructor copies the given list into a filtered list, and that filtered list alone drives the
 * item count, the binding and the clicks. updateDataList refills both lists and drops the
 * selection. The selection is a separate list set by updateSelectionList and matched by packageId
 * while binding each row. A row click hands the filtered item at that position to the
 * CheckOutInterface passed in.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R

import io.realm.Realm

/**
 * Checked Out to be select more then one item
 */
class CheckedoutMultiAdapter(mCheckInPackageModelList: MutableList<CheckInPackageModel>, private val mcontext: Context, checkOutInterface: CheckOutInterface?) : RecyclerView.Adapter<CheckedoutMultiAdapter.ViewHolder>() {
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Reads the filtered list at the holder's current position, the same list
            // onBindViewHolder used, so the callback gets the item the row shows.
            itemView.setOnClickListener {v: View? ->
                mCheckOutInterface.onItemClick(mFilteredCheckInPackageModelList!![adapterPosition])
            }

        }
    }

    /**
     * Holds the same list object the caller passed in, and updateDataList clears and refills that
     * object in place.
     */
    private val mCheckInPackageModelList: MutableList<CheckInPackageModel>
    var mRealmManager: RealmManager? = null
    private val checkOutInterface: CheckOutInterface?
    var mCheckOutInterface: CheckOutInterface
    /**
     * Only packageId is compared against this list, so an equal packageId counts as selected even
     * if the object differs.
     */
    var mSelectedCheckInPackageModelList: MutableList<CheckInPackageModel>? =
        arrayListOf()
    var mFilteredCheckInPackageModelList: MutableList<CheckInPackageModel>? =
        arrayListOf()
    var mFilteredCheckInPackageModelSelectedList: MutableList<CheckInPackageModel>? =
        arrayListOf()
    var isSearch = false
    fun enableSearch(isSearchEnable: Boolean) {
        this.isSearch = isSearchEnable

        //Clear stored selected List
        mFilteredCheckInPackageModelSelectedList!!.clear()
    }

    /**
     * Makes no notify call itself; existing rows keep their old contents until the adapter is
     * notified.
     */
    fun updateDataList(mTCheckInPackageModelList: List<CheckInPackageModel>) {
        mCheckInPackageModelList.clear()
        mCheckInPackageModelList.addAll(mTCheckInPackageModelList)
        mFilteredCheckInPackageModelList!!.clear()
        mFilteredCheckInPackageModelList!!.addAll(mCheckInPackageModelList)
        //Reset SelectedList Item as in notifydataSetChange List Item will change
        mSelectedCheckInPackageModelList!!.clear()
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not change the selection.
     */
    fun updateSelectionList(mTCheckInPackageModelList: List<CheckInPackageModel>) {
        //Clear list First
        mSelectedCheckInPackageModelList!!.clear()
        mSelectedCheckInPackageModelList!!.addAll(mTCheckInPackageModelList)
    }

    val filteredSelectedList: List<CheckInPackageModel>
        get() = mFilteredCheckInPackageModelSelectedList!!
    val selectedList: List<CheckInPackageModel>
        get() = mSelectedCheckInPackageModelList!!

    interface CheckOutInterface {
        fun onItemClick(mCheckInPackageModel: CheckInPackageModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_checkedout_multi_item,
            parent,
            false
        )
        // This runs for every new holder, so realmObject and mRealmManager keep only the latest
        // instance; the one it replaces is closed.
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        return ViewHolder(view)
    }

    var realmObject: Realm? = null
    /**
     * Fills every text field on each bind because holders are reused and would otherwise keep the
     * previous row's values.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //Bind Views
        val model = mFilteredCheckInPackageModelList!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_mailbox).text =
            model.mailboxId
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = model.name
        holder.itemView.findViewById<TextView>(R.id.tv_phone).text = model.phone
        holder.itemView.findViewById<TextView>(R.id.tv_email).text = model.email
        holder.itemView.findViewById<TextView>(R.id.tv_checkin_date).text =
            model.checkInDate
        holder.itemView.findViewById<TextView>(R.id.tv_checkOutDate).text =
            model.checkOutDate
        // The selection_cb view is always hidden, and statusImageCB shows the selection state
        // instead.
        holder.itemView.findViewById<View>(R.id.selection_cb).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_refNo).text =
            model.referenceNo

        // For example, if the selection holds packageId 7, the row for packageId 7 is checked and
        // every other row is unchecked, which clears any tick left from reuse.
        if (ifItemExistInSelectedList(model.packageId)) {
            holder.itemView.findViewById<CheckBox>(R.id.statusImageCB).isChecked = true
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.statusImageCB).isChecked =
                false
        }
    }

    /**
     * Does a linear scan, so each bind costs time proportional to the selection size, and an empty
     * selection returns false.
     */
    fun ifItemExistInSelectedList(packageId: Int): Boolean {
        for (model in mSelectedCheckInPackageModelList!!) {
            if (model.packageId == packageId) return true
        }
        return false
    }

    override fun getItemCount(): Int {
        return mFilteredCheckInPackageModelList!!.size
    }

    init {
        this.mCheckInPackageModelList = mCheckInPackageModelList
        this.checkOutInterface = checkOutInterface
        // A null listener makes construction throw, so callers must pass a non-null
        // CheckOutInterface.
        mCheckOutInterface = checkOutInterface!!
        mFilteredCheckInPackageModelList!!.addAll(this.mCheckInPackageModelList)
    }
}
