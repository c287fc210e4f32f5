/*
 * Shows the name, email and signature stored for one checked-out item. The item is chosen by the
 * packageId of SharedResources.mSelectedHistoryModel, reloaded through RealmManager and copied out
 * of Realm, so the screen shows the database record rather than the shared object.
 */
package com.telsavik.pictamail.Activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources

import io.realm.Realm

class HistoryDetailActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * Opened in onCreate and closed in onDestroy.
     */
    var realmObject: Realm? = null
    var mRealmManager: RealmManager? = null
    var mSelectedHistoryModel: CheckInPackageModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)

        realmObject = Realm.getDefaultInstance()
        mRealmManager = RealmManager(realmObject!!)

        // SharedResources.mSelectedHistoryModel must be set before this activity starts; only its
        // packageId is read.
        mSelectedHistoryModel = realmObject!!.copyFromRealm(mRealmManager!!.getCheckedOutPackageForId(SharedResources.mSelectedHistoryModel.packageId))

        // signImage holds the signature as Base64 text; decodeByteArray returns null when the
        // bytes are not a decodable image, and setImageBitmap(null) leaves the view empty.
        var imageData = Base64.decode(mSelectedHistoryModel!!.signImage, Base64.DEFAULT)
        var bitmap: Bitmap? = BitmapFactory.decodeByteArray(imageData,0, imageData.size)
        findViewById<ImageView>(R.id.signImage).setImageBitmap(bitmap)


        findViewById<TextView>(R.id.tvName).text = mSelectedHistoryModel!!.name
        findViewById<TextView>(R.id.tvEmail).text = mSelectedHistoryModel!!.email

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // Balances the getDefaultInstance call made in onCreate.
        realmObject?.close()
        super.onDestroy()
    }
}
