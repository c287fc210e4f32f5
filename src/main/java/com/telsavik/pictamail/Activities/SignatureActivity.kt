/*
 * Shows a drawing surface for a signature and returns it to the calling activity as a Base64 PNG
 * string. onCreate adds a SignatureView to signature_ly and routes three views to one click
 * handler. Clear empties the drawing, save encodes the bitmap into the "result" extra with
 * RESULT_OK and finishes, and back goes through onBackPressed.
 */
package com.telsavik.pictamail.Activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import com.telsavik.pictamail.Utility.SignatureView

class SignatureActivity : AppCompatActivity(), View.OnClickListener {

    var sigView:SignatureView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        // The drawing view is built in code and added to signature_ly, so the layout file itself
        // holds no signature view.
        sigView = SignatureView(this)

        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        findViewById<ConstraintLayout>(R.id.signature_ly).addView(sigView , params)

        findViewById<Button>(R.id.clearBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.saveLy).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }


    override fun onClick(view: View?) {
            // Each of clearBtn, saveLy and iv_back is told apart here by its id.
            when(view!!.id){
                R.id.clearBtn -> {
                    sigView!!.clear()
                }
                R.id.saveLy-> {
                    val signatureBitmap: Bitmap? = sigView!!.getSignatureBitmap()
                    // With no bitmap the activity stays open behind an error dialog and no result
                    // is set.
                    if(signatureBitmap == null){
                        SharedResources.showErrorDialog(this, "Cannot proceed without signature.")
                        return
                    }
                    val returnIntent = Intent()
                    // The caller reads the signature as a string from the "result" extra.
                    returnIntent.putExtra("result",UtilMethods.encodeBase64PNG(signatureBitmap).toString())
                    setResult(RESULT_OK,returnIntent)
                    finish()
                }
                R.id.iv_back->{
                    onBackPressed()
                }
            }
    }
}
