/*
 * Covers FuncSwitchUtils' use counting and its switch fetch. Each feature allows one free use,
 * counted per feature, while a VIP always passes and its uses are not counted. Fetching switches
 * from an unreachable server must reach no error to RxJava's global handler and leave payReferer
 * empty. VIP status is shared state, so @After resets it.
 */
package com.rendarix.mone.util

import android.os.Looper
import com.rendarix.mone.App
import com.rendarix.mone.loginAndVip.UserManager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FuncSwitchUtilsTest {

    @After
    fun notVip() = UserManager.getInstance().setVip(false)

    @Test
    fun oneFreeUsePerFeatureThenOnlyVipPasses() {
        assertTrue(FuncSwitchUtils.canUse(FuncSwitchUtils.FuncSign))
        FuncSwitchUtils.addUseCount(FuncSwitchUtils.FuncSign)
        assertFalse(FuncSwitchUtils.canUse(FuncSwitchUtils.FuncSign))
        assertTrue("counts are per feature", FuncSwitchUtils.canUse(FuncSwitchUtils.FuncStamp))

        UserManager.getInstance().setVip(true)
        assertTrue(FuncSwitchUtils.canUse(FuncSwitchUtils.FuncSign))
        FuncSwitchUtils.addUseCount(FuncSwitchUtils.FuncStamp)
        UserManager.getInstance().setVip(false)
        assertTrue("a VIP's use is not counted", FuncSwitchUtils.canUse(FuncSwitchUtils.FuncStamp))
    }

    @Test
    fun switchesThatCannotBeFetchedLeaveNoUnhandledError() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // ServerSocket(0) takes a free port and closes it at once, so the request finds
            // nothing listening there.
            App.setServerUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/") // nothing listens
            FuncSwitchUtils.getSwitchValue()
            // The fetch runs off the main thread. The sleep gives it time to fail, and the idle
            // runs anything it posted back.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), errors)
            assertEquals("", FuncSwitchUtils.payReferer)
        } finally {
            // Removes the error handler so later tests get RxJava's default behaviour.
            RxJavaPlugins.reset()
        }
    }
}
