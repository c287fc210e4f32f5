/*
 * Shows a searchable list of checked-in letter packages read from Realm and records their checkout
 * once a signature screen returns. onCreate opens the default Realm, wraps it in a RealmManager,
 * loads packages without images into the adapter and wires the click, search and close listeners.
 * A row tap or a checkout control launches SignatureActivity with one of two request codes.
 * onActivityResult then marks either the single stored selection or every package loaded at
 * creation as checked out, using the current date and the returned "result" string, and reloads
 * the list. The Realm opened in onCreate stays open until onDestroy closes it.
 */
package com.telsavik.pictamail.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Adapters.CheckoutAdapter
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm
import kotlinx.android.synthetic.main.activity_check_out_letter.*

class CheckOutLetterActivity : AppCompatActivity(), SearchView.OnQueryTextListener, CheckoutAdapter.CheckOutInterface, View.OnClickListener, SearchView.OnCloseListener {
    var mCheckoutAdapter: CheckoutAdapter? = null
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    // Starts with one empty model; onItemClick clears it before adding, so index 0 holds the
    // tapped package when signatureResultCode comes back.
    var mSelectedCheckInPackageModelList: MutableList<CheckInPackageModel> = mutableListOf(CheckInPackageModel())
    // The two codes must differ, because onActivityResult picks a single or bulk update by which
    // one returns.
    var signatureResultCode = 1// This can be any value in numbers 0-65535.
    var signatureResultCodeMultiple = 2// This can be any value in numbers 0-65535.
    var mCheckoutPackages: MutableList<CheckInPackageModel> = ArrayList()
    var mCheckoutPackagesFromDB: MutableList<CheckInPackageModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out_letter)
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        iv_back.setOnClickListener(this)
        submitIV.setOnClickListener(this)
        search_view.setOnQueryTextListener(this)
        search_view.setOnCloseListener(this)
        checkoutbutton.setOnClickListener(this)
        iv_checkOutAllLetter.setOnClickListener(this)
        iv_multiple.setOnClickListener(this)
        rv_checkOutPackages!!.isNestedScrollingEnabled = false
        rv_checkOutPackages.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        // If loading throws, the error is only logged and mCheckoutAdapter stays null, which
        // onResume checks before touching it.
        try {
            mCheckoutPackagesFromDB = mRealmManager!!.getCheckInPackagesWithoutImages(SharedResources.isLetter)!!
            // Both fields now name the same list object, so the size check in onClick sees this
            // initial load, not later updateDataList reloads.
            mCheckoutPackages = mCheckoutPackagesFromDB
            mCheckoutAdapter = CheckoutAdapter(mCheckoutPackagesFromDB, applicationContext, this)
            rv_checkOutPackages!!.adapter = mCheckoutAdapter
        } catch (e: Exception) {
            Log.i("Exception", e.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        if (mCheckoutAdapter != null) {
            // Each return to the screen collapses the search, disables adapter search mode and
            // hides submitIV before swapping in fresh data.
            search_view.onActionViewCollapsed()
            mCheckoutAdapter!!.enableSearch(false)
            submitIV.visibility = View.GONE
            mCheckoutAdapter!!.notifyDataSetChanged()


            // copyFromRealm hands the adapter detached copies, so they stay readable without live
            // Realm access.
            mCheckoutAdapter!!.updateDataList(realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackages(SharedResources.isLetter)))
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.checkoutbutton -> {
                Log.i("", "" + mCheckoutPackages.size)
                // Only this control checks for an empty list; iv_checkOutAllLetter below launches
                // the bulk signature unconditionally.
                if (mCheckoutPackages.size > 0)
                    startActivityForResult(Intent(applicationContext, SignatureActivity::class.java), signatureResultCodeMultiple)
            }
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_checkOutAllLetter -> {
                startActivityForResult(Intent(applicationContext, SignatureActivity::class.java), signatureResultCodeMultiple)
            }
            R.id.iv_multiple -> {
                // No result is awaited here; onResume reloads the list on return.
                startActivity(Intent(applicationContext, CheckoutMultiple::class.java).putExtra("Type", SharedResources.isLetter))
            }

        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Any text hides submitIV, while every change, empty text included, goes to the adapter
        // filter.
        if (newText!!.isNotEmpty())
            submitIV.visibility = View.GONE
        mCheckoutAdapter!!.filter.filter(newText)
        return false
    }

    override fun onItemClick(mCheckInPackageModel: CheckInPackageModel) {
        mSelectedCheckInPackageModelList.clear()
        mSelectedCheckInPackageModelList.add(mCheckInPackageModel!!)
        startActivityForResult(Intent(applicationContext, SignatureActivity::class.java), signatureResultCode)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The update runs whenever an intent comes back, whatever resultCode is; a null intent
        // skips it.
        if (requestCode == signatureResultCode) {
            if (data != null) {
                val result = data.getStringExtra("result")
                mRealmManager!!.updatePackageInCheckedInDb(mSelectedCheckInPackageModelList[0], true, UtilMethods.currentDate, result!!)
                mCheckoutAdapter!!.updateDataList(realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackages(SharedResources.isLetter)))
                mCheckoutAdapter!!.notifyDataSetChanged()
            }
        } else if (requestCode == signatureResultCodeMultiple && data != null) {
            val result = data.getStringExtra("result")
            // Iterates the list loaded in onCreate, not the currently filtered or reloaded list,
            // so every package from that load is marked checked out with the same signature.
            for (eachPackage in mCheckoutPackagesFromDB) {
                mRealmManager!!.updatePackageInCheckedInDb(eachPackage, true, UtilMethods.currentDate, result!!)
            }

            mCheckoutAdapter!!.updateDataList(realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackages(SharedResources.isLetter)))
            mCheckoutAdapter!!.notifyDataSetChanged()
        }
        // Runs after either branch and for any other request code, resetting the search UI.
        search_view.onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        submitIV.visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClose(): Boolean {
        search_view.onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        submitIV.visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        // Returning true tells SearchView the close was handled here, replacing its default
        // clearing and dismissal.
        return true
    }

    override fun onDestroy() {
        // Closes the Realm from onCreate; managed objects from it become unusable afterwards.
        realmObject?.close()
        super.onDestroy()
    }
}
