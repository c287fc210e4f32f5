/*
 * Lets a user photograph packages, reads the label text on the device, matches it to a stored
 * contact, and records each package with a chosen size in Realm. It also sends pending
 * notification emails, and optional SMS, for those records. A capture goes from the camera intent
 * to onActivityResult, then text recognition, then the contact match, then the size dialog, then a
 * database insert and list refresh. Sending is a chain of callbacks: autoEmailAndSMS picks the
 * first unsent record, sendEmail builds a request with up to five images for that recipient, and
 * sendApiCall posts it. On success either sendTwilioMessageApi or autoEmailAndSMS runs next. All
 * Realm access goes through realmObject and mRealmManager, opened in onCreate.
 */
package com.telsavik.pictamail.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.HttpException
import com.example.irisfbr.database.RealmManager
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Adapters.AutoPackageAdapter
import com.telsavik.pictamail.Models.AutoPackageSyncModel
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailSyncRequestModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import com.telsavik.pictamail.Utility.RetrofitFactory
import com.telsavik.pictamail.Utility.WebApiService

import io.realm.Realm

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoPackageActivity : AppCompatActivity(), View.OnClickListener, AutoPackageAdapter.AutoPackageInterface {
    /**
     * Used both as the camera request code in startActivityForResult and as the permission request
     * code in isCameraPermissionGranted; onActivityResult only acts on results carrying this code.
     */
    val REQUEST_IMAGE = 100
    /**
     * Path of the file the camera is told to write to; set by createImageFile before launch and
     * read back in onActivityResult and processResultTextNew, as it is the only record of that
     * location.
     */
    private var imageFilePath = ""
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    /**
     * Detached copy of the unsent records, reloaded at the start of every send round; index 0 is
     * the record being sent and the list size is shown as the remaining count.
     */
    var autoEmailList: MutableList<AutoPackageSyncModel>? = ArrayList()
    /**
     * Detached contact list loaded once in onCreate and searched by findContactForText, so
     * contacts added elsewhere are not seen until the activity is created again.
     */
    var contactsModelList: List<ContactsModel>? = ArrayList()
    var mAutoPackageAdapter: AutoPackageAdapter? = null
    var mCapturedPackageImageBitmap: Bitmap? = null

    var mCapturedPackageImage = ""
    /**
     * Set true when sendEmail stops for missing email configuration or settings; cleared when the
     * user starts a sync and on resume, and read by autoEmailAndSMS.
     */
    var isBreak = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_package)
        // Opened on the main thread; the coroutines below switch to the main dispatcher, so every
        // Realm call in this class stays on this instance's thread.
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_syncEmail).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_scannedPImages)!!.isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_scannedPImages).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)


        // copyFromRealm detaches the contacts so they can be read as plain objects without a live
        // query.
        contactsModelList = realmObject!!.copyFromRealm(mRealmManager!!.getContactsFromDB())
        SharedResources.refreshAutoPackageList(realmObject, mRealmManager)
        // The activity is passed as the AutoPackageInterface, so taps on rows arrive in
        // onItemClick.
        mAutoPackageAdapter = AutoPackageAdapter(applicationContext, this)
        findViewById<RecyclerView>(R.id.rv_scannedPImages)!!.adapter = mAutoPackageAdapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }

            R.id.iv_syncEmail -> {
                // Clears any earlier stop flag before the chain starts; the loading dialog opened
                // here is closed by whichever step ends the chain.
                isBreak = false
                UtilMethods.showLoading(this, "Sending Email", "")
                autoEmailAndSMS()
            }

            R.id.iv_camera -> {
                // Returns false after asking for the permission, so the camera opens only on a
                // later tap once it is granted.
                if (isCameraPermissionGranted()){
                    openCameraIntent()
                }

            }

            R.id.iv_delete -> {

                // Deletion needs confirmation; on Yes the database records are removed first, then
                // UtilMethods.deleteAllAutoPackages runs, then the list is reloaded.
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Are you sure you want to delete all scanned images?")
                        .setCancelable(false)
                        .setPositiveButton("Yes") { _, _ ->
                            mRealmManager!!.deleteAllAutoPackageImages()
                            UtilMethods.deleteAllAutoPackages()
                            updateAutoPackageSyncOnView()
                        }
                        .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        if (mAutoPackageAdapter != null) {
            // Resets the stop flag and reloads the list so that changes made while away show on
            // return.
            isBreak = false
            updateAutoPackageSyncOnView()

        }
    }

    /**
     * One round of the send chain: it refreshes the list and reloads the unsent records. If the
     * first one has an email, was matched to a contact and is not yet sent, it starts sending it.
     * sendApiCall and sendTwilioMessageApi call back into this method, so rounds repeat until the
     * query returns nothing.
     */
    fun autoEmailAndSMS() {
        updateAutoPackageSyncOnView()
        autoEmailList = realmObject!!.copyFromRealm(mRealmManager!!.getUnSentPackageEmail())
        if (autoEmailList!!.size > 0) {
            if (autoEmailList!![0].toEmail.isNullOrEmpty() || !autoEmailList!![0].isProcessed || autoEmailList!![0].isEmailSent) {
            } else {
                if (isBreak) {
                    SharedResources.showErrorDialog(this@AutoPackageActivity, "Something went wrong. Please try again.")
                }
                sendEmail(autoEmailList!![0], "")
            }
        } else {
            // An empty list ends the chain: the spinner closes, success is shown and the check-out
            // status is updated.
            UtilMethods.hideLoading()
            SharedResources.showSuccessDialog(this@AutoPackageActivity, "Email", "All pending emails are sent successfully")
            mRealmManager!!.updateCheckOutStatus()
        }
    }


    fun sendEmail(mAutoPackageSyncModel: AutoPackageSyncModel, referenceNum: String) {
        // Shows how many unsent records were loaded this round, for example 7 while the first of
        // seven is being sent.
        UtilMethods.UpdateLoading("Remaining Emails: ${autoEmailList!!.size}")
        var emailConfig = mRealmManager!!.getEmailConfigurations()
        // Missing SMTP configuration or email settings end the chain here, with the spinner closed
        // and isBreak set.
        if (emailConfig == null) {
            SharedResources.showErrorDialog(this@AutoPackageActivity, "Email Sending Error. Please provide email configuration in settings.")
            UtilMethods.hideLoading()
            isBreak = true
            return
        }


        var emailSetting = mRealmManager!!.getEmailSettings()
        if (emailSetting == null) {
            SharedResources.showErrorDialog(this@AutoPackageActivity, "Email Sending Error. Please provide email subject and body in settings.")
            UtilMethods.hideLoading()
            isBreak = true
            return
        }

        var imageAttachments = mAutoPackageSyncModel.attachmentImage

        var mEmailSyncRequestModel = EmailSyncRequestModel()
        var emailSubject = emailSetting.subject
        var refrenceNumber = ""

        // Sender credentials, server and SSL flag come from the stored SMTP configuration; the
        // recipient is the record's matched contact email.
        mEmailSyncRequestModel.from = emailConfig.username
        mEmailSyncRequestModel.password = emailConfig.password
        mEmailSyncRequestModel.to = mAutoPackageSyncModel.toEmail
        mEmailSyncRequestModel.subject = emailSubject
        mEmailSyncRequestModel.server = emailConfig.smtp
        mEmailSyncRequestModel.ssl = emailConfig.isSsl

        // Pending packages for this recipient are batched into one email, using at most the first
        // five entries; each entry adds an encoded image and its reference number.
        var pendingEmailToTop5ImageList = mRealmManager!!.getTop5PackagesForEmailID(mAutoPackageSyncModel.toEmail)
        if (validIndex(0, pendingEmailToTop5ImageList)) {
            mEmailSyncRequestModel.image1 = encoder(pendingEmailToTop5ImageList[0].attachmentImage)
            refrenceNumber = pendingEmailToTop5ImageList[0].packageReferenceNumber
        }
        if (validIndex(1, pendingEmailToTop5ImageList)) {
            mEmailSyncRequestModel.image2 = encoder(pendingEmailToTop5ImageList[1].attachmentImage)
            // Reference numbers are joined with " , "; for entries 101, 102 and 103 the body ends
            // with "Your reference number is 101 , 102 , 103".
            refrenceNumber = refrenceNumber + " , " + pendingEmailToTop5ImageList[1].packageReferenceNumber
        }
        if (validIndex(2, pendingEmailToTop5ImageList)) {
            mEmailSyncRequestModel.image3 = encoder(pendingEmailToTop5ImageList[2].attachmentImage)
            refrenceNumber = refrenceNumber + " , " + pendingEmailToTop5ImageList[2].packageReferenceNumber
        }
        if (validIndex(3, pendingEmailToTop5ImageList)) {
            mEmailSyncRequestModel.image4 = encoder(pendingEmailToTop5ImageList[3].attachmentImage)
            refrenceNumber = refrenceNumber + " , " + pendingEmailToTop5ImageList[3].packageReferenceNumber
        }
        if (validIndex(4, pendingEmailToTop5ImageList)) {
            mEmailSyncRequestModel.image5 = encoder(pendingEmailToTop5ImageList[4].attachmentImage)
            refrenceNumber = refrenceNumber + " , " + pendingEmailToTop5ImageList[4].packageReferenceNumber
        }

        // With an empty batch list the body ends with the phrase and no number.
        mEmailSyncRequestModel.body = emailSetting.body + " Your reference number is " + refrenceNumber

        // The batch list goes along so that all of these records, not just the first, are passed
        // to the database update on success.
        sendApiCall(mEmailSyncRequestModel, mAutoPackageSyncModel, pendingEmailToTop5ImageList)

    }

    /**
     * True when index lies inside the list; lets sendEmail read positions 0 to 4 without going
     * past a shorter list.
     */
    fun validIndex(index: Int, emailList: ArrayList<AutoPackageSyncModel>): Boolean {

        if (index < emailList.size)
            return true

        return false

    }


    private fun sendApiCall(mEmailSyncRequestModel: EmailSyncRequestModel, mAutoPackageSyncModel: AutoPackageSyncModel, topFiveList: ArrayList<AutoPackageSyncModel>) {
        if (UtilMethods.isConnectedToInternet(this)) {

            val webApi: WebApiService = RetrofitFactory.webApiCall()

            // The coroutine switches straight to the main dispatcher, so the network call is
            // awaited there and the Realm and dialog calls after it run on the UI thread.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {

                    try {
                        val response = webApi.doEmailSync(mEmailSyncRequestModel)

                        // Success continues the chain: the batch is updated in the database. Then
                        // an SMS is tried for the first record when its phone number passes
                        // UtilMethods.isValidPhone; otherwise the next round starts directly.
                        if (response.isSuccessful) {
                            mRealmManager!!.updateAutoPackageSyncModelListInDb(topFiveList)
                            if (UtilMethods.isValidPhone(mAutoPackageSyncModel.phoneNum)) {
                                sendTwilioMessageApi(mAutoPackageSyncModel)
                            } else {
                                autoEmailAndSMS()
                            }
                        } else {
                            // A rejected request stops the chain but keeps the user on this
                            // screen.
                            UtilMethods.hideLoading()
                            SharedResources.showErrorDialog(this@AutoPackageActivity, "Unable to send email. Please try again").setOnDismissListener {
                            }
                        }

                        Log.i("Response", response.toString())
                    } catch (e: HttpException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@AutoPackageActivity, e.toString()).setOnDismissListener {
                            onBackPressed()
                        }
                    } catch (e: SocketTimeoutException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@AutoPackageActivity, UtilMethods.SOCKET_TIMEOUT_EXCEPTION).setOnDismissListener {
                            onBackPressed()
                        }
                    } catch (e: Throwable) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@AutoPackageActivity, e.toString()).setOnDismissListener {
                            onBackPressed()
                        }
                    }
                }
            }
        } else {
            // Without a connection nothing is sent and the chain stops.
            UtilMethods.hideLoading()
            UtilMethods.showLongToast(this, "No Internet Connection!")
        }
    }

    /**
     * Sends one SMS for the record just emailed. Every branch, whether the SMS succeeds, fails or
     * is skipped, ends by calling autoEmailAndSMS, so the email chain goes on regardless of the
     * SMS.
     */
    @Throws(IOException::class)
    internal fun sendTwilioMessageApi(mAutoPackageSyncModel: AutoPackageSyncModel) {
        if (UtilMethods.isConnectedToInternet(this)) {

            var smsConfig = mRealmManager!!.getSmsConfigurations()
            // Without SMS configuration or email settings the SMS is skipped and the next round
            // starts.
            if (smsConfig == null) {
                autoEmailAndSMS()
                return
            }

            var emailSetting = mRealmManager!!.getEmailSettings()
            if (emailSetting == null) {
                autoEmailAndSMS()
                return
            }


            // The SMS text is the body_sms field of the email settings, the same for every
            // recipient.
            var body_sms = emailSetting!!.body_sms
            var accountSID = smsConfig!!.accountSid
            var authID = smsConfig.accountToken
            var myPhoneNumer = smsConfig.phoneNumber
            var receiverPhoneNumber = myPhoneNumer.filter { "-".contains(it) }
            // Dashes are removed and a +1 prefix added, so 555-123-4567 becomes +15551234567.
            var toPhoneNumber = "+1" + mAutoPackageSyncModel.phoneNum.replace("-", "")
            // Account SID and token are joined with a colon and Base64-encoded for an HTTP Basic
            // Authorization header.
            var text = accountSID + ":" + authID
            var base64 = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

            // From, To and Body are sent as the message fields; the SID also goes in as the call's
            // first argument.
            var requestBody = HashMap<String, String>()
            requestBody.put("From", myPhoneNumer)
            requestBody.put("To", toPhoneNumber)
            requestBody.put("Body", body_sms)


            val webApi: WebApiService = RetrofitFactory.webApiSmsCall()

            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {

                    try {
                        val response = webApi.sendMessage(accountSID, "Basic $base64", requestBody)

                        if (response.isSuccessful) {
                            // Only a successful send updates the SMS state, and only for this one
                            // record.
                            mRealmManager!!.updatePackageSyncModelSMSListInDb(mAutoPackageSyncModel)
                            autoEmailAndSMS()
                        } else {
                            autoEmailAndSMS()
                        }

                        Log.i("Response", response.toString())
                    } catch (e: HttpException) {
                        autoEmailAndSMS()

                    } catch (e: SocketTimeoutException) {
                        autoEmailAndSMS()

                    } catch (e: Throwable) {

                        autoEmailAndSMS()

                    }
                }
            }
        } else {
            // Offline, the SMS is skipped after a toast; the next round's sendApiCall then stops
            // the chain if the connection is still down.
            UtilMethods.showLongToast(this, "No Internet Connection!")
            autoEmailAndSMS()
        }
    }


    /**
     * Reloads the shared list through SharedResources and redraws every row; called after inserts,
     * deletes and at each send round.
     */
    fun updateAutoPackageSyncOnView() {
        SharedResources.refreshAutoPackageList(realmObject, mRealmManager)
        mAutoPackageAdapter!!.notifyDataSetChanged()
    }

    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Does nothing when no app can handle image capture.
        if (pictureIntent.resolveActivity(packageManager) != null) {
            //Create a file to store the image
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // If the file could not be created the camera is not started and imageFilePath keeps
            // its earlier value.
            if (photoFile != null) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app; the camera writes the full image to this URI.
                val photoURI = FileProvider.getUriForFile(this,
                        packageName + ".provider",
                        photoFile
                )
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(pictureIntent, REQUEST_IMAGE)

            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // createTempFile inserts a generated number between prefix and suffix, giving names like
        // IMG_yyyyMMdd_HHmmss_<number>.jpg, so two shots in the same second get different files.
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = UtilMethods.createAutoPackageFolder()
        val imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )
        imageFilePath = imageFile.absolutePath
        return imageFile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Result codes other than OK or CANCELED are ignored and the file stays on
                    // disk.
                    startRecognizingImageFile(File(imageFilePath))
                }
                Activity.RESULT_CANCELED -> {
                    Toast.makeText(this, "You cancelled the operation", Toast.LENGTH_SHORT).show()
                    // A cancelled capture deletes the placeholder file and clears the stored path.
                    if (imageFilePath != null) {
                        deleteImageFromFilepath(imageFilePath)
                        imageFilePath = ""
                    }
                }
            }
        }
    }

    private fun startRecognizingImageFile(imageFile: File) {
        UtilMethods.showLoading(this)
        try {
            // EXIF orientation is applied before recognition so the recognizer sees upright text;
            // a file that cannot be decoded throws and lands in the catch below.
            var bitmap = BitmapFactory.decodeFile(imageFile.path)
            bitmap = modifyOrientation(bitmap, imageFile.absolutePath)
            val image = FirebaseVisionImage.fromBitmap(bitmap!!)
            val detector = FirebaseVision.getInstance()
                    .onDeviceTextRecognizer

            // Recognition runs asynchronously; a failure is handled as empty text, so the capture
            // is still recorded, only unmatched.
            detector.processImage(image)
                    .addOnSuccessListener { firebaseVisionText ->
                        // Task completed successfully
                        processResultTextNew(firebaseVisionText.text, imageFile)
                    }
                    .addOnFailureListener {
                        // Task failed with an exception
                        processResultTextNew("", imageFile)

                    }
        } catch (e: Throwable) {
            // The spinner is closed here because no size dialog will follow.
            SharedResources.showErrorDialog(this@AutoPackageActivity, e.toString())
            UtilMethods.hideLoading()
        }
    }


    /**
     * Empty text skips matching; in every case the record is built from imageFilePath, the same
     * file that was recognized.
     */
    private fun processResultTextNew(resultText: String, imageFile1: File) {
        if (resultText.isNotEmpty()) {
            val (success, model) = findContactForText(resultText)
            if (success) {
                addFileToDBAndDeleteFromStorage(model!!, imageFilePath, true, resultText, imageFile1)

            } else {
                addFileToDBAndDeleteFromStorage(null, imageFilePath, false, resultText, imageFile1)
            }
        } else {
            addFileToDBAndDeleteFromStorage(null, imageFilePath, false, "", imageFile1)
        }
    }


    /**
     * Builds the record and opens the size dialog; nothing is written to the database and no file
     * is removed here.
     */
    private fun addFileToDBAndDeleteFromStorage(mContactsModel: ContactsModel?, filePath: String, success: Boolean, resultText: String, imageFile: File) {
        val (success, model) = createAutoPackageModel(mContactsModel, filePath, success, resultText)
        showMailBoxSizeDialog(model)
    }

    fun showMailBoxSizeDialog(mAutoPackageSyncModel: AutoPackageSyncModel) {

        // The dialog cannot be cancelled, so the record is stored only through one of the four
        // size buttons.
        val mAlertDialogBuilder: AlertDialog = AlertDialog.Builder(this).create()
        val mLayoutInflator = layoutInflater
        val mAlertDialogWindow: Window = mAlertDialogBuilder.window!!
        mAlertDialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogView: View = mLayoutInflator.inflate(R.layout.mailbox_size_layout, null)
        mAlertDialogBuilder.setCancelable(false)
        var btn_Large: Button = dialogView.findViewById(R.id.btn_large)
        var btn_Medium: Button = dialogView.findViewById(R.id.btn_medium)
        var btn_Small: Button = dialogView.findViewById(R.id.btn_small)
        var btn_SoftPack: Button = dialogView.findViewById(R.id.btn_softPack)




        // Each button stores its size label, inserts the record, refreshes the list and closes the
        // spinner; the four differ only in the label string.
        btn_Large.setOnClickListener {
            mAlertDialogBuilder.dismiss()
            mAutoPackageSyncModel.packageSize = "Large"
            mRealmManager!!.insertAutoPackageSyncModelInDb(mAutoPackageSyncModel)
            updateAutoPackageSyncOnView()
            UtilMethods.hideLoading()
        }

        btn_Medium.setOnClickListener {
            mAlertDialogBuilder.dismiss()
            mAutoPackageSyncModel.packageSize = "Medium"
            mRealmManager!!.insertAutoPackageSyncModelInDb(mAutoPackageSyncModel)
            updateAutoPackageSyncOnView()
            UtilMethods.hideLoading()
        }
        btn_Small.setOnClickListener {
            mAlertDialogBuilder.dismiss()
            mAutoPackageSyncModel.packageSize = "Small"
            mRealmManager!!.insertAutoPackageSyncModelInDb(mAutoPackageSyncModel)
            updateAutoPackageSyncOnView()
            UtilMethods.hideLoading()
        }
        btn_SoftPack.setOnClickListener {
            mAlertDialogBuilder.dismiss()
            mAutoPackageSyncModel.packageSize = "SoftPack"
            mRealmManager!!.insertAutoPackageSyncModelInDb(mAutoPackageSyncModel)
            updateAutoPackageSyncOnView()
            UtilMethods.hideLoading()
        }


        mAlertDialogBuilder.setView(dialogView)
        mAlertDialogBuilder.show()
        UtilMethods.hideLoading()
    }


    /**
     * An unmatched capture gets an empty email and name and keeps the model's defaults for the
     * other contact fields. isProcessed carries the match result, which autoEmailAndSMS checks
     * before sending. The returned flag is always true.
     */
    private fun createAutoPackageModel(mContactsModel: ContactsModel?, filePath: String, success: Boolean, resultText: String): Pair<Boolean, AutoPackageSyncModel> {
        var mAutoAutoPackageSyncModel = AutoPackageSyncModel()
        if (mContactsModel == null) {
            mAutoAutoPackageSyncModel.toEmail = ""
            mAutoAutoPackageSyncModel.receiverName = ""
        } else {
            mAutoAutoPackageSyncModel.toEmail = mContactsModel!!.emailId
            mAutoAutoPackageSyncModel.receiverName = mContactsModel.name
            mAutoAutoPackageSyncModel.otherName = mContactsModel.otherNamesET
            mAutoAutoPackageSyncModel.phoneNum = mContactsModel.phoneNum
            mAutoAutoPackageSyncModel.mailBoxID = mContactsModel.mailboxNum.toString()
        }
        mAutoAutoPackageSyncModel.scanText = resultText
        mAutoAutoPackageSyncModel.isEmailSent = false
        mAutoAutoPackageSyncModel.isProcessed = success
        mAutoAutoPackageSyncModel.attachmentImage = filePath
        mAutoAutoPackageSyncModel.scanDate = UtilMethods.currentDate
        // This reference number is the one sendEmail later lists in the email body.
        mAutoAutoPackageSyncModel.packageReferenceNumber = UtilMethods.getReferenceNumber().toString()

        return Pair(true, mAutoAutoPackageSyncModel)
    }

    /**
     * Reads the stored capture, applies its EXIF orientation and returns it Base64-encoded for the
     * email request; an unreadable file throws.
     */
    public fun encoder(filePath: String): String {
        var bitmap = BitmapFactory.decodeFile(filePath)
        bitmap = modifyOrientation(bitmap, filePath)
        return UtilMethods.encodeBase64(bitmap!!).toString()
    }

    /**
     * Colon-separated aliases in otherNamesET are matched as case-insensitive substrings of the
     * recognized text, and the first contact in list order with a matching alias wins. For aliases
     * "J Smith:John" and text "ATTN JOHN SMITH", "j smith" is absent but "john" is found.
     * Locale.ROOT keeps lowercasing independent of the device language.
     */
    private fun findContactForText(resultText: String): Pair<Boolean, ContactsModel?> {
        for (contact in contactsModelList!!) {
            for (otherName in contact.otherNamesET.trim().split(":")) {
                // An alias that is empty after trim, from a blank field or a doubled or trailing
                // colon, matches nothing.
                if (otherName.isNotBlank() && resultText.toLowerCase(Locale.ROOT).contains(otherName.trim().toLowerCase(Locale.ROOT))) {
                    return Pair(true, contact)
                }
            }
        }
        return Pair(false, null)
    }

    /**
     * Maps the EXIF orientation tag to a rotation or mirror; any other value, including the
     * default NORMAL and the transposed forms, returns the bitmap unchanged.
     */
    fun modifyOrientation(bitmap: Bitmap, image_absolute_path: String?): Bitmap? {
        val ei = ExifInterface(image_absolute_path!!)
        return when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotate(bitmap, 90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotate(bitmap, 180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotate(bitmap, 270f)
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                flip(bitmap, true, false)
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                flip(bitmap, false, true)
            }
            else -> {
                bitmap
            }
        }
    }

    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // createBitmap applies the matrix to the whole bitmap with filtering; at 90 or 270 degrees
        // width and height swap, so a 4000x3000 image becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap? {
        val matrix = Matrix()
        // A scale of -1 mirrors across that axis; 1 leaves it unchanged.
        matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    private fun imageOreintationValidator(bitmap: Bitmap, path: String): Bitmap? {
        var ei: ExifInterface
        var bitmapToReturn = bitmap

        try {
            ei = ExifInterface(path)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> bitmapToReturn = rotateImage(bitmapToReturn, 90f)!!
                ExifInterface.ORIENTATION_ROTATE_180 -> bitmapToReturn = rotateImage(bitmapToReturn, 180f)!!
                ExifInterface.ORIENTATION_ROTATE_270 -> bitmapToReturn = rotateImage(bitmapToReturn, 270f)!!
                ExifInterface.ORIENTATION_NORMAL -> bitmapToReturn = rotateImage(bitmapToReturn, 90f)!!

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            bitmapToReturn.compress(Bitmap.CompressFormat.JPEG, 50, FileOutputStream(imageFilePath))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return bitmapToReturn
    }

    private fun rotateImage(source: Bitmap, angle: Float): Bitmap? {
        var bitmap: Bitmap? = null
        val matrix = Matrix()
        matrix.postRotate(angle)
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        return bitmap
    }

    //this is to delete the image on cancelled activity, called from onActivityResult
    fun deleteImageFromFilepath(filepath: String?) {
        val imagefileToDelete = File(filepath)
        imagefileToDelete.delete()
    }

    fun isCameraPermissionGranted(): Boolean {
        // Runtime permission checks exist only from API 23; below that the install-time grant is
        // enough.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Pictamail", "Permission is granted");
                return true;
            } else {

                Log.v("Pictamail", "Permission is revoked");
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Pictamail", "Permission is granted");
            return true;
        }
    }

    override fun onItemClick(mAutoPackageSyncModel: AutoPackageSyncModel) {

        // The tapped record is handed over through the shared SharedResources field, not intent
        // extras, before the detail screen starts.
        SharedResources.mSelectedAutoPackageSyncModel = mAutoPackageSyncModel
        startActivity(Intent(applicationContext, AutoPackageDetailActivity::class.java))

    }
}
