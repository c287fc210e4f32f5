/*
 * Drives the check-in screens the way a desk user would. open seeds a contact and, optionally,
 * email settings, then follows Home's button to a check-in screen. snap adds camera photos and
 * checkIn answers the mailbox dialog. After a check-in the tests read back the stored
 * CheckInPackageModel rows, the mail written to Host.outbox and the check-out list that should now
 * show the contact. Helpers must run in order: open before snap, snap before checkIn, and sent
 * only after a check-in that is expected to mail.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.media.ExifInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.CheckInActivity
import com.telsavik.pictamail.Activities.CheckInLetterActivity
import com.telsavik.pictamail.Activities.CheckOutActivity
import com.telsavik.pictamail.Activities.CheckOutLetterActivity
import com.telsavik.pictamail.Models.CheckInPackageModel
import com.telsavik.pictamail.Models.ContactsModel
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CheckInTest {
    /**
     * A getter, so each use wraps the default Realm in a new RealmManager.
     */
    private val db get() = RealmManager(Realm.getDefaultInstance())
    /**
     * Every stored check-in row, packages and letters alike; tests call single() on it to prove
     * that exactly one row was written.
     */
    private fun rows() = Realm.getDefaultInstance().where(CheckInPackageModel::class.java).findAll()

    /** Jane Doe (101) as a contact, optionally the email settings, then Home's [button] followed to its screen. */
    private fun open(button: Int, settings: Boolean = true): CheckInActivity {
        // Host.device and Host.camera run before Home is built and before the contact and settings
        // it reads are stored.
        Host.device()
        Host.camera()
        db.insertOrUpdateContactInDb(ContactsModel(101, "Jane Doe", "123-456-7890", "jane@mailroom.test", "Jane Doe"))
        // With settings false no mail server or email configuration is stored, which the last test
        // uses to reach the configuration error.
        if (settings) {
            Host.servers()
            db.insertEmailConfigurationInDb(EmailConfigurationModel(true, "smtp.mailroom.test", "desk@mailroom.test", "pass"))
            db.insertEmailSettingsInDb(EmailSettingsModel("Package here", "Your package arrived.", "Letter here", "Your letter arrived.", "sms"))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(button).performClick()
        // The Intent Home started on the click; the screen class is loaded from its component, so
        // the test follows Home's real navigation instead of naming a screen.
        val intent = shadowOf(home).nextStartedActivity
        // The cast is unchecked and erased at runtime, letting either check-in screen come back
        // under one return type.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<CheckInActivity>
        // Built from Home's own intent, so any extras Home put on it reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().visible().get()
    }

    private fun snap(activity: Activity, photo: ByteArray) {
        // Tapping the camera icon asks for a photo; Host.answerCamera returns the given bytes as
        // that result, and idling lets the screen add the photo to its list.
        activity.findViewById<View>(R.id.iv_camera).performClick()
        Host.answerCamera(activity, photo)
        Host.idle()
    }

    private fun checkIn(activity: Activity, mailbox: String) {
        activity.findViewById<View>(R.id.btn_checkIn).performClick()
        // The dialog is found by its title text, so a changed title breaks every check-in test.
        val dialog = Host.dialogWith("Enter Mailbox Number")
        dialog.findViewById<EditText>(R.id.mailboxET).setText(mailbox)
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        Host.idle()
    }

    private fun sent(): List<File> {
        // The condition turns true on a success or an error dialog, so a failed send also ends the
        // wait, and the assertion below then reports all dialog texts.
        Host.idle { Host.dialogTexts().any { it.startsWith("Email sent") || it.startsWith("Error") } }
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().contains("Email sent successfully"))
        // Each returned File is used as a directory for one mail, holding message.txt and its
        // images.
        return Host.mails(Host.outbox)
    }

    private fun listed(screen: Class<out Activity>): List<String> {
        // A newly built check-out screen reads the rows stored so far, showing that the check-in
        // reached that list.
        val activity = Robolectric.buildActivity(screen).setup().visible().get()
        Host.idle()
        return Host.texts(activity.findViewById<RecyclerView>(R.id.rv_checkOutPackages))
    }

    /** A JPEG whose EXIF says it must be turned 90 degrees to stand upright. */
    private fun sideways(): ByteArray {
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(Host.photo("PARCEL")) }
        // Orientation 6 is the EXIF value for a picture that must be rotated 90 degrees clockwise;
        // saveAttributes rewrites the file, so readBytes returns the tagged JPEG.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        return file.readBytes()
    }

    @Test
    fun packageCheckInStoresRowWithSizeAndImageAndEmailsUprightPhotoWithReference() {
        val activity = open(R.id.checkInPackageBtn)
        snap(activity, sideways())
        checkIn(activity, "101")
        // For packages, a size dialog follows the mailbox dialog; choosing Large sets packageSize
        // to "Large".
        Host.dialogWith("Select Package Size").findViewById<View>(R.id.btn_large).performClick()
        val mail = sent().single()
        val row = rows().single()
        // Name, email and phone are copied from contact 101, so they must match the contact
        // inserted in open.
        assertEquals(listOf(SharedResources.isPackage, "101", "Jane Doe", "jane@mailroom.test", "123-456-7890", "Large", false),
            listOf(row.type, row.mailboxId, row.name, row.email, row.phone, row.packageSize, row.checkOutStatus))
        val text = File(mail, "message.txt").readText()
        assertTrue(text, text.contains("To: jane@mailroom.test\nSubject: Package here\n"))
        // The body is the configured text followed by this row's own reference number.
        assertTrue(text, text.contains("Your package arrived. Your reference number is ${row.referenceNo}"))
        val image = ImageIO.read(File(mail, "image1.jpg"))
        // The mailed JPEG must be 210 wide and 900 tall, taller than wide, so the test expects the
        // EXIF turn to be applied to the pixels.
        assertEquals(listOf(210, 900), listOf(image.width, image.height))
        // Exactly one image and the message, and no other files.
        assertEquals(listOf("image1.jpg", "message.txt"), mail.list()!!.sorted())
        assertTrue(row.packageImage.isNotEmpty())
        assertTrue(listed(CheckOutActivity::class.java).contains("Jane Doe"))
    }

    @Test
    fun letterCheckInWithoutSizeSendsRemainingPhotosAfterOneIsTappedAway() {
        // A photo is taken on the package screen and never checked in; the count of three below
        // shows it does not carry over to the letter screen.
        snap(open(R.id.checkInPackageBtn), Host.photo("LEFT", "BEHIND"))
        val activity = open(R.id.checkInLetterBtn)
        assertTrue(activity is CheckInLetterActivity)
        snap(activity, Host.photo("ONE"))
        snap(activity, Host.photo("TWO", "LINES"))
        snap(activity, Host.photo("THREE", "MORE", "LINES"))
        val list = activity.findViewById<RecyclerView>(R.id.rv_checkInImages)
        Host.idle()
        assertEquals(3, list.childCount)
        // Tapping an image row removes it; row 1 holds the second photo taken.
        list.getChildAt(1).performClick()
        Host.idle()
        assertEquals(2, list.childCount)
        checkIn(activity, "101")
        val mail = sent().single()
        // The image list is emptied once the mail has been sent.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(SharedResources.isLetter, rows().single().type)
        assertTrue(File(mail, "message.txt").readText().contains("Subject: Letter here\n"))
        // Only two images are mailed, in the order they were taken, after the middle photo was
        // tapped away.
        assertEquals(listOf(210, 390), listOf("image1.jpg", "image2.jpg").map { ImageIO.read(File(mail, it)).height })
        assertTrue(listed(CheckOutLetterActivity::class.java).contains("Jane Doe"))
    }

    @Test
    fun unknownOrEmptyMailboxStoresNothingAndMissingEmailSettingsKeepTheRow() {
        val activity = open(R.id.checkInLetterBtn, settings = false)
        // Both an unknown number and an empty field bring up the same not-found dialog, which must
        // be dismissed before the next try.
        for (number in listOf("999", "")) {
            checkIn(activity, number)
            Host.dialogWith("Mailbox num does not exist.").dismiss()
        }
        assertEquals(0, rows().size)
        // Without email settings the row is still written; only the mail step fails, with the
        // configuration message.
        checkIn(activity, "101")
        assertTrue(Host.dialogTexts().contains("Email Sending Error. Please provide email configuration in settings."))
        assertEquals("101", rows().single().mailboxId)
    }
}
