/*
 * Tests the home screen's navigation. Every button and each of the nine grid entries must start
 * its own activity. Only the package and letter check-in entries set SharedResources.selectedType,
 * and every other entry leaves it at 0. Further tests cover the About screen, the bulk image
 * removal that skips checked-out items, and the confirmation shown on back. opened() pops the next
 * started activity from the shadow, so each loop iteration sees only the launch caused by its own
 * tap.
 */
package com.telsavik.pictamail

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.irisfbr.database.RealmManager
import com.telsavik.pictamail.Activities.About
import com.telsavik.pictamail.Activities.AutoEmailSyncActivity
import com.telsavik.pictamail.Activities.AutoPackageActivity
import com.telsavik.pictamail.Activities.CheckInActivity
import com.telsavik.pictamail.Activities.CheckInLetterActivity
import com.telsavik.pictamail.Activities.CheckOutActivity
import com.telsavik.pictamail.Activities.CheckOutLetterActivity
import com.telsavik.pictamail.Activities.CheckedOutActivity
import com.telsavik.pictamail.Activities.SettingActivity
import com.telsavik.pictamail.Models.CheckInPackageModel
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun home(): HomeActivity {
        Host.device()
        // visible() attaches the activity's views to a window, so the menu RecyclerView lays out
        // and findViewHolderForAdapterPosition can return holders.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
    }

    /**
     * Returns null when the tap started nothing. Reading nextStartedActivity consumes it, so it
     * cannot leak into the next check.
     */
    private fun opened(activity: Activity, tap: () -> Unit): String? {
        tap()
        Host.idle()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val home = home()
        for ((id, screen) in listOf(
            R.id.checkInPackageBtn to CheckInActivity::class.java, R.id.checkInLetterBtn to CheckInLetterActivity::class.java,
            R.id.contactsBtn to ContactImportActivity::class.java, R.id.checkoutBtn to CheckOutActivity::class.java,
            R.id.checkOutLetterBtn to CheckOutLetterActivity::class.java, R.id.checkedoutBtn to CheckedOutActivity::class.java,
            R.id.ocrBtn to AutoEmailSyncActivity::class.java, R.id.settingbutton to SettingActivity::class.java
        )) {
            // Reset before each tap so that a value left by an earlier entry cannot satisfy the
            // type assertion.
            SharedResources.selectedType = 0
            assertEquals(screen.name, opened(home) { home.findViewById<View>(id).performClick() })
            // Only the two check-in buttons should set a type. Every other button must leave the
            // value at 0.
            val type = mapOf(R.id.checkInPackageBtn to SharedResources.isPackage, R.id.checkInLetterBtn to SharedResources.isLetter)[id] ?: 0
            assertEquals(type, SharedResources.selectedType)
        }
    }

    @Test
    fun gridEntriesOpenTheirScreens() {
        val home = home()
        val grid = home.findViewById<RecyclerView>(R.id.rv_menu)
        val screens = listOf(
            AutoPackageActivity::class.java, AutoEmailSyncActivity::class.java, CheckInLetterActivity::class.java,
            CheckOutActivity::class.java, CheckOutLetterActivity::class.java, CheckedOutActivity::class.java,
            ContactImportActivity::class.java, SettingActivity::class.java, About::class.java
        )
        assertEquals(9, grid.adapter!!.itemCount)
        screens.forEachIndexed { i, screen ->
            SharedResources.selectedType = 0
            assertEquals(screen.name, opened(home) { grid.findViewHolderForAdapterPosition(i)!!.itemView.performClick() })
            // Index 2 is CheckInLetterActivity, which must set isLetter. Index 0,
            // AutoPackageActivity, leaves the type at 0.
            assertEquals(if (i == 2) SharedResources.isLetter else 0, SharedResources.selectedType)
        }
    }

    @Test
    fun aboutShowsVersionAndBackCloses() {
        val home = home()
        // Position 8 is the last grid entry, About.
        home.findViewById<RecyclerView>(R.id.rv_menu).findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        val about = Robolectric.buildActivity(About::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("V 1.0.7", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        about.findViewById<ImageView>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun removeAllImagesClearsCheckedInImagesOnly() {
        val home = home()
        val db = RealmManager(Realm.getDefaultInstance())
        // Ids 1 and 2 stay checked in and id 3 is checked out. The type expression id % 2 + 1
        // gives 2, 1, 2, so both type values appear.
        for ((id, out) in listOf(1 to false, 2 to false, 3 to true)) {
            db.insertPackageInCheckedInDb(CheckInPackageModel().apply {
                packageId = id; checkOutStatus = out; packageImage = "image$id"; type = id % 2 + 1
            })
        }
        home.findViewById<Button>(R.id.removeAllImagesButton).performClick()
        Host.idle()
        assertTrue(Host.dialogTexts().contains("All Package/Letter Images are deleted successfully"))
        // The checked-in images become empty strings, while the checked-out item keeps "image3".
        assertEquals(listOf("", "", "image3"), (1..3).map { db.getCheckInPackageForPackageId(it)!!.packageImage })
    }

    @Test
    fun backAsksAreYouSure() {
        val home = home()
        home.onBackPressed()
        Host.idle()
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().containsAll(listOf("Are you sure?", "Yes", "No")))
        // The back press only raises the Yes/No dialog, and the activity keeps running.
        assertFalse(home.isFinishing)
    }
}
