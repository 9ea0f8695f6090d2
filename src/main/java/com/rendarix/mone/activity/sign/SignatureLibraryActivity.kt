/*
 * The screen hosts SignLibrarayDialog: the dialog's answer either returns a picture through
 * choose, asks for VIP or the ad, or opens the maker through mTurnMake. A made entry is uploaded
 * by saveToLibrary and, once uploaded, returned by choose like a chosen one. Subclasses change
 * only type and makeIntent; type also sets the title and the upload folder.
 */
package com.rendarix.mone.activity.sign

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignatureWriteActivity
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.SignLibrarayDialog
import java.io.File

/**
 * The user's signatures in the cloud library (their records of [type] "sign"), listed by SignLibrarayDialog.
 * Choosing one returns its "path" (the picture's URL) with the caller's "flag" and the type. The add tile makes a
 * new one ([makeIntent]; once the library holds one, only for VIP or after the ad), saves it into the library and
 * returns it the same way.
 */
open class SignatureLibraryActivity : AdActivity() {

    open val type = "sign"
    /**
     * True once the dialog asked to make an entry or for VIP; while true, the dialog closing does
     * not close this screen.
     */
    private var mMaking = false
    private lateinit var mTurnMake: ActivityResultLauncher<Intent>

    override fun getContentViewId() = R.layout.activity_sign_library

    /** The screen that makes a new entry and returns its "path". */
    open fun makeIntent(): Intent = SignatureWriteActivity.showIntent(this, intent.getIntExtra("flag", -1))

    override fun init() {
        mTurnMake = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val path = it.data?.getStringExtra("path")
            // Backing out of the maker without a picture closes the library too.
            if (it.resultCode == RESULT_OK && !path.isNullOrEmpty()) saveToLibrary(path) else finish()
        }
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(if (type == "sign") "签名库" else "签章库")
        // The dialog closes itself before it answers; closed without an answer, it closes this screen too.
        SignLibrarayDialog(this, type) { url ->
            mMaking = url.isEmpty() || url == "needVip"
            when {
                url.isEmpty() -> mTurnMake.launch(makeIntent())
                url == "needVip" -> showVip()
                else -> choose(url)
            }
        }.setOnDismissListener { if (!mMaking) finish() }
    }

    /**
     * Reached after the placeholder ad, and at once for a VIP through showVipChoice, so both roads
     * end at the maker.
     */
    override fun adCloseCallBack() {
        mTurnMake.launch(makeIntent())
    }

    private fun saveToLibrary(path: String) {
        showLoadingTipC()
        val file = File(path)
        val model = FileModel().apply {
            type = this@SignatureLibraryActivity.type
            status = "1"
            filePath = path
            fileName = file.name
            size = file.length()
            // Key of user id, type, time in milliseconds and file name: user 42 saving stamp s.png
            // gives "42/stamp/<millis>_s.png", keeping two saves of one name apart unless made in
            // the same millisecond.
            fileId = UserManager.getInstance().userId + "/" + type + "/" + System.currentTimeMillis() + "_" + file.name
        }
        OssRequest.getInstance().uploadFile(model, object : OssCallBack {
            override fun onSuccess() {
                dismissTip()
                // The local path is returned, not an uploaded URL.
                choose(path)
            }

            override fun onFailure(msg: String) {
                // An empty message falls back to "保存失败"; this tip replaces the loading tip, and
                // the screen stays open.
                showNormalTip(msg.ifEmpty { "保存失败" })
            }
        })
    }

    private fun choose(path: String) {
        // The caller's flag goes back unchanged, -1 when it sent none.
        setResult(RESULT_OK, Intent().putExtra("path", path).putExtra("flag", intent.getIntExtra("flag", -1)).putExtra("type", type))
        finish()
    }

    companion object {
        fun showIntent(context: Context, flag: Int): Intent =
            Intent(context, SignatureLibraryActivity::class.java).putExtra("flag", flag)
    }
}
