/*
 * Drives LoginActivity's form against StubServer instances in four cases. A malformed settings
 * answer must only toast. A rejected email must show errors and store nothing. Local validation
 * must stop empty or malformed fields before any request. A good login must store the login, the
 * SMTP configuration, the message texts and the SMS configuration, open HomeActivity, and prefill
 * the form the next time it opens. Replies arrive asynchronously, so the tests use Host.idle with
 * a condition before asserting.
 */
package com.telsavik.pictamail

import android.widget.Button
import android.widget.EditText
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.LoginActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Fills the three fields and taps OK, then returns the activity so its shadow can be
     * inspected.
     */
    private fun login(name: String, uid: String, email: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.nameET).setText(name)
        activity.findViewById<EditText>(R.id.uidET).setText(uid)
        activity.findViewById<EditText>(R.id.emailET).setText(email)
        activity.findViewById<Button>(R.id.btn_ok).performClick()
        return activity
    }

    private fun text(activity: LoginActivity, id: Int) = activity.findViewById<EditText>(id).text.toString()

    @Test
    fun loginStoresLoginAndSettingsOpensHomeAndPrefillsNextTime() {
        Host.device()
        // First the settings server answers what the app cannot read: a toast, and no spinner is left over the form.
        val broken = File.createTempFile("users", ".json").apply { writeText("""[{"UserId":"1001","Email":"jane@mailroom.test","SMTPIsSSL":{}}]""") }
        // Port 0 lets the stub take any free port. Its url() is then placed in the
        // pictamail.server system property for the login request.
        val bad = StubServer.start(0, broken, Files.createTempDirectory("outbox").toFile())
        System.setProperty("pictamail.server", bad.url())
        val first = login("Jane Doe", "1001", "jane@mailroom.test")
        Host.idle { ShadowToast.getTextOfLatestToast() != null }
        bad.stop()
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("JsonSyntaxException"))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertNull(shadowOf(first).nextStartedActivity)
        // The regular stub servers answer the second, identical login, which must succeed.
        val server = Host.servers()
        val activity = login("Jane Doe", "1001", "jane@mailroom.test")
        Host.idle { shadowOf(activity).peekNextStartedActivity() != null }
        server.stop()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val db = RealmManager(Realm.getDefaultInstance())
        // Each getter returns null while nothing is stored, as the failure test shows, so !! here
        // asserts that the value was saved.
        val login = db.getLogin()!!
        assertEquals(listOf("Jane Doe", "1001", "jane@mailroom.test"), listOf(login.name, login.uid, login.emailId))
        val mail = db.getEmailConfigurations()!!
        assertEquals(listOf("smtp.mailroom.test", "jane@mailroom.test", "jane-smtp-pass"), listOf(mail.smtp, mail.username, mail.password))
        assertTrue(mail.isSsl)
        val texts = db.getEmailSettings()!!
        assertEquals("A package is waiting for you", texts.subject)
        assertEquals("A letter for you has arrived at the mail room.", texts.body_Letter)
        assertEquals("You have a package at the mail room.", texts.body_sms)
        val sms = db.getSmsConfigurations()!!
        assertEquals(listOf("AC0123456789abcdef0123456789abcdef", "janetoken0123456789abcdef012345", "+15550100001"),
            listOf(sms.accountSid, sms.accountToken, sms.phoneNumber))
        // A fresh LoginActivity with no input must show the stored login in its fields.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(listOf("Jane Doe", "1001", "jane@mailroom.test"),
            listOf(text(again, R.id.nameET), text(again, R.id.uidET), text(again, R.id.emailET)))
    }

    @Test
    fun wrongEmailShowsErrorAndStoresNothing() {
        Host.device()
        val server = Host.servers()
        val activity = login("Jane Doe", "1001", "john@mailroom.test")
        // A second tap while the first request is pending, so two answers arrive.
        activity.findViewById<Button>(R.id.btn_ok).performClick()
        Host.idle { Host.dialogTexts().count { it.startsWith("Something went wrong") } == 2 }
        server.stop()
        // Tapped twice: each answer shows its error and no spinner is left over them.
        assertEquals(Host.dialogTexts().toString(), 2, ShadowDialog.getShownDialogs().count { it.isShowing })
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().any { it.startsWith("Something went wrong") })
        assertNull(shadowOf(activity).nextStartedActivity)
        val db = RealmManager(Realm.getDefaultInstance())
        // A rejected email leaves all four stored records empty.
        assertNull(db.getLogin())
        assertNull(db.getEmailConfigurations())
        assertNull(db.getEmailSettings())
        assertNull(db.getSmsConfigurations())
    }

    @Test
    fun emptyNameOrUidOrBadEmailShowsItsDialogWithoutRequest() {
        Host.device()
        for ((form, error) in listOf(
            listOf("", "1001", "jane@mailroom.test") to "Please enter valid name",
            listOf("Jane Doe", "", "jane@mailroom.test") to "Mailbox enter valid User ID",
            listOf("Jane Doe", "1001", "jane@mailroom") to "Please enter valid email",
            listOf("Jane Doe", "1001", " jane@mailroom.test") to "Please enter valid email"
        )) {
            // The reset makes the size check count only this case's dialog.
            ShadowDialog.reset()
            login(form[0], form[1], form[2])
            Host.idle()
            assertEquals(1, ShadowDialog.getShownDialogs().size)
            assertTrue(Host.dialogTexts().contains(error))
        }
        // None of the four rejected forms stored a login.
        assertNull(RealmManager(Realm.getDefaultInstance()).getLogin())
    }
}
