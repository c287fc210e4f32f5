/*
 * Shows one auto-synced package record taken from SharedResources.mSelectedAutoPackageSyncModel:
 * its attachment image, receiver name, other name and scanned text. A default Realm instance
 * opened in onCreate and closed in onDestroy backs a RealmManager used for lookups. The search
 * icon opens a dialog that asks for a mailbox number. On OK the matching contact's name fields
 * replace the labels, and the stored package record with the same emailId gets the contact's
 * email, names, mailbox number and phone number and is marked processed. A number with no contact
 * shows an error dialog.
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

class AutoPackageDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The manager wraps the same Realm kept in realmObject, so its queries and the transaction on
     * OK share one instance.
     */
    var mRealmManager : RealmManager? = null
    var realmObject : Realm? = null
    var mSelectedContactsModel : ContactsModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_detail)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)

        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)
        // decodeFile treats attachmentImage as a file path and yields null if it cannot decode it;
        // that result goes straight to the ImageView.
        var mBitmap = BitmapFactory.decodeFile(SharedResources.mSelectedAutoPackageSyncModel.attachmentImage)
        findViewById<ImageView>(R.id.letterImage).setImageBitmap(mBitmap)
        findViewById<TextView>(R.id.tvName).text = SharedResources.mSelectedAutoPackageSyncModel.receiverName
        findViewById<TextView>(R.id.tvOtherName).text = SharedResources.mSelectedAutoPackageSyncModel.otherName
        findViewById<EditText>(R.id.tvscannedText).setText(SharedResources.mSelectedAutoPackageSyncModel.scanText)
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
                // With the window background cleared, only the inflated layout's own background is
                // visible.
                mDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                var dialogView : View = inflater.inflate(R.layout.mailbox_layout,null)
                // A non-cancelable dialog closes only through its two buttons, not by back press
                // or an outside touch.
                mDialog.setCancelable(false)
                var mMailboxET : EditText = dialogView.findViewById(R.id.mailboxET)
                var btnODone = dialogView.findViewById<Button>(R.id.btnOK)
                var btnOCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                btnOCancel.setOnClickListener {
                    mDialog!!.dismiss()
                }
                btnODone.setOnClickListener{
                    // The dialog is closed before the lookup, so it disappears whether or not a
                    // contact is found.
                    mDialog!!.dismiss()
                    // The raw text from the field is used as the mailbox key; a null result leads
                    // to the error dialog.
                    var mContactModel = getContactForMailboxNumber(mMailboxET.text.toString())
                    if(mContactModel != null){
                        findViewById<TextView>(R.id.tvName).text = mContactModel!!.name
                        findViewById<TextView>(R.id.tvOtherName).text = mContactModel!!.otherNamesET.toString()
                        mSelectedContactsModel = mContactModel
                        // The stored package row is found by the shared model's emailId so the
                        // update below lands on the persisted record.
                        var mModel = mRealmManager!!.getAutoPackgeForEmailID(SharedResources.mSelectedAutoPackageSyncModel.emailId)
                        // Realm allows changes to stored objects only inside a transaction, and
                        // all six assignments commit together. For example, mailbox "7" matching a
                        // contact with mailboxNum 7 stores mailBoxID "7" plus that contact's
                        // email, names and phone, and sets isProcessed to true.
                        realmObject!!.executeTransaction {
                            mModel!!.toEmail = mSelectedContactsModel!!.emailId
                            mModel!!.receiverName = mSelectedContactsModel!!.name
                            mModel!!.otherName = mSelectedContactsModel!!.otherNamesET
                            mModel!!.mailBoxID = mSelectedContactsModel!!.mailboxNum.toString()
                            mModel!!.phoneNum = mSelectedContactsModel!!.phoneNum
                            mModel!!.isProcessed = true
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
     * Forwards to RealmManager.getContactForMailboxNum and returns its nullable result, so it can
     * only run after onCreate has set mRealmManager.
     */
    private fun getContactForMailboxNumber(mailboxNum : String) : ContactsModel?{

        return mRealmManager!!.getContactForMailboxNum(mailboxNum)
    }
}
