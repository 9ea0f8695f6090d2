package com.rendarix.mone.activity.scan

import android.content.Context
import android.content.Intent
import com.rendarix.mone.activity.Morepic2Activity

/** Adjusting scanned photos is what Morepic2Activity does: this is its name among the scan screens. */
typealias ScanAdjustActivity = Morepic2Activity

/** Morepic2Activity on [paths]; it returns the adjusted pictures' "paths". */
fun Morepic2Activity.Companion.showIntent(context: Context, paths: Array<String>): Intent =
    Intent(context, Morepic2Activity::class.java).putStringArrayListExtra("paths", arrayListOf(*paths))
