/*
 * Shows a swipeable preview of signed pages and saves them on request. A caller builds the launch
 * Intent with showIntent. init reads the page list back from the same extras, closes the screen if
 * it is empty, and fills the pager with one fragment per page. onSave does nothing but show a tip
 * unless the update flag was set; otherwise it reads the page sizes and then either rebuilds the
 * word page list or hands off to the inherited save.
 */
package com.rendarix.mone.activity.sign

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.ImageVo
import com.rendarix.mone.fragment.sign.SignPreviewItemFragment

class SignPreviewActivity : BaseSignActivity() {

    override fun getContentViewId() = R.layout.activity_sign_preview

    companion object {
        /**
         * The two lists travel as Serializable ArrayLists of Pair, and the keys "data" and "size"
         * must match those read by loadSaveData and loadPdfPageSize.
         */
        fun showIntent(
            context: Context,
            model: FileModel,
            data: java.util.ArrayList<Pair<Boolean, String>>,
            size: java.util.ArrayList<Pair<Int, Int>>,
            update: Boolean,
        ): Intent {
            val intent = Intent(context, SignPreviewActivity::class.java)
            intent.putExtra("update", update)
            intent.putExtra("model", model as Parcelable)
            intent.putExtra("data", data)
            intent.putExtra("size", size)
            return intent
        }
    }

    override fun init() {
        super.init()
        loadSaveData()
        // With no pages there is nothing to preview, so the screen closes before the top bar or
        // pager is set up.
        if (mSaveData.isEmpty()) {
            finish()
            return
        }
        mUpdate = intent.getBooleanExtra("update", false)
        initTopBar(findViewById<QMUITopBarLayout>(R.id.topBar))
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("预览文件")
        val data = mutableListOf<SignPreviewItemFragment>()
        mSaveData.forEach {
            val instance = SignPreviewItemFragment.load(it.second)
            data.add(instance)
        }
        findViewById<QMUIViewPager>(R.id.qvp_sign_preview).adapter =
            FragmentAdapter(supportFragmentManager, data)
    }

    private fun loadSaveData() {
        // Extras that are not an ArrayList, and elements that are not a Pair, are skipped; each
        // flag is cast to Boolean and each value is turned into a string.
        when (val data = getSerializableExtra("data")) {
            is java.util.ArrayList<*> -> {
                data.forEach {
                    if (it is Pair<*, *>) {
                        mSaveData.add(Pair(it.first as Boolean, it.second.toString()))
                    }
                }
            }
        }
    }

    override fun onInitData() {

    }

    override fun onSave() {
        if (mUpdate) {
            showLoadingTipC()
            loadPdfPageSize()
            if (mFileModel.type == "word") {
                if (imageVoList.isEmpty()) {
                    showNormalTip("数据错误，请联系客服")
                } else {
                    val data = mutableListOf<ImageVo>()
                    // Pages are matched to saved entries by index, so mSaveData must hold at least
                    // as many entries as imageVoList; with flags true, false, true only pages 0
                    // and 2 are copied, each carrying its saved path.
                    imageVoList.forEachIndexed { index, vo ->
                        if (mSaveData[index].first) {
                            val model = ImageVo(vo.pageIdx, vo.size, vo.slideId, vo.url)
                            model.path = mSaveData[index].second
                            data.add(model)
                        }
                    }
                    saveWord(data, imageVoList)
                }
            } else {
                save()
            }
        } else {
            showNormalTip("未修改，无需保存")
        }
    }

    private fun loadPdfPageSize() {
        mPdfPageSize.clear()
        when (val data = getSerializableExtra("size")) {
            is java.util.ArrayList<*> -> {
                data.forEach {
                    if (it is Pair<*, *>) {
                        mPdfPageSize.add(Pair(it.first as Int, it.second as Int))
                    }
                }
            }
        }
    }
}
