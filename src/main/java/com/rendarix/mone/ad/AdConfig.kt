package com.rendarix.mone.ad

/** Ad settings. */
object AdConfig {
    /** true: screens skip ads (and the VIP choice where they check this). */
    var adDisable = false
}
