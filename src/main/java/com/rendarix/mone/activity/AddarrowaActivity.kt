/*
 * Runs a seal editing screen in which a SealView1 preview is changed live by text fields, seek
 * bars and show/hide buttons, grouped into panels that a five-cell type grid switches between.
 * Every control handler writes straight into the preview view, so that view holds the current
 * design and no separate copy is kept while editing. The fifth panel lists SealViewModel rows
 * loaded with LitePal; picking one copies its values into the view and then into the controls
 * through initview. Saving first writes the preview to a PNG, then savemodel reads every value
 * back out of the view into a new row, returns the image path as the activity result and finishes.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.SealAdapter
import com.rendarix.mone.adapter.SignColorAdapter
import com.rendarix.mone.adapter.typeAdapter
import com.rendarix.mone.entity.SealViewModel
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.view.InputDialog
import com.yufeng.sealview.lib.SealView1

import org.jetbrains.anko.internals.AnkoInternals
import org.litepal.LitePal

class AddarrowaActivity : AdActivity() {
    /**
     * Layout resource for this screen.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_addarrows
    }

    private var tocrop: ActivityResultLauncher<Intent>? = null

    /**
     * Adapter for the five-cell type grid; lateinit because it is created inside init.
     */
    private lateinit var madapter: typeAdapter
    /**
     * Builds the top bar, then the type grid, then calls the panel setup methods. initview is not
     * called here, so the controls keep their layout defaults until a saved seal is picked.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("预览")
        // The save button opens a name dialog. The image file and the database row are only
        // written from the dialog's onSure.
        val addRightTextButton = findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("保存", R.id.top_bar_right_text)
        addRightTextButton.setTextColor(Color.parseColor("#71B6FF"))
        addRightTextButton.setOnClickListener {

            var inputdiolag = InputDialog(
                mActivity,
                "文件名",
                "请输入印章名称",
                null
            )
            inputdiolag.setListener(object : InputDialog.Listener {
                override fun onSure(s: String) {
                    // onSure must set imagpath before calling savemodel, because savemodel copies
                    // imagpath into both the new row and the result intent. The PNG comes from
                    // ImageUtils.getViewBitmap of the preview and is saved as the typed name plus
                    // ".png" under App.context.getSealImgPath().
                    var bitmap = ImageUtils.getViewBitmap(findViewById<SealView1>(R.id.sealview))
                    imagpath = ImageUtils.saveBitmapPNG(
                        mActivity,
                        bitmap,
                        App.context.getSealImgPath(),
                        s + ".png"
                    )
                    // savemodel calls finish(), so the dialog is dismissed on an activity that is
                    // already finishing.
                    savemodel()
                    inputdiolag.dismiss()
                }
            })
            inputdiolag.show()
        }

        madapter = typeAdapter()
        // Five columns, which matches the five positions handled in the click listener below.
        findViewById<RecyclerView>(R.id.rvtype).layoutManager = GridLayoutManager(mActivity, 5)
        findViewById<RecyclerView>(R.id.rvtype).adapter = madapter

        // Calling setgone first hides all panels, so exactly one panel is visible after a tap on
        // positions 0 to 4. Any other position leaves every panel hidden. Example: tapping
        // position 2 hides type1, type2, type4 and rvyz and shows type3.
        madapter.setOnItemClickListener { adapter, view, position ->

            madapter.updateCheckPosition(position)
            setgone()
            when (position) {
                0 -> {
                    findViewById<View>(R.id.type1).visibility = View.VISIBLE

                }
                1 -> {
                    findViewById<View>(R.id.type2).visibility = View.VISIBLE

                }
                2 -> {
                    findViewById<View>(R.id.type3).visibility = View.VISIBLE

                }
                3 -> {
                    findViewById<View>(R.id.type4).visibility = View.VISIBLE

                }
                4 -> {
                    findViewById<RecyclerView>(R.id.rvyz).visibility = View.VISIBLE

                }
            }

        }
        initty()
        inittitle1()
        inittitle2()
        inittitle3()
        inittitle4()
    }

    /**
     * Copies the fields of model into the editing controls so they match the preview after a saved
     * seal is chosen. On Android, setProgress and setText run the listeners attached in the
     * inittitle methods and initty. So each call here also writes the value back into the preview;
     * a seek bar whose progress does not change fires nothing.
     */
    private fun initview() {
        // This is the only place the alpha value reaches the preview when a saved seal is loaded:
        // the alpha listener calls setalpha when this progress changes.
        findViewById<SeekBar>(R.id.seekbar_frame_width).progress = model.bigOvalWidth
        findViewById<SeekBar>(R.id.seekbar_frame_alpha).progress = model.malpha

        findViewById<QMUIAlphaImageButton>(R.id.qibwjx).setImageResource(if (model.isShowwjx) R.mipmap.swich_k else R.mipmap.swich_g)

        findViewById<EditText>(R.id.title_input).setText(model.textFirst)
        // toInt() drops the fraction, so a stored size of 12.7f puts the bar at 12 and the
        // listener then sets the preview to 12.0f.
        findViewById<SeekBar>(R.id.sbtittle1_size).progress = model.firstTextSize.toInt()
        findViewById<SeekBar>(R.id.sb_title_magin).progress = model.firstTextmagin.toInt()
        // Reverses the progress * 0.01f scaling in the span listener. Example: a stored span of
        // 0.35f gives progress 35, and the listener then sets 35 * 0.01f back on the view.
        findViewById<SeekBar>(R.id.seekbar_frame_span).progress = (model.firstTextspan * 100).toInt()
        findViewById<QMUIAlphaImageButton>(R.id.qibtitle1).setImageResource(if (model.isShowtitle1) R.mipmap.swich_k else R.mipmap.swich_g)
        findViewById<EditText>(R.id.title2_input).setText(model.textSecond)
        findViewById<SeekBar>(R.id.sbtittle2_size).progress = model.secondTextSize.toInt()
        findViewById<SeekBar>(R.id.sb_title2_magin).progress = model.secondTextmagin.toInt()
        findViewById<SeekBar>(R.id.seekbar_title2span).progress = (model.secondTextspan * 100).toInt()
        findViewById<QMUIAlphaImageButton>(R.id.qibtitle2).setImageResource(if (model.isShowtitle2) R.mipmap.swich_k else R.mipmap.swich_g)
        findViewById<EditText>(R.id.title3_input).setText(model.textThreed)
        findViewById<SeekBar>(R.id.sbtittle3_size).progress = model.threedTextSize.toInt()
        findViewById<SeekBar>(R.id.sb_title3_magin).progress = model.threedTextmagin.toInt()
        findViewById<SeekBar>(R.id.seekbar_title3span).progress = (model.threedTextspan * 100).toInt()

        findViewById<QMUIAlphaImageButton>(R.id.qibtitle3).setImageResource(if (model.isShowtitle3) R.mipmap.swich_k else R.mipmap.swich_g)

    }

    /**
     * Adapter for the list of saved seals in the rvyz panel; created in inittitle4.
     */
    private lateinit var msealadapter: SealAdapter

    /**
     * Sets up the saved-seal panel and the two buttons of the color panel. The list is filled
     * once, from LitePal.findAll, when this method runs.
     */
    private fun inittitle4() {
        msealadapter = SealAdapter()
        findViewById<RecyclerView>(R.id.rvyz).layoutManager = GridLayoutManager(mActivity, 4)
        findViewById<RecyclerView>(R.id.rvyz).adapter = msealadapter
        msealadapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The field now refers to the tapped row. The statements below copy it into the
                // preview field by field, and initview then syncs the controls.
                model = msealadapter.getItem(position)
                findViewById<SealView1>(R.id.sealview).setFirstTextmagin(model.getFirstTextmagin())
                findViewById<SealView1>(R.id.sealview).setSecondTextmagin(model.getSecondTextmagin())
                findViewById<SealView1>(R.id.sealview).setThreedTextmagin(model.getThreedTextmagin())
                findViewById<SealView1>(R.id.sealview).setFirstTextspan(model.getFirstTextspan())
                findViewById<SealView1>(R.id.sealview).setSecondTextspan(model.getSecondTextspan())
                findViewById<SealView1>(R.id.sealview).setThreedTextspan(model.getThreedTextspan())
                findViewById<SealView1>(R.id.sealview).setFirstTextSize(model.getFirstTextSize())
                findViewById<SealView1>(R.id.sealview).setSecondTextSize(model.getSecondTextSize())
                findViewById<SealView1>(R.id.sealview).setThreedTextSize(model.getThreedTextSize())

                findViewById<SealView1>(R.id.sealview).setTextFirst(model.getTextFirst())
                findViewById<SealView1>(R.id.sealview).setTextSecond(model.getTextSecond())
                findViewById<SealView1>(R.id.sealview).setTextThreed(model.getTextThreed())
                findViewById<SealView1>(R.id.sealview).setBigOvalWidth(model.getBigOvalWidth())
                // The show flags go straight to the view here. initview only updates the switch
                // icons to match.
                findViewById<SealView1>(R.id.sealview).isShowwjx = model.isShowwjx()
                findViewById<SealView1>(R.id.sealview).isShowtitle1 = model.isShowtitle1()
                findViewById<SealView1>(R.id.sealview).isShowtitle2 = model.isShowtitle2()
                findViewById<SealView1>(R.id.sealview).isShowtitle3 = model.isShowtitle3()
                initview()
            }
        })
        // Holds every saved SealViewModel row at setup time. Rows saved later are not shown, but
        // saving also finishes this screen.
        msealadapter.setNewInstance(LitePal.findAll(SealViewModel::class.java))
        // Cancel and confirm both just hide the color panel. A color is already applied to the
        // preview the moment a swatch is tapped in initty.
        findViewById<TextView>(R.id.arrows_tv_cancel).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_color).visibility = View.GONE
        }
        findViewById<TextView>(R.id.arrows_tv_query).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_color).visibility = View.GONE
        }
    }

    /**
     * The seal chosen in the saved-seal panel, which initview reads. Until a row is picked it is a
     * fresh SealViewModel.
     */
    var model = SealViewModel()
    /**
     * Path of the PNG written in the save dialog. It is read by savemodel for the row and the
     * result.
     */
    var imagpath = ""
    /**
     * The local model hides the field of the same name. Each save therefore builds and saves a new
     * SealViewModel object, even when the design began from a loaded row. All values are read from
     * the preview, not from the controls.
     */
    fun savemodel() {
        val model = SealViewModel()
        model.firstTextmagin = findViewById<SealView1>(R.id.sealview).getFirstTextmagin()
        model.secondTextmagin = findViewById<SealView1>(R.id.sealview).getSecondTextmagin()
        model.threedTextmagin = findViewById<SealView1>(R.id.sealview).getThreedTextmagin()
        model.firstTextspan = findViewById<SealView1>(R.id.sealview).getFirstTextspan()
        model.secondTextspan = findViewById<SealView1>(R.id.sealview).getSecondTextspan()
        model.threedTextspan = findViewById<SealView1>(R.id.sealview).getThreedTextspan()
        model.firstTextSize = findViewById<SealView1>(R.id.sealview).getFirstTextSize()
        model.secondTextSize = findViewById<SealView1>(R.id.sealview).getSecondTextSize()
        model.threedTextSize = findViewById<SealView1>(R.id.sealview).getThreedTextSize()
        model.textFirst = findViewById<SealView1>(R.id.sealview).getTextFirst()
        model.textSecond = findViewById<SealView1>(R.id.sealview).getTextSecond()
        model.textThreed = findViewById<SealView1>(R.id.sealview).getTextThreed()
        model.bigOvalWidth = findViewById<SealView1>(R.id.sealview).getBigOvalWidth()
        model.isShowwjx = findViewById<SealView1>(R.id.sealview).isShowwjx()
        model.isShowtitle1 = findViewById<SealView1>(R.id.sealview).isShowtitle1()
        model.isShowtitle2 = findViewById<SealView1>(R.id.sealview).isShowtitle2()
        model.isShowtitle3 = findViewById<SealView1>(R.id.sealview).isShowtitle3()
        // The preview's alpha is stored in malpha, which initview later puts on
        // seekbar_frame_alpha.
        model.malpha = findViewById<SealView1>(R.id.sealview).getalpha()
        model.imagepath = imagpath
        // LitePal persists the object; the image path stored with it is the file written just
        // before in onSure.
        model.save()
        var intent = Intent()
        intent.putExtra("path", imagpath)
        // Hands the image path back to the caller under the "path" key with RESULT_OK, then closes
        // the screen.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Wires the third title's text, size, margin, span and visibility controls to the preview.
     * inittitle2 and inittitle1 follow the same pattern for the other two titles.
     */
    private fun inittitle3() {
        findViewById<EditText>(R.id.title3_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Copies the text on each edit, so the preview follows typing. Empty input sets the
            // third title to "".
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    findViewById<SealView1>(R.id.sealview).setTextThreed("")
                } else {
                    findViewById<SealView1>(R.id.sealview).setTextThreed(s.toString())
                }

            }
        })
        findViewById<SeekBar>(R.id.sbtittle3_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Progress is used unscaled as a float size: progress 18 gives 18.0f.
                findViewById<SealView1>(R.id.sealview).setThreedTextSize(progress * 1.0f)
                Log.i("8989", "onProgressChanged: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        findViewById<SeekBar>(R.id.sb_title3_magin).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The margin also uses the raw progress, so progress 6 gives 6.0f.
                findViewById<SealView1>(R.id.sealview).setThreedTextmagin(progress * 1.0f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<SeekBar>(R.id.seekbar_title3span).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Span is progress scaled by 0.01: progress 120 gives 1.2f, and progress 0 gives
                // 0.0f.
                findViewById<SealView1>(R.id.sealview).setThreedTextspan(progress * 0.01f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Flips the preview's flag, then picks the icon from the new value: swich_k when the title
        // is shown, swich_g when it is hidden. The same mapping is used in initview.
        findViewById<QMUIAlphaImageButton>(R.id.qibtitle3).setOnClickListener {
            findViewById<SealView1>(R.id.sealview).isShowtitle3 =
                !findViewById<SealView1>(R.id.sealview).isShowtitle3
            findViewById<QMUIAlphaImageButton>(R.id.qibtitle3).setImageResource(
                if (findViewById<SealView1>(
                        R.id.sealview
                    ).isShowtitle3
                ) R.mipmap.swich_k else R.mipmap.swich_g
            )
        }
    }

    /**
     * Same wiring as inittitle3, but aimed at the preview's second-title properties.
     */
    private fun inittitle2() {
        findViewById<EditText>(R.id.title2_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Empty text sets the second title to "", otherwise the typed text.
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    findViewById<SealView1>(R.id.sealview).setTextSecond("")
                } else {
                    findViewById<SealView1>(R.id.sealview).setTextSecond(s.toString())
                }

            }
        })
        findViewById<SeekBar>(R.id.sbtittle2_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Raw progress used as the size: 30 gives 30.0f.
                findViewById<SealView1>(R.id.sealview).setSecondTextSize(progress * 1.0f)
                Log.i("8989", "onProgressChanged: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        findViewById<SeekBar>(R.id.sb_title2_magin).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Raw progress used as the second title's margin.
                findViewById<SealView1>(R.id.sealview).setSecondTextmagin(progress * 1.0f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<SeekBar>(R.id.seekbar_title2span).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 80 gives a second-title span of 0.8f.
                findViewById<SealView1>(R.id.sealview).setSecondTextspan(progress * 0.01f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Toggles the second title and updates its icon from the new flag.
        findViewById<QMUIAlphaImageButton>(R.id.qibtitle2).setOnClickListener {
            findViewById<SealView1>(R.id.sealview).isShowtitle2 =
                !findViewById<SealView1>(R.id.sealview).isShowtitle2
            findViewById<QMUIAlphaImageButton>(R.id.qibtitle2).setImageResource(
                if (findViewById<SealView1>(
                        R.id.sealview
                    ).isShowtitle2
                ) R.mipmap.swich_k else R.mipmap.swich_g
            )
        }
    }

    /**
     * Same wiring as inittitle3, but aimed at the preview's first-title properties.
     */
    private fun inittitle1() {

        findViewById<EditText>(R.id.title_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Empty text sets the first title to "", otherwise the typed text.
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0) {
                    findViewById<SealView1>(R.id.sealview).setTextFirst("")
                } else {
                    findViewById<SealView1>(R.id.sealview).setTextFirst(s.toString())
                }

            }
        })
        findViewById<SeekBar>(R.id.sbtittle1_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Raw progress used as the first title's size.
                findViewById<SealView1>(R.id.sealview).setFirstTextSize(progress * 1.0f)
                Log.i("8989", "onProgressChanged: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        findViewById<SeekBar>(R.id.sb_title_magin).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Raw progress used as the first title's margin.
                findViewById<SealView1>(R.id.sealview).setFirstTextmagin(progress * 1.0f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // seekbar_frame_span drives the first title's span with the same 0.01 scale, so progress
        // 50 gives 0.5f.
        findViewById<SeekBar>(R.id.seekbar_frame_span).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<SealView1>(R.id.sealview).setFirstTextspan(progress * 0.01f)
                Log.i("8989", "主标题文字边距: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Toggles the first title and updates its icon from the new flag.
        findViewById<QMUIAlphaImageButton>(R.id.qibtitle1).setOnClickListener {
            findViewById<SealView1>(R.id.sealview).isShowtitle1 =
                !findViewById<SealView1>(R.id.sealview).isShowtitle1
            findViewById<QMUIAlphaImageButton>(R.id.qibtitle1).setImageResource(
                if (findViewById<SealView1>(
                        R.id.sealview
                    ).isShowtitle1
                ) R.mipmap.swich_k else R.mipmap.swich_g
            )
        }
    }

    /**
     * Sets up the frame panel: the color swatch and color list, frame width, alpha and the wjx
     * toggle.
     */
    private fun initty() {
        // Tapping the swatch shows the color panel when it is hidden and hides it when it is
        // visible.
        findViewById<ImageView>(R.id.ivcolor).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_color).visibility =
                if (findViewById<ConstraintLayout>(R.id.clt_color).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        val signColorAdapter = SignColorAdapter()
        // The color is applied to the preview and to the swatch only when updateCheckPosition
        // returns true. getItem gives the color int passed to both.
        signColorAdapter.setOnItemClickListener { adapter, view, position ->
            if (signColorAdapter.updateCheckPosition(position)) {
                val sealView = findViewById<SealView1>(R.id.sealview)
                // findViewById can return null, so the preview is checked before setting the
                // color. The swatch below is not checked.
                if (sealView != null) {
                    sealView.setColor(signColorAdapter.getItem(position))
                }
                findViewById<ImageView>(R.id.ivcolor).setBackgroundColor(signColorAdapter.getItem(position))
            }
        }
        findViewById<RecyclerView>(R.id.recycler_sign_arrows).layoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        findViewById<RecyclerView>(R.id.recycler_sign_arrows).adapter =
            signColorAdapter
        // Turning off change animations stops the list from cross-fading an item when its check
        // state changes. The cast throws if the list's animator is not a SimpleItemAnimator.
        val itemAnimator = findViewById<RecyclerView>(R.id.recycler_sign_arrows).itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<SeekBar>(R.id.seekbar_frame_width).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Width is passed as the raw Int progress, with no float conversion, unlike the
                // title sizes.
                findViewById<SealView1>(R.id.sealview).setBigOvalWidth(progress)
                Log.i("8989", "onProgressChanged: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        findViewById<SeekBar>(R.id.seekbar_frame_alpha).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Alpha is passed as the raw progress. savemodel reads it back through getalpha.
                findViewById<SealView1>(R.id.sealview).setalpha(progress)
                Log.i("8989", "alpha: $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // Flips the preview's wjx flag and shows swich_k when it is on, swich_g when it is off.
        findViewById<QMUIAlphaImageButton>(R.id.qibwjx).setOnClickListener {
            findViewById<SealView1>(R.id.sealview).isShowwjx =
                !findViewById<SealView1>(R.id.sealview).isShowwjx
            findViewById<QMUIAlphaImageButton>(R.id.qibwjx).setImageResource(
                if (findViewById<SealView1>(
                        R.id.sealview
                    ).isShowwjx
                ) R.mipmap.swich_k else R.mipmap.swich_g
            )
        }

    }

    /**
     * Hides the four type panels and the saved-seal list. The type-grid listener calls this before
     * it shows the chosen one.
     */
    private fun setgone() {
        findViewById<View>(R.id.type1).visibility = View.GONE
        findViewById<View>(R.id.type2).visibility = View.GONE
        findViewById<View>(R.id.type3).visibility = View.GONE
        findViewById<View>(R.id.type4).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvyz).visibility = View.GONE

    }

    companion object {
        const val paramsType = "mType"
        /**
         * Starts this activity with the list put in the intent under "paths". Nothing happens when
         * context is null. This path does not request a result, so the "path" result set in
         * savemodel goes to no result callback from this call.
         */
        fun show(context: Context?, imgs: List<String>) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                    context,
                    AddarrowaActivity::class.java,
                    arrayOf("paths" to imgs)
                )
            }
        }
    }
}
