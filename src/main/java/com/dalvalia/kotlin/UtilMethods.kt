/*
 * Groups app-wide helpers in one singleton: a loading dialog held in shared fields, toasts, a
 * connectivity check, input validators, date stamps, bitmap and Base64 conversion, file size text,
 * and a set of folders under external storage. The three showLoading overloads write
 * progressDialog and progressDialogBuilder, which UpdateLoading and hideLoading then read, so a
 * show call must come first for either of them to act. Each folder helper builds a path from the
 * external storage root, creates the folder if it is absent and returns it. createPictamailFolder
 * calls the four subfolder helpers, and the two delete helpers call one of them to get their
 * target.
 */
package com.dalvalia.kotlin

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import com.telsavik.pictamail.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * There is a single shared dialog slot. Each showLoading first dismisses the dialog it holds, so
 * UpdateLoading and hideLoading reach the one loading dialog showing.
 */
object UtilMethods {
    private const val TAG = "---UtilMethods"
    /**
     * Relative path segment with a trailing slash, unlike the full base URLs below.
     */
    const val MAIL = "api/"
    const val API_BASE_PATH = "https://mail.backend.example/"
    const val API_BASE_PATH_SMS = "https://api.twilio.com/2010-04-01/"
    const val API_BASE_PATH_LOGIN = "https://app.backend.example/"
    const val API_BASE_PATH_SETTING = "https://settings.backend.example/api/"
    /**
     * lateinit: reading it before any showLoading throws UninitializedPropertyAccessException,
     * which UpdateLoading and hideLoading catch and log under TAG.
     */
    private lateinit var progressDialog: AlertDialog
    private lateinit var progressDialogBuilder: AlertDialog.Builder
    const val SOCKET_TIMEOUT_EXCEPTION = "Internet connectivity issue\nPlease check you internet connection"
    /**
     * Shows the loading layout with no title or message.
     */
    fun showLoading(context: Context) {
        // Without this, a dialog still on screen would lose its only reference when the field is
        // overwritten, and hideLoading could no longer dismiss it.
        hideLoading()
        progressDialogBuilder = AlertDialog.Builder(context)
        // Back presses and outside taps don't close it, so it stays until hideLoading or the next
        // showLoading dismisses it.
        progressDialogBuilder.setCancelable(false)
        progressDialogBuilder.setView(R.layout.layout_loading_dialog)
        progressDialog = progressDialogBuilder.create()
        progressDialog.show()
    }

    /**
     * Same as the first overload, plus a message on the created dialog.
     */
    fun showLoading(context: Context, message: String) {
        hideLoading()
        progressDialogBuilder = AlertDialog.Builder(context)
        progressDialogBuilder.setCancelable(false)
        progressDialogBuilder.setView(R.layout.layout_loading_dialog)
        progressDialog = progressDialogBuilder.create()
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    /**
     * Same again, with both a title and a message.
     */
    fun showLoading(context: Context, title: String, message: String) {
        hideLoading()
        progressDialogBuilder = AlertDialog.Builder(context)
        progressDialogBuilder.setCancelable(false)
        progressDialogBuilder.setView(R.layout.layout_loading_dialog)
        progressDialog = progressDialogBuilder.create()
        progressDialog.setTitle(title)
        progressDialog.setMessage(message)
        progressDialog.show()
    }


    /**
     * Changes the text only while the dialog is showing; a dismissed dialog is left as it is.
     */
    fun UpdateLoading(message: String) {
        try {
            if (progressDialog.isShowing) {
                progressDialog.setMessage(message)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Can be called before any dialog exists: the uninitialized field throws, and the catch turns
     * that into a log line.
     */
    fun hideLoading() {
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }


    /**
     * Displays long toast on screen
     *
     * @param context Context of the activity calling this method
     * @param message Message to be displayed in the toast
     */
    fun showLongToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Displays short toast on screen
     *
     * @param context Context of the activity calling this method
     * @param message Message to be displayed in the toast
     */
    fun showShortToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Checks if device is connected to internet or not
     */
    fun isConnectedToInternet(context: Context): Boolean {
        // The as? cast yields null instead of throwing, and a null manager makes either branch
        // return false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // API 21 and later list Network objects; older versions read the NetworkInfo array
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val allNetworks = connectivityManager?.allNetworks ?: return false
            for (network in allNetworks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                // The first network in CONNECTED state returns true; CONNECTING or any other state
                // doesn't count. A null NetworkInfo also counts as not connected.
                if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        } else {
            val allNetworks = connectivityManager?.allNetworkInfo ?: return false
            for (networkInfo in allNetworks) {
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        // Reached when there are no networks or none is connected.
        return false
    }

    fun convertBase64ToBitmap(b64: String): Bitmap? {
        // Base64.decode throws IllegalArgumentException on malformed input, which is not caught
        // here; decodeByteArray returns null when the bytes are not an image.
        val imageAsBytes = Base64.decode(b64.toByteArray(), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        // isEmpty covers both null and "", so the matcher never receives null.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(
            target
        ).matches()
    }

    fun isValidPhone(target: CharSequence?): Boolean {
        // Requires exactly three digits, hyphen, three digits, hyphen, four digits: 555-123-4567
        // matches, but 5551234567 and (555) 123-4567 don't. The escaped and plain hyphens mean the
        // same thing.
        val PHONE_PATTERN = ("\\d{3}\\-\\d{3}-\\d{4}")
        val pattern = Pattern.compile(PHONE_PATTERN)
        return !TextUtils.isEmpty(target) && pattern.matcher(target).matches()
    }

    fun isValidPhoneNum(phone: CharSequence?): Boolean {
        // Uses the platform's looser phone pattern instead of the fixed hyphen layout above.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * Computed on every read, so each access formats the current moment in the default locale and
     * time zone.
     */
    val currentDate: String
        get() {
            val date: Date = Date()
            val dateFormat = SimpleDateFormat("dd-MMM-yyy")
            return dateFormat.format(date)
        }

    /**
     * Returns null if the path is null, missing or unreadable, or if the file can't be decoded:
     * File(null) throws NullPointerException, and every exception is caught.
     */
    fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val imgFile = File(path)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // use closes the stream even when decoding throws.
            bitmap = FileInputStream(imgFile).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * A null bitmap makes !! throw, and the catch turns that into an empty string, the same result
     * as any other failure.
     */
    fun encodeBase64(bitmap: Bitmap?): String {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // JPEG at quality 50 of 100 and with no alpha channel, so transparency is lost.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            val imageBytes = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT wraps the output into lines rather than producing one unbroken
            // string.
            return Base64.encodeToString(imageBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.e("==Exception==", "" + e)
        }
        return ""
    }

    fun encodeBase64PNG(bitmap: Bitmap?): String {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG keeps transparency, unlike the JPEG variant above.
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream)
            val imageBytes = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(imageBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.e("==Exception==", "" + e)
        }
        return ""
    }

    fun getCurrentTimeStamp(): String? {
        try {
            // hh is a 12-hour clock and the pattern has no AM/PM field.
            val dateFormat = SimpleDateFormat("EEE-MMM-dd_hh:mm:ss_yyyy")
            return dateFormat.format(Calendar.getInstance().time).trim { it <= ' ' } //Now; its as per format

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only if formatting throws.
        return null
    }

    fun getReferenceNumber(): String? {
        try {
            // Ten digits: month, day, 24-hour hour, minute and second, two digits each. There is
            // no year, so two calls within the same second, or at the same moment a year apart,
            // give the same number.
            val dateFormat = SimpleDateFormat("MMddHHmmss")
            return dateFormat.format(Calendar.getInstance().time).trim { it <= ' ' } //Now; its as per format
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getFileSize(file: File): Long {
        // Integer division truncates: 1500 bytes gives 1 and 1023 bytes gives 0.
        return file.length() / 1024
    }

    fun formatFileSize(file: File): String {
        // Each step divides by 1024 and keeps every unit's value for the checks below.
        var size = file.length().toDouble()
        val inBytes = size
        size = size / 1024
        val inKB = size
        size = size / 1024
        val inMB = size
        size = size / 1024
        val inGB = size
        size = size / 1024
        val inTB = size
        // Output uses the default locale's decimal separator.
        val dec = DecimalFormat("0.00")
        // Picks the largest unit whose value exceeds 1. For example, 1,572,864 bytes is 1536 KB or
        // 1.5 MB, so the result is "1.50 MB". Exactly 1024 bytes gives inKB 1.0, which is not
        // above 1, so the result is "1024.00 Bytes".
        if (inTB > 1) {
            return dec.format(inTB).toString() + " TB"
        } else if (inGB > 1) {
            return dec.format(inGB).toString() + " GB"
        } else if (inMB > 1) {
            return dec.format(inMB).toString() + " MB"
        } else if (inKB > 1) {
            return dec.format(inKB).toString() + " KB"
        } else {
            return dec.format(inBytes).toString() + " Bytes"
        }
    }

    fun convertDateToLocalFormat(deliveryDate: Date): String {
        // Same pattern as currentDate, but applied to the given date.
        val dateFormat = SimpleDateFormat("dd-MMM-yyy")
        return dateFormat.format(deliveryDate)
    }


    /**
     * mkdir's result isn't checked, so the returned File is handed back whether or not the folder
     * could be created.
     */
    fun createPictamailFolder(): File {
        val fullpath: File
        val imagepath = Environment.getExternalStorageDirectory().absolutePath
        val fullPath = imagepath + File.separator + "Pictamail"
        fullpath = File(fullPath)
        Log.w("fullpath", "" + fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
            // The subfolders are created after the root, because mkdir creates only one level and
            // needs the parent to exist. Both branches make the same four calls.
            createAutoPackageFolder()
            createAutoLettersFolder()
            createPictamailImagesFolder()
            createAutoLetterIssuesFolder()
        } else {
            createAutoPackageFolder()
            createAutoLettersFolder()
            createPictamailImagesFolder()
            createAutoLetterIssuesFolder()
        }
        return fullpath
    }


    fun createAutoPackageFolder(): File {
        val fullpath: File
        val imagepath = Environment.getExternalStorageDirectory().absolutePath
        val fullPath = imagepath + File.separator + "Pictamail" + File.separator + "AutoPackageImages"
        fullpath = File(fullPath)
        Log.w("fullpath", "" + fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
        }
        return fullpath
    }

    /**
     * Calling the folder helper creates the folder if it is missing; listFiles returns null on an
     * I/O error or a non-directory, and then nothing is deleted.
     */
    fun deleteAllAutoPackages() {
        val fullpath: File = createAutoPackageFolder()
        Log.w("fullpath", "" + fullpath)
        val list = fullpath.listFiles() ?: return
        for (file in list) {
            // Only plain files are deleted; subdirectories and their contents stay, and each
            // delete result is ignored.
            if (file.isFile) {
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    fun deleteAllAutoLetters() {
        // Same procedure as deleteAllAutoPackages, applied to the auto-letter folder.
        val autoLettersFolder: File = createAutoLettersFolder()
        Log.w("fullpath", "" + autoLettersFolder)
        val list = autoLettersFolder.listFiles() ?: return
        for (file in list) {
            if (file.isFile) {
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    fun createAutoLettersFolder(): File {
        val fullpath: File
        val imagepath = Environment.getExternalStorageDirectory().absolutePath
        val fullPath = imagepath + File.separator + "Pictamail" + File.separator + "AutoLetterImages"
        fullpath = File(fullPath)
        Log.w("fullpath", "" + fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
        }
        return fullpath
    }

    // Moves the file: its content is copied to destFile, then sourceFile is deleted
    @Throws(IOException::class)
    fun copyFile(sourceFile: File, destFile: File) {
        // With no source, it returns without creating destFile or deleting anything.
        if (!sourceFile.exists()) {
            return
        }

        var source: FileChannel? = null
        var destination: FileChannel? = null
        // The source is opened before the try, so if destFile can't be opened, finally still
        // closes the source channel.
        source = FileInputStream(sourceFile).getChannel()
        try {
            destination = FileOutputStream(destFile).getChannel()
            if (destination != null && source != null) {
                // Copies from the fresh source channel, starting at position 0 of the destination.
                destination.transferFrom(source, 0, source.size())
            }
        } finally {
            source?.close()
            destination?.close()
        }
        // Runs only if nothing above threw, so a failed copy leaves the source in place; delete's
        // result is ignored.
        sourceFile.delete()
    }

    /**
     * Same create-if-absent steps as the other subfolder helpers, for the images subfolder.
     */
    fun createPictamailImagesFolder(): File {
        val fullpath: File
        val imagepath = Environment.getExternalStorageDirectory().absolutePath
        val fullPath = imagepath + File.separator + "Pictamail" + File.separator + "PictamailImages"
        fullpath = File(fullPath)
        Log.w("fullpath", "" + fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
        }
        return fullpath
    }

    /**
     * Same create-if-absent steps, for the subfolder of letter images with issues.
     */
    fun createAutoLetterIssuesFolder(): File {
        val fullpath: File
        val imagepath = Environment.getExternalStorageDirectory().absolutePath
        val fullPath = imagepath + File.separator + "Pictamail" + File.separator + "AutoLetterImagesWithIssues"
        fullpath = File(fullPath)
        Log.w("fullpath", "" + fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
        }
        return fullpath
    }

}
