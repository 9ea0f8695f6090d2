/*
 * Robolectric helpers the sign-maker tests share; each one drains the main looper after acting, so
 * posted work such as adapter updates and dialog changes has run before the test looks again.
 */
package com.dravetec.signmaker

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.textViews
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the sign-maker tests. */

/** The list [id] of [activity], its rows laid out. */
fun laidOut(activity: Activity, id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).apply {
    shadowOf(Looper.getMainLooper()).idle()
    // Measuring and laying out in a fixed 1000 by 3000 box gives the RecyclerView room to bind
    // rows, so findViewHolderForAdapterPosition can return holders.
    measure(0, 0)
    layout(0, 0, 1000, 3000)
}

/** Clicks row [position] of the list [id] of [activity]. */
fun clickRow(activity: Activity, id: Int, position: Int) {
    laidOut(activity, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view showing [text] inside [root]. */
fun viewWithText(root: View, text: String): View? = textViews(root).firstOrNull { it.text.toString() == text }

/** Answers the save gate: the ad choice, then closes the placeholder ad. */
fun watchAd() {
    // Each step fetches the latest dialog again, because the first click can bring up a different
    // dialog.
    viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "看广告")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "关闭广告")!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
