/*
 * Tests the check-out screens. Rows are seeded straight into Realm by Desk.storeItem, a check-out
 * screen is built, and a tap on one of its buttons or rows must start SignatureActivity for a
 * result. Desk.sign answers that request as the signature screen would. The tests then read each
 * row back with Desk.stored to check checkOutStatus, signImage and checkOutDate, and lay the list
 * out again with Desk.rows to see what is still shown. sign must follow the tap that started the
 * request, since it takes the newest request and fails unless that request targets
 * SignatureActivity.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalvalia.kotlin.UtilMethods
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.CheckOutActivity
import com.telsavik.pictamail.Activities.CheckOutLetterActivity
import com.telsavik.pictamail.Activities.CheckoutMultiple
import com.telsavik.pictamail.Activities.SignatureActivity
import com.telsavik.pictamail.Desk.rows
import com.telsavik.pictamail.Desk.sign
import com.telsavik.pictamail.Desk.signature
import com.telsavik.pictamail.Desk.storeItem
import com.telsavik.pictamail.Desk.stored
import com.telsavik.pictamail.Models.CheckInPackageModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The check-out desk's rows and signatures, for the check-out and history tests. */
object Desk {
    /** Stores a check-in row the way the check-in screens do, through RealmManager. */
    fun storeItem(
        id: Int, type: Int, mailbox: String, name: String, size: String = "Small",
        out: Boolean = false, outDate: String = "", sign: String = ""
    ) {
        // The row is built field by field from the arguments; fields not set here keep the model's
        // defaults.
        val m = CheckInPackageModel()
        m.packageId = id
        m.type = type
        // type and packageType get the same value, so a screen filtering on either field sees the
        // item.
        m.packageType = type
        m.checkOutStatus = out
        m.mailboxId = mailbox
        m.name = name
        m.email = name.lowercase().replace(' ', '.') + "@mailroom.test"
        // The id is appended to a fixed prefix: id 0 gives "555-000-000" and id 12 gives
        // "555-000-0012".
        m.phone = "555-000-00$id"
        // The check-in date is today, which the check-out list shows in its sixth column.
        m.checkInDate = UtilMethods.currentDate
        m.checkOutDate = outDate
        m.packageSize = size
        // References "REF0", "REF1" and so on are what the tests use to tell rows apart.
        m.referenceNo = "REF$id"
        m.signImage = sign
        RealmManager(Realm.getDefaultInstance()).insertPackageInCheckedInDb(m)
    }

    /** The shown rows of a list, each as its visible texts. */
    fun rows(rv: RecyclerView): List<List<String>> {
        // Idling first lets pending list updates reach the adapter before the layout below.
        Host.idle()
        val exactly = View.MeasureSpec.EXACTLY
        // An exact 1080 by 6000 layout gives the RecyclerView room to bind a child for every row
        // of these short lists, so childCount equals the number shown.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(6000, exactly))
        rv.layout(0, 0, 1080, 6000)
        // Each child becomes the list of its visible texts, in the order Host.texts returns them.
        return (0 until rv.childCount).map { Host.texts(rv.getChildAt(it)) }
    }

    /**
     * Throws if no row has this id, so a missing row fails the test at once.
     */
    fun stored(id: Int): CheckInPackageModel =
        RealmManager(Realm.getDefaultInstance()).getCheckInPackageForPackageId(id)!!

    /** Answers the SignatureActivity the activity started last as the signature screen does: OK with a Base64 PNG. */
    fun sign(activity: Activity, signature: String?) {
        // The newest for-result request; calling sign when no such request was started fails here.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignatureActivity::class.java.name, request.intent.component!!.className)
        // A null signature stands for a cancelled signing: RESULT_CANCELED with no data.
        if (signature == null) shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        else shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("result", signature))
        Host.idle()
    }

    /**
     * Lazy, so the PNG is drawn and encoded on first use and the same string is then compared
     * against signImage.
     */
    val signature: String by lazy { Base64.encodeToString(Host.photo("Jane Doe", format = "png"), Base64.DEFAULT) }
}

@RunWith(RobolectricTestRunner::class)
class CheckOutTest {
    /**
     * Sets the query without submitting it, waits until the adapter holds count items, then lays
     * out the list and returns its rows.
     */
    private fun search(activity: Activity, text: String, count: Int): List<List<String>> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages)
        activity.findViewById<SearchView>(R.id.search_view).setQuery(text, false)
        Host.idle(5000) { rv.adapter!!.itemCount == count }
        return rows(rv)
    }

    private fun packages(): CheckOutActivity {
        // Four rows: two open packages, one letter and one package already checked out; only ids 0
        // and 1 belong on the package check-out list.
        storeItem(0, SharedResources.isPackage, "101", "Jane Doe", "Large")
        storeItem(1, SharedResources.isPackage, "102", "John Roe")
        storeItem(2, SharedResources.isLetter, "101", "Jane Doe")
        storeItem(3, SharedResources.isPackage, "103", "Old Out", out = true)
        return Robolectric.buildActivity(CheckOutActivity::class.java).setup().get()
    }

    @Test
    fun listsPackagesSearchesChecksOutAllWithOneSignatureAndOpensMultiple() {
        val activity = packages()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages)
        val today = UtilMethods.currentDate
        // Columns are mailbox, name, size, phone, email, check-in date and reference, for ids 0
        // and 1 in insertion order.
        assertEquals(
            listOf(listOf("101", "Jane Doe", "Large", "555-000-000", "jane.doe@mailroom.test", today, "REF0"),
                listOf("102", "John Roe", "Small", "555-000-001", "john.roe@mailroom.test", today, "REF1")),
            rows(rv)
        )
        // "JOHN" finds John Roe, so name matching ignores case; "101" finds Jane Doe's package by
        // mailbox while her letter in the same mailbox stays hidden.
        assertEquals("John Roe", search(activity, "JOHN", 1)[0][1])
        assertEquals("Jane Doe", search(activity, "101", 1)[0][1])
        // An empty query brings both packages back before the check-out-all step.
        search(activity, "", 2)

        // Check-out-all asks for one signature and applies it to every listed package.
        activity.findViewById<View>(R.id.iv_checkOutAllPackages).performClick()
        sign(activity, signature)
        for (id in 0..1) {
            assertEquals(true, stored(id).checkOutStatus)
            assertEquals(signature, stored(id).signImage)
            assertEquals(today, stored(id).checkOutDate)
        }
        // The letter in mailbox 101 stays open although Jane Doe's package in that mailbox was
        // checked out.
        assertEquals(false, stored(2).checkOutStatus)
        assertEquals(0, rows(rv).size)

        activity.findViewById<View>(R.id.iv_multiple).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CheckoutMultiple::class.java.name, next.component!!.className)
        // The multiple screen is told through the "Type" extra which item type it handles.
        assertEquals(SharedResources.isPackage, next.getSerializableExtra("Type"))
    }

    @Test
    fun searchMatchingNothingShowsNoRows() {
        val activity = packages()
        // The helper returns rows only after the adapter count reaches zero, and layout also shows
        // no child.
        assertEquals(0, search(activity, "zz", 0).size)
    }

    @Test
    fun cancelledSignatureChecksOutNothing() {
        val activity = packages()
        activity.findViewById<View>(R.id.iv_checkOutAllPackages).performClick()
        // Cancelling must leave both listed packages open and unsigned.
        sign(activity, null)
        assertEquals(false, stored(0).checkOutStatus)
        assertEquals("", stored(1).signImage)
        assertEquals(2, rows(activity.findViewById(R.id.rv_checkOutPackages)).size)
    }

    @Test
    fun tappedLetterAloneIsCheckedOutThenAllTheRest() {
        storeItem(0, SharedResources.isLetter, "101", "Jane Doe")
        storeItem(1, SharedResources.isLetter, "102", "John Roe")
        storeItem(2, SharedResources.isLetter, "103", "Ann Poe")
        storeItem(3, SharedResources.isPackage, "101", "Jane Doe")
        val activity = Robolectric.buildActivity(CheckOutLetterActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages)
        // Only the three letters are listed, in insertion order; the package in mailbox 101 is
        // not.
        assertEquals(listOf("Jane Doe", "John Roe", "Ann Poe"), rows(rv).map { it[1] })

        // Tapping one row checks out only that letter, with its own signature.
        rv.getChildAt(1).performClick()
        sign(activity, signature)
        assertEquals(listOf(false, true, false), (0..2).map { stored(it).checkOutStatus })
        assertEquals(signature, stored(1).signImage)
        assertEquals(listOf("Jane Doe", "Ann Poe"), rows(rv).map { it[1] })

        // A cancelled check-out-all changes nothing, so checkoutbutton afterwards starts a fresh
        // request, which sign answers with "second".
        activity.findViewById<View>(R.id.iv_checkOutAllLetter).performClick()
        sign(activity, null)
        activity.findViewById<View>(R.id.checkoutbutton).performClick()
        sign(activity, "second")
        assertEquals(listOf(true, true, true, false), (0..3).map { stored(it).checkOutStatus })
        // The two remaining letters get "second" while John Roe keeps the first signature; the
        // package, id 3, stays open.
        assertEquals(listOf("second", signature, "second"), (0..2).map { stored(it).signImage })
        assertEquals(0, rows(rv).size)
    }
}
