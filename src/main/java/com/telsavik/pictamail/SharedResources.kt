/*
 * Holds process-wide state and helpers used across screens. Its mutable fields carry the selected
 * item type, cached lists and current selections between activities, so any screen can overwrite
 * what another reads. The dialog helpers build SAUAlertDialog instances and show them. All except
 * showSuccessDialog return the Dialog, so callers can attach their own button listeners. The
 * remaining helpers resolve image URIs, check connectivity, refresh the cached lists from Realm,
 * and read and write CSV fields.
 */
package com.telsavik.pictamail

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.example.irisfbr.database.RealmManager
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.Models.AutoPackageSyncModel
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.Models.EmailSyncModel
import com.telsavik.pictamail.Utility.SAUAlertDialog

import io.realm.Realm

object SharedResources {
    /**
     * A value of 0 means no type is chosen; callers compare it with isPackage (1) or isLetter (2).
     * All three are var, so even the type codes can be changed at runtime.
     */
    var selectedType = 0
    var isPackage = 1
    var isLetter = 2
    /**
     * Cached lists filled by refreshEmailSyncModelList and refreshAutoPackageList. They start
     * empty and hold whatever the last refresh returned.
     */
    var mEmailSyncModelList: List<EmailSyncModel?> = ArrayList()
    var mAutoPackageSyncModel: List<AutoPackageSyncModel?> = ArrayList()
    /**
     * Selections kept for the next screen to read. They start as freshly constructed models, not
     * null.
     */
    var mSelectedEmailSyncModel = EmailSyncModel()
    var mSelectedAutoPackageSyncModel = AutoPackageSyncModel()
    var mCapturedPackageImageList: List<String?> = ArrayList()
    var mSelectedHistoryModel = CheckInPackageModel()
    /**
     * Two-button warning: button1Text goes on the green OK button and button2Text on the deep
     * orange cancel button.
     */
    fun showWarningDialog(
        context: Context,
        title: String,
        contentText: String,
        button1Text: String,
        button2Text: String
    ): Dialog {
        return SAUAlertDialog(
            context,
            SAUAlertDialog.AlertType.WARNING
        ).initDialog()
            .setTitleText(title)
            .setContentText(contentText)
            .setOKButtonText(button1Text)
            .setButtonsVisible(true)
            .setCancelButtonText(button2Text)
            .setOkButtonColor(R.color.green)
            .setCancelButtonColor(R.color.deep_orange).show().dialog
    }

    /**
     * Fixed "Error!" title and a single Ok button, with the cancel button hidden.
     */
    fun showErrorDialog(
        context: Context,
        contentText: String
    ): Dialog {
        return SAUAlertDialog(
            context,
            SAUAlertDialog.AlertType.ERROR
        ).initDialog()
            .setTitleText("Error!")
            .setContentText(contentText)
            .setOKButtonText("Ok")
            .setCancelVisible(false)
            .setButtonsVisible(true)
            .setOkButtonColor(R.color.green)
            .setCancelButtonColor(R.color.red).show().dialog
    }

    /**
     * Unlike the other dialog helpers it returns nothing, and after showing the dialog it also
     * calls UtilMethods.hideLoading.
     */
    fun showSuccessDialog(
        context: Context,
        title: String,
        contentText: String
    ) {
        SAUAlertDialog(
            context,
            SAUAlertDialog.AlertType.SUCCESS
        ).initDialog()
            .setTitleText(title)
            .setContentText(contentText)
            .setButtonsVisible(true)
            .setOKButtonText("Ok")
            .setOkButtonColor(R.color.green)
            .setCancelButtonColor(R.color.deep_orange).show()
        UtilMethods.hideLoading()
    }

    fun showWarningInfoDialog(
        context: Context,
        title: String,
        contentText: String
    ): Dialog {
        return SAUAlertDialog(
            context,
            SAUAlertDialog.AlertType.WARNING
        ).initDialog()
            .setTitleText(title)
            .setContentText(contentText)
            .setButtonsVisible(true)
            .setOKButtonText("Ok")
            .setOkButtonColor(R.color.green)
            .setCancelButtonColor(R.color.deep_orange).show().dialog
    }

    /**
     * Resolves a content URI to a file path by querying its MediaStore DATA column and reading the
     * first row. A null cursor throws at !!, a missing column throws at getColumnIndexOrThrow, and
     * use closes the cursor on every path.
     */
    fun getPathFromURI(
        context: Context,
        contentUri: Uri
    ): String {
        val proj = arrayOf<String?>(MediaStore.Images.Media.DATA)
        val cursor =
            context.contentResolver.query(contentUri, proj, null, null, null)
        return cursor!!.use {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false if none does or if
     * the system service is not a ConnectivityManager. From Lollipop on it walks allNetworks and
     * looks up each NetworkInfo; on older versions it reads allNetworkInfo.
     */
    fun isConnectedToInternet(context: Context): Boolean {
        val connectivityManager: ConnectivityManager
        val `object` = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        connectivityManager =
            if (`object` is ConnectivityManager) (`object`) else return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (network in connectivityManager.allNetworks ?: return false) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        } else {
            for (info in connectivityManager.allNetworkInfo ?: return false) {
                if (info.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * copyFromRealm turns the managed results into detached objects, so the cache stays readable
     * after this Realm closes. The cache is replaced, not merged.
     */
    fun refreshEmailSyncModelList(
        mRealm: Realm?,
        mRealmManager: RealmManager?
    ): List<EmailSyncModel?> {
        mEmailSyncModelList = mRealm!!
            .copyFromRealm(mRealmManager!!.getSyncEmail())
        return mEmailSyncModelList
    }

    /**
     * Same pattern as refreshEmailSyncModelList, applied to the auto package records.
     */
    fun refreshAutoPackageList(
        mRealm: Realm?,
        mRealmManager: RealmManager?
    ): List<AutoPackageSyncModel?> {
        mAutoPackageSyncModel = mRealm!!.copyFromRealm(mRealmManager!!.getmAutoPackageSync())
        return mAutoPackageSyncModel
    }

    /** A field as the CSV exports write it: quoted when it holds a comma, a quote or a line break. */
    fun csvField(value: String): String =
        if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + value.replace("\"", "\"\"") + "\"" else value

    /** Adds a line read from a CSV file as a new record, or to the last record while a quoted field in it is open. */
    fun addCsvLine(records: MutableList<String>, line: String) {
        // An odd count of quote characters means a quoted field is still open. For example, a
        // record 1,"a has one quote, so the next line b",2 is joined to it, giving 1,"a, a line
        // break, then b",2. That has two quotes, so the following line starts a new record.
        if (records.isNotEmpty() && records.last().count { it == '"' } % 2 == 1) records[records.size - 1] += "\n" + line
        else records.add(line)
    }

    /** The fields of a CSV record; a field that starts with a quote ends at its closing quote, and "" in it is one quote. */
    fun csvFields(record: String): List<String> {
        // Starts with one empty field, so an empty record yields a single empty field, and each
        // comma outside quotes adds one more.
        val fields = mutableListOf(StringBuilder())
        var quoted = false
        var i = 0
        while (i < record.length) {
            val c = record[i++]
            // Inside quotes, a doubled quote adds one quote character and skips the second. For
            // example, x,"a,b","""" gives three fields: x, then a,b, then a single quote
            // character.
            if (quoted && c == '"' && record.getOrNull(i) == '"') {
                fields.last().append(c)
                i++
            } else if (quoted && c == '"') {
                // A lone quote closes the field. Any characters after it, up to the next comma,
                // are appended as plain text, so "a"b reads as ab.
                quoted = false
            } else if (!quoted && c == '"' && fields.last().isBlank()) {
                // A quote opens a quoted field only while the field so far is blank, and any
                // leading whitespace is dropped. A quote after other text is kept as an ordinary
                // character.
                fields.last().setLength(0)
                quoted = true
            } else if (!quoted && c == ',') {
                // Commas inside a quoted field never reach this branch, so they stay in the text.
                fields.add(StringBuilder())
            } else {
                fields.last().append(c)
            }
        }
        return fields.map { it.toString() }
    }
}
