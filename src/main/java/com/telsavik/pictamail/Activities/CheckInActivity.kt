/*
 * Takes one or more camera photos, lets the user pick a recipient by mailbox number, stores a
 * checked-in row and emails that recipient with the photos. Each photo goes from the camera to a
 * file, is turned upright, Base64-encoded and appended to
 * SharedResources.mCapturedPackageImageList, and the adapter is told to redraw after each change.
 * The Check In button leads through the mailbox dialog, the size dialog for packages only,
 * checkIn, sendEmail and sendApiCall, in that order. The captured list and
 * SharedResources.selectedType are shared state. imageFilePath must be set by openCameraIntent
 * before the camera result arrives.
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
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.HttpException
import com.dalvalia.kotlin.UtilMethods
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Adapters.CheckInLetterImageAdapter
import com.telsavik.pictamail.AlertDialog.MailboxAlertDialog
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailSyncRequestModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import com.telsavik.pictamail.Utility.RetrofitFactory

import io.realm.Realm

import java.io.File
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks in one package or letter, as SharedResources.selectedType says: photos are taken into
 * SharedResources.mCapturedPackageImageList, a mailbox number picks the contact, the row is stored
 * as checked in and the contact is emailed with the photos.
 */
open class CheckInActivity : AppCompatActivity(), View.OnClickListener, CheckInLetterImageAdapter.CheckInLetterInterface {
    /**
     * Serves as both the camera permission request code and the camera activity request code;
     * onActivityResult acts only on results that carry it.
     */
    val REQUEST_IMAGE = 100
    /**
     * Path of the file the camera was told to write to. It is set just before the camera starts
     * and cleared after a cancel, so onActivityResult reads the photo of the latest launch.
     */
    private var imageFilePath = ""
    /**
     * Created in onCreate; later methods use it with !!, so none of them may run before onCreate.
     */
    var mRealmManager: RealmManager? = null
    var mCheckInLetterImageAdapter: CheckInLetterImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        mRealmManager = RealmManager(Realm.getDefaultInstance())
        // Only a first creation starts an empty list; the list lives in SharedResources, so on a
        // recreation such as a rotation the photos already taken stay shown.
        if (savedInstanceState == null) SharedResources.mCapturedPackageImageList = ArrayList()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        findViewById<Button>(R.id.btn_checkIn).setOnClickListener(this)

        // The activity is passed as the click callback, so a tap on a row reaches onItemClick with
        // that row's position.
        mCheckInLetterImageAdapter = CheckInLetterImageAdapter(applicationContext, this)
        findViewById<RecyclerView>(R.id.rv_checkInImages).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_checkInImages).adapter = mCheckInLetterImageAdapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_camera -> {
                // Without the permission this only asks for it, so the camera opens on a later tap.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent()
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_IMAGE)
                }
            }
            R.id.btn_checkIn -> showMailboxDialog()
        }
    }

    /**
     * Tapping a shown photo removes it.
     */
    override fun onItemClick(position: Int) {
        // Makes a mutable copy without that index and stores it back, e.g. [a, b, c] at position 1
        // becomes [a, c]; a position outside the list throws.
        SharedResources.mCapturedPackageImageList = SharedResources.mCapturedPackageImageList.toMutableList().apply { removeAt(position) }
        mCheckInLetterImageAdapter!!.notifyDataSetChanged()
    }

    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app can take pictures, nothing happens and no file is created.
        if (pictureIntent.resolveActivity(packageManager) != null) {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // createPictamailFolder makes Pictamail and its subfolders, PictamailImages among them.
            UtilMethods.createPictamailFolder()
            // createTempFile adds its own random digits between the prefix and .jpg, so two shots
            // in the same second get different names; the file exists, empty, from this point on.
            val photoFile = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", UtilMethods.createPictamailImagesFolder())
            // The camera writes to EXTRA_OUTPUT, so the result is read back from this path.
            imageFilePath = photoFile.absolutePath
            // The authority packageName + ".provider" must match a FileProvider declared for the
            // app, or getUriForFile throws.
            val photoURI = FileProvider.getUriForFile(this, packageName + ".provider", photoFile)
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(pictureIntent, REQUEST_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, and so are result codes other than OK and CANCELED.
        if (requestCode == REQUEST_IMAGE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    try {
                        // decodeFile reads the full-size image, and modifyOrientation opens the
                        // same path again for its EXIF tag.
                        val bitmap = modifyOrientation(BitmapFactory.decodeFile(imageFilePath), imageFilePath)
                        // The + operator makes a new list with the encoded photo at the end, so
                        // list order is capture order; that order decides which photo is stored
                        // with the row and which email field each photo fills.
                        SharedResources.mCapturedPackageImageList = SharedResources.mCapturedPackageImageList + UtilMethods.encodeBase64(bitmap)
                        mCheckInLetterImageAdapter!!.notifyDataSetChanged()
                    } catch (e: Throwable) {
                        // Covers a missing or unreadable file.
                        SharedResources.showErrorDialog(this, e.toString())
                    }
                }
                Activity.RESULT_CANCELED -> {
                    Toast.makeText(this, "You cancelled the operation", Toast.LENGTH_SHORT).show()
                    // Removes the empty file created before the camera was launched.
                    File(imageFilePath).delete()
                    imageFilePath = ""
                }
            }
        }
    }

    /**
     * Turns the bitmap upright from its EXIF orientation tag; other values return it unchanged.
     */
    private fun modifyOrientation(bitmap: Bitmap, imagePath: String): Bitmap {
        val matrix = Matrix()
        // A photo without the tag reads as ORIENTATION_NORMAL and goes to the else branch; the
        // transpose and transverse values go there too.
        when (ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            // The matrix is still the identity here, so preScale and postScale would give the same
            // mirror image.
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
            else -> return bitmap
        }
        // For a quarter turn the width and height swap: a 4000 by 3000 photo tagged ROTATE_90
        // comes back 3000 by 4000. Filtering is on to smooth the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Asks for the mailbox number. A package then needs its size; a letter has none.
     */
    private fun showMailboxDialog() {
        val dialog = MailboxAlertDialog(this).initDialog().dialog
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // The dialog closes before the number is checked, so after an unknown number the user
            // starts again from the Check In button.
            dialog.dismiss()
            // Trimmed, so " 101 " looks up 101; a null contact means no such mailbox.
            val mailboxNum = dialog.findViewById<EditText>(R.id.mailboxET).text.toString().trim()
            val mContactsModel = mRealmManager!!.getContactForMailboxNum(mailboxNum)
            if (mContactsModel == null) {
                SharedResources.showErrorDialog(this, "Mailbox num does not exist.")
            } else if (SharedResources.selectedType == SharedResources.isPackage) {
                showMailBoxSizeDialog(mContactsModel)
            } else {
                checkIn(mContactsModel, "")
            }
        }
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled, so the package is checked in once a size is tapped.
     */
    private fun showMailBoxSizeDialog(mContactsModel: ContactsModel) {
        val mAlertDialog: AlertDialog = AlertDialog.Builder(this).create()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogView: View = layoutInflater.inflate(R.layout.mailbox_size_layout, null)
        mAlertDialog.setCancelable(false)
        // Each of the four buttons carries the text stored as packageSize, e.g. btn_medium stores
        // "Medium"; every one closes the dialog before checkIn runs.
        for ((buttonId, size) in listOf(R.id.btn_large to "Large", R.id.btn_medium to "Medium", R.id.btn_small to "Small", R.id.btn_softPack to "SoftPack")) {
            dialogView.findViewById<Button>(buttonId).setOnClickListener {
                mAlertDialog.dismiss()
                checkIn(mContactsModel, size)
            }
        }
        mAlertDialog.setView(dialogView)
        mAlertDialog.show()
    }

    /**
     * Stores the checked-in row, then emails the contact. The row stays checked in whatever the
     * email's outcome.
     */
    private fun checkIn(mContactsModel: ContactsModel, size: String) {
        val mCheckInPackageModel = CheckInPackageModel()
        mCheckInPackageModel.packageId = mRealmManager!!.getCheckInPackageModelMaxId()
        mCheckInPackageModel.type = SharedResources.selectedType
        mCheckInPackageModel.checkOutStatus = false
        mCheckInPackageModel.mailboxId = mContactsModel.mailboxNum.toString()
        mCheckInPackageModel.name = mContactsModel.name
        mCheckInPackageModel.email = mContactsModel.emailId
        mCheckInPackageModel.phone = mContactsModel.phoneNum
        mCheckInPackageModel.checkInDate = UtilMethods.currentDate
        mCheckInPackageModel.packageSize = size
        // The reference number is stored here and read back from this row when the email body is
        // built, so the row and the email carry the same value.
        mCheckInPackageModel.referenceNo = UtilMethods.getReferenceNumber().toString()
        // Only the first photo goes with the row, or an empty string when none were taken; the
        // email carries up to ten.
        mCheckInPackageModel.packageImage = SharedResources.mCapturedPackageImageList.firstOrNull() ?: ""
        mRealmManager!!.insertPackageInCheckedInDb(mCheckInPackageModel)
        sendEmail(mCheckInPackageModel)
    }

    private fun sendEmail(mCheckInPackageModel: CheckInPackageModel) {
        // Both missing-settings cases return after the row is already stored, and they leave the
        // photos in the list.
        val emailConfig = mRealmManager!!.getEmailConfigurations()
        if (emailConfig == null) {
            SharedResources.showErrorDialog(this, "Email Sending Error. Please provide email configuration in settings.")
            return
        }
        val emailSetting = mRealmManager!!.getEmailSettings()
        if (emailSetting == null) {
            SharedResources.showErrorDialog(this, "Email Sending Error. Please provide email subject and body in settings.")
            return
        }

        val mEmailSyncRequestModel = EmailSyncRequestModel()
        mEmailSyncRequestModel.from = emailConfig.username
        mEmailSyncRequestModel.password = emailConfig.password
        mEmailSyncRequestModel.to = mCheckInPackageModel.email
        mEmailSyncRequestModel.server = emailConfig.smtp
        mEmailSyncRequestModel.ssl = emailConfig.isSsl
        val body: String
        // Letters use the letter subject and body; every other type, packages included, uses the
        // package ones.
        if (SharedResources.selectedType == SharedResources.isLetter) {
            mEmailSyncRequestModel.subject = emailSetting.subject_Letter
            body = emailSetting.body_Letter
        } else {
            mEmailSyncRequestModel.subject = emailSetting.subject
            body = emailSetting.body
        }
        // E.g. body "Your parcel is here." and reference 42 give "Your parcel is here. Your
        // reference number is 42".
        mEmailSyncRequestModel.body = body + " Your reference number is " + mCheckInPackageModel.referenceNo

        // Up to ten photos, Image1 to Image10 in list order; the rest stay empty.
        val images = SharedResources.mCapturedPackageImageList
        // getOrNull avoids an index error on a short list, and photos past the tenth are not sent.
        mEmailSyncRequestModel.image1 = images.getOrNull(0) ?: ""
        mEmailSyncRequestModel.image2 = images.getOrNull(1) ?: ""
        mEmailSyncRequestModel.image3 = images.getOrNull(2) ?: ""
        mEmailSyncRequestModel.image4 = images.getOrNull(3) ?: ""
        mEmailSyncRequestModel.image5 = images.getOrNull(4) ?: ""
        mEmailSyncRequestModel.image6 = images.getOrNull(5) ?: ""
        mEmailSyncRequestModel.image7 = images.getOrNull(6) ?: ""
        mEmailSyncRequestModel.image8 = images.getOrNull(7) ?: ""
        mEmailSyncRequestModel.image9 = images.getOrNull(8) ?: ""
        mEmailSyncRequestModel.image10 = images.getOrNull(9) ?: ""

        sendApiCall(mEmailSyncRequestModel)
    }

    private fun sendApiCall(mEmailSyncRequestModel: EmailSyncRequestModel) {
        // Offline, only a toast is shown; the row stays stored and the photos stay in the list.
        if (UtilMethods.isConnectedToInternet(this)) {
            UtilMethods.showLoading(this, "Sending Email", "")
            val webApi = RetrofitFactory.webApiCall()
            // Switches straight back to Main, so the dialogs are only touched from that thread.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    try {
                        val response = webApi.doEmailSync(mEmailSyncRequestModel)
                        if (response.isSuccessful) {
                            SharedResources.showSuccessDialog(this@CheckInActivity, "Email", "Email sent successfully")
                            // The list is cleared only on success, so a failed send keeps the
                            // photos, and pressing Check In again stores another row for the same
                            // item.
                            SharedResources.mCapturedPackageImageList = ArrayList()
                            mCheckInLetterImageAdapter!!.notifyDataSetChanged()
                        } else {
                            UtilMethods.hideLoading()
                            SharedResources.showErrorDialog(this@CheckInActivity, "Unable to send email. Please try again")
                        }
                    } catch (e: HttpException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@CheckInActivity, e.toString())
                    } catch (e: SocketTimeoutException) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@CheckInActivity, UtilMethods.SOCKET_TIMEOUT_EXCEPTION)
                    } catch (e: Throwable) {
                        UtilMethods.hideLoading()
                        SharedResources.showErrorDialog(this@CheckInActivity, e.toString())
                    }
                }
            }
        } else {
            UtilMethods.showLongToast(this, "No Internet Connection!")
        }
    }
}
