/*
 * Runs the PictaOcr screen end to end on rendered photos. image() writes a picture from Host.photo
 * and serves it at a content Uri through the shadow content resolver. recognise() taps select and
 * checks that a chooser wraps an image GET_CONTENT request. It then returns the Uri as the picked
 * result, taps recognise, and waits until the button is enabled again before reading the text
 * field. The tests check the numbered lower-cased block listing, the Found or Not Found toast and
 * the highlighted phrase, plus the prompt shown when no image is picked.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.EditText
import com.telsavik.pictamail.Activities.PictaOcr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictaOcrTest {
    private fun open(): PictaOcr {
        Host.device()
        val launch = Intent().setClassName(Host.app, PictaOcr::class.java.name)
        // The activity must be declared in the manifest so the explicit intent resolves.
        assertTrue(Host.app.packageManager.resolveActivity(launch, 0) != null)
        return Robolectric.buildActivity(PictaOcr::class.java, launch).setup().visible().get()
    }

    /** Picks [uri] in the app's pick intent, then recognises it and waits for the result. */
    private fun recognise(activity: PictaOcr, uri: Uri): String {
        activity.findViewById<View>(R.id.selectImageBtn).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val target = pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(target.action, target.type))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val button = activity.findViewById<View>(R.id.recognizeBtn)
        button.performClick()
        // The test treats the button becoming enabled again as the end of recognition, waiting up
        // to 60000 ms.
        Host.idle(60000) { button.isEnabled }
        return activity.findViewById<EditText>(R.id.editText).text.toString()
    }

    /** A gallery's content Uri serving a photo the test wrote (Robolectric's ImageDecoder reads no file descriptor, only a re-readable stream). */
    private fun image(id: Int, format: String, vararg lines: String): Uri {
        val file = File(Environment.getExternalStorageDirectory(), "photo$id.$format").apply { writeBytes(Host.photo(*lines, format = format)) }
        val uri = Uri.parse("content://gallery/images/$id")
        // The supplier re-reads the file on every open, so each reader gets a fresh stream from
        // the start.
        shadowOf(Host.app.contentResolver).registerInputStreamSupplier(uri) { file.readBytes().inputStream() }
        return uri
    }

    @Test
    fun pickedImageBlocksAreListedFoundToastedAndPhraseHighlighted() {
        val activity = open()
        val text = recognise(activity, image(1, "png", "PARCEL NOTICE", "", "", "Visit The Mailroom More often"))
        // The two empty lines split the photo into two blocks. Each is lower-cased, prefixed " - n
        // " and followed by a blank line.
        assertEquals(" - 0  parcel notice\n\n - 1  visit the mailroom more often\n\n", text)
        assertEquals("Found", ShadowToast.getTextOfLatestToast())
        val field = activity.findViewById<EditText>(R.id.editText).text as Spanned
        val spans = field.getSpans(0, field.length, BackgroundColorSpan::class.java)
        // Exactly one background span marks the phrase "the mailroom more", which is why the toast
        // reads Found. The second photo lacks the phrase and gets Not Found.
        assertEquals(listOf("the mailroom more"), spans.map { field.substring(field.getSpanStart(it), field.getSpanEnd(it)) })

        val other = recognise(activity, image(2, "jpg", "Front Desk Hours"))
        assertEquals(" - 0  front desk hours\n\n", other)
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recogniseWithoutImageAsksForOne() {
        val activity = open()
        activity.findViewById<View>(R.id.recognizeBtn).performClick()
        assertEquals("Select an Image First", ShadowToast.getTextOfLatestToast())
        // With no image picked, the button only toasts and leaves the text empty.
        assertEquals("", activity.findViewById<EditText>(R.id.editText).text.toString())
    }
}
