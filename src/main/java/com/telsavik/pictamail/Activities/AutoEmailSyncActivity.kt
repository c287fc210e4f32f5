/*
 * Turns photos of letters into queued emails and sends them. Images come from the camera, from a
 * folder the user picks, or from a fixed Pictamail folder on external storage. On-device text
 * recognition reads each image, and the text is matched against contacts' other names. Each image
 * becomes one EmailSyncModel row in Realm. A folder scan is a callback chain:
 * startImageSyncProcessNew, startRecognizingImageFile, processResultTextNew,
 * addFileToDBAndDeleteFromStorage, moveFile, then back to startImageSyncProcessNew until no image
 * is left. Sending works the same way: sendEmailWebservice, syncEmail, sendApiCall, then
 * sendEmailWebservice again until no unsent row remains. The fields isCameraPic, imageFilePath and
 * selectedFolder are shared by both flows and steer which branch each step takes.
 */
package com.telsavik.pictamail.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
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
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
import com.dalvalia.kotlin.UtilMethods
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.obsez.android.lib.filechooser.ChooserDialog
import com.telsavik.pictamail.Adapters.SyncEmailAdapter
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailSyncModel
import com.telsavik.pictamail.Models.EmailSyncRequestModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import com.telsavik.pictamail.Utility.RetrofitFactory
import com.telsavik.pictamail.Utility.WebApiService

import io.realm.Realm

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

class AutoEmailSyncActivity : AppCompatActivity(), SyncEmailAdapter.EmailSyncInterface,
    View.OnClickListener, ChooserDialog.Result {

    /**
     * Request code for both the camera intent and the camera permission request; onActivityResult
     * acts only on results carrying this code.
     */
    val REQUEST_IMAGE = 100
    /**
     * Chooses what happens after recognition. When true (camera shot), the file stays where the
     * camera wrote it and only the list is refreshed. When false (folder scan), the file is copied
     * into the auto letters folder and the next image is scanned.
     */
    var isCameraPic: Boolean = false
    var mRealmManager: RealmManager? = null
    var mSyncEmailAdapter: SyncEmailAdapter? = null
    /**
     * Path of the image being handled; createImageFile sets it for camera shots and
     * processResultTextNew rewrites it for folder scans, and it ends up stored as the record's
     * attachmentImage.
     */
    private var imageFilePath: String = ""
    var realmObject: Realm? = null
    /**
     * Detached copy loaded once in onCreate, so contacts changed elsewhere are not matched until
     * the activity is created again.
     */
    var contactsModelList: List<ContactsModel>? = ArrayList()
    /**
     * Reloaded from Realm on every send round; syncEmail only takes its first element as the
     * recipient to serve next.
     */
    var emailModelList: MutableList<EmailSyncModel>? = ArrayList()
    var selectedEmailSyncModel: EmailSyncModel = EmailSyncModel()
    /**
     * Folder being scanned; startImageSyncProcessNew reads it again after every image and it is
     * set back to null when a scan ends or fails.
     */
    var selectedFolder: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_email_sync)
        findViewById<ImageView>(R.id.iv_sync).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_syncEmail).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_deleteAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_select_folder).setOnClickListener(this)
        // The Realm instance opened here backs realmObject and mRealmManager, which every later
        // method dereferences with !!, so all other work depends on onCreate having run.
        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        findViewById<RecyclerView>(R.id.rv_scannedImages).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.rv_scannedImages).setLayoutManager(
            LinearLayoutManager(
                applicationContext,
                RecyclerView.VERTICAL, false
            )
        )
        // copyFromRealm gives plain objects, so the matching loop in processResultTextNew reads
        // contacts without touching the live Realm.
        contactsModelList = realmObject!!.copyFromRealm(mRealmManager!!.getContactsFromDB())
        // The shared email sync list in SharedResources is refreshed before the adapter is built
        // and attached.
        SharedResources.refreshEmailSyncModelList(realmObject, mRealmManager)
        mSyncEmailAdapter = SyncEmailAdapter(applicationContext, this)
        findViewById<RecyclerView>(R.id.rv_scannedImages).setAdapter(mSyncEmailAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example after AutoEmailDetailActivity opened
        // from onItemClick, so changes made there appear in the list.
        if (mSyncEmailAdapter != null) {
            updateEmailSyncOnView()
        }
    }

    /**
     * Reloads the shared list from Realm and tells the adapter to redraw; called after each
     * scanned image, after delete all, after each sent batch and on resume.
     */
    fun updateEmailSyncOnView() {
        SharedResources.refreshEmailSyncModelList(realmObject, mRealmManager)
        mSyncEmailAdapter!!.notifyDataSetChanged()
    }

    /**
     * Each call queries Realm again, so rows updated after a successful send drop out; the send
     * loop ends when this query returns nothing.
     */
    fun sendEmailWebservice() {
        emailModelList = realmObject!!.copyFromRealm(mRealmManager!!.getUnSentEmail())
        syncEmail()
    }

    /**
     * Example: three unsent rows, two for one address and one for another. Round one takes the
     * first row's address and sends both of its rows together; after success the next round sees
     * one row, and the round after that sees none and shows the success dialog.
     */
    private fun syncEmail() {
        UtilMethods.UpdateLoading("Remaining Emails: " + emailModelList!!.size)
        val mailServer = mRealmManager!!.getEmailConfigurations()
        // Without mail server settings nothing is sent and the loading dialog opened in onClick is
        // closed here.
        if (mailServer == null) {
            SharedResources.showErrorDialog(this, "Email Sending Error. Please provide email configuration in settings.")
            UtilMethods.hideLoading()
            return
        }
        val emailSettingsModel = mRealmManager!!.getEmailSettings()
        if (emailSettingsModel == null) {
            SharedResources.showErrorDialog(this, "Email Sending Error. Please provide email subject and body in settings.")
            UtilMethods.hideLoading()
            return
        }
        // Only the first pending row picks the recipient; every unsent row for that same address
        // is gathered below into one request.
        if (emailModelList != null && emailModelList!!.size > 0) {
            selectedEmailSyncModel = emailModelList!!.get(0)
            val mRequestModel = EmailSyncRequestModel()
            mRequestModel.from = mailServer.username
            mRequestModel.password = mailServer.password
            mRequestModel.to = selectedEmailSyncModel.toEmail
            mRequestModel.body = emailSettingsModel.body_Letter
            mRequestModel.subject = emailSettingsModel.subject_Letter
            mRequestModel.server = mailServer.smtp
            mRequestModel.ssl = mailServer.isSsl
            val unsentEmailForToEmailID =
                realmObject!!.copyFromRealm(mRealmManager!!.getUnSentEmailForToEmailID(selectedEmailSyncModel.toEmail))
            // Rows 0 to 4 fill image1 to image5 in order; validIndex stops at the list end, so a
            // list of two rows fills image1 and image2 and leaves the other fields unset.
            if (unsentEmailForToEmailID.size > 0) {
                if (validIndex(0, unsentEmailForToEmailID)) {
                    mRequestModel.image1 =
                        encoder(unsentEmailForToEmailID.get(0).attachmentImage)
                }
                if (validIndex(1, unsentEmailForToEmailID)) {
                    mRequestModel.image2 =
                        encoder(unsentEmailForToEmailID.get(1).attachmentImage)
                }
                if (validIndex(2, unsentEmailForToEmailID)) {
                    mRequestModel.image3 =
                        encoder(unsentEmailForToEmailID.get(2).attachmentImage)
                }
                if (validIndex(3, unsentEmailForToEmailID)) {
                    mRequestModel.image4 =
                        encoder(unsentEmailForToEmailID.get(3).attachmentImage)
                }
                if (validIndex(4, unsentEmailForToEmailID)) {
                    mRequestModel.image5 =
                        encoder(unsentEmailForToEmailID.get(4).attachmentImage)
                }
            }
            // The whole recipient list goes along so sendApiCall can update exactly these rows
            // after a successful response.
            sendApiCall(mRequestModel, unsentEmailForToEmailID)
        } else {
            // Reached when the button is pressed with nothing pending, or after the last
            // successful round of the loop.
            UtilMethods.hideLoading()
            SharedResources.showSuccessDialog(this, "Email", "All pending emails are sent successfully")
        }
    }

    /**
     * True when index is below the list size; for a list of size 3, indexes 0, 1 and 2 give true
     * and 3 gives false.
     */
    fun validIndex(index: Int, emailList: List<EmailSyncModel>): Boolean {
        if (index < emailList.size) {
            return true
        }
        return false
    }

    override fun onClick(view: View?) {
        // The when has no else branch, so clicks from views not listed here do nothing.
        when (view!!.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_camera -> {
                isCameraPic = true
                if (isCameraPermissionGranted()) {
                    openCameraIntent()
                }
            }
            R.id.iv_select_folder -> {
                isCameraPic = false
                folderPicker()
            }
            R.id.iv_deleteAll -> {
                val builder = AlertDialog.Builder(this)
                // The dialog cannot be dismissed by tapping outside it. "Yes" removes the
                // scanned-image rows in Realm and the files in the auto letters folder, then
                // refreshes the list.
                builder.setMessage("Are you sure you want to delete all scanned images?")
                    .setCancelable(false)
                    .setPositiveButton(
                        "Yes",
                        DialogInterface.OnClickListener { dialog, id ->
                            mRealmManager!!.deleteAllScannedImages()
                            UtilMethods.deleteAllAutoLetters()
                            updateEmailSyncOnView()
                        })
                    .setNegativeButton(
                        "No",
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()
                        })
                val alert = builder.create()
                alert.show()
            }
            // Scans the fixed Pictamail folder, after the storage permissions are granted, in
            // checkPermissionandStartSync.
            R.id.iv_sync -> {
                isCameraPic = false
                checkPermissionandStartSync()
            }
            R.id.iv_syncEmail -> {
                // The loading dialog opened here is closed by whichever exit path of syncEmail or
                // sendApiCall is reached.
                UtilMethods.showLoading(this, "Sending Email", "")
                sendEmailWebservice()
            }
        }
    }


    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens, with no message, when no camera app can handle the intent or the target
        // file cannot be created.
        if (pictureIntent.resolveActivity(packageManager) != null) {
            //Create a file to store the image
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority string packageName + ".provider" must match a FileProvider
                // declared in the manifest, or getUriForFile throws; the camera app writes the
                // full-size photo to this URI.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    packageName + ".provider",
                    photoFile
                )
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(pictureIntent, REQUEST_IMAGE)
            }
        }
    }

    /**
     * Builds a prefix from the pattern yyyyMMdd_HHmmss. File.createTempFile then adds generated
     * digits before ".jpg", so two shots taken in the same second still get different names.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = UtilMethods.createAutoLettersFolder()
        val image = File.createTempFile(
            imageFileName /* prefix */,
            ".jpg" /* suffix */,
            storageDir /* directory */
        )
        // Kept in the field because onActivityResult has to find the photo again, and it reads the
        // path from here, not from the result intent.
        imageFilePath = image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    startRecognizingImageFile(File(imageFilePath))
                }
                Activity.RESULT_CANCELED -> {
                    // On cancel, the empty file created before launching the camera is deleted and
                    // the path is cleared.
                    Toast.makeText(this, "You cancelled the operation", Toast.LENGTH_SHORT).show()
                    if (imageFilePath != null) {
                        deleteImageFromFilepath(imageFilePath!!)
                        imageFilePath = ""
                    }
                }
            }
        }
    }

    /**
     * File.delete reports failure only through its Boolean result, which is not checked here.
     */
    fun deleteImageFromFilepath(filepath: String) {
        var file: File = File(filepath)
        file.delete()
    }

    /**
     * Asks for read and write storage permissions through Dexter. Only when both are granted does
     * it show the loading dialog and, 500 ms later, start scanning the Pictamail folder.
     */
    private fun checkPermissionandStartSync() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        UtilMethods.showLoading(this@AutoEmailSyncActivity, "Scanning Images", "")
                        Handler().postDelayed(Runnable {
                            // The folder is stored in selectedFolder before scanning, because each
                            // later step of the chain reads it from there to find the next image.
                            val pictamailFolder = getPictamailFolder()
                            selectedFolder = pictamailFolder
                            startImageSyncProcessNew(pictamailFolder)
                        }, 500)
                    } else {
                        val successDialog: Dialog = SharedResources.showWarningDialog(
                            this@AutoEmailSyncActivity, "Permissions Required",
                            "Please allow all permission to proceed", "OK", ""
                        )
                        successDialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                            successDialog.dismiss()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continues straight to the system permission prompt without showing a custom
                    // rationale.
                    token.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * One step of the folder scan: it refreshes the list, shows the remaining count and recognizes
     * the first image. The chain continues from the recognition callback. The caller must pass a
     * non-null folder because of file!!.
     */
    private fun startImageSyncProcessNew(file: File?) {
        if (file!!.exists()) {
            var mNewPairInfo = getImageFromImageArray(file)
            if (mNewPairInfo.first) {
                UtilMethods.UpdateLoading("Remaining Images: " + mNewPairInfo.third)
                updateEmailSyncOnView()
                startRecognizingImageFile(mNewPairInfo.second!!)
            } else {//No Image File Left in Folder
                UtilMethods.hideLoading()
                SharedResources.showSuccessDialog(this, "Success", "Scanning Completed")
                selectedFolder = null
                updateEmailSyncOnView()
            }
        } else {
            UtilMethods.hideLoading()
            SharedResources.showErrorDialog(this, "Error. Folder named " + file.name + " not found.")
            selectedFolder = null
            updateEmailSyncOnView()
        }
    }

    /**
     * Returns found, first image, remaining count. A folder holding a.jpg, b.png and notes.txt
     * gives (true, first of the two images in listFiles order, 2); an empty folder gives (false,
     * null, 0).
     */
    private fun getImageFromImageArray(file: File): Triple<Boolean, File?, Int> {
        var fileArray: MutableList<File> = getAllImagesFromFolder(file)
        if (fileArray.isNotEmpty()) {
            return Triple(true, fileArray.get(0), fileArray.size)
        } else {
            return Triple(false, null, 0)
        }
    }

    /**
     * Decodes the file, puts it upright with modifyOrientation, then runs the on-device
     * recognizer. Success and failure both reach processResultTextNew, failure with empty text, so
     * the image is still stored and a folder scan moves on. Exceptions thrown before the task
     * starts show an error, close the loading dialog and stop the chain.
     */
    private fun startRecognizingImageFile(file: File) {
        try {
            val path = file.path
            var bMap = BitmapFactory.decodeFile(path)
            bMap = modifyOrientation(bMap, file.absolutePath)
            val image: FirebaseVisionImage =
                FirebaseVisionImage.fromBitmap(bMap!!)
            val detector: FirebaseVisionTextRecognizer = FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer()
            detector.processImage(image).addOnSuccessListener { firebaseVisionText ->
                var text = firebaseVisionText.text
                processResultTextNew(text, file)
            }.addOnFailureListener { e ->
                processResultTextNew("", file)
            }
        } catch (e: Throwable) {
            SharedResources.showErrorDialog(this, e.toString())
            UtilMethods.hideLoading()
        }
    }

    private fun processResultTextNew(resultText: String, file: File) {
        var foundReceiver: Boolean = false
        var mContactsModel: ContactsModel? = null
        // For folder scans the stored path points to where moveFile will later put the copy in the
        // auto letters folder; camera shots already live there.
        if (!isCameraPic) {
            val destPath =
                "${UtilMethods.createAutoLettersFolder().absolutePath}${File.separator}${file.name}"
            imageFilePath = destPath
        }
        if (resultText.length > 0) {
            // The first contact with any matching name wins. Example: otherNamesET "Acme Corp:
            // ACME " splits into "Acme Corp" and " ACME ", and the recognized text "Invoice for
            // acme corp" contains "acme corp", so that contact is chosen. Blank pieces from "::"
            // or a trailing colon are skipped because an empty string is contained in every text.
            for (contact in contactsModelList!!) {
                // Other names are stored colon-separated; match any of them case-insensitively
                val otherNameList = contact.otherNamesET.trim().split(":")
                for (item in otherNameList) {
                    if (item.isNotBlank() && resultText.lowercase(Locale.ROOT)
                            .contains(item.trim().lowercase(Locale.ROOT))
                    ) {
                        foundReceiver = true
                        mContactsModel = contact
                        break
                    }
                }
                if (foundReceiver) {
                    break
                }
            }
            // A match stores the row with its contact and isProcessed true. No match, or no text
            // at all, stores a row with no recipient and isProcessed false.
            if (foundReceiver) {
                addFileToDBAndDeleteFromStorage(mContactsModel, imageFilePath, true, resultText, file)
            } else {
                addFileToDBAndDeleteFromStorage(null, imageFilePath, false, resultText, file)
            }
        } else {
            addFileToDBAndDeleteFromStorage(null, imageFilePath, false, "", file)
        }
    }

    /**
     * addEmailSyncModelToDBNew always returns true, so the branch below is always taken. The
     * imageFilePath parameter hides the field of the same name inside this method.
     */
    private fun addFileToDBAndDeleteFromStorage(
        mContactsModel: ContactsModel?,
        imageFilePath: String,
        isFound: Boolean,
        resultText: String,
        file: File
    ) {
        if (addEmailSyncModelToDBNew(mContactsModel, imageFilePath, isFound, resultText)) {
            // Folder scans copy the file and then recurse into the next image of selectedFolder;
            // camera shots end here with a list refresh.
            if (!isCameraPic) {
                moveFile(file)
                startImageSyncProcessNew(selectedFolder)
            } else {
                updateEmailSyncOnView()
            }
        }
    }

    /**
     * Builds the destination the same way processResultTextNew does, so the path saved in Realm
     * names this copy; the field is then cleared for the next image.
     */
    fun moveFile(file: File) {
        val destPath =
            "${UtilMethods.createAutoLettersFolder().absolutePath}${File.separator}${file.name}"
        imageFilePath = ""
        UtilMethods.copyFile(file, File(destPath))
    }

    /**
     * Rows with no contact get empty toEmail and receiverName, and otherName and mailBoxID keep
     * the model's defaults. Every new row starts unsent and is stamped with
     * UtilMethods.currentDate.
     */
    private fun addEmailSyncModelToDBNew(
        mContactsModel: ContactsModel?,
        attachmentImage: String,
        isProcessed: Boolean,
        resultText: String
    ): Boolean {
        //Save Images to DB
        val mEmailSyncModel = EmailSyncModel()
        if (mContactsModel != null) {
            mEmailSyncModel.toEmail = mContactsModel.emailId
            mEmailSyncModel.receiverName = mContactsModel.name
            mEmailSyncModel.otherName = mContactsModel.otherNamesET
            mEmailSyncModel.mailBoxID = mContactsModel.mailboxNum.toString()
        } else {
            mEmailSyncModel.toEmail = ""
            mEmailSyncModel.receiverName = ""
        }
        mEmailSyncModel.scanText = resultText
        mEmailSyncModel.isEmailSent = false
        mEmailSyncModel.isProcessed = isProcessed
        mEmailSyncModel.attachmentImage = attachmentImage
        mEmailSyncModel.scanDate = UtilMethods.currentDate
        mRealmManager!!.insertEmailSyncModelInDb(mEmailSyncModel)
        return true
    }

    /**
     * Same row layout as addEmailSyncModelToDBNew, but it takes the text from a FirebaseVisionText
     * and returns no result.
     */
    private fun addEmailSyncModelToDB(
        mContactsModel: ContactsModel?,
        attachmentImage: String,
        isProcessed: Boolean,
        resultText: FirebaseVisionText
    ) {
        //Save Images to DB
        val mEmailSyncModel = EmailSyncModel()
        if (mContactsModel != null) {
            mEmailSyncModel.toEmail = mContactsModel.emailId
            mEmailSyncModel.receiverName = mContactsModel.name
            mEmailSyncModel.otherName = mContactsModel.otherNamesET
            mEmailSyncModel.mailBoxID = mContactsModel.mailboxNum.toString()
        } else {
            mEmailSyncModel.toEmail = ""
            mEmailSyncModel.receiverName = ""
        }
        mEmailSyncModel.scanText = resultText.text
        mEmailSyncModel.isEmailSent = false
        mEmailSyncModel.isProcessed = isProcessed
        mEmailSyncModel.attachmentImage = attachmentImage
        mEmailSyncModel.scanDate = UtilMethods.currentDate
        mRealmManager!!.insertEmailSyncModelInDb(mEmailSyncModel)
    }

    /**
     * Gives the Pictamail folder at the root of external storage and creates it when it is absent;
     * startImageSyncProcessNew reports it as missing only if that creation did not take effect.
     */
    private fun getPictamailFolder(): File {
        val dirPath = (Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Pictamail")
        val projDir = File(dirPath)
        Log.w("fullpath", "" + projDir)
        if (!projDir.exists()) projDir.mkdir()
        return projDir
    }

    /**
     * Attachment images are decoded, turned upright by their EXIF tag and then Base64-encoded by
     * UtilMethods, so the email carries them the right way up.
     */
    fun encoder(filePath: String): String {
        var bMap = BitmapFactory.decodeFile(filePath)
        bMap = modifyOrientation(bMap, filePath)
        return UtilMethods.encodeBase64(bMap!!).toString()
    }

    /**
     * Lists only the direct children of the folder and filters by lower-case extension, so
     * "photo.JPG" or images in subfolders are skipped. listFiles returns null for a non-directory
     * or a read error, and that case gives an empty list.
     */
    private fun getAllImagesFromFolder(file: File): ArrayList<File> {
        val fileNameList = ArrayList<File>()
        val fileList = file.listFiles()
        if (null != fileList && fileList.isNotEmpty()) {
            for (aFileList in fileList) {
                if (aFileList.name.endsWith(".jpeg") || aFileList.name.endsWith(".jpg") || aFileList.name.endsWith(".png")) {
                    Log.e("downloadFilePath", aFileList.absolutePath)
                    Log.e("downloadFileName", aFileList.name)
                    fileNameList.add(aFileList.absoluteFile)
                }
            }
            Log.w("fileList", "" + fileNameList.size)
        }

        return fileNameList
    }

    /**
     * The tapped row is handed to the detail screen through the static SharedResources field, not
     * through intent extras.
     */
    override fun onItemClick(mEmailSyncModel: EmailSyncModel) {
        SharedResources.mSelectedEmailSyncModel = mEmailSyncModel
        startActivity(Intent(applicationContext, AutoEmailDetailActivity::class.java))
    }

    /**
     * Shows only files matching jpg, jpeg or png, starting at the external storage root, and sends
     * the chosen path to onChoosePath.
     */
    private fun folderPicker() {
        ChooserDialog(this, R.style.FileChooserStyle)
            .withFilterRegex(true, false, ".*\\.(jpe?g|png)")
            .withStringResources(
                "Select Folder", "Select",
                "Cancel"
            )
            .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
            .withChosenListener(this)
            .build()
            .show();
    }

    /**
     * Same permission flow as checkPermissionandStartSync, but on the chosen folder. Here the
     * loading dialog appears only when the delayed runnable runs.
     */
    override fun onChoosePath(dir: String?, dirFile: File?) {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        Handler().postDelayed(Runnable {
                            UtilMethods.showLoading(this@AutoEmailSyncActivity, "Scanning Images", "")
                            selectedFolder = dirFile
                            startImageSyncProcessNew(dirFile)
                        }, 500)
                    } else {
                        val successDialog: Dialog = SharedResources.showWarningDialog(
                            this@AutoEmailSyncActivity, "Permissions Required",
                            "Please allow all permission to proceed", "OK", ""
                        )
                        successDialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                            successDialog.dismiss()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * When offline, it closes the loading dialog and shows a toast. Otherwise the request runs in
     * a coroutine whose body is switched to the main dispatcher. A successful reply starts the
     * next round through sendEmailWebservice. Any failure closes the dialog and ends the loop,
     * leaving the remaining rows unsent for the next click.
     */
    private fun sendApiCall(mEmailSyncRequestModel: EmailSyncRequestModel, emailList: List<EmailSyncModel>) {
        if (UtilMethods.isConnectedToInternet(this)) {
            var apiService: WebApiService = RetrofitFactory.webApiCall()
            CoroutineScope(Dispatchers.IO).launch {
                // Do the POST request and get response
                withContext(Dispatchers.Main) {
                    try {
                        var response: Response<String> =
                            apiService.doEmailSync(mEmailSyncRequestModel)
                        if (response.isSuccessful) {
                            //Update Local DB for Sync
                            mRealmManager!!.updateEmailSyncModelListInDb(emailList)
                            updateEmailSyncOnView()
                            sendEmailWebservice()
                        } else {
                            UtilMethods.hideLoading()
                            var fullMessage: String = response.toString()
                            SharedResources.showErrorDialog(
                                this@AutoEmailSyncActivity,
                                "Unable to send email. Please try again. $fullMessage"
                            )
                        }
                        Log.i("Response", response.toString())
                    } catch (e: HttpException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@AutoEmailSyncActivity, e.toString())
                    } catch (e: SocketTimeoutException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(
                            this@AutoEmailSyncActivity,
                            UtilMethods.SOCKET_TIMEOUT_EXCEPTION
                        )
                    } catch (e: Throwable) {
                        SharedResources.showErrorDialog(this@AutoEmailSyncActivity, e.toString())
                        UtilMethods.hideLoading()
                    }
                }
            }
        } else {
            UtilMethods.hideLoading()
            UtilMethods.showLongToast(this, "No Internet Connection!")
        }
    }

    /**
     * Reads the EXIF orientation tag and turns the pixels upright. For example,
     * ORIENTATION_ROTATE_90 on a 4000x3000 bitmap gives 3000x4000. Tags such as transpose or
     * transverse, and a missing tag, leave the bitmap as it is.
     */
    fun modifyOrientation(bitmap: Bitmap, image_absolute_path: String?): Bitmap? {
        val ei = ExifInterface(image_absolute_path!!)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        return when (orientation) {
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

    /**
     * createBitmap with the rotation matrix gives a new bitmap sized to the rotated bounds; the
     * filter flag smooths the resampling.
     */
    private fun rotate(bitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degree) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        // A scale of -1 on an axis mirrors the image along that axis, and createBitmap places the
        // mirrored result in a bitmap of the same width and height.
        val matrix = Matrix().apply { preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * On API 23 and later, a missing camera permission is requested with REQUEST_IMAGE as the
     * request code and false is returned, so openCameraIntent is not called during that click.
     */
    fun isCameraPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Pictamail", "Permission is granted")
                return true
            } else {
                Log.v("Pictamail", "Permission is revoked")
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA),
                    REQUEST_IMAGE
                )
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Pictamail", "Permission is granted")
            return true
        }
    }
}
