/*
 * Lists the email sync records held in SharedResources.mEmailSyncModelList, showing each record's
 * recipient, mailbox and receiver name with two status badges, and passes the tapped record to a
 * callback interface. The adapter keeps no copy of the data: counts, binds and clicks all read the
 * shared list at call time, so whoever changes that list must notify the adapter. Creating each
 * row holder also opens a default Realm instance and builds a RealmManager on it.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.EmailSyncModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import io.realm.Realm

class SyncEmailAdapter(mcontext: Context, emailSyncInterface: EmailSyncInterface?) :
    RecyclerView.Adapter<SyncEmailAdapter.ViewHolder>() {
    private var mcontext: Context
    private var emailSyncInterface: EmailSyncInterface?
    var mEmailSyncInterface: EmailSyncInterface
    var realmObject: Realm? = null
    var mRealmManager: com.example.irisfbr.database.RealmManager? = null


    init {
        this.mcontext = mcontext
        this.emailSyncInterface = emailSyncInterface
        // Throws at construction if the callback is null.
        mEmailSyncInterface = emailSyncInterface!!


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_emailsync_item, parent, false)
        // Each new holder fetches another default Realm instance and replaces both fields, so they
        // always refer to the most recent one; the instance it replaces is closed.
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Both the shared list and the entry at this position must be non-null, or binding throws.
        var mEmailSyncModel = SharedResources.mEmailSyncModelList!![position]!!
        holder.itemView.findViewById<TextView>(R.id.tv_to_email).setText(mEmailSyncModel.toEmail)
        // A badge is tinted green when its step is done and colorPrimary when it is not; each
        // branch sets both the text and the tint because reused holders keep the previous row's
        // values.
        if (mEmailSyncModel.isProcessed) {
            holder.itemView.findViewById<TextView>(R.id.tv_process_status).setText("Processed")
            // The tint goes on the badge's background drawable, not on its text color.
            DrawableCompat.setTint(
                holder.itemView.findViewById<TextView>(R.id.tv_process_status).background,
                ContextCompat.getColor(mcontext, R.color.green)
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_process_status).setText("UnProcessed")
            DrawableCompat.setTint(
                holder.itemView.findViewById<TextView>(R.id.tv_process_status).background,
                ContextCompat.getColor(mcontext, R.color.colorPrimary)
            )
        }

        // Follows the same pattern as the processed badge, driven by isEmailSent.
        if (mEmailSyncModel.isEmailSent) {
            holder.itemView.findViewById<TextView>(R.id.tv_email_status).setText("Sent")
            DrawableCompat.setTint(
                holder.itemView.findViewById<TextView>(R.id.tv_email_status).background,
                ContextCompat.getColor(mcontext, R.color.green)
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_email_status).setText("Not Sent")
            DrawableCompat.setTint(
                holder.itemView.findViewById<TextView>(R.id.tv_email_status).background,
                ContextCompat.getColor(mcontext, R.color.colorPrimary)
            )
        }
        holder.itemView.findViewById<TextView>(R.id.tv_mailbox).setText(mEmailSyncModel.mailBoxID)
        holder.itemView.findViewById<TextView>(R.id.tv_date).setText(mEmailSyncModel.receiverName)


    }

    override fun getItemCount(): Int {
        // Reads the shared list's current size, so the count follows that list directly rather
        // than a copy held by the adapter.
        return SharedResources.mEmailSyncModelList!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.setOnClickListener {

                // The record is looked up in the shared list at click time, using the holder's
                // current adapter position.
                mEmailSyncInterface.onItemClick(SharedResources.mEmailSyncModelList!!.get(adapterPosition)!!)
            }

        }
    }


    interface EmailSyncInterface {

        fun onItemClick(mEmailSyncModel: EmailSyncModel)


    }


}
