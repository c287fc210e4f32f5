/*
 * Draws on SignatureActivity's pad with synthetic touch events. A pad that was cleared after
 * drawing must be refused with a dialog while the activity stays open. A fresh stroke must save
 * and finish with RESULT_OK and a Base64 PNG in the "result" extra, whose width equals the pad's.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.telsavik.pictamail.Activities.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SignatureTest {
    /**
     * The stroke goes down at (20, 10), moves to (60, 30) and (120, 60), and lifts at (120, 60). y
     * is always x / 2, and every event shares the same down time.
     */
    private fun stroke(view: View) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 120f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0))
        }
    }

    @Test
    fun strokeIsSavedAsBase64PngAndClearedPadIsRefused() {
        val activity = Robolectric.buildActivity(SignatureActivity::class.java).setup().visible().get()
        Host.idle()
        // The drawing view is the first child of signature_ly.
        val pad = activity.findViewById<ViewGroup>(R.id.signature_ly).getChildAt(0)
        val save = activity.findViewById<View>(R.id.saveLy)
        stroke(pad)
        activity.findViewById<View>(R.id.clearBtn).performClick()
        save.performClick()
        Host.idle()
        assertTrue(Host.dialogTexts().contains("Cannot proceed without signature."))
        assertFalse(activity.isFinishing)

        stroke(pad)
        save.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val png = Base64.decode(shadowOf(activity).resultIntent.getStringExtra("result"), Base64.DEFAULT)
        // Bytes 1 to 3 of every PNG file's signature are the ASCII letters PNG.
        assertEquals("PNG", String(png, 1, 3))
        // The JVM's ImageIO decodes the image, which checks the width outside Android's bitmap
        // code.
        assertEquals(pad.width, ImageIO.read(ByteArrayInputStream(png)).width)
        assertTrue(activity.isFinishing)
    }
}
