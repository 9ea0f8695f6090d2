/*
 * Checks that for type 0, PrivacyActivity fetches the policy from the server that
 * StandInServerRule sets up and shows it as data with a base URL, not by loading a URL.
 */
package com.dravetec.signmaker.activity

import android.content.Intent
import com.dravetec.signmaker.R
import com.dravetec.signmaker.view.ProgressWebView
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PrivacyFromServerTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun thePrivacyPolicyShowsTheServersText() {
        // The text holds an ampersand and Chinese characters, so the equality check below shows it
        // arrives unchanged.
        val policy = "<h1>隐私政策</h1><p>第 7 版 & 附则</p>"
        File(server.dir, "policy.html").writeText(policy)
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", 0)
        val web = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            .findViewById<ProgressWebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertEquals(policy, shadowOf(web).lastLoadDataWithBaseURL.data)
        // No plain URL load means the bundled fallback page was not used.
        assertEquals(null, shadowOf(web).lastLoadedUrl)
    }
}
