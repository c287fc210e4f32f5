/*
 * Shows the images held as Base64 strings in SharedResources.mCapturedPackageImageList, one per
 * row. Binding decodes the string at the row's position into a bitmap, and a click reports only
 * that position to the CheckInLetterInterface passed in.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

class CheckInLetterImageAdapter(private var mcontext: Context, private var checkInLetterInterface: CheckInLetterInterface?) : RecyclerView.Adapter<CheckInLetterImageAdapter.ViewHolder?>() {
    /**
     * A null interface throws here, when the adapter is built.
     */
    var mCheckInLetterInterface: CheckInLetterInterface = checkInLetterInterface!!
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_check_in_letter_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = SharedResources.mCapturedPackageImageList!!.get(position)!!
        // The string is decoded again on every bind, and no bitmap is cached.
        holder.itemView.findViewById<ImageView>(R.id.letterImage).setImageBitmap(UtilMethods.convertBase64ToBitmap(item))

    }

    override fun getItemCount(): Int {
        return SharedResources.mCapturedPackageImageList!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // Only the position is passed, so the receiver has to index into the same shared
                // list to find the image.
                mCheckInLetterInterface.onItemClick(this.adapterPosition)
            }
        }
    }

    interface CheckInLetterInterface {
        fun onItemClick(position: Int)
    }
}
