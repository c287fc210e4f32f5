/*
 * Shows and edits three groups of stored settings: the outgoing mail server configuration, the
 * message texts for email and SMS, and the SMS account details. It can also export these settings
 * to a six-line CSV file and import them back. onCreate opens a Realm instance, wraps it in
 * RealmManager and fills the form from the database. Each group then follows an Edit/Save cycle in
 * onClick, where Save reads the fields back and writes them through RealmManager. Export and
 * import both sit behind a confirmation dialog and a storage-permission check. Import goes through
 * a content picker and onActivityResult, which fills the form and then reuses the three save
 * methods, all sharing the Realm instance that onDestroy closes.
 */
package com.telsavik.pictamail.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.irisfbr.database.RealmManager
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import com.telsavik.pictamail.Models.SmsConfigurationModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader

/**
 * The activity registers itself as the single click listener for every button and icon in
 * onCreate, so onClick dispatches on the clicked view's id.
 */
class SettingActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate around realmObject; every load and save method dereferences it with !!, so
     * none of them may run before onCreate has assigned it.
     */
    var mRealmManager: RealmManager? = null
    /**
     * Obtained with Realm.getDefaultInstance in onCreate and kept here so that onDestroy can close
     * the same instance.
     */
    var realmObject: Realm? = null
    /**
     * When true, the next tap on the eye icon reveals the password and sets this to false; when
     * false, the tap masks it again and sets it back to true.
     */
    var isVisible: Boolean? = true; //to handle show password
    /**
     * Passed as the request code to startActivityForResult for the file picker and compared
     * against requestCode in onActivityResult; a mismatch there would leave the picked file
     * ignored.
     */
    val PICKCSV_RESULT_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<Button>(R.id.editBtn).setOnClickListener(this)
        findViewById<Button>(R.id.editBtnEmail).setOnClickListener(this)
        findViewById<Button>(R.id.editBtnSMS).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_export).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_import).setOnClickListener(this)
        findViewById<Button>(R.id.saveBtn).setOnClickListener(this)
        findViewById<Button>(R.id.saveBtnEmail).setOnClickListener(this)
        findViewById<Button>(R.id.saveBtnSMS).setOnClickListener(this)
        findViewById<Button>(R.id.delete_all_Btn).setOnClickListener(this);
        findViewById<Button>(R.id.defaultEmailSettingBtn).setOnClickListener(this);
        findViewById<ImageView>(R.id.iv_show_password).setOnClickListener(this);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this);
        // The Realm instance and manager must exist before the three loaders below run, since each
        // of them calls mRealmManager!!.
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)

        // Each loader overwrites fields only when a stored model exists; with nothing stored, the
        // fields keep whatever the layout gave them.
        getAndSetEmailConfig()
        getAndSetSMSConfig()
        getAndSetEmailSettings()

    }

    /**
     * Builds a fresh model from the current text of the configuration fields, trimming each value,
     * and hands it to RealmManager. It reads the fields whether or not they are enabled, which
     * lets the CSV import call it right after filling them.
     */
    fun saveEmailConfig() {

        val emailConfigurationModel = EmailConfigurationModel()

        // The switch state becomes the SSL flag; after an import this is the value set by the
        // "true"/"false" check, or the earlier state if the file held anything else.
        emailConfigurationModel.isSsl = findViewById<Switch>(R.id.ssl_switch).isChecked()
        emailConfigurationModel.smtp = findViewById<EditText>(R.id.et_smtp).text.toString().trim()
        emailConfigurationModel.username = findViewById<EditText>(R.id.et_username).text.toString().trim()
        emailConfigurationModel.password = findViewById<EditText>(R.id.et_password).text.toString().trim()

        mRealmManager!!.insertEmailConfigurationInDb(emailConfigurationModel)

    }

    /**
     * Same pattern for the SMS account: the trimmed text of three fields goes into a new
     * SmsConfigurationModel, which is passed to insertSmsConfigurationInDb.
     */
    fun saveSMSConfig() {

        var smsConfigurationModel = SmsConfigurationModel()

        smsConfigurationModel.accountSid = findViewById<EditText>(R.id.et_accountSid).text.toString().trim()
        smsConfigurationModel.accountToken = findViewById<EditText>(R.id.et_account_token).text.toString().trim()
        smsConfigurationModel.phoneNumber = findViewById<EditText>(R.id.et_phone_num).text.toString().trim()

        mRealmManager!!.insertSmsConfigurationInDb(smsConfigurationModel)
    }

    /**
     * Copies the stored email configuration into the form; when getEmailConfigurations returns
     * null, the run block is skipped and the fields are left as they were.
     */
    fun getAndSetEmailConfig() {
        //getting configuration from realm database
        val emailConfiguration: EmailConfigurationModel? = mRealmManager!!.getEmailConfigurations()
        emailConfiguration?.run {
            findViewById<Switch>(R.id.ssl_switch).isChecked = emailConfiguration.isSsl!!
            findViewById<EditText>(R.id.et_smtp).setText(emailConfiguration.smtp)
            findViewById<EditText>(R.id.et_username).setText(emailConfiguration.username)
            findViewById<EditText>(R.id.et_password).setText(emailConfiguration.password)
        }
    }

    /**
     * Fills the three SMS account fields from the stored model, and skips all of them when none is
     * stored.
     */
    fun getAndSetSMSConfig() {
        val smsConfiguration: SmsConfigurationModel? = mRealmManager!!.getSmsConfigurations()
        smsConfiguration?.run {
            findViewById<EditText>(R.id.et_accountSid).setText(smsConfiguration.accountSid)
            findViewById<EditText>(R.id.et_account_token).setText(smsConfiguration.accountToken)
            findViewById<EditText>(R.id.et_phone_num).setText(smsConfiguration.phoneNumber)
        }
    }

    /**
     * Unlike the two configuration savers, these texts are stored untrimmed, so leading and
     * trailing spaces or newlines in message bodies are kept in the database.
     */
    fun saveEmailSettings() {

        var emailSettings = EmailSettingsModel()

        emailSettings.subject = findViewById<EditText>(R.id.et_subject).text.toString()
        emailSettings.body = findViewById<EditText>(R.id.et_body).text.toString()
        emailSettings.subject_Letter = findViewById<EditText>(R.id.et_subject_letter).text.toString()
        emailSettings.body_Letter = findViewById<EditText>(R.id.et_body_letter).text.toString()
        emailSettings.body_sms = findViewById<EditText>(R.id.et_body_sms).text.toString()

        mRealmManager!!.insertEmailSettingsInDb(emailSettings)
    }

    /**
     * Loads the five message texts into their fields when a settings model exists; otherwise the
     * fields keep their current content.
     */
    fun getAndSetEmailSettings() {
        val emailSettings: EmailSettingsModel? = mRealmManager!!.getEmailSettings()
        emailSettings?.run {
            findViewById<EditText>(R.id.et_subject).setText(emailSettings.subject)
            findViewById<EditText>(R.id.et_body).setText(emailSettings.body)
            findViewById<EditText>(R.id.et_subject_letter).setText(emailSettings.subject_Letter)
            findViewById<EditText>(R.id.et_body_letter).setText(emailSettings.body_Letter)
            findViewById<EditText>(R.id.et_body_sms).setText(emailSettings.body_sms)
        }

    }


    /**
     * Each settings group has an Edit case, which enables its inputs and swaps Edit for Save, and
     * a Save case, which disables them, swaps the buttons back and persists. Disabling a field
     * does not clear its text, so the save still reads what the user typed.
     */
    override fun onClick(view: View?) {

        when (view!!.getId()) {

            //Edit button for email configurations
            R.id.editBtn -> {
                findViewById<EditText>(R.id.et_smtp).isEnabled = true
                findViewById<EditText>(R.id.et_username).isEnabled = true
                findViewById<EditText>(R.id.et_password).isEnabled = true
                // The SSL switch is locked and unlocked through isClickable, while the text fields
                // use isEnabled.
                findViewById<Switch>(R.id.ssl_switch).isClickable = true
                // The eye icon is offered only while the configuration is being edited. Hiding it
                // on Save changes neither the current masking of the password nor isVisible.
                findViewById<ImageView>(R.id.iv_show_password).visibility = View.VISIBLE
                findViewById<Button>(R.id.editBtn).visibility = View.GONE
                findViewById<Button>(R.id.saveBtn).visibility = View.VISIBLE
            }

            //Save button for email configurations
            R.id.saveBtn -> {
                findViewById<EditText>(R.id.et_smtp).isEnabled = false
                findViewById<EditText>(R.id.et_username).isEnabled = false
                findViewById<EditText>(R.id.et_password).isEnabled = false
                findViewById<Switch>(R.id.ssl_switch).isClickable = false
                findViewById<ImageView>(R.id.iv_show_password).visibility = View.GONE
                findViewById<Button>(R.id.editBtn).visibility = View.VISIBLE
                findViewById<Button>(R.id.saveBtn).visibility = View.GONE
                // Persists after the inputs are locked; saveEmailConfig reads the field text,
                // which disabling leaves intact.
                saveEmailConfig()
            }

            //Edit button for Email settings
            R.id.editBtnEmail -> {
                findViewById<EditText>(R.id.et_subject).isEnabled = true
                findViewById<EditText>(R.id.et_body).isEnabled = true
                findViewById<EditText>(R.id.et_subject_letter).isEnabled = true
                findViewById<EditText>(R.id.et_body_letter).isEnabled = true
                findViewById<EditText>(R.id.et_body_sms).isEnabled = true
                findViewById<Button>(R.id.editBtnEmail).visibility = View.GONE
                findViewById<Button>(R.id.saveBtnEmail).visibility = View.VISIBLE
                // The defaults button appears only while the message texts are being edited, so
                // defaults can be applied and reviewed before Save stores them.
                findViewById<Button>(R.id.defaultEmailSettingBtn).visibility = View.VISIBLE
            }

            //Save button for email settings
            R.id.saveBtnEmail -> {
                findViewById<EditText>(R.id.et_subject).isEnabled = false
                findViewById<EditText>(R.id.et_body).isEnabled = false
                findViewById<EditText>(R.id.et_subject_letter).isEnabled = false
                findViewById<EditText>(R.id.et_body_letter).isEnabled = false
                findViewById<EditText>(R.id.et_body_sms).isEnabled = false
                findViewById<Button>(R.id.editBtnEmail).visibility = View.VISIBLE
                findViewById<Button>(R.id.saveBtnEmail).visibility = View.GONE
                findViewById<Button>(R.id.defaultEmailSettingBtn).visibility = View.GONE
                // Stores all five message texts as they stand, including any defaults applied
                // during this edit.
                saveEmailSettings()
            }

            //SMS Edit button
            R.id.editBtnSMS -> {
                findViewById<EditText>(R.id.et_accountSid).isEnabled = true
                findViewById<EditText>(R.id.et_account_token).isEnabled = true
                findViewById<EditText>(R.id.et_phone_num).isEnabled = true
                findViewById<Button>(R.id.editBtnSMS).visibility = View.GONE
                findViewById<Button>(R.id.saveBtnSMS).visibility = View.VISIBLE
            }

            //SMS Save button
            R.id.saveBtnSMS -> {
                findViewById<EditText>(R.id.et_accountSid).isEnabled = false
                findViewById<EditText>(R.id.et_account_token).isEnabled = false
                findViewById<EditText>(R.id.et_phone_num).isEnabled = false
                findViewById<Button>(R.id.editBtnSMS).visibility = View.VISIBLE
                findViewById<Button>(R.id.saveBtnSMS).visibility = View.GONE
                // Stores the three SMS fields after locking them, in the same order as the email
                // configuration save.
                saveSMSConfig()
            }

            //Delete all stored scanned images from local database
            R.id.delete_all_Btn ->{
                // setCancelable(false) means neither the back key nor a tap outside dismisses this
                // dialog; only Yes or No close it. Yes deletes every scanned image through
                // RealmManager.
                val builder = AlertDialog.Builder(this@SettingActivity)
                builder.setMessage("Are you sure you want to delete all scanned images?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, which ->
                        mRealmManager!!.deleteAllScannedImages()
                    }
                    .setNegativeButton("No") { dialog, which ->
                        dialog.dismiss()
                    }
                val alert = builder.create()
                alert.show()
            }

            //Default Email settings, subject and body of package
            R.id.defaultEmailSettingBtn ->{

                // Replaces only the package subject and body with string resources. The letter and
                // SMS texts stay as they are, and nothing is stored until saveBtnEmail is pressed.
                findViewById<EditText>(R.id.et_subject).setText(applicationContext.getString(R.string.def_subject))
                findViewById<EditText>(R.id.et_body).setText(applicationContext.getString(R.string.def_body))
            }

            //To handle password visibility
            R.id.iv_show_password -> {
                // Starting with isVisible = true, the first tap applies
                // HideReturnsTransformationMethod and shows plain text, setting the flag to false.
                // The second tap applies PasswordTransformationMethod, masks the text and sets the
                // flag to true.
                if (isVisible!!) {
                    findViewById<EditText>(R.id.et_password)
                        .transformationMethod = HideReturnsTransformationMethod.getInstance()
                    // Moves the cursor back to the end of the text after the transformation method
                    // is swapped, so further typing appends to the password.
                    findViewById<EditText>(R.id.et_password)
                        .setSelection(findViewById<EditText>(R.id.et_password).text.length)
                    isVisible = false
                } else {
                    findViewById<EditText>(R.id.et_password)
                        .transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<EditText>(R.id.et_password)
                        .setSelection(findViewById<EditText>(R.id.et_password).text.length)
                    isVisible = true
                }
            }

            //Back button to go back
            R.id.iv_back -> {
                // The back icon behaves like the system back action.
                onBackPressed()
            }

            //For import settings
            R.id.iv_import -> {

                // The import starts only after Yes; checkPermissionAndImportCSV then requests
                // storage access and opens the picker.
                val builder = AlertDialog.Builder(this@SettingActivity)
                builder.setMessage("Are you sure you want to import Settings?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, which ->
                        checkPermissionAndImportCSV()
                    }
                    .setNegativeButton("No") { dialog, which ->
                        dialog.dismiss()
                    }
                val alert = builder.create()
                alert.show()
            }

            //For export settings
            R.id.iv_export -> {

                // After Yes, the export runs through the permission check, which calls
                // exportSettings only when access is granted.
                val builder = AlertDialog.Builder(this@SettingActivity)
                builder.setMessage("Are you sure you want to export Settings?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, which ->
                        checkPermissionAndExortCSV()
                    }
                    .setNegativeButton("No") { dialog, which ->
                        dialog.dismiss()
                    }
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Requests both storage permissions through Dexter and writes the CSV only if every one was
     * granted. Otherwise it shows a warning dialog whose OK button just dismisses it, and nothing
     * is exported.
     */
    private fun checkPermissionAndExortCSV() {

        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        exportSettings();
                    } else {
                        // warn that the permissions are required
                        var warningDialog = SharedResources.showWarningDialog(
                            this@SettingActivity, "Permissions Required",
                            "Please allow all permission to proceed", "OK", ""
                        )
                        // The dialog returned by showWarningDialog contains btn_ok, and this
                        // listener closes the dialog.
                        warningDialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                            warningDialog.dismiss()
                        }
                    }
                }

                // The rationale callback continues the request at once, so the permission prompt
                // appears again without any explanation step.
                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).check()
    }

    private fun checkPermissionAndImportCSV() {

        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        val intentChooser = Intent(Intent.ACTION_GET_CONTENT);
                        intentChooser.setType("text/*")
                        var chooser = Intent.createChooser(intentChooser, "Please choose contact file");
                        startActivityForResult(chooser, PICKCSV_RESULT_CODE);
                    } else {
                        // warn that the permissions are required
                        var warningDialog = SharedResources.showWarningDialog(
                            this@SettingActivity, "Permissions Required",
                            "Please allow all permission to proceed", "OK", ""
                        )
                        warningDialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                            warningDialog.dismiss()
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

    /**
     * Reads the picked file, checks its shape, fills the form section by section, and persists
     * everything only after all three sections have passed their checks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker returns a result other than RESULT_OK, so nothing happens.
        if (requestCode == PICKCSV_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            try {
                val csvUri = data!!.data!!
                // Reads through the ContentResolver from the returned content URI, so the document
                // can come from any provider rather than only a file path.
                val fileInputStream = contentResolver.openInputStream(csvUri)
                val reader = InputStreamReader(fileInputStream)
                val buffReader = BufferedReader(reader)
                val dataList = arrayListOf<String>()
                var line: String? = null
                // The loop runs until readLine returns null at the end of the stream. Each line is
                // handed to SharedResources.addCsvLine, which decides what lands in dataList.
                do {
                    line = buffReader.readLine()
                    line?.let {
                        SharedResources.addCsvLine(dataList, it)
                    }
                } while (line != null)
                // Closing the BufferedReader also closes the InputStreamReader and stream it
                // wraps.
                buffReader.close()

                // The expected layout matches exportSettings: entries 0, 2 and 4 are header rows,
                // and 1, 3 and 5 are the data rows for message texts, email configuration and SMS
                // configuration. Any other count rejects the file before any field changes.
                if (dataList.size == 6) {

                    //set email settings
                    val settings = SharedResources.csvFields(dataList[1])
                    // Row 1 must split into exactly five fields in the order subject, body, letter
                    // subject, letter body and SMS body; on failure the method returns with the
                    // form untouched.
                    if (settings.size != 5) {
                        SharedResources.showWarningDialog(
                            this@SettingActivity,
                            "Error",
                            "There was a problem with your file. Please check your email and sms settings.",
                            "OK",
                            ""
                        )
                        return
                    }
                    findViewById<EditText>(R.id.et_subject).setText(settings[0].trim())
                    findViewById<EditText>(R.id.et_body).setText(settings[1].trim())
                    findViewById<EditText>(R.id.et_subject_letter).setText(settings[2].trim())
                    findViewById<EditText>(R.id.et_body_letter).setText(settings[3].trim())
                    findViewById<EditText>(R.id.et_body_sms).setText(settings[4].trim())
                    //end email settings

                    //set email config
                    val config = SharedResources.csvFields(dataList[3])
                    // Row 3 must split into four fields: smtp, username, password and SSL. If this
                    // check fails, the five message texts are already in the form but unsaved, and
                    // the database still holds the old values.
                    if (config.size != 4) {
                        SharedResources.showWarningDialog(
                            this@SettingActivity,
                            "Error",
                            "There was a problem with your file. Please check your email configuration.",
                            "OK",
                            ""
                        )
                        return
                    }
                    findViewById<EditText>(R.id.et_smtp).setText(config[0].trim())
                    findViewById<EditText>(R.id.et_username).setText(config[1].trim())
                    findViewById<EditText>(R.id.et_password).setText(config[2].trim())
                    // Only the exact strings "true" and "false" change the switch; a value such as
                    // "TRUE" or "yes" leaves its current state, which saveEmailConfig then stores.
                    val sslVal = config[3].trim()
                    if (sslVal == "true")
                        findViewById<Switch>(R.id.ssl_switch).setChecked(true)
                    if (sslVal == "false")
                        findViewById<Switch>(R.id.ssl_switch).setChecked(false)
                    //end email config

                    //set sms settigs
                    val sms = SharedResources.csvFields(dataList[5])
                    // Row 5 holds the three SMS fields. On failure, both email sections above stay
                    // filled in the form but are not saved.
                    if (sms.size != 3) {
                        SharedResources.showWarningDialog(
                            this@SettingActivity,
                            "Error",
                            "There was a problem with your file. Please check your file and try again.",
                            "OK",
                            ""
                        )
                        return
                    }
                    findViewById<EditText>(R.id.et_accountSid).setText(sms[0].trim())
                    findViewById<EditText>(R.id.et_account_token).setText(sms[1].trim())
                    findViewById<EditText>(R.id.et_phone_num).setText(sms[2].trim())
                    //end sms settings
                } else {
                    SharedResources.showWarningDialog(
                        this@SettingActivity,
                        "Error",
                        "There was a problem with your file. Please check your file and try again.",
                        "OK",
                        ""
                    )
                    return
                }
                // Reached only when all three rows have passed. These save methods read back the
                // fields just filled, so the import flows from file to form to database in one
                // pass.
                saveEmailSettings()
                saveEmailConfig()
                saveSMSConfig()
                Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.root_setting_layout),
                    "Settings imported successfully",
                    Snackbar.LENGTH_LONG
                ).show()

            } catch (e: IOException) {
                // Read errors are shown in a warning dialog with the exception text; nothing is
                // saved, since the save calls come after all the reading.
                e.printStackTrace()
                SharedResources.showWarningDialog(
                    this@SettingActivity, "Error", e.toString(), "OK", ""
                )
            }
        }
    }

    /**
     * Writes three header and data row pairs to PictamailSettings.csv at the root of external
     * storage. The order is message texts, email configuration, then SMS configuration, which is
     * the layout the importer checks for.
     */
    fun exportSettings() {

        var fileWriter: FileWriter? = null
        // Set only after all rows are appended; the finally block uses it to decide whether to
        // show the success dialog.
        var exported = false

        try {
            var filePath =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + "PictamailSettings" + ".csv"
            // A FileWriter built from a path alone, with no append flag, truncates an existing
            // file of that name, so each export replaces the previous one.
            fileWriter = FileWriter(filePath)

            //email config data
            val emailConfiguration: EmailConfigurationModel? =
                mRealmManager!!.getEmailConfigurations()
            // Stays empty when no configuration is stored, and is then written as an empty data
            // line.
            var emailConfigData: String = ""
            if (emailConfiguration != null) {
                var sslVal: String? = null
                // The SSL flag is written as bare true or false without csvField, which matches
                // the exact-string test on import.
                if (emailConfiguration.isSsl!!) sslVal = "true".toString()
                else sslVal = "false".toString()
                // Each text value is trimmed and passed through SharedResources.csvField, then the
                // values are joined with commas. For example, smtp, username, password and ssl
                // give one line of four fields.
                emailConfigData =
                    java.lang.StringBuilder().append(SharedResources.csvField(emailConfiguration.smtp!!.trim()))
                        .append(",")
                        .append(SharedResources.csvField(emailConfiguration.username!!.trim()))
                        .append(",")
                        .append(SharedResources.csvField(emailConfiguration.password!!.trim()))
                        .append(",")
                        .append(sslVal)
                        .toString()
            }
            //end email config data

            //email settings data
            val emailSettings: EmailSettingsModel? = mRealmManager!!.getEmailSettings()
            var emailSettingsData = ""
            // The texts are trimmed here even though saveEmailSettings stores them untrimmed, so
            // an export and import round trip drops surrounding whitespace from the message
            // bodies.
            emailSettings?.run {
                emailSettingsData = java.lang.StringBuilder()
                    .append(SharedResources.csvField(emailSettings.subject!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(emailSettings.body!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(emailSettings.subject_Letter!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(emailSettings.body_Letter!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(emailSettings.body_sms!!.trim()))
                    .toString()
            }
            //end email settings data

            //sms settings data
            val smsSettings: SmsConfigurationModel? = mRealmManager!!.getSmsConfigurations()
            var smsSettingsData = ""
            // Three SMS fields, each trimmed and passed through csvField, matching the three-field
            // check on import; the row stays empty when no SMS configuration is stored.
            smsSettings?.run {
                smsSettingsData = java.lang.StringBuilder()
                    .append(SharedResources.csvField(smsSettings.accountSid!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(smsSettings.accountToken!!.trim()))
                    .append(",")
                    .append(SharedResources.csvField(smsSettings.phoneNumber!!.trim()))
                    .toString()
            }
            //end sms settings data

            //initializing headers for CSV file
            val EMAIL_SETTING_HEADER =
                "Email Subject Package,Email Body Package,Email Subject Letter,Email Body Letter,Sms Body"
            // The headers are written but never compared on import; only the row count and the
            // field counts of rows 1, 3 and 5 are checked.
            val EMAIL_CONFIG_HEADER = "Smtp Server,Username,Password,SSL"
            val SMS_CONFIG_HEADER = "Account SID,Account Token,Phone Number"

            //Write each header followed by its data row to the CSV file
            fileWriter.append(EMAIL_SETTING_HEADER)
            // Newlines separate the rows; the last data row gets no trailing newline.
            fileWriter.append('\n')
            fileWriter.append(emailSettingsData)
            fileWriter.append('\n')
            fileWriter.append(EMAIL_CONFIG_HEADER)
            fileWriter.append('\n')
            fileWriter.append(emailConfigData)
            fileWriter.append('\n')
            fileWriter.append(SMS_CONFIG_HEADER)
            fileWriter.append('\n')
            fileWriter.append(smsSettingsData)

            println("Write CSV successfully!")
            // Set only once every append has returned without an exception.
            exported = true
        } catch (e: Exception) {
            println("Writing CSV error!")
            e.printStackTrace()
            // Any exception while opening or writing the file shows an error dialog with the
            // exception text and leaves exported false.
            SharedResources.showErrorDialog(this@SettingActivity, e.toString())
        } finally {
            try {
                // If creating the FileWriter threw, fileWriter is still null and the ?. calls do
                // nothing. Flush and close are what push the buffered text to the file.
                fileWriter?.flush()
                fileWriter?.close()
                // Because this sits after close inside the same try, the success dialog appears
                // only when the file was fully written and then closed without an IOException.
                if (exported) SharedResources.showSuccessDialog(
                    this@SettingActivity,
                    "Export",
                    "Setting file exported successfully. Named : PictamailSettings.csv"
                )
            } catch (e: IOException) {
                println("Flushing/closing error!")
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes the Realm instance opened in onCreate before the activity is destroyed. RealmManager
     * holds that same instance, so it must not be used after this point.
     */
    override fun onDestroy() {
        realmObject?.close()
        super.onDestroy()
    }
}
