/*
 * Shows a styled modal with an icon, title, message and OK/Cancel buttons whose look depends on
 * the alert type. Text and visibility flags live in the companion object, so they are shared by
 * every instance and carry over from one dialog to the next unless set again. The builder-style
 * setters return this for chaining. initDialog replaces the dialog with a freshly inflated one and
 * copies the stored values into it, so setters that touch views take effect only when called after
 * initDialog and before show.
 */
package com.telsavik.pictamail.Utility

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.telsavik.pictamail.R

import org.jetbrains.anko.textColor
import org.jetbrains.anko.windowManager

class SAUAlertDialog(context: Context, alertTypeValue: Int) : View.OnClickListener {
    val context: Context

    /**
     * These nullable Booleans are read with !! in initDialog, so setting any of them to null makes
     * initDialog throw.
     */
    companion object {
        var isOkVisible: Boolean? = false
        var isButtonsVisible: Boolean? = false
        var isCancelVisible: Boolean? = false
        var titleText: String? = ""
        var contentText: String? = ""
        var cancelButtonText: String? = "Cancel"
        var okButtonText: String? = "Ok"
    }

    /**
     * Starts as an empty Dialog from init and is replaced by initDialog with the inflated layout.
     */
    var dialog: Dialog

    //region GetSet Zone

    object AlertType {
        /**
         * initDialog matches these codes to pick the icon and title colour; any other value leaves
         * the layout's defaults.
         */
        val SUCCESS = 1
        val ERROR = 2
        val WARNING = 3
        val QUESTION = 4
    }

    /**
     * Writes the shared title and sets it on the current dialog's title view.
     */
    fun setTitleText(title: String): SAUAlertDialog {
        titleText = title
        dialog.findViewById<TextView>(R.id.tv_title).text = titleText
        return this
    }


    fun setContentText(content: String): SAUAlertDialog {
        contentText = content
        dialog.findViewById<TextView>(R.id.tv_content).text = contentText
        return this
    }

    /**
     * After initDialog this labels and reveals the button; before it, initDialog applies the label
     * when OK is visible.
     */
    fun setOKButtonText(okBtnText: String): SAUAlertDialog {
        okButtonText = okBtnText
        dialog.findViewById<Button?>(R.id.btn_ok)?.apply {
            text = okButtonText
            visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Hiding the button row makes the dialog dismissible with Back, while showing it makes the
     * user press a button.
     */
    fun setButtonsVisible(isVisible: Boolean): SAUAlertDialog {
        SAUAlertDialog.isButtonsVisible = isVisible
        if (!isVisible) {
            dialog.setCancelable(true)
            dialog.findViewById<ConstraintLayout>(R.id.buttons_container).visibility =
                View.GONE
        } else {
            dialog.setCancelable(false)
            dialog.findViewById<ConstraintLayout>(R.id.buttons_container).visibility =
                View.VISIBLE
        }
        return this
    }

    /**
     * Overrides only the cancelable flag, so calling it after setButtonsVisible changes what that
     * call set.
     */
    fun setCancelAble(isVisible: Boolean): SAUAlertDialog {
        dialog.setCancelable(isVisible)
        return this
    }

    fun setCancelButtonText(btnText: String): SAUAlertDialog {
        if (btnText.isNotEmpty()) {
            cancelButtonText = btnText
            dialog.findViewById<Button?>(R.id.btn_cancel)?.apply {
                text = cancelButtonText
                visibility = View.VISIBLE
            }
        }
        return this
    }

    /**
     * Only records the flag; it takes effect at the next initDialog, not on a dialog that is
     * already built.
     */
    fun setOKVisible(isVisible: Boolean): SAUAlertDialog {
        isOkVisible = isVisible
        return this
    }

    fun setCancelVisible(isVisible: Boolean): SAUAlertDialog {
        isCancelVisible = isVisible
        return this
    }

    //endregion GetSet Zone


    val alertType = alertTypeValue

    init {
        this.context = context
        dialog = Dialog(context)
    }

    fun initDialog(): SAUAlertDialog {
        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        dialog = Dialog(context)
        dialog.setContentView(R.layout.layout_sau_dialog)
        // The window takes two thirds of the screen width and half its height: on a 1080 by 1920
        // pixel screen that is 720 by 960.
        dialog.window!!.setLayout(width - width / 3, height / 2)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.tv_title).text = titleText
        dialog.findViewById<TextView>(R.id.tv_content).text = contentText
        // SUCCESS always hides Cancel here, and the later isCancelVisible check only relabels it,
        // so a success dialog shows Cancel only if setCancelButtonText runs afterwards.
        if (alertType == AlertType.SUCCESS) {
            dialog.findViewById<ImageView>(R.id.iv_dialog_img)
                .setImageResource(R.drawable.ic_success)
            dialog.findViewById<TextView>(R.id.tv_title)
                .textColor = ContextCompat.getColor(context, R.color.green)
            dialog.findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        } else if (alertType == AlertType.ERROR) {
            dialog.findViewById<ImageView>(R.id.iv_dialog_img).setImageResource(R.drawable.ic_error)
            dialog.findViewById<TextView>(R.id.tv_title)
                .textColor = ContextCompat.getColor(context, R.color.red)
        } else if (alertType == AlertType.WARNING) {
            dialog.findViewById<ImageView>(R.id.iv_dialog_img)
                .setImageResource(R.drawable.ic_warning)
            dialog.findViewById<TextView>(R.id.tv_title)
                .textColor = ContextCompat.getColor(context, R.color.deep_orange)
        } else if (alertType == AlertType.QUESTION) {
            dialog.findViewById<ImageView>(R.id.iv_dialog_img)
                .setImageResource(R.drawable.ic_confirmation)
            dialog.findViewById<TextView>(R.id.tv_title)
                .textColor = ContextCompat.getColor(context, R.color.green)
        }


        //Setting Buttons Data
        if (!isOkVisible!!) {
            // Hidden buttons keep their layout label; visible ones take the stored text.
            dialog.findViewById<Button>(R.id.btn_ok).visibility = View.GONE
        } else {
            dialog.findViewById<Button>(R.id.btn_ok).text = okButtonText
        }
        // Same cancelable rule as setButtonsVisible: a visible button row makes the dialog
        // non-cancelable.
        if (!isButtonsVisible!!) {
            dialog.setCancelable(true)
            dialog.findViewById<ConstraintLayout>(R.id.buttons_container).visibility =
                View.GONE
        } else {
            dialog.setCancelable(false)
            dialog.findViewById<ConstraintLayout>(R.id.buttons_container).visibility =
                View.VISIBLE
        }
        if (!isCancelVisible!!) {
            dialog.findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        } else {
            dialog.findViewById<Button>(R.id.btn_cancel).text = cancelButtonText
        }
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        return this
    }

    fun show(): SAUAlertDialog {
        dialog.show()
        return this
    }

    fun hide() {
        dialog.dismiss()
    }

    fun setOkButtonColor(color: Int): SAUAlertDialog {
        // color is a colour resource id, resolved through the context before tinting.
        val okBtn = dialog.findViewById<Button>(R.id.btn_ok)
        okBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
        return this
    }

    fun setCancelButtonColor(color: Int): SAUAlertDialog {
        val cancelBtn = dialog.findViewById<Button>(R.id.btn_cancel)
        cancelBtn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
        return this
    }


    /**
     * Both buttons only dismiss the dialog, and nothing is passed back, so callers cannot tell
     * which one was pressed.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_ok -> {
                dialog.dismiss()
            }
            R.id.btn_cancel -> {
                dialog.dismiss()
            }
        }
    }
}
