/*
 * Sets up the home screen: asks for the feature switches, then places one HomeFragment into
 * fl_home.
 */
package com.dravetec.signmaker.activity

import com.dravetec.signmaker.R
import com.dravetec.signmaker.base.BaseActivity
import com.rendarix.mone.fragment.HomeFragment
import com.rendarix.mone.util.FuncSwitchUtils

/** The home screen: hosts [HomeFragment]; fetches the server's feature switches as the app starts. */
class LauncherActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_launcher

    override fun initViews() {
        FuncSwitchUtils.getSwitchValue()
        // After a recreation the fragment manager has already restored the fragment, and adding
        // again would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_home) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_home, HomeFragment()).commit()
        }
    }
}
