/*
 * Shows the checked-in packages of the kind chosen by SharedResources.isPackage in a searchable
 * list and records their checkout against a captured signature. Each checkout button starts
 * SignatureActivity with its own request code. onActivityResult reads the returned "result" string
 * as a file URI and writes it, with the current date, through RealmManager for one package, for
 * the filtered selection, or for every package. It then reloads the adapter from Realm. One Realm
 * instance, opened in onCreate, backs every query and is closed in onDestroy. The search UI is
 * reset the same way in onResume, after each result and on close.
 */
package com.telsavik.pictamail.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.irisfbr.database.RealmManager
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Adapters.CheckoutAdapter
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_check_out.*

class CheckOutActivity : AppCompatActivity(), SearchView.OnQueryTextListener,
    CheckoutAdapter.CheckOutInterface, View.OnClickListener, SearchView.OnCloseListener {


    // Stays null if loading in onCreate throws, which is why onResume checks it before use.
    var mCheckoutAdapter: CheckoutAdapter? = null
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    // Starts with one blank model because the single-signature result branch reads index 0.
    var mSelectedCheckInPackageModelList: MutableList<CheckInPackageModel> =
        mutableListOf(CheckInPackageModel())
    // These three request codes tell onActivityResult which checkout path a returned signature
    // belongs to, so they must stay distinct.
    var signatureResultCode = 1
    var signatureResultCodeMultiple = 2
    var signatureResultCodeAll = 3

    // Holds the image-less packages loaded at creation. The "all" checkout iterates this list
    // rather than the data the adapter reloads later.
    var mCheckoutPackages: MutableList<CheckInPackageModel>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out)

        textView.text = getString(R.string.lbl_checkout)
        // The Realm must exist before RealmManager is built on it, and it stays open until
        // onDestroy.
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)

        iv_back.setOnClickListener(this)
        submitIV.setOnClickListener(this)
        search_view.setOnQueryTextListener(this)
        search_view.setOnCloseListener(this)
        iv_checkOutAllPackages.setOnClickListener(this)
        iv_multiple.setOnClickListener(this)
        rv_checkOutPackages.isNestedScrollingEnabled = false
        rv_checkOutPackages.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)


        try {
            //Load packages without images
            mCheckoutPackages =
                mRealmManager!!.getCheckInPackagesWithoutImages(SharedResources.isPackage)
            mCheckoutAdapter =
                CheckoutAdapter(mCheckoutPackages!!, applicationContext, this@CheckOutActivity)
            rv_checkOutPackages.adapter = mCheckoutAdapter
        } catch (e: Exception) {

        }

    }

    override fun onItemClick(mCheckInPackageModel: CheckInPackageModel) {
    }


    // Also runs when returning from CheckoutMultiple, which is started without a request code, so
    // reloading here is what shows its changes.
    override fun onResume() {
        super.onResume()
        if (mCheckoutAdapter != null) {
            search_view!!.onActionViewCollapsed()
            mCheckoutAdapter!!.enableSearch(false)
            submitIV.visibility = View.GONE
            // copyFromRealm hands the adapter detached copies, so the list no longer follows later
            // database writes until it is reloaded.
            mCheckoutAdapter!!.updateDataList(
                (realmObject!!.copyFromRealm(
                    mRealmManager!!.getCheckInPackages(SharedResources.isPackage)
                ))
            )
            mCheckoutAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_checkOutAllPackages -> {
                startActivityForResult(
                    Intent(applicationContext, SignatureActivity::class.java),
                    signatureResultCodeAll
                )

            }
            R.id.iv_multiple -> {
                val i = Intent(applicationContext, CheckoutMultiple::class.java)
                // Passes the same package-type flag on to CheckoutMultiple under the key "Type".
                i.putExtra("Type", SharedResources.isPackage)
                startActivity(i)
            }
            R.id.submitIV -> {
                // Only items that are both selected and in the current filter count, and the
                // signature screen opens only if there is at least one.
                val mPackageModel: List<CheckInPackageModel> =
                    mCheckoutAdapter!!.getFilteredSelectedList()
                Log.i("", "" + mPackageModel.size)
                if (mPackageModel.size > 0) {
                    startActivityForResult(
                        Intent(applicationContext, SignatureActivity::class.java),
                        signatureResultCodeMultiple
                    );
                }
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Typing hides the submit button. Clearing the text leaves its visibility unchanged, yet
        // the filter still runs with the empty text.
        if (newText!!.isNotEmpty()) {
            submitIV.visibility = View.GONE
        }
        mCheckoutAdapter!!.filter.filter(newText)
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            signatureResultCode -> {
                if (data != null) {
                    // The signature screen returns its file URI as a string under "result". It is
                    // stored as given, with the current date.
                    val fileURI = data.getStringExtra("result")
                    mRealmManager!!.updatePackageInCheckedInDb(
                        mSelectedCheckInPackageModelList[0],
                        true,
                        UtilMethods.currentDate,
                        fileURI!!
                    )
                    mCheckoutAdapter!!.updateDataList(
                        (realmObject!!.copyFromRealm(
                            mRealmManager!!.getCheckInPackages(SharedResources.isPackage)
                        ))
                    )
                    mCheckoutAdapter!!.notifyDataSetChanged()
                }
            }
            signatureResultCodeMultiple -> {
                if (data != null) {
                    val fileURI = data.getStringExtra("result")
                    // The selection is captured once before the loop, so reloading the adapter
                    // inside the loop does not change which models are updated.
                    val mPackageModel: List<CheckInPackageModel> =
                        mCheckoutAdapter!!.getFilteredSelectedList()
                    for (model in mPackageModel) {
                        // Every selected model gets the same signature URI and date, and the
                        // adapter list is reloaded after each write.
                        mRealmManager!!.updatePackageInCheckedInDb(
                            model,
                            true,
                            UtilMethods.currentDate,
                            fileURI!!
                        )
                        mCheckoutAdapter!!.updateDataList(
                            (realmObject!!.copyFromRealm(
                                mRealmManager!!.getCheckInPackages(SharedResources.isPackage)
                            ))
                        )

                    }
                    search_view!!.onActionViewCollapsed()
                    mCheckoutAdapter!!.enableSearch(false)
                    submitIV.visibility = View.GONE
                    mCheckoutAdapter!!.notifyDataSetChanged()
                }
            }
            signatureResultCodeAll -> {
                if (data != null) {
                    val fileURI = data.getStringExtra("result")
                    // Every package loaded in onCreate is marked with the one signature, whether
                    // or not it is visible under the current filter.
                    mCheckoutPackages!!.forEach {
                        mRealmManager!!.updatePackageInCheckedInDb(
                            it,
                            true,
                            UtilMethods.currentDate,
                            fileURI!!
                        )
                    }
                    mCheckoutAdapter!!.updateDataList(
                        (realmObject!!.copyFromRealm(
                            mRealmManager!!.getCheckInPackages(SharedResources.isPackage)
                        ))
                    )
                    mCheckoutAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // This runs for every request code, even when no data came back, so the search view always
        // returns to its collapsed, unfiltered state.
        search_view!!.onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        submitIV.visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClose(): Boolean {
        search_view!!.onActionViewCollapsed()
        mCheckoutAdapter!!.enableSearch(false)
        submitIV.visibility = View.GONE
        mCheckoutAdapter!!.notifyDataSetChanged()
        // Returning true tells SearchView the close is handled here, so its default clearing and
        // dismissing is skipped.
        return true
    }

    override fun onDestroy() {
        // Closing the Realm here ends the instance shared by every query made through
        // mRealmManager.
        realmObject?.close()
        super.onDestroy()
    }
}
