/*
 * Lets the user pick several checked-in items of one type, collect a signature, and mark them
 * checked out in the Realm database. Items are read through RealmManager, copied out of Realm and
 * handed to CheckedoutMultiAdapter. The text field and the SearchView both re-query the list on
 * each change. Taps come back through onItemClick, which toggles a local selection pushed into the
 * adapter. Submitting opens SignatureActivity, and onActivityResult writes the returned signature
 * onto each entry of the adapter's selectedList, then reloads the list.
 */
package com.telsavik.pictamail.Activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.google.android.material.textfield.TextInputEditText
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Adapters.CheckedoutMultiAdapter
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm

class CheckoutMultiple  : AppCompatActivity(), SearchView.OnQueryTextListener, CheckedoutMultiAdapter.CheckOutInterface, View.OnClickListener,SearchView.OnCloseListener {

    /**
     * Opened in onCreate and closed in onDestroy; every query here goes through it, so it must
     * stay open while the activity lives.
     */
    var realmObject: Realm? = null
    var mRealmManager: RealmManager? = null
    /**
     * Item type read from the "Type" extra; compared with SharedResources.isPackage and isLetter
     * for the title, and passed to every query.
     */
    var selectedType = 0

    var mCheckoutAdapter: CheckedoutMultiAdapter? = null
    /**
     * Built by onItemClick and matched by packageId, then pushed into the adapter after each
     * change; cleared when the query becomes empty and after a signed checkout.
     */
    var mSelectedCheckInPackageModelList = mutableListOf<CheckInPackageModel>()


    /**
     * Request code for SignatureActivity; onActivityResult writes signatures only when the
     * returned request code equals it.
     */
    var signatureResultCodeMultiple = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_multiple)

        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.submitSig).setOnClickListener(this)


        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(this)
        findViewById<SearchView>(R.id.search_view).setOnCloseListener(this)

        findViewById<TextInputEditText>(R.id.searchtf).addTextChangedListener(textWatcher)

        // The starting intent must carry an Int under "Type", or this cast throws.
        selectedType=intent.getSerializableExtra("Type") as Int

        if(selectedType==SharedResources.isPackage){
            findViewById<TextView>(R.id.titleLabel).text= "Package Checkout"
        }else if(selectedType==SharedResources.isLetter){
            findViewById<TextView>(R.id.titleLabel).text= "Letter Checkout"
        }

        findViewById<RecyclerView>(R.id.rv_checkOutPackages).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_checkOutPackages).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)

        try {

            // copyFromRealm gives detached in-memory objects, so the adapter does not hold live
            // Realm results. "-1" is passed here where updateCheckOutAdapterList passes the typed
            // search text.
            val checkInPackagesUnManaged = realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackagesForMailboxNum(selectedType, "-1"))
            mCheckoutAdapter = CheckedoutMultiAdapter(checkInPackagesUnManaged, applicationContext, this)

            findViewById<RecyclerView>(R.id.rv_checkOutPackages).adapter = mCheckoutAdapter

        } catch (e: Exception) {
        }



    }


    override fun onResume() {
        super.onResume()

        if (mCheckoutAdapter != null) {
            // Each return to the screen collapses the search, turns adapter search mode off and
            // hides submitIV, so the list shows unsearched; skipped when the adapter was never
            // built.
            findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
            mCheckoutAdapter!!.enableSearch(false)
            findViewById<ImageView>(R.id.submitIV).setVisibility(View.GONE)
            mCheckoutAdapter!!.notifyDataSetChanged()
        }

    }



    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.submitSig -> {

                // Submission is gated on the adapter's own selectedList, not on
                // mSelectedCheckInPackageModelList; with nothing selected the tap does nothing.
                var listSize=this.mCheckoutAdapter!!.selectedList.size

                Log.i("",""+listSize)

                if(listSize>0) {
                    var intent = Intent(this.applicationContext, SignatureActivity::class.java)
                    startActivityForResult(intent, signatureResultCodeMultiple)
                }
            }
        }
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this watcher
     * exists by the time it is attached. Each keystroke re-queries with the whole field text.
     */
    private val textWatcher = object : TextWatcher{
        override fun afterTextChanged(editable: Editable) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            updateCheckOutAdapterList(findViewById<TextInputEditText>(R.id.searchtf).text.toString())
        }
    }


    override fun onQueryTextSubmit(p0: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(p0: String?): Boolean {
        // Typing hides submitIV; clearing the query also drops the current selection. Either way
        // the list is re-queried with the new text.
        if (p0!!.length > 0) {
            findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
        } else {
            mSelectedCheckInPackageModelList.clear()
        }
        updateCheckOutAdapterList(p0)
        return false
    }


    /**
     * Runs a fresh database query on each call and replaces the adapter's data with detached
     * copies; realmObject and mCheckoutAdapter must both be set, so this works only after onCreate
     * built the adapter.
     */
    fun updateCheckOutAdapterList(str: String) {
        val checkInPackagesUnManaged = realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackagesForMailboxNum(selectedType, str))
        mCheckoutAdapter!!.updateDataList(checkInPackagesUnManaged)
        mCheckoutAdapter!!.notifyDataSetChanged()
    }


    override fun onItemClick(mCheckInPackageModel: CheckInPackageModel) {
        var selectedRow = 0
        // Toggle by packageId: with selection [A, B], tapping B removes it and returns at once,
        // leaving [A]; tapping C finds no match and appends it, giving [A, B, C]. Returning right
        // after removeAt keeps the loop from iterating a list it just changed.
        for ((index, value) in mSelectedCheckInPackageModelList.withIndex()) {
            if (value.packageId == mCheckInPackageModel!!.packageId) {
                selectedRow = index
                mSelectedCheckInPackageModelList.removeAt(selectedRow)
                mCheckoutAdapter!!.updateSelectionList(mSelectedCheckInPackageModelList)
                mCheckoutAdapter!!.notifyDataSetChanged()
                return
            }
        }

        mSelectedCheckInPackageModelList.add(mCheckInPackageModel!!)
        mCheckoutAdapter!!.updateSelectionList(mSelectedCheckInPackageModelList)
        mCheckoutAdapter!!.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == signatureResultCodeMultiple) {
            data?.let {


                // The string from SignatureActivity's "result" extra is stored unchanged on each
                // selected item, together with the current date.
                val sign = data.getStringExtra("result")
                for (checkedOutItemID in mCheckoutAdapter!!.selectedList) {


                    val currentDate = UtilMethods.currentDate
                    mRealmManager!!.updatePackageInCheckedInDb(checkedOutItemID, true, currentDate, sign!!)
                }
                mSelectedCheckInPackageModelList.clear()
                // Reloads with getCheckInPackages rather than the search query, so any earlier
                // filter no longer applies to the list.
                val checkInPackagesUnManaged = realmObject!!.copyFromRealm(mRealmManager!!.getCheckInPackages(selectedType))

                mCheckoutAdapter!!.updateDataList(checkInPackagesUnManaged)
                findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                mCheckoutAdapter!!.enableSearch(false)
                findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
                mCheckoutAdapter!!.notifyDataSetChanged()
            }
        }

        // This reset runs for every result, including ones where data is null, so the search UI is
        // collapsed whenever this activity gets a result back.
        findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returning true tells the SearchView the close was handled here.
     */
    override fun onClose(): Boolean {
        findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        return true
    }

    override fun onDestroy() {
        // Balances getDefaultInstance from onCreate; Realm instances are reference-counted per
        // thread and each one must be closed.
        realmObject?.close()
        super.onDestroy()
    }
}
