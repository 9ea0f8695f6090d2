/*
 * Reuses the library flow whole: type "stamp" picks the title 签章库 and the upload folder, and
 * AddarrowaActivity makes new entries.
 */
package com.rendarix.mone.activity.sign

import android.content.Intent
import com.rendarix.mone.activity.AddarrowaActivity

/** The user's stamps in the cloud library (records of type "stamp"), as SignatureLibraryActivity; the seal maker makes new ones. */
class StampLibraryActivity : SignatureLibraryActivity() {
    override val type = "stamp"

    override fun makeIntent() = Intent(this, AddarrowaActivity::class.java)
}
