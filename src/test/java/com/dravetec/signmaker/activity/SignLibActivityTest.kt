/*
 * Checks the signature library against one handwritten type 1 sign saved in LitePal: the first tab
 * lists only that sign, and the second tab shows the empty tip. Tapping the sign opens
 * PreviewPictureActivity for a result. Its right top-bar button deletes the row and returns OK,
 * and the library reloads to an empty list when that result comes back.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dravetec.signmaker.R
import com.dravetec.signmaker.clickRow
import com.dravetec.signmaker.laidOut
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.viewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The signature library (SignLibActivity) and the preview that removes a sign (PreviewPictureActivity). */
@RunWith(RobolectricTestRunner::class)
class SignLibActivityTest {

    @Test
    fun bothTypesAreListedAndAPreviewedSignIsRemoved() {
        val written = MySignModel().apply { sign = BitmapCodec.encode(Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888)); type = 1 }
        written.save()
        val lib = Robolectric.buildActivity(SignLibActivity::class.java).setup().get()
        val back = lib.findViewById<ImageView>(R.id.qmui_topbar_item_left_back)
        // Checks that the back button was built from back_black by comparing the resource id
        // Robolectric records for the drawable.
        assertEquals(R.mipmap.back_black, shadowOf(back.drawable).createdFromResId)
        val list = lib.findViewById<RecyclerView>(R.id.recycler_sign)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Only the type 1 row appears on the first tab, matched by its database id.
        assertEquals(listOf(written.id), adapter.data.map { (it as MySignModel).id })
        lib.findViewById<View>(R.id.rb_sign_type2).performClick()
        assertTrue(adapter.data.isEmpty())
        // The empty tip lives inside the list, so the list must be laid out before the tip can be
        // found.
        assertNotNull(viewWithText(laidOut(lib, R.id.recycler_sign), "暂无签名"))
        lib.findViewById<View>(R.id.rb_sign_type1).performClick()

        clickRow(lib, R.id.recycler_sign, 0)
        val preview = shadowOf(lib).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(PreviewPictureActivity::class.java, preview).setup().get()
        assertEquals(90, (screen.findViewById<ImageView>(R.id.iv_sign).drawable as BitmapDrawable).bitmap.width)
        screen.findViewById<View>(R.id.top_bar_right_text).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(LitePal.findAll(MySignModel::class.java).isEmpty())

        // The result is passed back by hand because the two activities were built separately; the
        // library then reloads from the table, which is now empty.
        shadowOf(lib).receiveResult(preview, Activity.RESULT_OK, null)
        assertTrue(adapter.data.isEmpty())
        assertNotNull(viewWithText(laidOut(lib, R.id.recycler_sign), "暂无签名"))
    }
}
