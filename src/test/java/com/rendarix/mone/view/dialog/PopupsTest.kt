/*
 * Checks two XPopup views. UpLoadSelectView reports 1, 2 and 3 for image, Word and PDF, and closes
 * on every tap, including the close button and the root. WordDownNoticeView prices the document as
 * the member or normal price times imageSize. It calls back with the price and pay way only once
 * the purchase-notes box is ticked, either directly or through the notes dialog's confirm.
 */
package com.rendarix.mone.view.dialog

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravetec.signmaker.activity.PrivacyActivity
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.rendarix.mone.R
import com.rendarix.mone.entity.WordDownOrderModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.pastClickGuard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PopupsTest {
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /** Clicks [id] in the popup shown last, after the click guards' pause. */
    private fun click(id: Int) {
        pastClickGuard()
        // Always targets the newest dialog, which may be a second one opened over the popup.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    @After
    fun tearDown() {
        UserManager.getInstance().setVip(false)
        // ButterKnife re-enables clicks (a static flag) through a main-thread message: let it run
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun uploadChooserReportsEachChoiceAndEveryTapCloses() {
        val choices = mutableListOf<Int>()
        // The same popup object is shown again before each tap.
        val popup = XPopup.Builder(activity).asCustom(UpLoadSelectView(activity) { choices += it })
        // Only the first three ids report a choice; the close button and the root just dismiss.
        for (id in listOf(R.id.iv_upload_image, R.id.iv_upload_word, R.id.iv_upload_pdf, R.id.iv_close_select_file, R.id.rl_root)) {
            popup.show()
            click(id)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        assertEquals(listOf(1, 2, 3), choices)
    }

    @Test
    fun wordDownloadNoticePricesByPageAndPaysOnlyAfterTheBuyNotice() {
        // Three pages, with a member price of 0.50 and a normal price of 1.20.
        val order = Gson().fromJson("""{"data":{"memberPrice":"0.50","normalPrice":"1.20"},"imageSize":3}""", WordDownOrderModel::class.java)
        val paid = mutableListOf<String>()
        fun show() = XPopup.Builder(activity).asCustom(WordDownNoticeView(activity, order) { price, way -> paid += "$price $way" }).show()
        fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

        UserManager.getInstance().setVip(true)
        show()
        // For a member: 3 × 0.50 = 1.50.
        assertEquals("1.50", text(R.id.totalPrice))
        UserManager.getInstance().setVip(false)
        show()
        // For a non-member: 3 × 1.20 = 3.60.
        assertEquals("3.60", text(R.id.totalPrice))
        assertEquals("当前文档为3页，价格：", text(R.id.tv_imagesize))

        // buyKnow opens the purchase notes in PrivacyActivity.
        click(R.id.buyKnow)
        assertEquals(PrivacyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Kept because the buy tap that follows opens another dialog above this one.
        val notice = ShadowDialog.getLatestDialog()
        click(R.id.bt_to_buy)
        assertTrue("unchecked: the purchase notes come first", paid.isEmpty())
        // Confirming the notes ticks the box, closes the notice and pays with the default way,
        // giving the "3.60 wxpay" entry.
        click(R.id.tv_positive)
        assertTrue(notice.findViewById<CheckBox>(R.id.buyKnowCheck).isChecked)
        assertFalse(notice.isShowing)

        show()
        ShadowDialog.getLatestDialog().run {
            // With the box ticked first and Alipay chosen, the buy tap pays at once.
            findViewById<CheckBox>(R.id.buyKnowCheck).isChecked = true
            findViewById<View>(R.id.payWayAlipay).performClick()
        }
        click(R.id.bt_to_buy)
        assertEquals(listOf("3.60 wxpay", "3.60 alipay"), paid)
    }
}
