/*
 * Shows one auto-synced email record taken from SharedResources.mSelectedEmailSyncModel: its
 * attachment image, receiver name, other name and scanned text. onCreate opens the default Realm,
 * which onDestroy closes, and wraps it in a RealmManager used for every lookup. The search icon
 * opens a mailbox-number dialog. On OK the number is matched to a contact, the labels are updated,
 * and the stored record with the same emailId is reassigned to that contact and marked processed
 * in one transaction. An unmatched number shows an error dialog instead.
 */
package com.telsavik.pictamail.Activities

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm

class AutoEmailDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Both the manager and the transaction on the search path use the single Realm held in
     * realmObject, so they see the same data until onDestroy closes it.
     */
    var mRealmManager : RealmManager? = null
    var realmObject : Realm? = null
    var mSelectedContactsModel : ContactsModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_email_detail)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)

        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        // attachmentImage is read as a file path; BitmapFactory returns null when the file cannot
        // be decoded, and that null is passed to the ImageView as is.
        var mBitmap = BitmapFactory.decodeFile(SharedResources.mSelectedEmailSyncModel.attachmentImage)
        findViewById<ImageView>(R.id.letterImage).setImageBitmap(mBitmap)
        findViewById<TextView>(R.id.tvName).text = SharedResources.mSelectedEmailSyncModel.receiverName
        findViewById<TextView>(R.id.tvOtherName).text = SharedResources.mSelectedEmailSyncModel.otherName
        findViewById<EditText>(R.id.tvscannedText).setText(SharedResources.mSelectedEmailSyncModel.scanText)
    }

    override fun onDestroy() {
        realmObject?.close()
        super.onDestroy()
    }

    override fun onClick(v: View?) {

        when(v!!.id){
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_search -> {
                var mDialog = AlertDialog.Builder(this).create()
                var inflater = getLayoutInflater()
                // The transparent window background lets only mailbox_layout's own drawing show
                // around the dialog content.
                mDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                var dialogView : View = inflater.inflate(R.layout.mailbox_layout,null)
                // With cancel disabled, the dialog can be closed only through its Cancel or OK
                // buttons.
                mDialog.setCancelable(false)
                var mMailboxET : EditText = dialogView.findViewById(R.id.mailboxET)
                var btnODone = dialogView.findViewById<Button>(R.id.btnOK)
                var btnOCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                btnOCancel.setOnClickListener {
                    mDialog!!.dismiss()
                }
                btnODone.setOnClickListener{
                    // Dismissing first closes the dialog on both the found and the not-found
                    // branch.
                    mDialog!!.dismiss()
                    // The typed text is passed untrimmed, and a null result selects the error
                    // branch below.
                    var mContactModel = getContactForMailboxNumber(mMailboxET.text.toString())
                    if(mContactModel != null){
                        findViewById<TextView>(R.id.tvName).text = mContactModel!!.name
                        findViewById<TextView>(R.id.tvOtherName).text = mContactModel!!.otherNamesET.toString()
                        mSelectedContactsModel = mContactModel
                        // The persisted record is fetched by the shared model's emailId, so the
                        // write below targets the stored row.
                        var mModel = mRealmManager!!.getSyncEmailForEmailID(SharedResources.mSelectedEmailSyncModel.emailId)
                        // Realm writes must run inside a transaction, and the five fields commit
                        // together. For example, mailbox "12" matching a contact with mailboxNum
                        // 12 stores mailBoxID "12", copies that contact's email and names, and
                        // sets isProcessed to true.
                        realmObject!!.executeTransaction {
                            mModel!!.toEmail = mSelectedContactsModel!!.emailId
                            mModel!!.receiverName = mSelectedContactsModel!!.name
                            mModel!!.otherName = mSelectedContactsModel!!.otherNamesET
                            mModel!!.isProcessed = true
                            mModel!!.mailBoxID = mSelectedContactsModel!!.mailboxNum.toString()
                        }
                    } else{
                        SharedResources.showErrorDialog(this,"Mailbox num does not exist.")
                    }
                }

                mDialog.setView(dialogView)
                mDialog.show()
            }
        }
    }

    /**
     * Delegates to RealmManager.getContactForMailboxNum, so it depends on onCreate having created
     * mRealmManager.
     */
    private fun getContactForMailboxNumber(mailboxNum : String) : ContactsModel?{

        return mRealmManager!!.getContactForMailboxNum(mailboxNum)
    }
}
