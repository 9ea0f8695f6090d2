package com.rendarix.mone.util

import com.rendarix.mone.loginAndVip.UserManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
