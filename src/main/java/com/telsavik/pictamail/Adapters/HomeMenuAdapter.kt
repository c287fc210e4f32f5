/*
 * Shows home menu entries from menuArray as rows with a label, an icon and an optional marker, and
 * reports the tapped row's position to a callback interface passed to the constructor.
 */
package com.telsavik.pictamail.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telsavik.pictamail.Models.HomeMenuModel
import com.telsavik.pictamail.R

class HomeMenuAdapter(mcontext: Context,
                      homeMenuInterface: HomeMenuInterface?) : RecyclerView.Adapter<HomeMenuAdapter.ViewHolder>() {
    private var mcontext: Context
    private var homeMenuInterface: HomeMenuInterface?=null
    var mhomeMenuInterface:HomeMenuInterface
    /**
     * The caller fills this list; the adapter never notifies itself, so whoever changes the list
     * must call a notify method.
     */
    var menuArray = arrayListOf<HomeMenuModel>()
    init {
        this.mcontext=mcontext
        this.homeMenuInterface=homeMenuInterface
        // Throws at construction if the interface is null, so the click handler can call it
        // without a check.
        mhomeMenuInterface =  this.homeMenuInterface!!

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_menu_item,parent,false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

      var model = menuArray[position]
      holder.itemView.findViewById<TextView>(R.id.menuLbl).setText(model.menuName)
      // menuIcon must be non-null and is used as a drawable resource id.
      holder.itemView.findViewById<ImageView>(R.id.menuImage).setImageResource(model.menuIcon!!)
        // Both branches set visibility because holders are reused, and a marker left visible by an
        // earlier row would otherwise stay.
        if (model.isDm){
            holder.itemView.findViewById<TextView>(R.id.dm).setVisibility(View.VISIBLE)
        }else{
            holder.itemView.findViewById<TextView>(R.id.dm).setVisibility(View.GONE)
        }
    }

    override fun getItemCount(): Int {
        return menuArray.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.setOnClickListener {

                mhomeMenuInterface.onItemClick(adapterPosition)
            }

        }
    }


    interface HomeMenuInterface{

        fun onItemClick(position:Int)


    }



}
