/*
 * Launches the app against a StandInServer and saves a picture of the first screen past the
 * consent dialog. The server URL is set before StartActivity is built so the app's requests go to
 * that server. The intent StartActivity starts is replayed into LauncherActivity by hand, and the
 * server is stopped in finally even when a step throws.
 */
package com.dravetec.signmaker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dravetec.signmaker.activity.LauncherActivity
import com.dravetec.signmaker.activity.StartActivity
import com.rendarix.mone.App
import com.rendarix.mone.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`; not part of the test suite): the stand-in server
 * (state in target/stand-in), then the app from StartActivity; agrees to the consent and writes the screen it
 * reaches to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val server = StandInServer.start(0, File("target/stand-in"))
        App.setServerUrl(server.url())
        try {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            // The safe calls let the run go on when no dialog is showing.
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.positive)?.performClick()
            val home = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(start).nextStartedActivity)
                .setup().get()
            // A fixed two-second wait, polled through waitFor, gives the file list's request time
            // to finish before the screen is drawn.
            val until = System.currentTimeMillis() + 2000 // the file list's request
            waitFor { System.currentTimeMillis() > until }
            val root = home.window.decorView
            // The decor view is drawn into a bitmap of its own size; the NATIVE graphics mode lets
            // the drawing produce real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screenshots").mkdirs()
            File("target/screenshots/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            server.stop()
        }
    }
}
