/*
 * Checks that the app's launch intent resolves to LoginActivity inside an ApplicationsClass
 * application, and that the login form shows its version label and its User ID hint.
 */
package com.telsavik.pictamail

import android.widget.TextView
import com.telsavik.pictamail.Activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStartTest {
    @Test
    fun launcherIsLoginWithItsFormAndVersion() {
        Host.device()
        val app = Host.app
        assertTrue(app is ApplicationsClass)
        // The !! fails the test outright if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        // Building from the launch intent itself mirrors a start from the launcher.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals("V 1.0.7", activity.findViewById<TextView>(R.id.versionLbl).text.toString())
        assertEquals("User ID", activity.findViewById<TextView>(R.id.uidET).hint.toString())
    }
}
