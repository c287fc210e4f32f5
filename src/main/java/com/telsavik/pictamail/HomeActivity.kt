/*
 * Shows the home screen and turns taps into screen launches. Taps arrive by two paths: the fixed
 * layout buttons, which onClick tells apart by view id, and a three-column grid whose adapter
 * reports the tapped item's list position to onItemClick. The grid order is fixed in
 * createMenuAndSetAdapter, and the position branches in onItemClick depend on it. Before opening a
 * letter check-in screen the code sets SharedResources.selectedType, a global flag shared with
 * other screens. Pressing back asks for confirmation and then ends the process.
 */
package com.telsavik.pictamail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.GridLayoutManager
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
import com.telsavik.pictamail.Adapters.HomeMenuAdapter
import com.telsavik.pictamail.Models.HomeMenuModel

import io.realm.Realm

import kotlin.system.exitProcess

class HomeActivity : AppCompatActivity(), View.OnClickListener, HomeMenuAdapter.HomeMenuInterface {

    /**
     * Holds the grid adapter built in createMenuAndSetAdapter. It stays null until onCreate has
     * run, which is why the later uses go through !!.
     */
    var mMenuAdapter: HomeMenuAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // This activity is the listener for all nine layout buttons, so every tap lands in onClick
        // and is routed by view id.
        findViewById<Button>(R.id.checkInPackageBtn).setOnClickListener(this)
        findViewById<Button>(R.id.checkInLetterBtn).setOnClickListener(this)
        findViewById<Button>(R.id.contactsBtn).setOnClickListener(this)
        findViewById<Button>(R.id.checkoutBtn).setOnClickListener(this)
        findViewById<Button>(R.id.checkOutLetterBtn).setOnClickListener(this)
        findViewById<Button>(R.id.checkedoutBtn).setOnClickListener(this)
        findViewById<Button>(R.id.ocrBtn).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.settingbutton).setOnClickListener(this)
        findViewById<Button>(R.id.removeAllImagesButton).setOnClickListener(this)
        // Runs after setContentView because it looks up rv_menu in the inflated layout.
        createMenuAndSetAdapter()
    }

    /**
     * Builds the grid items in display order and binds them to rv_menu. The order of the add calls
     * on menuModelList decides the position onItemClick receives; menuID does not. For example,
     * History has menuID 7 but is the sixth item added, so a tap on it arrives as position 5.
     */
    fun createMenuAndSetAdapter() {
        var menuModelList: ArrayList<HomeMenuModel> = ArrayList()

        val checkInPackageMenu = HomeMenuModel()
        checkInPackageMenu.menuID = 1
        checkInPackageMenu.menuName = "Check In Package"
        checkInPackageMenu.menuIcon = R.drawable.ic_checkin

        val autoPackageMenu = HomeMenuModel()
        autoPackageMenu.menuID = 2
        autoPackageMenu.menuName = "Auto Package"
        autoPackageMenu.menuIcon = R.drawable.ic_checkin
        menuModelList.add(autoPackageMenu)

        val autoLetterMenu = HomeMenuModel()
        autoLetterMenu.menuID = 3
        autoLetterMenu.menuName = "Auto Letter"
        autoLetterMenu.menuIcon = R.drawable.ic_checkin
        menuModelList.add(autoLetterMenu)

        val checkInLetterMenu = HomeMenuModel()
        checkInLetterMenu.menuID = 4
        checkInLetterMenu.menuName = "Check In Letter"
        checkInLetterMenu.menuIcon = R.drawable.ic_checkin
        // isDm is set true only on this item and on Check Out Letter.
        checkInLetterMenu.isDm = true
        menuModelList.add(checkInLetterMenu)

        val checkOutPackageMenu = HomeMenuModel()
        checkOutPackageMenu.menuID = 5
        checkOutPackageMenu.menuName = "Check Out Package"
        checkOutPackageMenu.menuIcon = R.drawable.ic_checkout
        menuModelList.add(checkOutPackageMenu)

        val checkOutLetterMenu = HomeMenuModel()
        checkOutLetterMenu.menuID = 6
        checkOutLetterMenu.menuName = "Check Out Letter"
        checkOutLetterMenu.menuIcon = R.drawable.ic_checkout
        checkOutLetterMenu.isDm = true
        menuModelList.add(checkOutLetterMenu)

        val historyMenu = HomeMenuModel()
        historyMenu.menuID = 7
        historyMenu.menuName = "History"
        historyMenu.menuIcon = R.drawable.ic_history
        menuModelList.add(historyMenu)

        val contactsMenu = HomeMenuModel()
        contactsMenu.menuID = 8
        contactsMenu.menuName = "Contacts"
        contactsMenu.menuIcon = R.drawable.ic_contacts
        menuModelList.add(contactsMenu)

        val settingsMenu = HomeMenuModel()
        settingsMenu.menuID = 9
        settingsMenu.menuName = "Settings"
        settingsMenu.menuIcon = R.drawable.ic_setting
        menuModelList.add(settingsMenu)

        val aboutMenu = HomeMenuModel()
        aboutMenu.menuID = 10
        aboutMenu.menuName = "About"
        aboutMenu.menuIcon = R.drawable.ic_about
        menuModelList.add(aboutMenu)
        // With nested scrolling off, the RecyclerView does not pass its scroll events to a
        // nested-scrolling parent.
        findViewById<RecyclerView>(R.id.rv_menu).isNestedScrollingEnabled = false;
        // Three columns, so the nine items added above fill three rows.
        findViewById<RecyclerView>(R.id.rv_menu).setLayoutManager(GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false))
        mMenuAdapter = HomeMenuAdapter(applicationContext, this)
        // The list is assigned before the adapter is attached to the view, and
        // notifyDataSetChanged below makes the adapter redraw from it.
        mMenuAdapter!!.menuArray = menuModelList
        findViewById<RecyclerView>(R.id.rv_menu).adapter = mMenuAdapter
        mMenuAdapter!!.notifyDataSetChanged()
    }

    /**
     * Replaces the default back behaviour: super is not called, so back only opens the
     * confirmation dialog. The OK listener is attached to the Dialog that showWarningDialog
     * returns. Confirming moves the task to the background and then ends the process with exit
     * status -1.
     */
    override fun onBackPressed() {
        SharedResources.showWarningDialog(
            this, "Wait", "Are you sure?", "Yes", "No"
        ).findViewById<Button>(R.id.btn_ok)
            .setOnClickListener { v: View? ->
                moveTaskToBack(true)
                exitProcess(-1)
            }
    }

    override fun onClick(v: View?) {
        // v!! throws NullPointerException on a null view. An id that no branch matches falls to
        // the empty else and does nothing.
        when (v!!.id) {
            R.id.checkInPackageBtn -> {
                // The flag is set before startActivity, so the shared value is already in place
                // when the check-in screen starts.
                SharedResources.selectedType = SharedResources.isPackage
                startActivity(Intent(getApplicationContext(), CheckInActivity::class.java))
            }
            R.id.checkInLetterBtn -> {
                SharedResources.selectedType = SharedResources.isLetter
                startActivity(Intent(getApplicationContext(), CheckInLetterActivity::class.java))
            }
            R.id.contactsBtn -> startActivity(
                Intent(
                    getApplicationContext(),
                    ContactImportActivity::class.java
                )
            )
            R.id.checkoutBtn -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckOutActivity::class.java
                )
            )
            R.id.checkOutLetterBtn -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckOutLetterActivity::class.java
                )
            )
            R.id.checkedoutBtn -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckedOutActivity::class.java
                )
            )
            // The ocr button opens the same sync screen as grid position 1.
            R.id.ocrBtn -> startActivity(
                Intent(
                    getApplicationContext(),
                    AutoEmailSyncActivity::class.java
                )
            )
            R.id.settingbutton -> startActivity(
                Intent(
                    getApplicationContext(),
                    SettingActivity::class.java
                )
            )
            R.id.removeAllImagesButton -> {
                // Opens Realm with the default configuration that ApplicationsClass.onCreate
                // installs.
                val realm: Realm = Realm.getDefaultInstance()
                val mRealmManager = RealmManager(realm)
                // The success dialog appears only when removeAllCheckInImages returns true. On
                // false, nothing is shown to the user.
                if (mRealmManager.removeAllCheckInImages()) {
                    SharedResources.showSuccessDialog(
                        this, "Images",
                        "All Package/Letter Images are deleted successfully"
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Positions follow the order of menuModelList in createMenuAndSetAdapter, from 0 (Auto
     * Package) to 8 (About). Any other position hits the empty else. Adding, removing or
     * reordering grid items there needs the same change here.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> startActivity(
                Intent(
                   getApplicationContext(),
                    AutoPackageActivity::class.java
                )
            )
            // Position 1 is the Auto Letter item, which opens AutoEmailSyncActivity.
            1 -> startActivity(
                Intent(
                    getApplicationContext(),
                    AutoEmailSyncActivity::class.java
                )
            )
            // Position 2 is Check In Letter. Like the layout button, it sets selectedType to
            // isLetter before launching.
            2 -> {
                SharedResources.selectedType = SharedResources.isLetter
                startActivity(
                    Intent(
                        getApplicationContext(),
                        CheckInLetterActivity::class.java
                    )
                )
            }
            3 -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckOutActivity::class.java
                )
            )
            4 -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckOutLetterActivity::class.java
                )
            )
            // Position 5 is the History item, which opens CheckedOutActivity.
            5 -> startActivity(
                Intent(
                    getApplicationContext(),
                    CheckedOutActivity::class.java
                )
            )
            6 -> startActivity(
                Intent(
                    getApplicationContext(),
                    ContactImportActivity::class.java
                )
            )
            7 -> startActivity(
                Intent(
                    getApplicationContext(),
                    SettingActivity::class.java
                )
            )
            8 -> startActivity(
                Intent(
                    getApplicationContext(),
                    About::class.java
                )
            )
            else -> {
            }
        }
    }
}
