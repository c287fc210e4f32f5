// Stand-in for the two extension properties the app uses from Anko (org.jetbrains.anko), which is
// not served here.
package org.jetbrains.anko

import android.content.Context
import android.view.WindowManager
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
