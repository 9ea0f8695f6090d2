/*
 * Helpers for the sign-activity tests. They read the user's records back through the same list
 * endpoint the app calls, and they start SignActivity from the intent that SignActivity.show fires
 * from a throwaway host activity. They also drive the library dialog. open(model) delegates to
 * open(intent), which blocks until the first page fragment has built its doodle view, so callers
 * can touch page content at once.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.idle
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.pastClickGuard
import com.rendarix.mone.view.CustomDoodleView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp

/** Steps the cloud-document tests share: objects and records on the stand-in, opening SignActivity, its dialogs. */
object SignDocKit {
    /** A 600 x 800 page picture stored under [key]. */
    fun StandInServerRule.page(key: String) = picture(stored(key), 600, 800)

    /** The user's one record of [type], as the server holds it. */
    fun record(type: String): FileModel = RxHttp.postForm("api/bsCloudFile/getUserFileList")
        .add("userId", UserManager.getInstance().userId).add("type", type)
        .asClass(FileListModel::class.java).blockingFirst().data.records.single()

    /**
     * Returns null while the fragment has no view or the frame is missing. The cast is nullable,
     * so an empty frame (getChildAt gives null) also yields null instead of throwing, and open's
     * wait relies on that.
     */
    fun doodle(page: BaseFragment) = page.view?.findViewById<FrameLayout>(R.id.fl_sign)?.getChildAt(0) as CustomDoodleView?

    /** Opens the record as SignActivity.show does and waits until its first page is on screen. */
    fun open(model: FileModel): SignActivity {
        // A bare Activity is enough as the launcher, because it only has to record the start
        // request.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        SignActivity.show(home, model)
        // show starts SignActivity for a result, so the intent is read from
        // nextStartedActivityForResult, which keeps exactly the extras show put in.
        return open(shadowOf(home).nextStartedActivityForResult.intent)
    }

    fun open(intent: Intent): SignActivity {
        // setup() runs create, start, resume and visible, so the activity's own page loading
        // begins here.
        val screen = Robolectric.buildActivity(SignActivity::class.java, intent).setup().get()
        // Pages load asynchronously, and a fragment can sit in mFragments before its view and
        // doodle exist, so both checks are needed.
        waitFor { screen.mFragments.isNotEmpty() && doodle(screen.mFragments[0]) != null }
        return screen
    }

    /** In a library screen's dialog: waits for [count] items and taps [position] (after the dialog's fast-click pause). */
    fun pickFromLibrary(count: Int, position: Int) {
        // Taps that come too soon after an earlier one can be ignored by the click guard, hence
        // the pause first.
        pastClickGuard()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_lib)
        // A holder exists only once its row is laid out, so the wait covers both the full count
        // and the bound row; tapping earlier could hit a missing row or a partial page.
        waitFor { list.adapter!!.itemCount == count && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Lets the tap's main-thread work finish before the caller checks its effect.
        idle()
    }
}
