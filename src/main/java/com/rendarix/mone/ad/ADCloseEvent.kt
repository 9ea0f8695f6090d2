package com.rendarix.mone.ad

/** An ad was closed (the type of [AdActivity.adClose]). */
class ADCloseEvent
