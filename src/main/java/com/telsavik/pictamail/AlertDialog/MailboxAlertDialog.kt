/*
 * Builds a custom dialog from R.layout.mailbox_layout, sized from the screen metrics, whose OK and
 * Cancel buttons both just dismiss it. Call initDialog before showing, because it creates the
 * dialog that holds the layout. The OK label lives in the companion object, so it is shared by
 * every instance.
 */
package com.telsavik.pictamail.AlertDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import com.telsavik.pictamail.R
import org.jetbrains.anko.windowManager

class MailboxAlertDialog(baseContext: Context) : View.OnClickListener {

    val context: Context = baseContext

    var dialog = Dialog(context)

    /**
     * These texts are shared by all instances, so a label set on one dialog carries over to
     * dialogs built later.
     */
    companion object {
        var okButtonText = "Ok"
        var cancelButtonText = "Cancel"
    }

    /**
     * The lookup is nullable, so if the OK button is not found, only the shared text is stored and
     * initDialog applies it later.
     */
    fun setOKButtonText(text: String): MailboxAlertDialog {
        okButtonText = text
        dialog.findViewById<Button?>(R.id.btn_ok)?.apply {
            this.text = okButtonText
            visibility = View.VISIBLE
        }
        return this
    }

    fun initDialog(): MailboxAlertDialog {


        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        // The width is two thirds of the screen, for example 1080 - 360 = 720 px, and the height
        // is halved below.
        val width = displayMetrics.widthPixels - (displayMetrics.widthPixels / 3)

        // This replaces the dialog made at construction, so button changes made on the old one are
        // lost and only the companion text survives.
        dialog = Dialog(context)
        dialog.setContentView(R.layout.mailbox_layout)
        dialog.window!!.setLayout(width, height / 2)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<Button>(R.id.btn_ok).text = okButtonText
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        return this
    }


    /**
     * Both branches only dismiss, and v!! throws if no view is passed.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_cancel -> {
                dialog.dismiss()

            }
            R.id.btn_ok -> {
                dialog.dismiss()

            }
        }

    }
}
