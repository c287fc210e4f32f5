// Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer (Firebase ML Kit),
// which is not served here. It writes the bitmap to a temporary PNG, runs Debian's
// `tesseract <file> stdout` on a background thread and completes the Task on the main thread.
// Blocks are the runs of text between blank lines; a block's text is its non-empty lines.
package com.google.firebase.ml.vision.text

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FirebaseVisionTextRecognizer internal constructor() {

    fun processImage(image: FirebaseVisionImage): Task<FirebaseVisionText> {
        val source = TaskCompletionSource<FirebaseVisionText>()
        val mainHandler = Handler(Looper.getMainLooper())
        val file = File.createTempFile("ocr", ".png")
        FileOutputStream(file).use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Thread {
            try {
                val process = ProcessBuilder("/usr/bin/tesseract", file.path, "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
                val output = process.inputStream.bufferedReader().readText()
                val exitCode = process.waitFor()
                if (exitCode != 0) throw IOException("tesseract exited with code $exitCode")
                val result = toVisionText(output)
                mainHandler.post { source.setResult(result) }
            } catch (e: Exception) {
                mainHandler.post { source.setException(e) }
            } finally {
                file.delete()
            }
        }.start()
        return source.task
    }

    private fun toVisionText(output: String): FirebaseVisionText {
        val blocks = ArrayList<FirebaseVisionText.TextBlock>()
        val lines = ArrayList<String>()
        for (line in output.lines() + "") {
            if (line.isBlank()) {
                if (lines.isNotEmpty()) blocks.add(FirebaseVisionText.TextBlock(lines.joinToString("\n")))
                lines.clear()
            } else {
                lines.add(line.trimEnd())
            }
        }
        return FirebaseVisionText(blocks.joinToString("\n") { it.text }, blocks)
    }
}
