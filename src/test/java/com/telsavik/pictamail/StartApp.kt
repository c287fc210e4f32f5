package com.telsavik.pictamail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import stubs.server.StubServer
import java.io.File

/**
 * The README's start command (not part of the test run): Robolectric is the host. It creates the
 * application and the manifest's launcher activity, with the app pointed at the stand-in servers,
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().absolutePath)
        val server = StubServer.start(0, File("../stubs/server-users.json"), File("target/outbox"))
        System.setProperty("pictamail.server", server.url())
        println("Stand-in servers at ${server.url()}, outbox app/target/outbox")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().visible().get()
        println("Screen: ${activity.javaClass.simpleName}")
        show(activity.window.decorView)
        server.stop()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("[${view.hint}] ${view.text}")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
