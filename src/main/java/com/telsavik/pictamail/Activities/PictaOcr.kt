/*
 * Lets the user pick an image, shows it, and runs on-device Firebase ML text recognition on the
 * shown bitmap. selectImage opens a chooser with request code 1, and onActivityResult puts the
 * picked image into imageView. startRecognizing reads the bitmap back from imageView and disables
 * the triggering view until the recognition task completes. The result goes to processResultText,
 * which toasts whether "mailroom" appears, appends each block to editText and then highlights a
 * fixed phrase through setHighLightedText.
 */
package com.telsavik.pictamail.Activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.telsavik.pictamail.R
import java.util.Locale

class PictaOcr : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picta_ocr)
    }

    fun selectImage(v: View) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Request code 1 is the value onActivityResult checks, so the two must stay equal or the
        // picked image is never shown.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser returns a different resultCode, so the image already shown is left
        // as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val imageView = findViewById<ImageView>(R.id.imageView)
            imageView.setImageURI(data!!.data)
        }
    }

    fun startRecognizing(v: View) {
        // A null drawable means no image has been picked yet, so recognition is refused with a
        // toast instead.
        if (findViewById<ImageView>(R.id.imageView).drawable != null) {
            // The field is cleared first because processResultText appends block by block rather
            // than replacing the text.
            findViewById<EditText>(R.id.editText).setText("")
            // The view stays disabled until one of the two listeners runs, and both listeners
            // enable it again.
            v.isEnabled = false
            val imageDrawable = findViewById<ImageView>(R.id.imageView).drawable
            val bitmap = (imageDrawable as BitmapDrawable).bitmap
            val image = FirebaseVisionImage.fromBitmap(bitmap)
            val detector = FirebaseVision.getInstance()
                    .onDeviceTextRecognizer

            detector.processImage(image)
                    .addOnSuccessListener { texts ->
                        v.isEnabled = true
                        processResultText(texts)
                    }
                    .addOnFailureListener {
                        // Task failed with an exception
                        v.isEnabled = true
                        findViewById<EditText>(R.id.editText).setText("Failed")
                    }
        } else {
            Toast.makeText(this, "Select an Image First", Toast.LENGTH_LONG).show()
        }
    }

    fun setHighLightedText(tv: TextView, textToHighlight: String) {
        val fullText = tv.text.toString()
        var matchStart = fullText.indexOf(textToHighlight, 0)
        var wordToSpan: Spannable = SpannableString(tv.text)
        var searchFrom = 0
        // Each match moves searchFrom one character past its start, so overlapping matches are
        // found too: "aa" in "aaa" matches at 0 and then at 1. The loop ends when indexOf returns
        // -1 or searchFrom reaches the end of the text.
        while (searchFrom < fullText.length && matchStart != -1) {
            matchStart = fullText.indexOf(textToHighlight, searchFrom)
            if (matchStart == -1)
                break
            else {
                // set color here
                wordToSpan.setSpan(BackgroundColorSpan(Color.YELLOW), matchStart, matchStart + textToHighlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE)
            }
            searchFrom = matchStart + 1
        }
    }

    private fun processResultText(resultText: FirebaseVisionText) {
        if (resultText.textBlocks.size == 0) {
            findViewById<EditText>(R.id.editText).setText("No Text Found")
            return
        }
        // Lowercasing first lets any casing of "mailroom" count, and the outcome is only reported
        // as a toast.
        if (resultText.text.lowercase(Locale.getDefault()).contains("mailroom")) {
            resultText.text.lowercase(Locale.getDefault()).filter { it -> "mailroom".contains(it, ignoreCase = true) }.toString()
            Toast.makeText(this, "Found", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Not Found", Toast.LENGTH_SHORT).show()
        }
        // Each block is lowercased and appended as dash, index and text plus a blank line, so a
        // first block "Hello" becomes " - 0  hello".
        for ((index, block) in resultText.textBlocks.withIndex()) {
            val blockText = block.text.lowercase(Locale.getDefault())

            findViewById<EditText>(R.id.editText).append(
                    " - " + index + "  " + blockText + "\n\n")

        }
        // The phrase is lowercase because the blocks were lowercased above and indexOf is
        // case-sensitive. A phrase split across two blocks is broken up by the appended separator
        // and so does not match.
        setHighLightedText(findViewById<EditText>(R.id.editText), "the mailroom more")
    }
}
