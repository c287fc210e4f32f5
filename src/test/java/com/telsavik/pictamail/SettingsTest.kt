/*
 * Tests SettingActivity. launch() seeds message texts, an SMTP configuration and an SMS
 * configuration in Realm, then opens the screen. The tests check that the stored values appear in
 * eleven fields, and that each section's edit and save buttons store only that section. They also
 * cover deleting scanned letters and a CSV export and import round trip, including commas, quotes
 * and newlines. Import must reject any file whose line has the wrong field count without storing
 * anything. yes() confirms the latest alert, and import() answers the file picker with a CSV
 * written to the cache directory.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Switch
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.SettingActivity
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import com.telsavik.pictamail.Models.EmailSyncModel
import com.telsavik.pictamail.Models.SmsConfigurationModel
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The lazy delegate opens the Realm instance inside launch(), after Host.device() has run.
     */
    private val manager by lazy { RealmManager(Realm.getDefaultInstance()) }
    /**
     * The order matches the CSV data rows: five message texts, then SMTP host, user and password,
     * then the three SMS values.
     */
    private val fields = listOf(R.id.et_subject, R.id.et_body, R.id.et_subject_letter, R.id.et_body_letter, R.id.et_body_sms,
        R.id.et_smtp, R.id.et_username, R.id.et_password, R.id.et_accountSid, R.id.et_account_token, R.id.et_phone_num)
    /**
     * Set by launch(), which every test calls first.
     */
    private lateinit var activity: SettingActivity

    private fun launch() {
        Host.device()
        manager.insertEmailSettingsInDb(EmailSettingsModel("Parcel", "Parcel body", "Letter", "Letter body", "Sms body"))
        manager.insertEmailConfigurationInDb(EmailConfigurationModel(true, "smtp.mailroom.test", "jane", "secret"))
        manager.insertSmsConfigurationInDb(SmsConfigurationModel("AC1", "token1", "555-000-1111"))
        activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun et(id: Int) = activity.findViewById<EditText>(id)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun shown() = fields.map { et(it).text.toString() }

    private fun yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    private fun import(vararg lines: String) {
        val csv = File(Host.app.cacheDir, "settings.csv").apply { writeText(lines.joinToString("\n")) }
        click(R.id.iv_import)
        yes()
        // The picker is started for a result and wraps a GET_CONTENT intent in EXTRA_INTENT.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        Host.idle()
    }

    @Test
    fun showsStoredSettingsAndEachEditSaveStoresItsSection() {
        launch()
        assertEquals(listOf("Parcel", "Parcel body", "Letter", "Letter body", "Sms body", "smtp.mailroom.test", "jane", "secret",
            "AC1", "token1", "555-000-1111"), shown())
        assertTrue(activity.findViewById<Switch>(R.id.ssl_switch).isChecked)

        click(R.id.editBtn)
        assertTrue(et(R.id.et_smtp).isEnabled)
        et(R.id.et_smtp).setText("mail.example.test")
        click(R.id.iv_show_password)
        assertTrue(et(R.id.et_password).transformationMethod is HideReturnsTransformationMethod)
        click(R.id.iv_show_password)
        assertTrue(et(R.id.et_password).transformationMethod is PasswordTransformationMethod)
        click(R.id.saveBtn)
        // Saving disables the section's fields again and stores the new SMTP host.
        assertFalse(et(R.id.et_smtp).isEnabled)
        assertEquals("mail.example.test", manager.getEmailConfigurations()!!.smtp)

        click(R.id.editBtnEmail)
        assertTrue(et(R.id.et_body_sms).isEnabled)
        // The defaults button resets only the package subject and body to the string resources.
        // The letter subject keeps "Letter".
        click(R.id.defaultEmailSettingBtn)
        click(R.id.saveBtnEmail)
        val texts = manager.getEmailSettings()!!
        assertEquals(listOf(activity.getString(R.string.def_subject), activity.getString(R.string.def_body), "Letter"),
            listOf(texts.subject, texts.body, texts.subject_Letter))

        click(R.id.editBtnSMS)
        assertTrue(et(R.id.et_accountSid).isEnabled)
        et(R.id.et_accountSid).setText("AC2")
        click(R.id.saveBtnSMS)
        assertEquals("AC2", manager.getSmsConfigurations()!!.accountSid)
    }

    @Test
    fun deleteAllRemovesTheScannedLetters() {
        launch()
        manager.insertEmailSyncModelInDb(EmailSyncModel().apply { toEmail = "jane@mailroom.test" })
        click(R.id.delete_all_Btn)
        yes()
        assertEquals(0, manager.getSyncEmail().size)
    }

    @Test
    fun exportWritesHeadersAndRowsThatImportReadsBackAndStores() {
        launch()
        val file = File(Environment.getExternalStorageDirectory(), "PictamailSettings.csv")
        // Without the parent directory the export fails with FileNotFoundException, and no success
        // message is shown.
        file.parentFile!!.deleteRecursively()
        click(R.id.iv_export)
        yes()
        assertTrue(Host.dialogTexts().any { it.contains("FileNotFoundException") })
        assertFalse(Host.dialogTexts().any { it.contains("exported successfully") })
        file.parentFile!!.mkdirs()
        click(R.id.iv_export)
        yes()
        val lines = file.readLines()
        // There are six lines, each a header followed by its data row. The headers have 5, 4 and 3
        // columns, matching their rows. The SMTP row ends with the SSL flag.
        assertEquals(6, lines.size)
        assertEquals(listOf("Parcel,Parcel body,Letter,Letter body,Sms body", "smtp.mailroom.test,jane,secret,true", "AC1,token1,555-000-1111"),
            listOf(lines[1], lines[3], lines[5]))
        assertEquals(listOf(5, 4, 3), listOf(lines[0], lines[2], lines[4]).map { it.split(",").size })

        val changed = lines.toMutableList()
        changed[1] = "S,B,SL,BL,SMS"
        changed[3] = "smtp.other.test,joe,pw,false"
        changed[5] = "AC9,token9,555-000-9999"
        import(*changed.toTypedArray())
        assertEquals(listOf("S", "B", "SL", "BL", "SMS", "smtp.other.test", "joe", "pw", "AC9", "token9", "555-000-9999"), shown())
        // The "false" SSL value unchecks the switch.
        assertFalse(activity.findViewById<Switch>(R.id.ssl_switch).isChecked)
        assertEquals(listOf("SMS", "joe", "AC9"), listOf(manager.getEmailSettings()!!.body_sms,
            manager.getEmailConfigurations()!!.username, manager.getSmsConfigurations()!!.accountSid))

        // The commas, quotes and newline must survive export and import unchanged. readLines
        // splits the quoted newline into two lines, and import() joins them back with "\n", so the
        // file read is the same content.
        manager.insertEmailSettingsInDb(EmailSettingsModel("Parcel, \"big\"", "Dear Jane,\nyour parcel", "L", "LB", "SMS"))
        click(R.id.iv_export)
        yes()
        import(*file.readLines().toTypedArray())
        assertEquals(listOf("Parcel, \"big\"", "Dear Jane,\nyour parcel"), listOf(et(R.id.et_subject).text.toString(), et(R.id.et_body).text.toString()))
    }

    @Test
    fun importOfALineWithOtherFieldCountShowsItsWarningAndStoresNothing() {
        launch()
        val good = listOf("h", "S,B,SL,BL,SMS", "h", "smtp.other.test,joe,pw,false", "h", "AC9,token9,555-000-9999")
        for ((line, warning) in listOf(1 to "email and sms settings", 3 to "email configuration", 5 to "check your file")) {
            import(*good.toMutableList().also { it[line] = "a,b" }.toTypedArray())
            assertTrue(warning, Host.dialogTexts().any { it.contains("There was a problem with your file") && it.contains(warning) })
            // Dismisses this warning so that the next case's dialog is the one checked.
            Host.dialogWith(warning).findViewById<View>(R.id.btn_ok).performClick()
        }
        import(*good.dropLast(1).toTypedArray())
        assertTrue(Host.dialogTexts().any { it.contains("check your file") })
        // Every section still holds its seeded value, even when only the last row was bad, so a
        // rejected file stores none of its sections.
        assertEquals(listOf("Sms body", "smtp.mailroom.test", "AC1"), listOf(manager.getEmailSettings()!!.body_sms,
            manager.getEmailConfigurations()!!.smtp, manager.getSmsConfigurations()!!.accountSid))
    }
}
