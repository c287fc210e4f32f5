/*
 * Shows the rows of SharedResources.mAutoPackageSyncModel as mailbox, recipient email, reference
 * number, package size and two status badges. The adapter holds no list of its own: getItemCount,
 * onBindViewHolder and the click handler all read that shared list. A click hands the list item at
 * that position to the AutoPackageInterface passed in.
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
import com.telsavik.pictamail.Models.AutoPackageSyncModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import io.realm.Realm

class AutoPackageAdapter(private var mcontext: Context, private var autoPackageInterface: AutoPackageInterface?) : RecyclerView.Adapter<AutoPackageAdapter.ViewHolder?>() {
    /**
     * Forcing the nullable argument here makes a null interface throw as soon as the adapter is
     * built, rather than on the first click.
     */
    var mAutoPackageInterface: AutoPackageInterface = autoPackageInterface!!
    /**
     * Stays null until the first view holder is created, then wraps whichever Realm was opened
     * last.
     */
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_auto_package_item, parent, false)
        // Each new view holder opens the default Realm and replaces the previous realmObject and
        // mRealmManager, closing the Realm it replaces.
        realmObject?.close()
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The shared list and the item at this position must be non-null, and changes to the list
        // must be reported to the adapter, since getItemCount reads the same list.
        var item = SharedResources.mAutoPackageSyncModel!!.get(position)!!
        holder.itemView.findViewById<TextView>(R.id.tv_mailbox_lbl).setText(item.mailBoxID)
        holder.itemView.findViewById<TextView>(R.id.tv_to_email).setText(item.toEmail)
        // Each badge is tinted green when its flag is set and colorPrimary when not, by tinting
        // the TextView's background drawable.
        if(item.isProcessed) {
            holder.itemView.findViewById<TextView>(R.id.tv_process_status).setText("Processed")
            DrawableCompat.setTint(holder.itemView.findViewById<TextView>(R.id.tv_process_status).background,ContextCompat.getColor(mcontext,R.color.green));
        }else {
            holder.itemView.findViewById<TextView>(R.id.tv_process_status).setText("UnProcessed")
            DrawableCompat.setTint(holder.itemView.findViewById<TextView>(R.id.tv_process_status).background,ContextCompat.getColor(mcontext,R.color.colorPrimary));
        }
        if(item.isEmailSent) {
            holder.itemView.findViewById<TextView>(R.id.tv_email_status).setText("Sent")
            DrawableCompat.setTint(holder.itemView.findViewById<TextView>(R.id.tv_email_status).background,ContextCompat.getColor(mcontext,R.color.green));
        }else {
            holder.itemView.findViewById<TextView>(R.id.tv_email_status).setText("Not Sent")
            DrawableCompat.setTint(holder.itemView.findViewById<TextView>(R.id.tv_email_status).background,ContextCompat.getColor(mcontext,R.color.colorPrimary));
        }
        holder.itemView.findViewById<TextView>(R.id.tv_ref_No).setText(item.packageReferenceNumber)
        holder.itemView.findViewById<TextView>(R.id.tv_package_size).setText("Package Size : " + item.packageSize)

    }

    override fun getItemCount(): Int {
        return SharedResources.mAutoPackageSyncModel!!.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener {
                // The item is looked up again at click time, so the listener gets whatever sits at
                // the holder's current position.
                mAutoPackageInterface.onItemClick(SharedResources.mAutoPackageSyncModel!!.get(this.adapterPosition)!!)
            }
        }
    }

    interface AutoPackageInterface {
        fun onItemClick(mAutoPackageSyncModel: AutoPackageSyncModel)
    }
}
