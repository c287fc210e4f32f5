// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImage (Firebase ML Kit), which is
// not served here: it holds the bitmap to recognise.
package com.google.firebase.ml.vision.common

import android.graphics.Bitmap

class FirebaseVisionImage private constructor(val bitmap: Bitmap) {

    companion object {
        fun fromBitmap(bitmap: Bitmap): FirebaseVisionImage = FirebaseVisionImage(bitmap)
    }
}
