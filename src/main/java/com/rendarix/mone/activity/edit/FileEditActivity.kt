/*
 * Hosts one FolderFragment(0) under a top bar and hands the permission return to that same
 * fragment instance.
 */
package com.rendarix.mone.activity.edit

import android.content.Context
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.fragment.FolderFragment
import org.jetbrains.anko.startActivity

/** Home's "edit" page: the local files of FolderFragment(0), from which a PDF is converted and signed. */
class FileEditActivity : BaseActivity() {
    /**
     * Created with the activity and kept in a field, so turnSystemPermissionBack reaches the
     * instance that was added.
     */
    private val folderFragment = FolderFragment(0)

    override fun getContentViewId() = R.layout.activity_file_edit

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("编辑文件")
        supportFragmentManager.beginTransaction().add(R.id.fl_container, folderFragment).commit()
    }

    /** The fragment's permission button returns here. */
    override fun turnSystemPermissionBack() = folderFragment.turnSystemPermissionBack()

    companion object {
        // Anko's startActivity builds the intent with no extras.
        fun show(context: Context) = context.startActivity<FileEditActivity>()
    }
}
