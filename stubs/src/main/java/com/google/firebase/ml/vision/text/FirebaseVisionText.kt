// Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionText (Firebase ML Kit), which is not
// served here: the recognised text and its blocks.
package com.google.firebase.ml.vision.text

class FirebaseVisionText(val text: String, val textBlocks: List<TextBlock>) {

    class TextBlock(val text: String)
}
