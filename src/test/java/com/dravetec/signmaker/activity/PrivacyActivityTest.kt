/*
 * Checks which page the web view in PrivacyActivity loads for each type extra. Type 1 loads the
 * bundled user agreement. Type 2 loads the bundled VIP page and injects its content by script once
 * the page has finished. Type 0 loads the bundled privacy policy when the server can't be reached.
 */
package com.dravetec.signmaker.activity

import android.content.Intent
import com.dravetec.signmaker.R
import com.dravetec.signmaker.config.AppConfig
import com.dravetec.signmaker.view.ProgressWebView
import com.rendarix.mone.App
import com.rendarix.mone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    private fun open(type: Int): ProgressWebView {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", type)
        return Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get().findViewById(R.id.webView)
    }

    @Test
    fun eachTypeShowsItsPageAndThePolicyFallsBackToTheBundledOneWithoutTheServer() {
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(open(1)).lastLoadedUrl)

        val vip = open(2)
        assertEquals("file:///android_asset/vip.html", shadowOf(vip).lastLoadedUrl)
        // The test calls the client's onPageFinished itself so that the script injection runs.
        shadowOf(vip).webViewClient.onPageFinished(vip, "file:///android_asset/vip.html")
        assertEquals("setVipContent('${AppConfig.vipContent}')", shadowOf(vip).lastEvaluatedJavascript)
        val assets = RuntimeEnvironment.getApplication().assets
        // The injected call only works if vip.html loads policy.js and policy.js defines
        // setVipContent, so both bundled assets are checked.
        assertTrue(assets.open("vip.html").reader().readText().contains("<script src=\"policy.js\">"))
        assertTrue(assets.open("policy.js").reader().readText().contains("function setVipContent("))

        // Binding port 0 and closing the socket at once leaves a port nobody listens on, so the
        // policy request fails and the fallback is taken.
        val closedPort = ServerSocket(0).use { it.localPort }
        App.setServerUrl("http://127.0.0.1:$closedPort/")
        val policy = open(0)
        waitFor { shadowOf(policy).lastLoadedUrl != null }
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policy).lastLoadedUrl)
    }
}
