/*
 * Shows saved signatures in a two-column grid and uses a radio group to switch between the
 * handwritten and art lists. Tapping an item remembers it and opens PreviewPictureActivity with
 * the item's id. When that screen returns RESULT_OK, ResultCallback removes the remembered item
 * from the adapter.
 */
package com.dravetec.signmaker.activity

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.dravetec.signmaker.R
import com.dravetec.signmaker.adapter.SignAdapter2
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.PresetData

class SignLibActivity : BaseActivity() {
    /**
     * Both lists are filled once in initViews and kept; the radio group swaps which one the
     * adapter shows.
     */
    private val typeOneSigns: MutableList<MySignModel> = ArrayList()
    private val typeTwoSigns: MutableList<MySignModel> = ArrayList()


    override fun getLayoutId() = R.layout.activity_sign_lib

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("签名库")
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addLeftBackImageButton()
            .setOnClickListener { finish() }
        typeOneSigns.addAll(PresetData.getWriteSigns(false))
        typeTwoSigns.addAll(PresetData.getArtSigns(false))
        // Shared by the click listener and the result callback's provider lambda. Each click
        // overwrites it before launching, so the callback acts on the last tapped item.
        var sign: MySignModel? = null
        val signAdapter = SignAdapter2(R.layout.item_sign_lib1, typeOneSigns)
        val launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ResultCallback(signAdapter) { sign })
        signAdapter.setOnItemClickListener { _, _, position ->
            sign = signAdapter.getItem(position)
            val intent = Intent(this, PreviewPictureActivity::class.java)
            intent.putExtra("Picture", sign?.id)
            launcher.launch(intent)
        }
        // Grey, centred placeholder text handed to the adapter as its empty view.
        val v = TextView(this)
        v.width = -1
        v.height = -1
        v.gravity = Gravity.CENTER
        v.setTextColor(Color.GRAY)
        v.textSize = 30f
        v.text = "暂无签名"
        signAdapter.setEmptyView(v)
        findViewById<RecyclerView>(R.id.recycler_sign).apply {
            layoutManager = GridLayoutManager(this@SignLibActivity, 2)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = signAdapter
        }
        findViewById<RadioGroup>(R.id.rg_sign_type)
            .setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
                val datas: MutableList<MySignModel>
                // Any id other than the two buttons leaves the adapter untouched, for example when
                // the group is cleared and checkedId is -1.
                datas = when (checkedId) {
                    R.id.rb_sign_type1 -> {
                        typeOneSigns
                    }

                    R.id.rb_sign_type2 -> {
                        typeTwoSigns
                    }

                    else -> {
                        return@setOnCheckedChangeListener
                    }
                }
                signAdapter.setNewInstance(datas)
            }
        attachContainer(findViewById(R.id.fl_container))
    }
}
