/*
 * Shows an about screen with the installed version name prefixed by "V ", and returns to the
 * previous screen when the back icon is tapped.
 */
package com.telsavik.pictamail.Activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.telsavik.pictamail.R

class About : AppCompatActivity() , View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TextView>(R.id.tv_app_version).text = "V " + getAppVersionName()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    fun getAppVersionName(): String {
        // Flags 0 asks for no extra package details, since only versionName of this app's own
        // package is read.
        return packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }

        }
    }


}
