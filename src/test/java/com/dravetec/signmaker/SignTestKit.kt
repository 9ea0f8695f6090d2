package com.dravetec.signmaker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Helpers of the sign-maker tests. */

/** Lets worker threads and the UI thread run until [done]. */
fun waitFor(done: () -> Boolean) {
    for (i in 0 until 500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** A small picture (a red square on white) written as a PNG file. */
fun picture(file: File): File {
    file.parentFile!!.mkdirs()
    val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The list [id] of [activity], its rows laid out. */
fun laidOut(activity: Activity, id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).apply {
    shadowOf(Looper.getMainLooper()).idle()
    measure(0, 0)
    layout(0, 0, 1000, 3000)
}

/** Clicks row [position] of the list [id] of [activity]. */
fun clickRow(activity: Activity, id: Int, position: Int) {
    laidOut(activity, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view showing [text] inside [root]. */
fun viewWithText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
    else -> null
}

/** Answers the save gate: the ad choice, then closes the placeholder ad. */
fun watchAd() {
    viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "看广告")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "关闭广告")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
