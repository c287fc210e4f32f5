/*
 * Robolectric tests for the automatic package screen, AutoPackageActivity. A camera photo plus a
 * chosen size becomes a stored AutoPackageSyncModel, matched to a contact by name or other name,
 * and also a CheckInPackageModel row. open logs in through LoginActivity, taps Check In Letter on
 * the home screen, adds three contacts and opens the screen. capture takes a photo and answers the
 * size dialog, and send taps the email button and waits for the done message. The tests check the
 * mails and texts left in Host.outbox, the rows' sent and checked-out flags, the detail screen's
 * reassignment and the delete-all flow.
 */
package com.telsavik.pictamail

import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.AutoPackageActivity
import com.telsavik.pictamail.Activities.AutoPackageDetailActivity
import com.telsavik.pictamail.Activities.LoginActivity
import com.telsavik.pictamail.Models.AutoPackageSyncModel
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.SmsConfigurationModel
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AutoPackageTest {
    private lateinit var server: StubServer
    /**
     * A new RealmManager on each use, over the default Realm at that moment.
     */
    private val db get() = RealmManager(Realm.getDefaultInstance())
    private val images get() = File(Environment.getExternalStorageDirectory(), "Pictamail/AutoPackageImages")
    /**
     * Shown once every pending email has gone out; send waits for it.
     */
    private val done = "All pending emails are sent successfully"

    /** Logged in as Jane Doe (1001) at the stand-ins, Jane (101) and John (102) as contacts, the auto package screen open. */
    private fun open(): ActivityController<AutoPackageActivity> {
        Host.device()
        Host.camera()
        // Kept in a field so the @After method can stop it whether the test passed or failed.
        server = Host.servers()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.nameET).setText("Jane Doe")
        login.findViewById<EditText>(R.id.uidET).setText("1001")
        login.findViewById<EditText>(R.id.emailET).setText("jane@mailroom.test")
        // The email typed here is the From address that the sent mails are expected to carry.
        login.findViewById<View>(R.id.btn_ok).performClick()
        // Login counts as done once it has started its next activity.
        Host.idle { shadowOf(login).peekNextStartedActivity() != null }
        // Check In Letter visited last, and a contact whose other names were left empty.
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<View>(R.id.checkInLetterBtn).performClick()
        db.insertOrUpdateContactInDb(ContactsModel(100, "Nobody Here", "5550199", "nobody@mailroom.test", ""))
        db.insertOrUpdateContactInDb(ContactsModel(101, "Jane Doe", "123-456-7890", "jane@mailroom.test", "Jane Doe:J Doe"))
        // Mailbox 102's seven-digit phone gets no text in the send test, while 101's 123-456-7890
        // does.
        db.insertOrUpdateContactInDb(ContactsModel(102, "John Roe", "5550100", "john@mailroom.test", "John Roe:Mr Roe"))
        return Robolectric.buildActivity(AutoPackageActivity::class.java).setup().visible()
    }

    @After
    fun stop() = server.stop()

    /** Takes a photo of [lines] and picks the package size [size] when asked. */
    private fun capture(activity: AutoPackageActivity, size: Int, vararg lines: String) {
        activity.findViewById<View>(R.id.iv_camera).performClick()
        Host.answerCamera(activity, Host.photo(*lines))
        // The size dialog appears only after the photo has been read.
        Host.idle(60000) { Host.dialogTexts().contains("Select Package Size") }
        Host.dialogWith("Select Package Size").findViewById<View>(size).performClick()
        Host.idle()
    }

    private fun send(activity: AutoPackageActivity) {
        activity.findViewById<View>(R.id.iv_syncEmail).performClick()
        Host.idle { Host.dialogTexts().contains(done) }
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains(done))
    }

    /** The list's rows as their shown texts joined by "|", after laying it out. */
    private fun rows(activity: AutoPackageActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_scannedPImages)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
        return (0 until list.childCount).map { Host.texts(list.getChildAt(it)).joinToString("|") }
    }

    /**
     * A snapshot in stored order, which the tests treat as capture order.
     */
    private fun stored(): List<AutoPackageSyncModel> = db.getmAutoPackageSync().toList()

    @Test
    fun photoMatchedByAnOtherNameIsStoredWithItsSizeAndUnmatchedPhotoStaysUnprocessed() {
        val activity = open().get()
        // Upper-case "MR ROE" still matches the other name "Mr Roe", so case is expected not to
        // matter.
        capture(activity, R.id.btn_medium, "Deliver to", "MR ROE")
        capture(activity, R.id.btn_small, "Front Desk Notice")
        val (john, other) = stored()
        assertEquals(listOf("102", "john@mailroom.test", "John Roe", "John Roe:Mr Roe", "5550100", "Medium", true),
            listOf(john.mailBoxID, john.toEmail, john.receiverName, john.otherName, john.phoneNum, john.packageSize, john.isProcessed))
        assertTrue(john.scanText, john.scanText.contains("MR ROE"))
        assertEquals(images, File(john.attachmentImage).parentFile)
        // The saved attachment is expected to be 900 pixels wide; the mail and detail tests check
        // the same width.
        assertEquals(900, ImageIO.read(File(john.attachmentImage)).width)
        assertEquals(listOf("", false, "Small"), listOf(other.toEmail, other.isProcessed, other.packageSize))
        // Each capture also leaves a desk check-in row typed as a package, though Home last
        // selected letters. The unmatched one has an empty mailbox, name and email but keeps its
        // size and reference.
        val checkIns = Realm.getDefaultInstance().where(CheckInPackageModel::class.java).findAll()
            .map { listOf(it.type, it.mailboxId, it.name, it.email, it.packageSize, it.referenceNo, it.checkOutStatus).joinToString("|") }
        assertEquals(listOf("${SharedResources.isPackage}|102|John Roe|john@mailroom.test|Medium|${john.packageReferenceNumber}|false",
            "${SharedResources.isPackage}||||Small|${other.packageReferenceNumber}|false"), checkIns)
        // A matched row shows mailbox, reference, email and size; an unmatched one has no mailbox
        // or email.
        assertEquals(listOf("102|${john.packageReferenceNumber}|john@mailroom.test|Package Size : Medium|Processed|Not Sent",
            "${other.packageReferenceNumber}|Package Size : Small|UnProcessed|Not Sent"), rows(activity))
    }

    @Test
    fun sendMailsEachRecipientUpToFiveImagesTextsValidPhonesAndChecksOutSentRows() {
        val activity = open().get()
        // A desk row stored before the captures; it must keep its name and stay not checked out
        // after sending.
        Desk.storeItem(0, SharedResources.isPackage, "103", "Hand In")
        repeat(6) { capture(activity, R.id.btn_large, "Jane Doe") }
        capture(activity, R.id.btn_small, "John Roe")
        capture(activity, R.id.btn_small, "Front Desk Notice")
        send(activity)
        val rows = stored()
        // Builds the expected message.txt. The references of a mail's rows are joined with " , ",
        // e.g. two rows give "... is R1 , R2".
        fun mail(to: String, refs: List<AutoPackageSyncModel>) = "From: jane@mailroom.test\nTo: $to\nSubject: A package is waiting for you\n" +
            "Server: smtp.mailroom.test\nSSL: true\n\nA package for you has arrived at the mail room. Your reference number is " +
            refs.joinToString(" , ") { it.packageReferenceNumber } + "\n"
        val mails = Host.mails(Host.outbox)
        // The six photos for mailbox 101 are split into a mail of five and a mail of one, and
        // mailbox 102 gets its own mail.
        assertEquals(listOf(mail("jane@mailroom.test", rows.subList(0, 5)), mail("jane@mailroom.test", rows.subList(5, 6)),
            mail("john@mailroom.test", rows.subList(6, 7))), mails.map { File(it, "message.txt").readText() })
        assertEquals(listOf(5, 1, 1), mails.map { m -> m.list()!!.count { it.startsWith("image") } })
        assertEquals(900, ImageIO.read(File(mails[0], "image5.jpg")).width)
        val sms = "Account: AC0123456789abcdef0123456789abcdef\nFrom: +15550100001\nTo: +11234567890\n\nYou have a package at the mail room.\n"
        // There are two texts, one per mail to 101, both to 123-456-7890 in +1 form; 102's 5550100
        // gets none.
        assertEquals(listOf(sms, sms), Host.outbox.listFiles { f -> f.name.startsWith("sms-") }!!.map { it.readText() })
        // The seven matched rows are sent and checked out; the unmatched last row is neither.
        assertEquals(List(7) { "true|true" } + "false|false", rows.map { "${it.isEmailSent}|${it.isCheckOut}" })
        assertEquals(7, rows(activity).count { it.endsWith("|Processed|Sent") })
        assertEquals("Hand In|", Desk.stored(0).let { "${it.name}|${it.checkOutDate}" })
        // Each auto row points at its desk row through emailId; the sent ones are checked out with
        // a date, and the unmatched one is not.
        assertEquals(List(7) { "true|true" } + "false|false",
            rows.map { Desk.stored(it.emailId.toInt()).let { row -> "${row.checkOutStatus}|${row.checkOutDate.isNotEmpty()}" } })
    }

    @Test
    fun deskCheckInAfterAClearedAutoPackageKeepsItsRowWhenTheMailGoesOut() {
        val activity = open().get()
        capture(activity, R.id.btn_small, "Jane Doe")
        // Its row is checked out at the desk and cleared from the history before the mail goes out.
        db.updatePackageInCheckedInDb(Desk.stored(0), true, "01-Jan-2026", "signed")
        db.removeCheckedOutPackagesWithoutImages()
        // The id the next desk check-in gets; sending must check out only the auto package's own
        // row, not a row stored under this id.
        val id = db.getCheckInPackageModelMaxId()
        Desk.storeItem(id, SharedResources.isPackage, "103", "Hand In")
        send(activity)
        assertEquals("Hand In|false", Desk.stored(id).let { "${it.name}|${it.checkOutStatus}" })
    }

    @Test
    fun smsRefusedByTheServerStillFinishesTheEmailQueue() {
        val activity = open().get()
        // A refused token makes every text fail; the expectations below show the emails still go
        // out and the rows are still checked out.
        db.insertSmsConfigurationInDb(SmsConfigurationModel("AC0123456789abcdef0123456789abcdef", "wrong-token", "+15550100001"))
        capture(activity, R.id.btn_small, "Jane Doe")
        capture(activity, R.id.btn_small, "John Roe")
        send(activity)
        assertEquals(listOf("To: jane@mailroom.test", "To: john@mailroom.test"), Host.mails(Host.outbox).map { File(it, "message.txt").readLines()[1] })
        // No sms- files are written when the server refuses.
        assertEquals(0, Host.outbox.list { _, n -> n.startsWith("sms-") }!!.size)
        assertEquals(listOf("true|false|true", "true|false|true"), stored().map { "${it.isEmailSent}|${it.isSMSSent}|${it.isCheckOut}" })
    }

    @Test
    fun detailShowsTheScanAndAMailboxNumberReassignsThePackage() {
        val screen = open()
        val activity = screen.get()
        capture(activity, R.id.btn_small, "Front Desk Notice")
        // Lays the list out first so that child 0 exists to be clicked.
        rows(activity)
        activity.findViewById<RecyclerView>(R.id.rv_scannedPImages).getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(AutoPackageDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(900, (detail.findViewById<ImageView>(R.id.letterImage).drawable as BitmapDrawable).bitmap.width)
        assertTrue(detail.findViewById<EditText>(R.id.tvscannedText).text.contains("Notice"))
        // Reassigning to 102 returns that contact's name and other names and updates the stored
        // row's mailbox, email, name and phone.
        assertEquals(listOf("John Roe", "John Roe:Mr Roe"), Host.reassign(detail, "102"))
        val row = stored().single()
        assertEquals(listOf("102", "john@mailroom.test", "John Roe", "5550100", true),
            listOf(row.mailBoxID, row.toEmail, row.receiverName, row.phoneNum, row.isProcessed))
        // Pausing and resuming is expected to reload the list with the reassigned row.
        screen.pause().resume()
        assertEquals(listOf("102|${row.packageReferenceNumber}|john@mailroom.test|Package Size : Small|Processed|Not Sent"), rows(activity))
        // Sending it offline says so and leaves the screen usable.
        Host.sendOffline(activity)
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast())
        assertFalse(Host.dialogTexts().contains("Sending Email"))
    }

    @Test
    fun deleteAllAfterConfirmationRemovesRowsAndImageFiles() {
        val activity = open().get()
        capture(activity, R.id.btn_small, "Jane Doe")
        assertEquals(1, images.list()!!.size)
        // The delete icon here is R.id.iv_delete; the confirmation text matches the letter
        // screen's.
        val confirm = Host.confirm(activity, R.id.iv_delete)
        assertEquals("Are you sure you want to delete all scanned images?", shadowOf(confirm).message.toString())
        assertEquals(emptyList<String>(), rows(activity))
        // The image file is deleted along with the row.
        assertEquals(0, images.list()!!.size)
        assertEquals(0, stored().size)
        // The app's folder gone (storage not granted): deleting again leaves the empty list.
        images.parentFile!!.deleteRecursively()
        Host.confirm(activity, R.id.iv_delete)
        assertEquals(emptyList<String>(), rows(activity))
    }
}
