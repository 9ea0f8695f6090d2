/*
 * Opens SignLibrarayDialog against the rule's server and checks its paging and placeholder row.
 * Row 0 is a placeholder, and records of the dialog's type load ten at a time. A failed page
 * leaves the load-more state Complete so it can be retried, and an empty page ends paging. Tapping
 * the placeholder answers an empty string while the library is empty and needVip once records are
 * listed.
 */
package com.rendarix.mone.view

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.pastClickGuard
import com.rendarix.mone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignLibrarayDialogTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Collects the answers from both dialog instances, in order.
     */
    private val answers = mutableListOf<String>()

    /** Opens the library of [type] and waits for its first page. */
    private fun open(type: String): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The constructor shows the dialog itself, and getLatestDialog picks it up.
        SignLibrarayDialog(activity, type) { answers += it }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_lib)
        waitFor { adapter(list).data.isNotEmpty() }
        return list
    }

    private fun adapter(list: RecyclerView) = list.adapter as BaseQuickAdapter<*, *>

    private fun tapPlaceholder(list: RecyclerView) {
        pastClickGuard()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun pagesTenAtATimeUntilAnEmptyPageAndThePlaceholderAnswersByWhatIsListed() {
        tapPlaceholder(open("sign"))
        assertEquals(listOf(""), answers)

        // Twelve records with the fifth a stamp, leaving eleven signs, so the second page holds
        // one.
        for (i in 1..12) server.addRecord(if (i == 5) "stamp" else "sign", "u/sign$i.png", "签名$i")
        val list = open("sign")
        val adapter = adapter(list)
        // 1 placeholder + 10 records = 11.
        assertEquals("the placeholder, then ten", 11, adapter.data.size)
        App.setServerUrl("http://127.0.0.1:1/") // the second page fails, then comes on the next try
        adapter.loadMoreModule.loadMoreToLoading()
        // A failed load ends in Complete, not End, so loading more can be tried again.
        waitFor { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Complete }
        App.setServerUrl(server.server.url())
        adapter.loadMoreModule.loadMoreToLoading()
        waitFor { adapter.data.size > 11 }
        // The second page adds the eleventh sign: 11 + 1 = 12.
        assertEquals(12, adapter.data.size)
        adapter.loadMoreModule.loadMoreToLoading()
        // The third page comes back empty, which ends paging and leaves the count at 12.
        waitFor { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
        assertEquals(12, adapter.data.size)

        tapPlaceholder(list)
        assertEquals(listOf("", "needVip"), answers)
    }
}
