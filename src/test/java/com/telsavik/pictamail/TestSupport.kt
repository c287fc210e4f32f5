package com.telsavik.pictamail

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.app.AlertDialog
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.server.StubServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * What the host (the device) and the user do for the tests: storage and permissions, the stand-in
 * servers, the main looper, dialogs, the camera's answer and photos with text on them.
 */
object Host {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** A device with external storage, the storage and camera permissions and all-files access granted. */
    fun device() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().absolutePath)
        // A new process on a real device: FileProvider forgets the roots it cached for an earlier test's storage.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
        )
    }

    /** The device loses its connection (no network is left), then the user taps a scan screen's send icon. */
    fun sendOffline(activity: Activity) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        activity.findViewById<View>(R.id.iv_syncEmail).performClick()
        idle()
    }

    /** Taps [id] and answers its confirmation with the positive button; returns that confirmation. */
    fun confirm(activity: Activity, id: Int): AlertDialog {
        activity.findViewById<View>(id).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return confirm
    }

    /** The outbox of the last servers() call. */
    lateinit var outbox: File

    /** Starts the stand-in servers on a free port with an empty outbox and points the app at them. */
    fun servers(): StubServer {
        outbox = Files.createTempDirectory("outbox").toFile()
        val server = StubServer.start(0, File("../stubs/server-users.json"), outbox)
        System.setProperty("pictamail.server", server.url())
        return server
    }

    /** The files the mail stand-in wrote, one folder a message. */
    fun mails(outbox: File): List<File> =
        outbox.listFiles { f -> f.name.startsWith("mail-") }!!.sortedBy { it.name }

    /** Runs the main looper until [done] holds, waiting for background work such as requests. */
    fun idle(timeoutMs: Long = 20000, done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(20)
        }
    }

    /** The texts of every showing dialog, newest first. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().flatMap { texts(it.window!!.decorView) }

    /** The newest showing dialog that holds [text]. */
    fun dialogWith(text: String): Dialog =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.last { texts(it.window!!.decorView).any { t -> t.contains(text) } }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** A camera app installed, so the screens' resolveActivity on ACTION_IMAGE_CAPTURE finds it. */
    fun camera() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
    }

    /** Types a mailbox number into a detail screen's search dialog and taps OK. */
    fun searchMailbox(detail: Activity, mailbox: String) {
        detail.findViewById<View>(R.id.iv_search).performClick()
        val dialog = dialogWith("Enter Mailbox Number")
        dialog.findViewById<android.widget.EditText>(R.id.mailboxET).setText(mailbox)
        dialog.findViewById<View>(R.id.btnOK).performClick()
        idle()
    }

    /** On a detail screen an unknown and an empty mailbox number each end in the error dialog; then [mailbox] is searched. Gives the name and other names shown. */
    fun reassign(detail: Activity, mailbox: String): List<String> {
        for (number in listOf("999", "")) {
            searchMailbox(detail, number)
            dialogWith("Mailbox num does not exist.").dismiss()
        }
        searchMailbox(detail, mailbox)
        return listOf(R.id.tvName, R.id.tvOtherName).map { detail.findViewById<TextView>(it).text.toString() }
    }

    /** Answers the camera intent the activity started last, as a camera app would: writes the photo, returns OK. */
    fun answerCamera(activity: Activity, photo: ByteArray) {
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        check(request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "no camera request: ${request.intent}" }
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(photo) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
    }

    /** A photo of dark text lines on a light background, as JPEG ("jpg") or PNG ("png"). */
    fun photo(vararg lines: String, format: String = "jpg"): ByteArray {
        val image = BufferedImage(900, 120 + 90 * lines.size, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
        lines.forEachIndexed { i, line -> g.drawString(line, 40, 100 + 90 * i) }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, format, it) }.toByteArray()
    }
}
