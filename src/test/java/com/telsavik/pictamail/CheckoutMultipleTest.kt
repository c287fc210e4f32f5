/*
 * Tests the screen for checking out several packages of one mailbox. CheckOutActivity's multiple
 * button supplies the intent that opens it. The search field picks the mailbox, taps toggle the
 * row checkboxes, and submitSig sends the checked rows through one signature. The list starts
 * empty and is refilled from the stored rows each time the search text is set.
 */
package com.telsavik.pictamail

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.telsavik.pictamail.Activities.CheckOutActivity
import com.telsavik.pictamail.Activities.CheckoutMultiple
import com.telsavik.pictamail.Desk.rows
import com.telsavik.pictamail.Desk.sign
import com.telsavik.pictamail.Desk.signature
import com.telsavik.pictamail.Desk.storeItem
import com.telsavik.pictamail.Desk.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutMultipleTest {
    @Test
    fun mailboxListsItsPackagesAndOnlyTheSelectedAreCheckedOut() {
        storeItem(0, SharedResources.isPackage, "101", "Jane Doe")
        storeItem(1, SharedResources.isPackage, "101", "Jane Doe", "Large")
        storeItem(2, SharedResources.isLetter, "101", "Jane Doe")
        storeItem(3, SharedResources.isPackage, "102", "John Roe")
        val checkOut = Robolectric.buildActivity(CheckOutActivity::class.java).setup().get()
        checkOut.findViewById<View>(R.id.iv_multiple).performClick()
        // The screen is built from the intent CheckOutActivity started, so the extras that
        // activity set reach it.
        val intent = shadowOf(checkOut).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(CheckoutMultiple::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages)
        assertEquals(0, rows(rv).size)

        activity.findViewById<TextInputEditText>(R.id.searchtf).setText("101")
        // Only the packages of mailbox 101 appear; the letter, id 2, and John Roe's package, id 3,
        // do not.
        assertEquals(listOf("REF0", "REF1"), rows(rv).map { it.last() })
        activity.findViewById<View>(R.id.submitSig).performClick()
        // Nothing is checked yet, so submitting starts no signature request.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        // Clicks a row, lays the list out again so the checkboxes are rebound, and returns each
        // row's checked state.
        fun tap(row: Int): List<Boolean> {
            rv.getChildAt(row).performClick()
            rows(rv)
            return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.statusImageCB).isChecked }
        }
        assertEquals(listOf(true, false), tap(0))
        assertEquals(listOf(true, true), tap(1))
        // A second tap on row 0 clears it, leaving only row 1 (REF1) selected.
        assertEquals(listOf(false, true), tap(0))

        activity.findViewById<View>(R.id.submitSig).performClick()
        sign(activity, signature)
        assertEquals(listOf(false, true, false, false), (0..3).map { stored(it).checkOutStatus })
        assertEquals(signature, stored(1).signImage)

        // Setting the text again reloads the list, which no longer holds the checked-out REF1.
        activity.findViewById<TextInputEditText>(R.id.searchtf).setText("101")
        assertEquals(listOf("REF0"), rows(rv).map { it.last() })
        assertEquals(listOf(true), tap(0))
        activity.findViewById<View>(R.id.submitSig).performClick()
        sign(activity, "second")
        // Only id 0 takes the new signature; id 1 keeps the first.
        assertEquals(listOf("second", signature), (0..1).map { stored(it).signImage })
    }
}
