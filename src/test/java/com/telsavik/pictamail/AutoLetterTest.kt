/*
 * Robolectric tests for the automatic letter screen, AutoEmailSyncActivity. They cover scanning
 * image folders or a camera photo, matching the recognised text to contacts, sending the pending
 * emails, reassigning a row from its detail screen and deleting everything. Each test calls open
 * first, which prepares the device, the folders and three contacts and opens the screen. write
 * renders text lines into an image file, scan finishes any permission activity and waits for the
 * scan dialog, and rows reads the list back as text. The assertions expect scanned files to move
 * from their folder into Pictamail/AutoLetterImages whether or not a contact matched.
 */
package com.telsavik.pictamail

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvalia.kotlin.UtilMethods
import com.example.irisfbr.database.RealmManager
import com.karumi.dexter.DexterActivity
import com.telsavik.pictamail.Activities.AutoEmailDetailActivity
import com.telsavik.pictamail.Activities.AutoEmailSyncActivity
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AutoLetterTest {
    /**
     * These are getters, so the storage paths are read on each use, after open has prepared the
     * device, rather than when the test object is built.
     */
    private val root get() = Environment.getExternalStorageDirectory()
    private val pictamail get() = File(root, "Pictamail")
    private val letters get() = File(pictamail, "AutoLetterImages")
    /**
     * Kept so a test can pause and resume the screen after open returns.
     */
    private lateinit var screen: ActivityController<AutoEmailSyncActivity>

    /** A device with the app's folders (made at login), contacts Jane Doe (101) and John Roe (102), the screen open. */
    private fun open(): AutoEmailSyncActivity {
        Host.device()
        UtilMethods.createPictamailFolder()
        val db = RealmManager(Realm.getDefaultInstance())
        // Contact 100 has an empty other-names field, and no test expects a row matched to it, so
        // an unmatched photo must stay UnProcessed rather than match this contact.
        db.insertOrUpdateContactInDb(ContactsModel(100, "Nobody Here", "5550199", "nobody@mailroom.test", ""))
        // Other names are separated by ":"; the camera test's photo reads only "J Doe" and still
        // expects mailbox 101.
        db.insertOrUpdateContactInDb(ContactsModel(101, "Jane Doe", "123-456-7890", "jane@mailroom.test", "Jane Doe:J Doe"))
        db.insertOrUpdateContactInDb(ContactsModel(102, "John Roe", "123-456-7890", "john@mailroom.test", "John Roe"))
        // setup runs the create, start and resume steps, and visible attaches the window, so
        // clicks and dialogs work.
        screen = Robolectric.buildActivity(AutoEmailSyncActivity::class.java).setup().visible()
        return screen.get()
    }

    private fun write(dir: File, name: String, vararg lines: String) {
        dir.mkdirs()
        // Only a .png name gets a PNG; .jpg and .jpeg names both get JPEG data.
        File(dir, name).writeBytes(Host.photo(*lines, format = if (name.endsWith(".png")) "png" else "jpg"))
    }

    /** Runs Dexter's activity if the check started it (granted permissions need none), then waits for the scan. */
    private fun scan(activity: AutoEmailSyncActivity) {
        // nextStartedActivity consumes the started intent; when there is one, it is run as
        // Dexter's activity so the permission request completes.
        shadowOf(activity).nextStartedActivity?.let { Robolectric.buildActivity(DexterActivity::class.java, it).setup() }
        Host.idle()
        // Advancing the main looper by half a second runs work posted with a delay before the wait
        // for the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Host.idle(60000) { Host.dialogTexts().contains("Scanning Completed") }
        // A scan that never shows the completion dialog fails here rather than in a later
        // assertion.
        assertTrue(Host.dialogTexts().contains("Scanning Completed"))
    }

    private fun camera(activity: AutoEmailSyncActivity, vararg lines: String) {
        Host.camera()
        activity.findViewById<View>(R.id.iv_camera).performClick()
        Host.answerCamera(activity, Host.photo(*lines))
        Host.idle { rows(activity).isNotEmpty() }
    }

    /** The list's rows as their shown texts joined by "|", after laying it out. */
    private fun rows(activity: AutoEmailSyncActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_scannedImages)
        // A fixed 1080 by 10000 size lets the RecyclerView lay out every row as a child; without a
        // layout, childCount could be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
        return (0 until list.childCount).map { Host.texts(list.getChildAt(it)).joinToString("|") }
    }

    /**
     * Only image names are kept, sorted so the comparisons do not depend on listing order; the !!
     * fails the test if the folder does not exist.
     */
    private fun images(dir: File) = dir.list { _, n -> n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") }!!.sorted()

    @Test
    fun syncScansPictamailFolderMatchesContactsStoresUnmatchedAndMovesImages() {
        val activity = open()
        write(pictamail, "a.jpg", "To: Jane Doe", "12 Main Street")
        write(pictamail, "b.png", "Parcel Room Notice")
        activity.findViewById<View>(R.id.iv_sync).performClick()
        scan(activity)
        // Sorted because the scan order of the two files is not fixed.
        val rows = rows(activity).sorted()
        assertEquals(2, rows.size)
        assertEquals("101|Jane Doe|jane@mailroom.test|Processed|Not Sent", rows[0])
        // An unmatched row shows only its status texts, with no mailbox, name or email.
        assertEquals("UnProcessed|Not Sent", rows[1])
        assertEquals(emptyList<String>(), images(pictamail))
        // Both files leave Pictamail, the unmatched one included.
        assertEquals(listOf("a.jpg", "b.png"), images(letters))
        val stored = RealmManager(Realm.getDefaultInstance()).getSyncEmail().map { it.attachmentImage }.sorted()
        // The stored attachment paths point at the moved files, not at where they were written.
        assertEquals(listOf(File(letters, "a.jpg").path, File(letters, "b.png").path), stored)
    }

    @Test
    fun folderIconScansTheChosenFolder() {
        val activity = open()
        write(File(root, "Inbox"), "c.jpeg", "Mr John Roe")
        activity.findViewById<View>(R.id.iv_select_folder).performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Entries are read as shown so the index of "Inbox/" can be found; folders are listed with
        // a trailing slash.
        val entries = (0 until chooser.listView.adapter.count).map { chooser.listView.adapter.getItem(it).toString() }
        chooser.listView.performItemClick(null, entries.indexOf("Inbox/"), 0)
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        scan(activity)
        // The text "Mr John Roe" contains contact 102's name, so mailbox 102 is expected.
        assertEquals(listOf("102|John Roe|john@mailroom.test|Processed|Not Sent"), rows(activity))
        assertEquals(emptyList<String>(), images(File(root, "Inbox")))
        assertEquals(listOf("c.jpeg"), images(letters))
    }

    @Test
    fun cameraPhotoIsRecognisedAndStored() {
        val activity = open()
        camera(activity, "J Doe", "Apartment 4")
        assertEquals(listOf("101|Jane Doe|jane@mailroom.test|Processed|Not Sent"), rows(activity))
        val row = RealmManager(Realm.getDefaultInstance()).getSyncEmail().single()
        assertEquals(letters.path, File(row.attachmentImage).parent)
        assertTrue(File(row.attachmentImage).length() > 0)
        // The full recognised text is stored, not only the part that matched.
        assertTrue(row.scanText.contains("Apartment"))
    }

    @Test
    fun sendMailsEachRecipientUpToFiveImagesAndMarksRowsSent() {
        val activity = open()
        (1..6).forEach { write(pictamail, "jane$it.jpg", "Jane Doe") }
        write(pictamail, "john.jpg", "John Roe")
        write(pictamail, "other.jpg", "Parcel Room Notice")
        activity.findViewById<View>(R.id.iv_sync).performClick()
        scan(activity)
        val db = RealmManager(Realm.getDefaultInstance())
        db.insertEmailConfigurationInDb(EmailConfigurationModel(true, "smtp.mailroom.test", "desk@mailroom.test", "pw"))
        // The third and fourth settings are the ones the letter mails are expected to use, as the
        // subject and body checks below show.
        db.insertEmailSettingsInDb(EmailSettingsModel("Package", "Package body", "Letter waiting", "Your letter is here.", "Sms"))
        val server = Host.servers()
        activity.findViewById<View>(R.id.iv_syncEmail).performClick()
        Host.idle { Host.dialogTexts().contains("All pending emails are sent successfully") }
        server.stop()
        val mails = Host.mails(Host.outbox).map { m ->
            val text = File(m, "message.txt").readText()
            assertTrue(text.contains("From: desk@mailroom.test\n") && text.contains("Subject: Letter waiting\n"))
            assertTrue(text.contains("Your letter is here."))
            // The second line of message.txt is the To line, and the files named image* are the
            // attachments.
            text.lines()[1] + " " + m.list()!!.count { it.startsWith("image") }
        }.sorted()
        // Six photos for one recipient are split into five and one, so mails are expected to be
        // grouped by recipient with at most five images each.
        assertEquals(listOf("To: jane@mailroom.test 1", "To: jane@mailroom.test 5", "To: john@mailroom.test 1"), mails)
        val rows = rows(activity)
        assertEquals(7, rows.count { it.endsWith("|Processed|Sent") })
        // The unmatched photo is neither sent nor processed.
        assertEquals(listOf("UnProcessed|Not Sent"), rows.filter { it.startsWith("UnProcessed") })
    }

    @Test
    fun sendWithoutEmailSettingsOrConnectionShowsTheirErrors() {
        val activity = open()
        camera(activity, "Jane Doe")
        activity.findViewById<View>(R.id.iv_syncEmail).performClick()
        Host.idle()
        // Missing configuration is reported first, before the settings are checked.
        assertTrue(Host.dialogTexts().contains("Email Sending Error. Please provide email configuration in settings."))
        RealmManager(Realm.getDefaultInstance()).insertEmailConfigurationInDb(EmailConfigurationModel(true, "smtp", "a@b.test", "pw"))
        activity.findViewById<View>(R.id.iv_syncEmail).performClick()
        Host.idle()
        assertTrue(Host.dialogTexts().contains("Email Sending Error. Please provide email subject and body in settings."))
        RealmManager(Realm.getDefaultInstance()).insertEmailSettingsInDb(EmailSettingsModel("P", "P", "L", "L", "S"))
        Host.sendOffline(activity)
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast())
        // Offline, the loading dialog is never shown.
        assertFalse(Host.dialogTexts().contains("Sending Email"))
    }

    @Test
    fun detailShowsScanAndMailboxNumberReassignsTheRow() {
        val activity = open()
        camera(activity, "Parcel Room Notice")
        val list = activity.findViewById<RecyclerView>(R.id.rv_scannedImages)
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(AutoEmailDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        assertNotNull(detail.findViewById<ImageView>(R.id.letterImage).drawable)
        assertTrue(detail.findViewById<EditText>(R.id.tvscannedText).text.contains("Notice"))
        // Host.reassign enters mailbox 101 on the detail screen; the expected list holds that
        // contact's name and other names.
        assertEquals(listOf("Jane Doe", "Jane Doe:J Doe"), Host.reassign(detail, "101"))
        // Pausing and resuming is expected to reload the list, which now shows the row matched to
        // 101.
        screen.pause().resume()
        assertEquals(listOf("101|Jane Doe|jane@mailroom.test|Processed|Not Sent"), rows(activity))
    }

    @Test
    fun deleteAllRemovesRowsAndImageFilesAfterConfirmation() {
        val activity = open()
        write(pictamail, "a.jpg", "Jane Doe")
        write(pictamail, "b.jpg", "Parcel Room Notice")
        activity.findViewById<View>(R.id.iv_sync).performClick()
        scan(activity)
        assertEquals(2, rows(activity).size)
        val confirm = Host.confirm(activity, R.id.iv_deleteAll)
        // The delete happens only after the confirmation dialog, whose text is checked here.
        assertEquals("Are you sure you want to delete all scanned images?", shadowOf(confirm).message.toString())
        assertEquals(emptyList<String>(), rows(activity))
        assertEquals(emptyList<String>(), images(letters))
        assertEquals(0, RealmManager(Realm.getDefaultInstance()).getSyncEmail().size)
        // The app's folder gone (storage not granted): deleting again leaves the empty list.
        pictamail.deleteRecursively()
        Host.confirm(activity, R.id.iv_deleteAll)
        assertEquals(emptyList<String>(), rows(activity))
    }
}
