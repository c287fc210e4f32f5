/*
 * Shows the stored contacts in a searchable list and lets the user add, edit, delete, import and
 * export them. onCreate opens one Realm instance that the activity keeps until onDestroy, wraps it
 * in RealmManager and gives the adapter detached copies of the stored contacts. Every change
 * writes through RealmManager, then reloads and copies the whole list into the adapter and
 * collapses the search field. Import runs a storage permission check, then a file picker, then
 * onActivityResult parses five-field CSV rows. Export runs the all-files-access check on Android
 * 11 and later, then the storage permission check, then writes the CSV file; adding or editing a
 * contact also starts this export chain.
 */
package com.telsavik.pictamail

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.irisfbr.database.RealmManager
import com.google.android.material.snackbar.Snackbar
import com.dalvalia.kotlin.UtilMethods
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.telsavik.pictamail.Adapters.ContactsAdapter
import com.telsavik.pictamail.Models.ContactsModel

import io.realm.Realm

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader

/**
 * Acts as the click, search-text and search-close listener for its own views, and as the adapter's
 * callback for deleting and editing a single row.
 */
class ContactImportActivity : AppCompatActivity(), SearchView.OnQueryTextListener, View.OnClickListener,
    ContactsAdapter.ContactsAdapterInterface, SearchView.OnCloseListener {

    /**
     * Request code for the CSV file picker started in checkPermissionAndImportCSV;
     * onActivityResult matches it to run the import.
     */
    val PICKCSV_RESULT_CODE = 1
    /**
     * Holds detached copies made by copyFromRealm, so its rows stay valid after the Realm is
     * closed and change only when updateDataList is given a fresh copy.
     */
    lateinit var mContactsAdapter: ContactsAdapter
    /**
     * Request code for the all-files-access settings screen; onActivityResult goes on to the
     * export only when that screen returns RESULT_OK and access is then granted.
     */
    val MANAGER_RESULT_CODE = 2

    lateinit var mRealmManager: RealmManager
    /**
     * Opened in onCreate and closed in onDestroy; every database read and write in this activity
     * goes through this one instance.
     */
    lateinit var realmObject: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_import)
        findViewById<ImageView>(R.id.iv_add_contact).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_export).setOnClickListener(this)
        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(this)
        findViewById<SearchView>(R.id.search_view).setOnCloseListener(this)

        // This must run before the adapter is built, because the first list is read and copied
        // through this instance.
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject)
        findViewById<ImageView>(R.id.iv_import).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_deleteAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_contacts).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.rv_contacts).setLayoutManager(
            LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        )
        mContactsAdapter =
            ContactsAdapter(realmObject.copyFromRealm(mRealmManager.getContactsFromDB()), applicationContext, this)
        findViewById<RecyclerView>(R.id.rv_contacts).setAdapter(mContactsAdapter)
    }

    override fun onClick(v: View?) {
        // Views are dispatched by id, and ids not listed below are ignored.
        when (v!!.id) {
            R.id.iv_import -> checkPermissionAndImportCSV()
            R.id.iv_export -> {

                val dialog =
                    AlertDialog.Builder(this)
                // The dialog is not cancelable, so it closes only through Yes or No; Yes starts
                // the export chain with the Android 11 storage check.
                dialog.setMessage("Are you sure you want to export Contacts?").setCancelable(false)
                    .setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                            checkPermissionsAndroidR()
                        })
                    .setNegativeButton("No", DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                        dialog.dismiss()
                    })
                val alert = dialog.create()
                alert.show()
            }
            R.id.iv_deleteAll -> {

                val dialog = AlertDialog.Builder(this)
                // Yes removes every contact, reloads the now empty list into the adapter and
                // clears the search field; No closes without changes.
                dialog.setMessage("Are you sure you want to delete all Contacts?").setCancelable(false)
                    .setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                            mRealmManager.deleteAllContacts()

                            mContactsAdapter.updateDataList(
                                realmObject.copyFromRealm(mRealmManager.getContactsFromDB())
                            )


                            findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                            Snackbar.make(
                                findViewById(R.id.root_layout),
                                "All Contacts deleted successfully",
                                Snackbar.LENGTH_LONG
                            ).show()
                        })
                    .setNegativeButton("No", DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                        dialog.dismiss()
                    })
                val alert = dialog.create()
                alert.show()
            }
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_add_contact -> {
                addContactDialog()
            }
        }
    }

    /**
     * Starts the export chain. On Android 11 (R) and later without all-files access, it opens this
     * package's access settings page and waits for onActivityResult with MANAGER_RESULT_CODE. If
     * that page cannot be started, the general all-files settings page opens instead. With access
     * already granted, or on older versions, it goes straight to the runtime permission check.
     */
    fun checkPermissionsAndroidR() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    val uri = Uri.parse("package:" + packageName)
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri),
                        MANAGER_RESULT_CODE
                    )

                } catch (ex: Exception) {
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                        MANAGER_RESULT_CODE
                    )
                }
            } else {
                checkPermissionAndExportCSV()
            }
        } else {
            checkPermissionAndExportCSV()
        }
    }

    /**
     * Asks Dexter for read and write storage permission, and the CSV is written only when both are
     * granted. Otherwise a warning dialog appears, and its OK button asks again through
     * ActivityCompat for just the permissions reported as denied.
     */
    private fun checkPermissionAndExportCSV() {
        Dexter.withContext(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {

                        exportContactDbFIle()
                    } else {
                        val dialog = SharedResources.showWarningDialog(
                            this@ContactImportActivity,
                            "Permissions Required",
                            "Please allow all permission to proceed",
                            "OK",
                            ""
                        )
                        dialog!!.findViewById<Button>(R.id.btn_ok)!!.setOnClickListener {
                            ActivityCompat.requestPermissions(
                                this@ContactImportActivity,
                                report.deniedPermissionResponses.map { it.permissionName }.toTypedArray(), 100
                            )
                            dialog!!.dismiss()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // The request continues without a rationale screen of its own, so the system
                    // permission dialog appears again.
                    token.continuePermissionRequest()
                }

            }).check()

    }

    /**
     * Runs the same permission check as the export, but on success it opens a chooser for a text
     * file, and the result returns in onActivityResult with PICKCSV_RESULT_CODE. On denial the
     * warning dialog only closes, and the permissions are not requested again.
     */
    private fun checkPermissionAndImportCSV() {
        Dexter.withContext(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val intentGetData = Intent(Intent.ACTION_GET_CONTENT)
                        // The text MIME filter limits what the chooser lists; the content itself
                        // is not checked until it is parsed.
                        intentGetData.type = "text/*"
                        startActivityForResult(
                            Intent.createChooser(intentGetData, "Please choose contact file"),
                            PICKCSV_RESULT_CODE
                        )
                    } else {
                        val dialog = SharedResources.showWarningDialog(
                            this@ContactImportActivity,
                            "Permissions Required",
                            "Please allow all permission to proceed",
                            "OK",
                            ""
                        )
                        dialog!!.findViewById<Button>(R.id.btn_ok)!!.setOnClickListener {
                            dialog!!.dismiss()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }

            }).check()
    }

    fun refreshAndroidGallery() {
        this.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())
            )
        )
    }

    /**
     * Handles two result paths: the picked CSV for import, and the return from the
     * all-files-access screen for export. A result with another request code, or one without
     * RESULT_OK, does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICKCSV_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    //getting the input stream of the selected csv
                    val inputStream = InputStreamReader(contentResolver.openInputStream(data!!.data!!))
                    //wrapping it
                    val reader = BufferedReader(inputStream)
                    //list to store whole csv
                    val wholeCSV: MutableList<String> = ArrayList()
                    var nextLine: String? = ""
                    // The whole file is read into wholeCSV before any row is parsed;
                    // SharedResources.addCsvLine decides how the lines become rows.
                    while ((reader.readLine().also { nextLine = it }) != null) {
                        //adding it to the list
                        SharedResources.addCsvLine(wholeCSV, nextLine!!)
                    }
                    reader.close()

                    // Rows are collected here and written only after every row has passed, so one
                    // bad row leaves the database unchanged.
                    val contacts = arrayListOf<ContactsModel>()
                    //looping through each row of the csv
                    for (line in wholeCSV) {
                        val list = SharedResources.csvFields(line).toTypedArray()
                        if (list.size == 5) {
                            val mailBoxModel = ContactsModel()
                            // toInt throws on a non-numeric first field, such as a header row, and
                            // the catch below then ends the import with nothing stored.
                            mailBoxModel.mailboxNum = list[0].trim().toInt()
                            mailBoxModel.name = list[1].trim()
                            mailBoxModel.phoneNum = list[2].trim()
                            mailBoxModel.emailId = list[3].trim()
                            mailBoxModel.otherNamesET = list[4].trim()
                            contacts.add(mailBoxModel)
                            Log.i("File", line)

                        } else {
                            SharedResources.showWarningDialog(
                                this, "Error",
                                "There was a problem with your file. Please check contact with Mailbox num " + list[0].trim() + ". Please check the file and try again.", "OK", ""
                            )
                            return
                        }
                    }
                    // An empty file reaches this point with no rows, and the success message is
                    // still shown.
                    mRealmManager.insertContactsInDb(contacts)

                    // The list is read back from the database rather than taken from contacts, so
                    // it shows what was actually stored.
                    mContactsAdapter.updateDataList(
                        realmObject.copyFromRealm(mRealmManager.getContactsFromDB())
                    )

                    // Collapsing the search view clears its query, so the search field is reset
                    // after each import.
                    findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                    Snackbar.make(
                        findViewById(R.id.root_layout),
                        "Contacts imported successfully",
                        Snackbar.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    // Any failure while opening, reading or parsing, including a null result
                    // Intent or Uri, is shown to the user as the exception text.
                    e.printStackTrace()
                    SharedResources.showWarningDialog(
                        this, "Error",
                        e.toString(), "OK", ""
                    )
                }
            }
        } else if (requestCode == MANAGER_RESULT_CODE) {

            if (resultCode == RESULT_OK) {

                // RESULT_OK alone is not enough, so access is checked again before the export goes
                // on.
                if (Environment.isExternalStorageManager()) {
                    checkPermissionAndExportCSV()

                }
            }

        }
    }


    /**
     * Called by the adapter for one row. The contact is deleted only when the warning dialog's OK
     * button is pressed, because this method sets an action for that button alone.
     */
    override fun deleteContact(mContactsModel: ContactsModel) {
        val dialog = SharedResources.showWarningDialog(
            this,
            "Delete",
            "Are you sure you want to delete",
            "Yes",
            "No"
        )
        dialog!!.findViewById<Button>(R.id.btn_ok)!!.setOnClickListener {
            mRealmManager.deleteContactsInDb(mContactsModel)

            mContactsAdapter.updateDataList(
                realmObject.copyFromRealm(mRealmManager.getContactsFromDB())
            )

            findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
            Snackbar.make(
                findViewById(R.id.root_layout),
                "Contact deleted successfully",
                Snackbar.LENGTH_LONG
            ).show()
            dialog!!.dismiss()
        }
    }

    /**
     * Editing works by mailbox number: the dialog looks the contact up again in the database
     * instead of using this row's model.
     */
    override fun editContact(mContactsModel: ContactsModel) {
        editContactDialog(mContactsModel.mailboxNum.toString())
    }

    /**
     * Builds the same contact form as addContactDialog, filled in from the stored contact. If no
     * contact matches, an error dialog is shown, but the empty form still opens.
     */
    fun editContactDialog(mMailBoxNum: String) {
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = this.getLayoutInflater()
        // The transparent window background means only the inflated layout's own shape is drawn.
        dialogBuilder.window!!.setBackgroundDrawable(ColorDrawable(0))
        val dialogView: View = inflater.inflate(R.layout.contact_layout, null)
        val nameET: EditText
        val mailboxET: EditText
        val emailET: EditText
        val phoneET: EditText
        val companyNameET: EditText
        val tv_heading: TextView
        val btnPositive: Button
        val btnNegative: Button
        // The form is not cancelable, so it closes only through its Cancel button or a successful
        // save.
        dialogBuilder.setCancelable(false)

        tv_heading = dialogView.findViewById(R.id.dialogHeading)
        nameET = dialogView.findViewById(R.id.nameET)
        mailboxET = dialogView.findViewById(R.id.mailboxET)
        emailET = dialogView.findViewById(R.id.emailET)
        phoneET = dialogView.findViewById(R.id.phoneET)
        companyNameET = dialogView.findViewById(R.id.companyNameET)
        btnPositive = dialogView.findViewById<Button>(R.id.btnPositive)
        btnNegative = dialogView.findViewById<Button>(R.id.btnNegative)
        tv_heading.text = "Edit Contact"
        val contactsModel = mRealmManager.getContactForMailboxNum(mMailBoxNum)
        if (contactsModel != null) {
            nameET.setText(contactsModel.name)
            mailboxET.setText(contactsModel.mailboxNum.toString())
            emailET.setText(contactsModel.emailId)
            phoneET.setText(contactsModel.phoneNum)
            companyNameET.setText(contactsModel.otherNamesET)

        } else {
            SharedResources.showErrorDialog(this, "Mailbox num does not exist.")
        }



        btnNegative!!.setOnClickListener(View.OnClickListener { dialogBuilder.dismiss() })

        // The checks run in order and only the first failure is reported; the form stays open so
        // the user can correct it.
        btnPositive.setOnClickListener {

            //condition on the edit text inputs
            when {
                nameET.text.toString().trim() == "" -> {
                    SharedResources.showErrorDialog(this, "Please provide valid name.")
                }
                (mailboxET.text.toString().toIntOrNull() ?: 0) <= 0 -> {
                    SharedResources.showErrorDialog(this, "Please provide mailbox number.")
                }
                !UtilMethods.isValidEmail(emailET.text) -> {
                    SharedResources.showErrorDialog(this, "Please provide valid email.")
                }
                UtilMethods.isValidPhone(phoneET.text) == false -> {
                    SharedResources.showErrorDialog(this, "Please provide valid phone number.")
                }
                else -> {
                    // A new model is built from the form; insertOrUpdateContactInDb decides
                    // whether a changed mailbox number replaces the old record or adds another.
                    val mailboxModel = ContactsModel()
                    mailboxModel.mailboxNum = mailboxET.text.toString().toInt()
                    mailboxModel.name = nameET.text.toString()
                    mailboxModel.phoneNum = phoneET.text.toString()
                    mailboxModel.emailId = emailET.text.toString()
                    mailboxModel.otherNamesET = companyNameET.text.toString()

                    mRealmManager.insertOrUpdateContactInDb(mailboxModel)

                    // Saving an edit also starts the export chain, before the list is reloaded.
                    checkPermissionsAndroidR()
                    findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                    mContactsAdapter.updateDataList(
                        realmObject.copyFromRealm(mRealmManager.getContactsFromDB())
                    )
                    mContactsAdapter.notifyDataSetChanged()
                    Snackbar.make(
                        findViewById(R.id.root_layout),
                        "Contact edited successfully",
                        Snackbar.LENGTH_LONG
                    ).show()
                    dialogBuilder.dismiss()
                }
            }

        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
    }

    /**
     * Uses the same form and validation as editContactDialog, but starts empty. The contact is
     * saved with insertOrUpdateContactInDb, so a mailbox number that is already stored is not
     * rejected here; how it is handled depends on that method's matching.
     */
    fun addContactDialog() {
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = this.getLayoutInflater()
        dialogBuilder.window!!.setBackgroundDrawable(ColorDrawable(0))
        val dialogView: View = inflater.inflate(R.layout.contact_layout, null)
        val nameET: EditText
        val mailboxET: EditText
        val emailET: EditText
        val phoneET: EditText
        val companyNameET: EditText
        val tv_heading: TextView
        val btnPositive: Button
        val btnNegative: Button
        dialogBuilder.setCancelable(false)

        tv_heading = dialogView.findViewById(R.id.dialogHeading)
        nameET = dialogView.findViewById(R.id.nameET)
        mailboxET = dialogView.findViewById(R.id.mailboxET)
        emailET = dialogView.findViewById(R.id.emailET)
        phoneET = dialogView.findViewById(R.id.phoneET)
        companyNameET = dialogView.findViewById(R.id.companyNameET)
        btnPositive = dialogView.findViewById<Button>(R.id.btnPositive)
        btnNegative = dialogView.findViewById<Button>(R.id.btnNegative)
        tv_heading.text = "Add Contact"

        btnNegative!!.setOnClickListener(View.OnClickListener { dialogBuilder.dismiss() })

        btnPositive.setOnClickListener {

            //condition on the edit text inputs
            when {
                nameET.text.toString().trim() == "" -> {
                    SharedResources.showErrorDialog(this, "Please provide valid name.")
                }
                (mailboxET.text.toString().toIntOrNull() ?: 0) <= 0 -> {
                    SharedResources.showErrorDialog(this, "Please provide mailbox number.")
                }
                !UtilMethods.isValidEmail(emailET.text) -> {
                    SharedResources.showErrorDialog(this, "Please provide valid email.")
                }
                UtilMethods.isValidPhone(phoneET.text) == false -> {
                    SharedResources.showErrorDialog(this, "Please provide valid phone number.")
                }
                else -> {
                    val mailboxModel = ContactsModel()
                    mailboxModel.mailboxNum = mailboxET.text.toString().toInt()
                    mailboxModel.name = nameET.text.toString()
                    mailboxModel.phoneNum = phoneET.text.toString()
                    mailboxModel.emailId = emailET.text.toString()
                    mailboxModel.otherNamesET = companyNameET.text.toString()

                    mRealmManager.insertOrUpdateContactInDb(mailboxModel)

                    mContactsAdapter.updateDataList(
                        realmObject.copyFromRealm(mRealmManager.getContactsFromDB())
                    )


                    findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                    Snackbar.make(
                        findViewById(R.id.root_layout),
                        "Contact added successfully",
                        Snackbar.LENGTH_LONG
                    ).show()
                    //Exports the contacts, asking for storage access first on Android 11+
                    checkPermissionsAndroidR()
                    dialogBuilder.dismiss()
                }
            }

        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
    }


    /**
     * Writes all contacts to PictamailExport.csv at the external storage root, one row per
     * contact. The column order is the same five fields the import expects, and values are trimmed
     * and quoted where they hold a comma, a quote or a line break.
     */
    fun exportContactDbFIle() {
        var fileWriter: FileWriter? = null
        var exported = false

        try {
            val filePath: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                filePath = Environment.getExternalStorageDirectory().absolutePath
            } else {
                filePath = Environment.getExternalStorageDirectory().absolutePath
            }

            // FileWriter is opened without append mode, so each export replaces any earlier
            // PictamailExport.csv at the storage root.
            fileWriter = FileWriter(filePath + "${File.separator}PictamailExport.csv")


            // Get the List
            val list = mRealmManager.getContactsFromDB()
            for (mailboxModel in list) {
                // The mailbox number is written first without passing through csvField; the four
                // text fields follow in the column order the import reads.
                fileWriter!!.append("${mailboxModel.mailboxNum.toString().trim()}")
                fileWriter!!.append(',')
                fileWriter!!.append(SharedResources.csvField(mailboxModel.name.trim()))
                fileWriter!!.append(',')
                fileWriter!!.append(SharedResources.csvField(mailboxModel.phoneNum.trim()))
                fileWriter!!.append(',')
                fileWriter!!.append(SharedResources.csvField(mailboxModel.emailId.trim()))
                fileWriter!!.append(',')
                fileWriter!!.append(SharedResources.csvField(mailboxModel.otherNamesET.trim()))
                fileWriter!!.append('\n')
            }
            println("Write CSV successfully!")
            // Set only after the last row is appended, so the success dialog below appears only if
            // the loop finished without an exception.
            exported = true
        } catch (e: Exception) {
            println("Writing CSV error!")
            e.printStackTrace()
            SharedResources.showErrorDialog(this, e.toString())
        } finally {
            // Flush and close run whether or not writing failed. If the writer was never created,
            // nothing happens here, and the catch above has already reported the error.
            try {
                if (fileWriter != null) {
                    fileWriter.flush()
                    fileWriter.close()
                    if (exported) SharedResources.showSuccessDialog(
                        this,
                        "Export",
                        "Contact file exported successfully. Named : PictamailExport.csv"
                    )
                }
            } catch (e: IOException) {
                println("Flushing/closing error!")
                e.printStackTrace()
            }
        }

    }

    /**
     * Returning false leaves submit to the SearchView's default handling, since filtering already
     * happens on each text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Each change passes the full current text to the adapter's Filter, which filters
     * asynchronously and then publishes its results to the list.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        val text: CharSequence = newText!!
        mContactsAdapter.getFilter().filter(text)
        return false
    }

    /**
     * Returning true tells the SearchView the close was handled here, so instead of its default
     * clearing it collapses the view and redraws the list.
     */
    override fun onClose(): Boolean {
        findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
        mContactsAdapter.notifyDataSetChanged()
        return true
    }

    /**
     * Closes the Realm opened in onCreate; the adapter holds only detached copies, so its rows do
     * not depend on this instance.
     */
    override fun onDestroy() {
        realmObject.close()
        super.onDestroy()
    }
}
