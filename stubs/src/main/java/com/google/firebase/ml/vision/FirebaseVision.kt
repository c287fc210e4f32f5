// Stand-in for com.google.firebase.ml.vision.FirebaseVision (Firebase ML Kit), which is not served
// here. It hands out the recogniser in FirebaseVisionTextRecognizer.kt, which runs Debian's tesseract.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer

class FirebaseVision private constructor() {

    // The app reads the recogniser both as a property and through its getter, as Java allows; the
    // property's JVM name keeps the two from clashing.
    val onDeviceTextRecognizer: FirebaseVisionTextRecognizer
        @JvmName("onDeviceTextRecognizer") get() = FirebaseVisionTextRecognizer()

    fun getOnDeviceTextRecognizer(): FirebaseVisionTextRecognizer = onDeviceTextRecognizer

    companion object {
        private val instance = FirebaseVision()

        fun getInstance(): FirebaseVision = instance
    }
}
