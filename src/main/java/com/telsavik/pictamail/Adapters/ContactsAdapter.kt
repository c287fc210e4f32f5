/*
 * Shows contacts in a RecyclerView, each row with a mailbox number, name, phone and email, plus
 * delete and edit icons that hand the row's contact to a callback interface. Two lists are kept:
 * the full list, and a filtered list from which rows, counts and clicks are all read.
 * updateDataList replaces both lists and redraws, while the Filter rebuilds only the filtered list
 * from the full one. The callback is copied into a lateinit field when each row holder is created,
 * so it is set before any click can fire.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.R

class ContactsAdapter(mContactModelList : MutableList<ContactsModel>,
                      mcontext: Context,
                      contactsAdapterInterface: ContactsAdapterInterface?) : RecyclerView.Adapter<ContactsAdapter.MyViewHolder>(), Filterable{

    /**
     * Rows and their positions index this list, not the full one, so the click handlers must read
     * from it too.
     */
    var mFilteredContactsList: MutableList<ContactsModel>? = ArrayList()
    /**
     * Holds the full, unfiltered set; the filter always searches here, so a shorter query can
     * widen the results again.
     */
    private var mContactModelList = mutableListOf<ContactsModel>()
    private var mcontext: Context
    private var contactsAdapterInterface: ContactsAdapterInterface?=null
    /**
     * Assigned in onCreateViewHolder before each holder is built, which is what lets the holders'
     * click listeners read it.
     */
    lateinit var mContactsAdapterInterface: ContactsAdapterInterface

    init {
        this.mContactModelList = mContactModelList
        this.mcontext = mcontext
        this.contactsAdapterInterface = contactsAdapterInterface
        mFilteredContactsList!!.addAll(this.mContactModelList)
    }

    /**
     * Refills both lists with the same contacts, so any active filter is dropped until it is run
     * again.
     */
    fun updateDataList(mContactList : MutableList<ContactsModel>){
        mContactModelList.clear()
        mContactModelList.addAll(mContactList)
        mFilteredContactsList!!.clear()
        mFilteredContactsList!!.addAll(mContactList)
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        init {
            itemView.findViewById<ImageView>(R.id.imgv_delete).setOnClickListener {

                mContactsAdapterInterface.deleteContact(mFilteredContactsList!!.get(adapterPosition))
            }
            itemView.findViewById<ImageView>(R.id.imgv_edit).setOnClickListener {

                mContactsAdapterInterface.editContact(mFilteredContactsList!!.get(adapterPosition))
            }
         }
     }

    interface ContactsAdapterInterface{
        fun deleteContact(mContactsModel: ContactsModel)
        fun editContact(mContactsModel: ContactsModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var contactsAdapterInterface = this.contactsAdapterInterface

        // Throws if the constructor was given a null interface.
        mContactsAdapterInterface = contactsAdapterInterface!!

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_contact_item,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
     val mContatctModel = mFilteredContactsList!!.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_mailbox_num).setText(mContatctModel.mailboxNum.toString())
        holder.itemView.findViewById<TextView>(R.id.tv_contact).setText(mContatctModel.name)
        holder.itemView.findViewById<TextView>(R.id.tv_contact_phone).setText(mContatctModel.phoneNum)
        holder.itemView.findViewById<TextView>(R.id.tv_contact_email).setText(mContatctModel.emailId)

    }

    override fun getItemCount(): Int {
        return mFilteredContactsList!!.size
    }

    override fun getFilter(): Filter {

            return object : Filter() {
                // Matches contacts whose name or mailbox number contains the constraint, ignoring case
                override fun performFiltering(constraint: CharSequence?): FilterResults {

                   // Filter runs this off the main thread, so it only builds a new list and leaves
                   // mFilteredContactsList alone.
                   var filteredList = mutableListOf<ContactsModel>()

                    // An empty constraint keeps every contact; a null one becomes the text "null"
                    // through toString and is matched like any other query.
                    if (constraint.toString().length == 0) {
                        filteredList.addAll(mContactModelList)
                    } else {
                        for (model in mContactModelList) {

                            // Both sides are lowercased, so "jo" matches "John", and the mailbox
                            // number is compared as text, so "12" matches mailbox 312; name must
                            // not be null.
                            if (model.name!!.toLowerCase().contains(constraint.toString().toLowerCase()) || model.mailboxNum.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredList.add(model)
                            } }

                    }
                    val filterResults = FilterResults()

                    filterResults.values = filteredList

                    return filterResults

                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    Log.i("","");
                    // Runs on the main thread, where the shown list can be replaced and redrawn.
                    if (results!!.values != null)
                    {mFilteredContactsList!!.clear()
                        mFilteredContactsList!!.addAll(results.values as MutableList<ContactsModel>)
                        notifyDataSetChanged()}
                }
            }

    }

}
