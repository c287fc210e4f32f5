// Stand-in for com.obsez.android.lib.filechooser.ChooserDialog (android-file-chooser), which is not
// served here: a plain folder-choosing android.app.AlertDialog with the builder calls the app makes.
// It lists the folders (and, unless folders only, the files whose names match the regex) of the
// current folder, ".." first; tapping a folder enters it and the positive button hands the current
// folder to the chosen listener.
package com.obsez.android.lib.filechooser

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import java.io.File

class ChooserDialog(private val context: Context, private val styleRes: Int) {

    interface Result {
        fun onChoosePath(dir: String?, dirFile: File?)
    }

    private var dirOnly = false
    private var allowHidden = false
    private var regex = Regex(".*")
    private var title = ""
    private var okText = ""
    private var cancelText = ""
    private var current: File = File("/")
    private var listener: Result? = null
    private var entries: List<File?> = ArrayList()
    private lateinit var dialog: AlertDialog

    fun withFilterRegex(dirOnly: Boolean, allowHidden: Boolean, pattern: String): ChooserDialog {
        this.dirOnly = dirOnly
        this.allowHidden = allowHidden
        regex = Regex(pattern)
        return this
    }

    fun withStringResources(titleRes: String, okRes: String, cancelRes: String): ChooserDialog {
        title = titleRes
        okText = okRes
        cancelText = cancelRes
        return this
    }

    fun withStartFile(startFile: String): ChooserDialog {
        current = File(startFile)
        return this
    }

    fun withChosenListener(r: Result): ChooserDialog {
        listener = r
        return this
    }

    fun build(): ChooserDialog {
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        dialog = AlertDialog.Builder(context, styleRes)
            .setTitle(title)
            .setAdapter(adapter, null)
            .setPositiveButton(okText) { _, _ -> listener?.onChoosePath(current.absolutePath, current) }
            .setNegativeButton(cancelText, null)
            .create()
        // Replaces the dialog's own item listener, which would dismiss the dialog on every tap.
        dialog.listView.setOnItemClickListener { _, _, position, _ ->
            val file = entries[position] ?: current.parentFile
            if (file != null && file.isDirectory) {
                current = file
                refresh(adapter)
            }
        }
        refresh(adapter)
        return this
    }

    fun show() {
        dialog.show()
    }

    private fun refresh(adapter: ArrayAdapter<String>) {
        val files = (current.listFiles() ?: arrayOf())
            .filter { (it.isDirectory || !dirOnly && regex.matches(it.name)) && (allowHidden || !it.isHidden) }
            .sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        entries = (if (current.parentFile != null) listOf(null) else listOf()) + files
        adapter.clear()
        adapter.addAll(entries.map { if (it == null) ".." else if (it.isDirectory) it.name + "/" else it.name })
        dialog.setTitle("$title: ${current.absolutePath}")
    }
}
