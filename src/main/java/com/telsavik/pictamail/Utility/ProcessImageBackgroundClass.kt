/*
 * Copies JPEG files from a Pictamail folder at the root of external storage into the app's private
 * ScannedImages directory, and separately writes a Bitmap into that same directory as a JPEG.
 * getAllImagesFromFolderAndSaveToDirectory makes sure the source folder exists, then
 * imageReaderNew scans its top level and hands each match to copyOrMoveFile.
 */
package com.telsavik.pictamail.Utility

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class ProcessImageBackgroundClass(baseContext: Context) {

    val context: Context = baseContext

    @Throws(IOException::class)
    fun getAllImagesFromFolderAndSaveToDirectory() {
        // The source folder is created when absent, so a first run finds it empty and copies
        // nothing.
        val filePath = Environment.getExternalStorageDirectory().absolutePath
        val fullpath = File(filePath + File.separator + "Pictamail")
        Log.w("fullpath",""+fullpath)
        if (!fullpath.exists()) {
            fullpath.mkdir()
        }
        imageReaderNew(fullpath)
    }

    @Throws(IOException::class)
    private fun imageReaderNew(root: File) {
        val fileList = ArrayList<File>()
        val listAllFiles = root.listFiles()
        if (listAllFiles != null && listAllFiles.isNotEmpty()) {
            for (currentFile in listAllFiles) {
                // Matching is by suffix and is case-sensitive: photo.jpg and photo.jpeg are
                // copied, but photo.JPG and photo.png are not, and subfolders are never descended
                // into.
                if (currentFile.name.endsWith(".jpeg") || currentFile.name.endsWith(
                        ".jpg"
                    )
                ) {
                    Log.e("downloadFilePath", currentFile.absolutePath)
                    Log.e("downloadFileName", currentFile.name)

                    val dir = ContextWrapper(context).getDir("ScannedImages", Context.MODE_PRIVATE)

                    if (!dir.exists()) {
                        dir.mkdir()
                    }


                    // With move false the source stays in place; a file of the same name already
                    // in ScannedImages is overwritten.
                    copyOrMoveFile(currentFile, dir, false)
                }

            }
            Log.w("fileList", "" + fileList.size)
        }
    }

     fun saveToDirectory(bitmapImage: Bitmap, fileName: String) {

        val cw = ContextWrapper(context)
        val directory = cw.getDir("ScannedImages", Context.MODE_PRIVATE)
        if (!directory.exists()) {
            directory.mkdir()
        }
        val myPath = File(directory, fileName)
        try {

            val stream = FileOutputStream(myPath)
            // Quality 50 of 100 trades image detail for a smaller file; an existing file with this
            // name is replaced.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, stream)


            stream.close()
        } catch (e: Exception) {
            Log.e("SAVE_IMAGE", e.message, e)
        }
    }

    @Throws(IOException::class)
    private fun copyOrMoveFile(infile: File, destDir: File, move: Boolean) {
        val outFile = File(destDir, infile.name)
        var outChannel: FileChannel? = null
        var inChannel: FileChannel? = null
        try {
            // Opening the output stream first creates or truncates the destination before the
            // source is opened.
            outChannel = FileOutputStream(outFile).channel
            inChannel = FileInputStream(infile).channel
            inChannel!!.transferTo(0, inChannel.size(), outChannel)
            inChannel.close()
            // the source is removed unless this is a plain copy
            if (move) {
                infile.delete()
            }
        } finally {
            if (inChannel != null)
                inChannel.close()
            if (outChannel != null)
                outChannel.close()
        }
    }


}
