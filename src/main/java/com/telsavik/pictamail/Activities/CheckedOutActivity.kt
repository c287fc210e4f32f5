/*
 * Shows the history of checked-out packages or letters stored in Realm, and lets the user narrow
 * it by search text and by a date range, clear it, and export it to a CSV file. onCreate opens a
 * Realm instance, wraps it in RealmManager and loads packages into CheckedoutAdapter. The radio
 * buttons swap mCheckoutPackages and selectedType between packages and letters. filterData and
 * filterDate always start again from mCheckoutPackages, push the matching subset into the adapter,
 * and call countFunc to refresh the size totals. The two export methods read Realm directly, so
 * the written file ignores any search or date filter.
 */
package com.telsavik.pictamail.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.telsavik.pictamail.Adapters.CheckedoutAdapter
import com.telsavik.pictamail.Adapters.CheckoutAdapter
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import io.realm.Realm
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as its own click, query-text and close listener, and as CheckOutInterface so the adapter
 * can report item clicks and filter totals back to it.
 */
class CheckedOutActivity : AppCompatActivity(), CheckedoutAdapter.CheckOutInterface, View.OnClickListener,
    SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Opened in onCreate and closed in onDestroy; mRealmManager wraps this same instance, so both
     * share one lifetime.
     */
    var realmObject: Realm? = null
    var mRealmManager: RealmManager? = null
    var mCheckedoutAdapter: CheckedoutAdapter? = null
    var mSelectedCheckInPackageModelList: List<CheckInPackageModel> = mutableListOf(CheckInPackageModel())
    var signatureResultCode = 1
    /**
     * The list shown before any filtering: history packages or letters, depending on the radio
     * button. The filters read from it and never change it, so clearing the search text brings
     * back the full list.
     */
    var mCheckoutPackages: List<CheckInPackageModel>? = ArrayList()
    /**
     * Tracks the chosen radio button. iv_delete uses it to pick what to remove, and
     * onQueryTextChange uses it to decide whether the date range row appears. It starts as
     * packages, matching the list onCreate loads.
     */
    var selectedType = SharedResources.isPackage
    /**
     * Formats each end of the picked range as day, short month name and year. MaterialDatePicker
     * reports each chosen day as milliseconds at UTC midnight, so formatting in UTC keeps the
     * chosen calendar day rather than shifting it in zones behind UTC.
     */
    private val outputDateFormat = SimpleDateFormat("dd-MMM-yyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_out_history)
        // Shows the controls this screen uses for history, the type radio group and the delete
        // icon; the bulk checkout icons are hidden further down.
        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_range).setOnClickListener { this.showDatePicker() }
        findViewById<TextView>(R.id.textView).text = getString(R.string.lbl_history)
        // get realm instance
        realmObject = Realm.getDefaultInstance()

        // get realm manager
        mRealmManager = RealmManager(realmObject!!)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_checkOutPackages).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_checkOutPackages).layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(this)
        findViewById<SearchView>(R.id.search_view).setOnCloseListener(this)
        findViewById<RadioButton>(R.id.radioBtnPkg).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radioBtnLtr).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_export).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_multiple).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_checkOutAllPackages).visibility = View.GONE
        // Packages are loaded first, matching the initial selectedType. The adapter keeps the
        // activity as its callback for item clicks and filter totals.
        mCheckoutPackages = mRealmManager!!.getCheckedOutHistoryPackagesWithoutImages()
        mCheckedoutAdapter = CheckedoutAdapter(
            mCheckoutPackages!!, applicationContext,
            this
        )
        findViewById<RecyclerView>(R.id.rv_checkOutPackages).adapter = mCheckedoutAdapter
    }

    override fun onClick(p0: View?) {
        when (p0!!.getId()) {
            R.id.iv_back -> onBackPressed()
            // Switching type reloads the list from Realm and collapses the search, so old query
            // text no longer applies, and turns off the adapter's search mode.
            R.id.radioBtnPkg -> {
                val pkgList = mRealmManager!!.getCheckedOutHistoryPackagesWithoutImages()
                mCheckoutPackages = pkgList
                mCheckedoutAdapter!!.addItems(pkgList)
                findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                mCheckedoutAdapter!!.enableSearch(false)
                selectedType = SharedResources.isPackage
            }
            R.id.radioBtnLtr -> {
                val ltrList = mRealmManager!!.getCheckedOutLettersWithoutImages()
                mCheckoutPackages = ltrList
                mCheckedoutAdapter!!.addItems(ltrList)
                findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                mCheckedoutAdapter!!.enableSearch(false)
                selectedType = SharedResources.isLetter
            }

            // Removes all checked-out history of the selected type from Realm. The adapter is
            // emptied only when RealmManager reports success, so a failed delete leaves the list
            // showing.
            R.id.iv_delete -> {
                if (selectedType == SharedResources.isPackage) {
                    if (mRealmManager!!.removeCheckedOutPackagesWithoutImages()) {
                        mCheckedoutAdapter!!.removeAllItems()
                    }
                } else {
                    if (mRealmManager!!.removeCheckedOutLettersWithoutImages()) {
                        mCheckedoutAdapter!!.removeAllItems()
                    }
                }
            }
            // Export chooses by the radio group's checked id rather than by selectedType; if
            // neither button is checked, nothing is written.
            R.id.iv_export -> {
                val radioId = findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
                if (radioId == R.id.radioBtnPkg) {
                    exportHistoryPackages()
                } else if (radioId == R.id.radioBtnLtr) {
                    exportLetterPackages()
                }
            }
        }
    }

    /**
     * The range picker opens with no preset selection. On confirm, both ends are formatted with
     * outputDateFormat, shown in tv_range, and passed as strings to filterDate, which parses them
     * back into dates.
     */
    fun showDatePicker() {
        val builder = MaterialDatePicker.Builder.dateRangePicker()
        val picker = builder.build()
        picker.show(supportFragmentManager, picker.toString())
        picker.addOnNegativeButtonClickListener {
            picker.dismiss()
        }
        picker.addOnPositiveButtonClickListener {
            findViewById<TextView>(R.id.tv_range).setText("From : " + outputDateFormat.format(it.first).toString() + "   To :   " + outputDateFormat.format(it.second).toString())
            System.out.print("From : " + outputDateFormat.format(it.first).toString() + "   To :   " + outputDateFormat.format(it.second).toString())
            filterDate(outputDateFormat.format(it.first).toString(), outputDateFormat.format(it.second).toString())
        }
    }

    /**
     * The chosen model is handed over through SharedResources.mSelectedHistoryModel rather than as
     * an Intent extra, so it is set before startActivity runs.
     */
    override fun onItemClick(model: CheckInPackageModel?) {
        val intent = Intent(applicationContext, HistoryDetailActivity::class.java)
        SharedResources.mSelectedHistoryModel = model!!
        startActivity(intent)
    }

    /**
     * Called by the adapter with ready-made totals text, which replaces totalLbl as given.
     */
    override fun onFilterResults(queryText: String) {
        findViewById<TextView>(R.id.totalLbl).text = queryText
    }

    /**
     * Runs on every change to the query text. The totals are first reset to zero, and the date
     * range row is shown only while text is present and packages are selected. filterData then
     * rebuilds the list and the real totals. Returning false keeps the SearchView's own handling.
     */
    @SuppressLint("SetTextI18n")
    override fun onQueryTextChange(p0: String?): Boolean {
        if (p0!!.isNotEmpty()) {
            findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
            findViewById<TextView>(R.id.totalLbl).text = "Total :   S : 0   M : 0   L : 0"
            if (selectedType == SharedResources.isPackage) {
                findViewById<ConstraintLayout>(R.id.range_ly).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.range_ly).visibility = View.GONE
            }
        }
        else{
            findViewById<TextView>(R.id.totalLbl).text = "Total :   S : 0   M : 0   L : 0"
            findViewById<ConstraintLayout>(R.id.range_ly).visibility = View.GONE
        }
        filterData()
        return false
    }

    /**
     * Submit adds nothing, because filtering already happens on each text change.
     */
    override fun onQueryTextSubmit(p0: String?): Boolean {
        return false
    }
    /**
     * This searches mCheckoutPackages, which onCreate and the radio buttons load. Matching is
     * case-insensitive on name or mailboxId, using the default locale, and the adapter and totals
     * are replaced with the result.
     */
    fun filterData() {
        val packageList: MutableList<CheckInPackageModel> = ArrayList()
        packageList.clear()
        packageList.addAll(mCheckoutPackages!!)
        val queryText = findViewById<SearchView>(R.id.search_view).getQuery().toString()
        if (queryText.length == 0) {
            packageList.clear()
            packageList.addAll(mCheckoutPackages!!)
        } else {
            packageList.clear()
            // For example, the query "box" keeps an item whose name is "Box 12" or whose mailboxId
            // contains "BOX", because both sides are lowercased first.
            for (itemModel in mCheckoutPackages!!) {
                if (itemModel!!.name.lowercase(Locale.getDefault())
                        .contains(queryText.lowercase(Locale.getDefault())) ||
                    itemModel.mailboxId.lowercase(Locale.getDefault())
                        .contains(queryText.lowercase(Locale.getDefault()))
                ) {
                    packageList.add(itemModel)
                }
            }
        }
        mCheckedoutAdapter!!.addItems(packageList)
        countFunc(packageList)
    }
    /**
     * Counts only the exact, case-sensitive packageSize values Large, Medium and Small; any other
     * value is skipped. For example, the sizes Large, Small, Small and an empty string give "Total
     * :   S : 2   M : 0   L : 1". An empty list goes to the else branch and gets the same all-zero
     * text the loop would produce.
     */
    fun countFunc(objList:List<CheckInPackageModel>) {
        var l = 0
        var m = 0
        var s = 0
        if(objList.size>0) {
            for (model in objList) {
                if(model.packageSize == "Large"){
                    l++
                }
                else if(model.packageSize == "Medium"){
                    m++
                }
                else if(model.packageSize == "Small"){
                    s++
                }
            }
            findViewById<TextView>(R.id.totalLbl).text = "Total :   S : " + s + "   M : " + m + "   L : " + l
        }
        else{
            findViewById<TextView>(R.id.totalLbl).text = "Total :   S : 0   M : 0   L : 0"
        }
    }
    /**
     * With no search text, the whole current list is narrowed by checkOutDate. The range is not
     * stored, so the next text change runs filterData and shows matches without the date limit.
     */
    fun filterDate(startDate:String, endDate:String) {
        var packageList: MutableList<CheckInPackageModel> = ArrayList()
        packageList.clear()
        packageList.addAll(mCheckoutPackages!!)
        val queryText = findViewById<SearchView>(R.id.search_view).getQuery().toString()
        if (queryText.length == 0) {
            packageList.retainAll { checkDate(startDate, endDate, it.checkOutDate) }
        } else {
            packageList.clear()
            // The range narrows only items that also match the search text, by name or
            // mailboxId.
            for (itemModel in mCheckoutPackages!!) {
                if (itemModel!!.name.lowercase(Locale.getDefault())
                        .contains(queryText.lowercase(Locale.getDefault())) ||
                    itemModel.mailboxId.lowercase(Locale.getDefault())
                        .contains(queryText.lowercase(Locale.getDefault()))
                ) {
                    if(checkDate(startDate,endDate,itemModel.checkOutDate)){
                        packageList.add(itemModel)
                    }
                }
            }
        }
        mCheckedoutAdapter!!.addItems(packageList)
        countFunc(packageList)
    }
    // true when checkDate lies within the range, both ends included
    private fun checkDate(startDate:String,endDate:String,checkDate:String):Boolean{
        // All three strings are parsed the same way in the default time zone, so each becomes
        // midnight of its day and equal days compare equal. A string not in this form makes parse
        // throw ParseException, which passes up to the caller.
        var myFormat = SimpleDateFormat("dd-MMM-yyyy")
        var sDate: Date = myFormat.parse(startDate)
        var eDate: Date = myFormat.parse(endDate)
        var cDate: Date = myFormat.parse(checkDate)
        // If the start is after the end, only items dated exactly on one of the two ends pass,
        // since after and before cannot both be true.
        if(cDate == sDate || cDate == eDate || ((cDate.after(sDate)) and (cDate.before(eDate)))){
            return true
        }
        return false
    }
    /**
     * Returning true tells SearchView the close was handled here, so it skips its default
     * clearing. The view is collapsed by hand and the adapter is redrawn instead.
     */
    override fun onClose(): Boolean {
        findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
        mCheckedoutAdapter!!.enableSearch(false)
        findViewById<ImageView>(R.id.submitIV).visibility = View.GONE
        mCheckedoutAdapter!!.notifyDataSetChanged()
        return true
    }
    /**
     * Writes every checked-out history package from Realm to a fixed file name, replacing any file
     * already there, because FileWriter opens without append. From API 29 the target is the public
     * Documents folder; below that it is the external storage root.
     */
    fun exportHistoryPackages(){
        var fw: FileWriter? = null
        var exported = false
        try {
            var filepath: String? = null
            if (Build.VERSION.SDK_INT>=29){
                filepath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).absolutePath
            }
            else{
                filepath = Environment.getExternalStorageDirectory().absolutePath
            }

            fw = FileWriter(filepath + File.separator + "PictamailPackageHistoryExport.csv")

            val checkedOutPackages = mRealmManager!!.getCheckedOutHistoryPackagesWithoutImages()
            // Each row is written as mailboxId, name, email, phone, checkInDate, checkOutDate,
            // packageSize, ending with a newline. There is no header row; a field with a comma, a
            // quote or a line break is quoted.
            for (item in checkedOutPackages!!) {
                fw.append(SharedResources.csvField(item.mailboxId.toString().trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.name!!.trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.email!!.trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.phone!!.trim()))
                fw.append(',')
                // Dates and size are appended without csvField quoting.
                fw.append(item!!.checkInDate!!.trim())
                fw.append(',')
                fw.append(item!!.checkOutDate!!.trim())
                fw.append(',')
                fw.append(item!!.packageSize!!.trim())
                fw.append('\n')
            }
            println("Write CSV successfully!")
            exported = true
        } catch (e: Exception) {
            println("Writing CSV error!")
            e.printStackTrace()
            SharedResources.showErrorDialog(this, e.toString()
            )
        } finally {
            // The success dialog waits until flush and close have finished, and appears only if
            // the loop completed; a failure while closing is only printed.
            try {
                if (fw != null) {
                    fw.flush()
                    fw.close()
                    if (exported) SharedResources.showSuccessDialog(this, "Export",
                        "Package History file exported successfully. Named : "+"PictamailPackageHistoryExport.csv")
                }
            } catch (e: IOException) {
                println("Flushing/closing error!")
                e.printStackTrace()
            }
        }
    }
    /**
     * Follows the same steps as exportHistoryPackages, but reads checked-out letters and writes
     * them to their own file with the same column order.
     */
    fun exportLetterPackages(){
        var fw: FileWriter? = null
        var exported = false
        try {
            var filepath: String? = null
            if (Build.VERSION.SDK_INT>=29){
                filepath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).absolutePath
            }
            else{
                filepath = Environment.getExternalStorageDirectory().absolutePath
            }

            fw = FileWriter(filepath + File.separator + "PictamailLetterHistoryExport.csv")

            val checkedOutPackages = mRealmManager!!.getCheckedOutLettersWithoutImages()
            for (item in checkedOutPackages!!) {
                fw.append(SharedResources.csvField(item.mailboxId.toString().trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.name!!.trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.email!!.trim()))
                fw.append(',')
                fw.append(SharedResources.csvField(item!!.phone!!.trim()))
                fw.append(',')
                fw.append(item!!.checkInDate!!.trim())
                fw.append(',')
                fw.append(item!!.checkOutDate!!.trim())
                fw.append(',')
                fw.append(item!!.packageSize!!.trim())
                fw.append('\n')
            }
            println("Write CSV successfully!")
            exported = true
        } catch (e: Exception) {
            println("Writing CSV error!")
            e.printStackTrace()
            SharedResources.showErrorDialog(this, e.toString()
            )
        } finally {
            try {
                if (fw != null) {
                    fw.flush()
                    fw.close()
                    if (exported) SharedResources.showSuccessDialog(this, "Export",
                        "Package History file exported successfully. Named : "+"PictamailLetterHistoryExport.csv")
                }
            } catch (e: IOException) {
                println("Flushing/closing error!")
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes the Realm opened in onCreate before the superclass tears the activity down;
     * RealmManager must not be used after this.
     */
    override fun onDestroy() {
        realmObject?.close()
        super.onDestroy()
    }
}
