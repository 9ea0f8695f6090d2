/*
 * Every helper ends by advancing the main looper, so the work a step posts has run before the next
 * step checks anything. Screens started for a result are built from the host's recorded intent,
 * and answer() feeds their result back to the host. saveThroughPreview and writeSignature build on
 * answer(). click() sleeps in real time because the views' repeat guard reads the wall clock, not
 * the looper's clock.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.entity.SignFileRecordModel
import com.rendarix.mone.textViews
import com.rendarix.mone.util.click.getLastClickTime
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Steps the signing tests share: waiting, touching, dialogs and the screens a screen starts for a result. */
object SignTestKit {
    /**
     * Moves the paused main looper's clock forward by ms and runs whatever falls due in that span.
     */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The shared [com.rendarix.mone.waitFor], the clock stepping as [idle] does. */
    fun waitFor(done: () -> Boolean) = com.rendarix.mone.waitFor(50, done)

    /** A blank picture of this size (Robolectric keeps the sizes of pictures, not their pixels). */
    fun picture(file: File, width: Int, height: Int): String {
        // Parent folders are created first, because the app's folders may not exist yet in a fresh
        // test.
        file.parentFile!!.mkdirs()
        // The quality setting of 100 is ignored for PNG, which is lossless.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // The down time and the event time are both now, and the event is dispatched straight to
        // the view instead of through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    fun drag(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1)
        // Makes five moves at fifths of the way. From (20,20) to (120,60), for example, the points
        // are (40,28), (60,36), (80,44), (100,52) and (120,60).
        for (i in 1..5) touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5)
        touch(view, MotionEvent.ACTION_UP, x2, y2)
        idle()
    }

    fun tap(view: View, x: Float, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_UP, x, y)
        idle()
    }

    /** Clicks [id], after its repeat guard (singleClick, wall-clock time) has let an earlier click pass. */
    fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        // Sleeps until 250 ms have passed since the view's last click, capped at 250 ms. A click
        // 100 ms ago gives a 150 ms sleep, and one more than 250 ms ago gives none.
        Thread.sleep((view.getLastClickTime() + 250 - System.currentTimeMillis()).coerceIn(0, 250))
        view.performClick()
        idle()
    }

    fun clickItem(activity: Activity, listId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // The RecyclerView binds its items through posted work, so the holder may not exist until
        // the looper has run.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Types [text] into the input dialog shown last and confirms it (after its click guard's pause). */
    fun answerInput(text: String) {
        idle(1000)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    /** Saves [screen] (its top-right button), confirms in the preview it opens, and returns the record it hands back. */
    fun saveThroughPreview(screen: Activity): SignFileRecordModel {
        click(screen, R.id.top_bar_right_text)
        // The preview starts only after the save work has finished, so the test polls for it
        // before answering.
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        answer(screen, PreviewActivity::class.java) { click(it, R.id.top_bar_right_text) }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The record comes back as a Parcelable under MODEL.
        return shadowOf(screen).resultIntent.getParcelableExtra("MODEL")!!
    }

    /** Taps [id] in the dialog shown last. */
    fun choose(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** The words the dialog shown last holds. */
    fun dialogTexts() = textViews(ShadowDialog.getLatestDialog().window!!.decorView).map { it.text.toString() }

    /**
     * Opens the screen [host] started for a result, lets [use] work it, and hands its result back to [host];
     * returns the result's data.
     */
    fun <T : Activity> answer(host: Activity, type: Class<T>, use: (T) -> Unit): Intent? {
        // Takes the next started-for-result intent off the host's queue, so each call answers one
        // request, in order.
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(type, started.intent).setup().get()
        use(screen)
        val result = shadowOf(screen)
        // The same intent is handed back so Robolectric matches the result to the request code the
        // host used.
        shadowOf(host).receiveResult(started.intent, result.resultCode, result.resultIntent)
        idle()
        return result.resultIntent
    }

    /** Writes a signature by hand in the SignatureWriteActivity [host] started and saves it (a PNG of the pad's size). */
    fun writeSignature(host: Activity): Intent? = answer(host, SignatureWriteActivity::class.java) {
        val pad = it.findViewById<View>(R.id.paint_view)
        // The drag draws a stroke on the pad, so there is something to save.
        drag(pad, 20f, 20f, 120f, 60f)
        click(it, R.id.top_bar_right_text)
        val png = BitmapFactory.decodeFile(shadowOf(it).resultIntent.getStringExtra("path"))
        assertEquals(listOf(pad.width, pad.height), listOf(png.width, png.height))
    }
}
