/*
 * Tests the checked-out history screen under Robolectric. history() seeds seven items through
 * storeItem: six checked-out packages and letters, and item 16, which is never checked out. It
 * then opens CheckedOutActivity. Each test drives the kind radio buttons, the search field, the
 * date-range picker, delete, export or a row tap, and checks the visible reference column, the
 * totals label, the Realm contents or the exported CSV. Item 16 never shows in the history list,
 * and it is the only row left after both kinds are deleted.
 */
package com.telsavik.pictamail

import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalvalia.kotlin.UtilMethods
import com.example.irisfbr.database.RealmManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.telsavik.pictamail.Activities.CheckedOutActivity
import com.telsavik.pictamail.Activities.HistoryDetailActivity
import com.telsavik.pictamail.Desk.rows
import com.telsavik.pictamail.Desk.signature
import com.telsavik.pictamail.Desk.storeItem
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val today = UtilMethods.currentDate
    /**
     * The L suffix keeps the arithmetic in Long: 40 * 86400000 is 3,456,000,000 ms, which is past
     * Int's maximum of about 2.147 billion. The result is 40 days ago, so a today-only range
     * leaves item 12 out. The pattern must give the same text as today's stored dates, because the
     * export rows compare against both strings.
     */
    private val earlier = SimpleDateFormat("dd-MMM-yyy").format(Date(System.currentTimeMillis() - 40 * 86400000L))

    /**
     * Only item 10 carries a signature, and it is the first row, which the detail test taps. Item
     * 12 is the only package with the older check-out date and the only Large one. Items 14 and 15
     * are letters with no size given. Item 16 has no out flag.
     */
    private fun history(): CheckedOutActivity {
        storeItem(10, SharedResources.isPackage, "101", "Jane Doe", "Small", true, today, signature)
        storeItem(11, SharedResources.isPackage, "101", "Jane Doe", "Small", true, today)
        storeItem(12, SharedResources.isPackage, "101", "Jane Doe", "Large", true, earlier)
        storeItem(13, SharedResources.isPackage, "102", "John Roe", "Medium", true, today)
        storeItem(14, SharedResources.isLetter, "101", "Jane Doe", out = true, outDate = today)
        storeItem(15, SharedResources.isLetter, "102", "John Roe", out = true, outDate = today)
        storeItem(16, SharedResources.isPackage, "101", "Jane Doe")
        // setup() runs the create, start and resume steps, so the list is already loaded when the
        // helpers read it.
        return Robolectric.buildActivity(CheckedOutActivity::class.java).setup().get()
    }

    /**
     * rows() comes from Desk. Only the last text of each row is kept, which the assertions expect
     * to be the REFnn reference.
     */
    private fun CheckedOutActivity.refs() = rows(findViewById(R.id.rv_checkOutPackages)).map { it.last() }
    private fun CheckedOutActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun CheckedOutActivity.search(text: String) = findViewById<SearchView>(R.id.search_view).setQuery(text, false)
    private fun CheckedOutActivity.total() = findViewById<TextView>(R.id.totalLbl).text.toString()

    @Test
    fun packagesByDefaultLettersByRadioEachSearchable() {
        val activity = history()
        assertEquals(listOf("REF10", "REF11", "REF12", "REF13"), activity.refs())
        activity.click(R.id.radioBtnLtr)
        assertEquals(listOf("REF14", "REF15"), activity.refs())
        // The lower-case query matches a capitalised name, so the search ignores case.
        activity.search("john")
        assertEquals(listOf("REF15"), activity.refs())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.range_ly).visibility)
        activity.click(R.id.radioBtnPkg)
        // Switching back to packages lists all four again, so the earlier letter query does not
        // narrow the new list.
        assertEquals(listOf("REF10", "REF11", "REF12", "REF13"), activity.refs())
    }

    @Test
    fun searchShowsSizeTotalsAndDateRangeNarrowsByCheckOutDate() {
        val activity = history()
        activity.search("zz")
        assertEquals(emptyList<String>(), activity.refs())
        // With no matches the list is empty and every size count reads 0.
        assertEquals("Total :   S : 0   M : 0   L : 0", activity.total())
        activity.search("jane")
        assertEquals(listOf("REF10", "REF11", "REF12"), activity.refs())
        // The "jane" search keeps items 10, 11 and 12: two Small and one Large, hence S 2, M 0, L
        // 1.
        assertEquals("Total :   S : 2   M : 0   L : 1", activity.total())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.range_ly).visibility)

        activity.click(R.id.iv_range)
        Host.idle()
        // single() requires exactly one date-picker fragment after the range icon is tapped.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().single()
        val day = MaterialDatePicker.todayInUtcMilliseconds()
        // The calendar's day cells are GridView items holding UTC midnight millis. Only the month
        // grid that contains today is searched for today's cell.
        val grid = views(picker.dialog!!.window!!.decorView).filterIsInstance<GridView>()
            .first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == day } }
        val position = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == day }
        // Tapping the same day twice sets both the start and the end of the range to today.
        repeat(2) { grid.performItemClick(null, position, 0) }
        picker.dialog!!.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        Host.idle()
        // The range keeps only rows checked out today. Item 12's earlier date drops it, and with
        // it the Large count goes to 0.
        assertEquals(listOf("REF10", "REF11"), activity.refs())
        assertEquals("Total :   S : 2   M : 0   L : 0", activity.total())
        assertEquals("From : $today   To :   $today", activity.findViewById<TextView>(R.id.tv_range).text.toString())
    }

    /**
     * Flattens the view tree depth-first, with each parent before its children, so the dialog's
     * GridViews can be found.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun deleteRemovesOnlyTheShownKindsHistory() {
        val activity = history()
        // Reads the same default Realm that the activity writes, so the deletes can be checked in
        // storage.
        val manager = RealmManager(Realm.getDefaultInstance())
        activity.click(R.id.radioBtnLtr)
        activity.click(R.id.iv_delete)
        assertEquals(emptyList<String>(), activity.refs())
        assertEquals(0, manager.getCheckedOutLettersWithoutImages().size)
        // Deleting while letters are shown removes both letters and leaves all four checked-out
        // packages.
        assertEquals(4, manager.getCheckedOutHistoryPackagesWithoutImages().size)
        activity.click(R.id.radioBtnPkg)
        activity.click(R.id.iv_delete)
        assertEquals(emptyList<String>(), activity.refs())
        assertEquals(0, manager.getCheckedOutPackages().size)
        // After the package delete, only item 16, which is still checked in, remains.
        assertEquals(1, manager.getCheckInPackages(SharedResources.isPackage).size)
    }

    @Test
    fun exportWritesOneCsvRowPerItemIntoDocuments() {
        Host.device()
        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        // mkdirs makes sure the public Documents directory exists before the export writes into
        // it.
        documents.mkdirs()
        val activity = history()
        activity.click(R.id.iv_export)
        // Column five is today in every row. Column six is the date passed to storeItem, so item
        // 12 shows the earlier date. Letters export Small even though storeItem got no size for
        // them.
        assertEquals(
            listOf("101,Jane Doe,jane.doe@mailroom.test,555-000-0010,$today,$today,Small",
                "101,Jane Doe,jane.doe@mailroom.test,555-000-0011,$today,$today,Small",
                "101,Jane Doe,jane.doe@mailroom.test,555-000-0012,$today,$earlier,Large",
                "102,John Roe,john.roe@mailroom.test,555-000-0013,$today,$today,Medium"),
            File(documents, "PictamailPackageHistoryExport.csv").readLines()
        )
        assertTrue(Host.dialogTexts().any { it.contains("Named : PictamailPackageHistoryExport.csv") })
        activity.click(R.id.radioBtnLtr)
        activity.click(R.id.iv_export)
        assertEquals(
            listOf("101,Jane Doe,jane.doe@mailroom.test,555-000-0014,$today,$today,Small",
                "102,John Roe,john.roe@mailroom.test,555-000-0015,$today,$today,Small"),
            File(documents, "PictamailLetterHistoryExport.csv").readLines()
        )
    }

    @Test
    fun rowOpensDetailWithSignatureNameAndEmail() {
        val activity = history()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages)
        // The result of rows is discarded. The call comes before the tap on child 0, which is item
        // 10, the signed row.
        rows(rv)
        rv.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, intent).setup().get()
        val image = (detail.findViewById<ImageView>(R.id.signImage).drawable as BitmapDrawable).bitmap
        // The stored signature decodes to a bitmap 900 pixels wide, shown in the detail screen's
        // signImage.
        assertEquals(900, image.width)
        assertEquals("Jane Doe", detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("jane.doe@mailroom.test", detail.findViewById<TextView>(R.id.tvEmail).text.toString())
    }
}
