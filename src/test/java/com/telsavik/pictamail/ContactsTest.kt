/*
 * Tests ContactImportActivity, the contact list screen. Contacts seeded through RealmManager are
 * shown in mailbox order and filtered by the search view. The add and edit dialogs validate their
 * fields before storing, and deletions go through a confirmation. After changes the test reads
 * PictamailExport.csv from external storage, where the screen writes one line per contact, and it
 * feeds CSV files back through the picker to check import parsing. The helpers lay the list out at
 * a fixed size before reading child views, and yes and fill idle after their clicks so the list
 * and database have caught up before the assertions.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Models.ContactsModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * Lazy, so one RealmManager serves every call within a test.
     */
    private val manager by lazy { RealmManager(Realm.getDefaultInstance()) }
    /**
     * The export file at the root of external storage, read back line by line by the tests.
     */
    private val exported get() = File(Environment.getExternalStorageDirectory(), "PictamailExport.csv")

    private fun contact(box: Int, name: String) =
        ContactsModel(box, name, "555-123-00$box", "${name.substringBefore(' ').lowercase()}@mailroom.test", "$name Co")

    private fun launch(vararg contacts: ContactsModel): ContactImportActivity {
        Host.device()
        contacts.forEach { manager.insertOrUpdateContactInDb(it) }
        return Robolectric.buildActivity(ContactImportActivity::class.java).setup().get()
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_contacts)
        // An exact 1080 by 1920 layout makes the RecyclerView bind its children, so childCount
        // reflects the rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun boxes(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.tv_mailbox_num).text.toString() }

    private fun yes() {
        // Presses the positive button of the newest AlertDialog, the confirmation used by
        // delete-all and by export.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    private fun fill(form: Dialog, vararg fields: String) {
        // zip stops at the shorter list, so fields not given keep what the form already holds;
        // passing only a name changes just the name.
        listOf(R.id.nameET, R.id.mailboxET, R.id.emailET, R.id.phoneET, R.id.companyNameET).zip(fields)
            .forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }
        form.findViewById<View>(R.id.btnPositive).performClick()
        Host.idle()
    }

    @Test
    fun listIsSortedByMailboxAndSearchMatchesNameOrMailbox() {
        // Contacts are inserted as 30, 10, 20, so the sorted order asserted below comes from the
        // screen.
        val activity = launch(contact(30, "Zed Roe"), contact(10, "Jane Doe"), contact(20, "John Roe"))
        assertEquals(listOf("10", "20", "30"), boxes(activity))
        val search = activity.findViewById<SearchView>(R.id.search_view)
        search.setQuery("roe", false)
        Host.idle { boxes(activity).size == 2 }
        assertEquals(listOf("20", "30"), boxes(activity))
        // "1" matches only box 10, although every phone number contains a 1, so the search looks
        // at name and mailbox but not at phone.
        search.setQuery("1", false)
        Host.idle { boxes(activity).size == 1 }
        assertEquals(listOf("10"), boxes(activity))
    }

    @Test
    fun addEditAndDeleteStoreTheContactsAndExport() {
        val activity = launch(contact(10, "Jane Doe"))
        activity.findViewById<View>(R.id.iv_add_contact).performClick()
        fill(ShadowDialog.getLatestDialog(), "Ann Lee", "5", "ann@mailroom.test", "555-123-4567", "Lee Ltd")
        // Ann Lee's box 5 sorts ahead of 10.
        assertEquals(listOf("5", "10"), boxes(activity))
        // Adding a contact rewrites the export, one line per contact in mailbox order, with
        // mailbox, name, phone, email and company.
        assertEquals(listOf("5,Ann Lee,555-123-4567,ann@mailroom.test,Lee Ltd", "10,Jane Doe,555-123-0010,jane@mailroom.test,Jane Doe Co"),
            exported.readLines())

        // After sorting, row 1 is Jane Doe, and the edit form opens with her stored values.
        rows(activity)[1].findViewById<View>(R.id.imgv_edit).performClick()
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("jane@mailroom.test", edit.findViewById<EditText>(R.id.emailET).text.toString())
        fill(edit, "Jane Smith")
        assertEquals("Jane Smith", manager.getContactForMailboxNum("10")!!.name)
        assertEquals("10,Jane Smith,555-123-0010,jane@mailroom.test,Jane Doe Co", exported.readLines()[1])

        rows(activity)[0].findViewById<View>(R.id.imgv_delete).performClick()
        // A single deletion is confirmed through a custom dialog with btn_ok, while delete-all
        // uses an AlertDialog.
        Host.dialogWith("Are you sure you want to delete").findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(listOf("10"), boxes(activity))
        assertEquals(listOf(10), manager.getContactsFromDB().map { it.mailboxNum })

        activity.findViewById<View>(R.id.iv_deleteAll).performClick()
        yes()
        assertEquals(emptyList<String>(), boxes(activity))
        assertEquals(0, manager.getContactsFromDB().size)
    }

    @Test
    fun addAndEditFormsShowEachValidationErrorAndStoreNothing() {
        val activity = launch(contact(10, "Jane Doe"))
        val cases = listOf(
            listOf(" ", "5", "ann@mailroom.test", "555-123-4567") to "Please provide valid name.",
            listOf("Ann", "0", "ann@mailroom.test", "555-123-4567") to "Please provide mailbox number.",
            listOf("Ann", "", "ann@mailroom.test", "555-123-4567") to "Please provide mailbox number.",
            listOf("Ann", "5", "ann@mailroom", "555-123-4567") to "Please provide valid email.",
            listOf("Ann", "5", "ann@mailroom.test", "5551234567") to "Please provide valid phone number."
        )
        // Runs every case once in the add form and once in Jane Doe's edit form.
        for (form in listOf(R.id.iv_add_contact, R.id.imgv_edit)) {
            (if (form == R.id.imgv_edit) rows(activity)[0] else activity.window.decorView).findViewById<View>(form).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            for ((fields, error) in cases) {
                fill(dialog, *fields.toTypedArray())
                assertTrue(error, Host.dialogTexts().contains(error))
                // Each error dialog is closed while the form stays open for the next case.
                Host.dialogWith(error).findViewById<View>(R.id.btn_ok).performClick()
            }
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(R.id.btnNegative).performClick()
        }
        // No case stored or changed a contact, and the export file was never written.
        assertEquals(listOf("Jane Doe"), manager.getContactsFromDB().map { it.name })
        assertFalse(exported.exists())
    }

    @Test
    fun importStoresFiveFieldRowsAndARowWithOtherCountRejectsTheFile() {
        val activity = launch()
        // The CSV is written to the app cache and returned as a file Uri, as if it had been chosen
        // in the picker.
        val csv = File(Host.app.cacheDir, "contacts.csv")
        fun import(vararg lines: String) {
            csv.writeText(lines.joinToString("\n"))
            activity.findViewById<View>(R.id.iv_import).performClick()
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            // The picker is a chooser whose wrapped intent is ACTION_GET_CONTENT.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
            Host.idle()
        }
        import("7,Bob Ray,555-123-4567,bob@mailroom.test,Ray Co", "8,Cy Poe,555-123-4568,cy@mailroom.test")
        assertTrue(Host.dialogTexts().any { it.contains("Please check contact with Mailbox num 8.") })
        assertEquals(0, manager.getContactsFromDB().size)
        import("Mailbox,Name,Phone,Email,Other names", "7,Bob Ray,555-123-4567,bob@mailroom.test,Ray Co")
        assertTrue(Host.dialogTexts().any { it.contains("For input string: \"Mailbox\"") })
        assertEquals(0, manager.getContactsFromDB().size)
        import("9,\"Fox, Di\",555-123-4569,di@mailroom.test,\"Fox Inc\"", "7 , Bob Ray , 555-123-4567 , bob@mailroom.test , Ray Co")
        assertEquals(listOf("7", "9"), boxes(activity))
        assertEquals("bob@mailroom.test", manager.getContactForMailboxNum("7")!!.emailId)
        assertEquals("Fox, Di", manager.getContactForMailboxNum("9")!!.name)
    }

    @Test
    fun exportAfterAllFilesAccessIsGrantedWritesFiveFieldsARow() {
        // The second contact's company contains a comma, which the export must quote.
        val activity = launch(contact(20, "John Roe"), contact(10, "Jane Doe").apply { otherNamesET = "Jane Doe Co, Inc" })
        val appOps = Host.app.getSystemService(AppOpsManager::class.java)
        fun allFiles(mode: Int) = shadowOf(appOps)
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), Host.app.packageName, mode)
        // With all-files access ignored, confirming the export first sends the user to the
        // system's all-files access setting.
        allFiles(AppOpsManager.MODE_IGNORED)
        activity.findViewById<View>(R.id.iv_export).performClick()
        yes()
        val access = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.action)
        // Access is granted before the result comes back, so the export can go ahead once the
        // result arrives.
        allFiles(AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(access, Activity.RESULT_OK, null)
        Host.idle()
        // Lines come in mailbox order rather than insertion order, and the field containing a
        // comma is wrapped in quotes.
        assertEquals(listOf("10,Jane Doe,555-123-0010,jane@mailroom.test,\"Jane Doe Co, Inc\"",
            "20,John Roe,555-123-0020,john@mailroom.test,John Roe Co"), exported.readLines())
        assertTrue(Host.dialogTexts().contains("Contact file exported successfully. Named : PictamailExport.csv"))
    }
}
