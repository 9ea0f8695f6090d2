/*
 * Hosts an image annotation editor: the image at the intent's path is loaded with Glide into a
 * CustomDoodleView, and bottom panels let the user stamp saved signatures and seals, draw
 * freehand, arrows, circles or rectangles, and place text. Each toolbar button opens one panel,
 * sets the doodle view's pen, shape and edit mode, and wires that panel's color and size controls
 * on first open only. Image stickers from the libraries, the media picker and the result launchers
 * all go through addImageSticker. saveData runs when the preview launcher returns RESULT_OK; it
 * hands the record back as the activity result and, for to_notify callers, also posts it on
 * EventBus. Until Glide delivers the bitmap, mDoodleView is null and every doodle call is skipped.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.SealLibAdapter
import com.rendarix.mone.adapter.SignColorAdapter
import com.rendarix.mone.adapter.SignLibAdapter
import com.rendarix.mone.entity.SignModel
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.SharedPreferencesUtils
import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.view.CustomDoodleView
import com.rendarix.mone.view.GradientHeightSeekBar
import com.rendarix.mone.view.doodle.DoodleColor
import com.rendarix.mone.view.doodle.DoodlePen
import com.rendarix.mone.view.doodle.DoodleShape
import com.rendarix.mone.view.doodle.DoodleText
import com.rendarix.mone.view.doodle.core.IDoodle
import com.rendarix.mone.view.doodle.core.IDoodleItem
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem

import java.io.File

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_signature.*

import org.greenrobot.eventbus.EventBus

/**
 * Serves both as the doodle view's listener for undo and redo state, selection and delete, and as
 * the shared click handler for the toolbar buttons.
 */
class SignatureActivity : AdActivity(), CustomDoodleView.Listener,
    View.OnClickListener {
    /**
     * On RESULT_OK, takes the path extra from the returned intent, adds it to the signature
     * library and places it on the canvas.
     */
    lateinit var mSignature: ActivityResultLauncher<Intent>
    lateinit var mPreViewLauncher: ActivityResultLauncher<Intent>
    private lateinit var pickerImg: ActivityResultLauncher<MediaPickerParameter>
    private lateinit var mSealature: ActivityResultLauncher<Intent>
    private var mDoodle: IDoodle? = null

    /**
     * Mirrors the to_notify extra; when true, onDestroy deletes the input file and saveData also
     * posts the record on EventBus.
     */
    private var needToSendEvent = false
    var mDoodleView: CustomDoodleView? = null
    lateinit var mSignLibAdapter: SignLibAdapter
    lateinit var mSealLibAdapter: SealLibAdapter

    var initScale = 1f
    private var hasInitframLayout = false

    private var hasInitGraffitiLayout = false//涂鸦面板初始化
    private var hasInitarrowsLayout = false// 箭头面板初始化

    /**
     * Color positions last confirmed in the graffiti, arrow and frame panels; cancel resets the
     * adapter check and the pen color back to these.
     */
    private var prePenColorIndex = 0
    private var prearrowsPenColorIndex = 0
    private var preframPenColorIndex = 0

    /**
     * Source image path, kept for the deletion in onDestroy.
     */
    private var initPath = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_signature
    }

    var savepath: String = App.getContext().signFileImgPath
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val rightLastBtn = topBar.addRightTextButton("保存", R.id.top_bar_right_text)
        rightLastBtn.setTextColor(Color.parseColor("#71B6FF"))
        rightLastBtn.setTextColor(Color.parseColor("#71B6FF"))
        rightLastBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A canvas that doesn't exist yet counts as zero items, so it gets the same
                // nothing-to-save toast as an empty one.
                if ((mDoodleView?.itemCount ?: 0) == 0) {
                    Toast.makeText(this@SignatureActivity, "未签名，无需保存~", Toast.LENGTH_SHORT).show()
                } else {
                    // 0 marks the save button as the origin of the following adCloseCallBack, as
                    // the qib1 handler sets 1; this class only writes the value.
                    clickpos = 0
                    val shareMoudel = SharedPreferencesUtils("vip")
                    val cishu = shareMoudel.getValue("vipnum", 0)
                    // The count in the vip preferences allows three passes: stored 0, 1 and 2 are
                    // bumped to 1, 2 and 3 and continue to adCloseCallBack; from 3 on, every save
                    // goes to showVip.
                    if (cishu < 3) {
                        shareMoudel.putValue("vipnum", cishu + 1)
                        adCloseCallBack()
                    } else {
                        showVip()
                    }
                }
            }
        })
        needToSendEvent = intent.getBooleanExtra("to_notify", false)
        val path = intent.getStringExtra("path")
        // A missing extra or a deleted file ends the screen before any launcher is registered or
        // the image is requested.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Toast.makeText(this, "文件错误或已删除！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        initPath = path
        val file = File(path)
        topBar.setTitle(file.name)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            if (it.getChildAt(0) is SwipeBackLayout) {
                (it.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                    false
                )
            }
        }
        // The library adapters must exist before the button listeners, because the qib1 handler
        // reads mSignLibAdapter.data.
        initSignData()
        initSealData()
        qib1.setOnClickListener(this)
        qib2.setOnClickListener(this)
        qib3.setOnClickListener(this)
        qib5.setOnClickListener(this)
        qib6.setOnClickListener(this)
        qib7.setOnClickListener(this)
        qib4.setOnClickListener(this)
        qibk.setOnClickListener(this)
        qiby.setOnClickListener(this)
        mc.setOnClickListener(this)

        // Only a completed pick adds a sticker, built from its first path; a cancelled picker is
        // ignored.
        pickerImg = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                addImageSticker(result.firstPath)
            }
        }

        // The bitmap arrives asynchronously, so the canvas is created later in onResourceReady,
        // not during init.
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    initDoodleView(resource)
                }

            })
        // Registered inside init because the Activity Result API needs launchers registered before
        // the activity is started.
        mSignature =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val model = SignModel()
                    // A result without a path extra becomes the text "null" through the nullable
                    // toString().
                    model.imgPath = it.data?.getStringExtra("path").toString()
                    model.name = File(model.imgPath).name
                    mSignLibAdapter.addData(model)
                    addImageSticker(model.imgPath)
                }
            }

        // Same flow as mSignature, but the returned path goes into the seal library; position 0 of
        // that library launches it.
        mSealature =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    val model = SignModel()
                    model.imgPath = it.data?.getStringExtra("path").toString()
                    model.name = File(model.imgPath).name
                    mSealLibAdapter.addData(model)
                    addImageSticker(model.imgPath)
                }
            }
        showSecondPageAd(bannerView)

        // A RESULT_OK return from the activity this launcher starts is what triggers saveData.
        mPreViewLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) {
                    saveData()
                }
            }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // post queues the runnable on the UI thread, so it runs after super.adCloseCallBack has
        // returned.
        topBar.post(AdCloseCallBackRunnable(this))
    }

    /**
     * -1 until the save button (0) or qib1 (1) is pressed.
     */
    var clickpos = -1

    override fun onClick(v: View?) {
        // Toolbar actions run only while the sign, graffiti and font panels are all hidden.
        if (!clt_sign.isVisible && !clt_graffiti.isVisible && !clt_font.isVisible)
            if (v == qib1) {
                clickpos = 1
                // More than five saved signatures sends the user to showVip; six entries, for
                // example, reach showVip, while five or fewer continue through adCloseCallBack.
                if (mSignLibAdapter.data.size > 5) {
                    showVip()
                } else {
                    adCloseCallBack()
                }
            } else if (v == qib2) {
                showSignLib()
            } else if (v == qib3) {
                showSealLib()
            } else if (v == qib4) {
                showSignGraffiti()
            } else if (v == qib5) {
                showSignText()
            } else if (v == qib6) {
                // qib6 only opens the type chooser and its mc overlay; picking qiby or qibk then
                // opens the frame panel and hides both again.
                type.visibility = View.VISIBLE
                mc.visibility = View.VISIBLE

            } else if (v == qib7) {
                showSignarrows()
            } else if (v == qiby) {
                // qiby draws hollow circles (pos 0) and qibk hollow rectangles (pos 1) with the
                // same frame panel.
                showSignfram(0)
                ishowtype = 1
                type.visibility = View.GONE
                mc.visibility = View.GONE
            } else if (v == qibk) {
                showSignfram(1)
                ishowtype = 2
                type.visibility = View.GONE
                mc.visibility = View.GONE
            }
        else if (v == mc) {
            type.visibility = View.GONE
            mc.visibility = View.GONE
        }
    }

    private var ishowtype = -1

    /**
     * Opens the frame panel with the brush pen, choosing circle or rectangle from pos.
     */
    private fun showSignfram(pos: Int) {
        // Listeners are installed once; later calls only show the panel and reset the pen.
        if (!hasInitframLayout) {
            val mTDoodleColorAdapter = SignColorAdapter()
            mTDoodleColorAdapter.setOnItemClickListener { _, _, position: Int ->
                if (mTDoodleColorAdapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(position)))
                }
            }
            recycler_sign_fram.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recycler_sign_fram.adapter = mTDoodleColorAdapter
            (recycler_sign_fram.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            sb_sign_fram_size.setListener(object : GradientHeightSeekBar.OnSeekChangeListener {
                override fun onSeekChange(mProgress: Float) {
                    mDoodleView?.run {
                        // Progress maps linearly onto stroke size: 0.5 gives 5 + 30 × 0.5 = 20;
                        // the comparison skips assigning an unchanged size.
                        var finalSize = 5f + 30f * (mProgress)
                        if (mDoodleView == null || mDoodleView!!.size != finalSize) {
                            mDoodleView?.size = finalSize
                        }
                    }
                }
            })

            // Cancel puts the adapter check and pen color back to the last confirmed index,
            // undoing color picks made while the panel was open.
            fram_tv_cancel.setOnClickListener {
                clt_fram.visibility = View.GONE
                mTDoodleColorAdapter.updateCheckPosition(preframPenColorIndex)
                mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(preframPenColorIndex)))
                mDoodleView?.isEditMode = true
            }
            // Confirm records the current check as the index that a later cancel returns to.
            fram_tv_query.setOnClickListener {
                clt_fram.visibility = View.GONE
                preframPenColorIndex = mTDoodleColorAdapter.baseCheckPosition
                mDoodleView?.isEditMode = true
            }
            // Each panel's setup binds the same undo action to this button, so whichever setup ran
            // last leaves identical behavior.
            ib_graf_undo.setOnClickListener { mDoodleView?.undo() }
            this.hasInitframLayout = true
        }

        clt_fram.visibility = View.VISIBLE

        // Drawing panels turn edit mode off and stamp or text panels turn it on; confirm and
        // cancel here switch it back on.
        mDoodleView?.isEditMode = false
        mDoodleView?.pen = DoodlePen.BRUSH
        if (pos == 0) {
            mDoodleView?.shape = DoodleShape.HOLLOW_CIRCLE
        } else {
            mDoodleView?.shape = DoodleShape.HOLLOW_RECT
        }

        mDoodleView?.isEditMode = false
    }


    /**
     * Back closes the first visible panel among sign, graffiti and font, in that order, and only
     * leaves the screen when none of them is open.
     */
    override fun doOnBackPressed() {
        if (clt_sign.isVisible) {
            clt_sign.visibility = View.GONE
        } else if (clt_graffiti.isVisible) {
            clt_graffiti.visibility = View.GONE
            // Closing the graffiti panel this way restores edit mode, as its confirm and cancel
            // buttons do.
            mDoodleView?.isEditMode = true
        } else if (clt_font.isVisible) {
            clt_font.visibility = View.GONE
        } else {
            super.doOnBackPressed()
        }
    }

    /**
     * Builds the canvas from the loaded bitmap; undo starts disabled until the view reports
     * through undo(canUndo).
     */
    private fun initDoodleView(bitmap: Bitmap) {
        mDoodleView = CustomDoodleView(this, bitmap, DoodleViewListener(this))
        mDoodleView!!.setListener(this)
        fl_signature.addView(mDoodleView)
        ib_graf_undo.isEnabled = false
    }

    /**
     * Confirm and cancel both reset it; cancel removes the selected item only while it is true.
     */
    var hasChangeSign: Boolean = false

    /**
     * The path passed to ThisUtils.generalRecord in saveData.
     */
    var globalImgPath = ""


    private fun initSignData() {
        sign_tv_query.setOnClickListener {
            clt_sign.visibility = View.GONE
            hasChangeSign = false
        }
        sign_tv_cancel.setOnClickListener {
            clt_sign.visibility = View.GONE
            if (hasChangeSign) {
                mDoodleView?.removeSelectableItem()
            }
            hasChangeSign = false
        }
        mSignLibAdapter = SignLibAdapter()
        // The list starts empty; SignDataAction fills it from a background thread.
        mSignLibAdapter.setNewInstance(mutableListOf())
        mSignLibAdapter.setOnItemClickListener { _, _, position ->
            val item = mSignLibAdapter.getItem(position)
            addImageSticker(item.imgPath)
        }
        recycler_sign_lib.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_sign_lib.adapter = mSignLibAdapter
        // A new thread keeps the loading off the UI thread; until SignDataAction delivers, the
        // library shows nothing.
        thread(block = SignDataAction(this))
    }

    private fun initSealData() {
        seal_tv_query.setOnClickListener {
            clt_seal.visibility = View.GONE
            hasChangeSign = false
        }
        seal_tv_cancel.setOnClickListener {
            clt_seal.visibility = View.GONE
            if (hasChangeSign) {
                mDoodleView?.removeSelectableItem()
            }
            hasChangeSign = false
        }
        mSealLibAdapter = SealLibAdapter()
        // Index 0 is a blank placeholder model that acts as the "add seal" entry. The saved seals
        // are appended after it, so real items start at position 1.
        mSealLibAdapter.setNewInstance(ArrayList<SignModel>().apply {
            add(SignModel())
        })
        // Position 0 opens AddarrowaActivity through mSealature, whose result is appended to this
        // list and stamped onto the canvas.
        mSealLibAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                mSealature.launch(Intent(mContext, AddarrowaActivity::class.java))
            } else {
                val item = mSealLibAdapter.getItem(position)
                addImageSticker(item.imgPath)
            }
        }
        recycler_seal_lib.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_seal_lib.adapter = mSealLibAdapter
        thread(block = SealDataAction(this))
    }

    /**
     * The stamp panels switch the view to edit mode with the bitmap pen, unlike the drawing
     * panels.
     */
    private fun showSignLib() {
        clt_sign.visibility = View.VISIBLE
        mDoodleView?.isEditMode = true
        mDoodleView?.pen = DoodlePen.BITMAP
    }

    private fun showSealLib() {
        clt_seal.visibility = View.VISIBLE
        mDoodleView?.isEditMode = true
        mDoodleView?.pen = DoodlePen.BITMAP
    }

    /**
     * Called by the doodle view whenever undo availability changes, so the button state follows
     * the item history.
     */
    override fun undo(canUndo: Boolean) {
        ib_graf_undo.isEnabled = canUndo
    }

    private var hasInitFontData = false

    /**
     * Opens the freehand panel; it mirrors showSignfram but uses the hand-write shape and its own
     * color index.
     */
    private fun showSignGraffiti() {
        if (!hasInitGraffitiLayout) {
            //初始化
            val mTDoodleColorAdapter = SignColorAdapter()
            mTDoodleColorAdapter.setOnItemClickListener { _, _, position: Int ->
                if (mTDoodleColorAdapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(position)))
                }
            }
            recycler_sign_graffiti.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recycler_sign_graffiti.adapter = mTDoodleColorAdapter
            (recycler_sign_graffiti.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            sb_sign_graffiti_size.setListener(object : GradientHeightSeekBar.OnSeekChangeListener {
                override fun onSeekChange(mProgress: Float) {
                    mDoodleView?.run {
                        var finalSize = 5f + 30f * (mProgress)
                        if (mDoodleView == null || mDoodleView!!.size != finalSize) {
                            mDoodleView?.size = finalSize
                        }
                    }
                }
            })

            graffiti_tv_cancel.setOnClickListener {
                clt_graffiti.visibility = View.GONE
                mTDoodleColorAdapter.updateCheckPosition(prePenColorIndex)
                mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(prePenColorIndex)))
                mDoodleView?.isEditMode = true
            }
            graffiti_tv_query.setOnClickListener {
                clt_graffiti.visibility = View.GONE
                prePenColorIndex = mTDoodleColorAdapter.baseCheckPosition
                mDoodleView?.isEditMode = true
            }
            ib_graf_undo.setOnClickListener { mDoodleView?.undo() }
            this.hasInitGraffitiLayout = true
        }

        clt_graffiti.visibility = View.VISIBLE

        mDoodleView?.isEditMode = false
        mDoodleView?.pen = DoodlePen.BRUSH
        mDoodleView?.shape = DoodleShape.HAND_WRITE

        mDoodleView?.isEditMode = false
    }

    private fun showSignarrows() {
        if (!hasInitarrowsLayout) {
            // Arrow strokes get a wider range: progress 0.5 gives 5 + 60 × 0.5 = 35.
            sb_sign_arrows_size.setListener(object : GradientHeightSeekBar.OnSeekChangeListener {
                override fun onSeekChange(mProgress: Float) {
                    mDoodleView?.run {
                        var finalSize = 5f + 60f * (mProgress)
                        if (mDoodleView == null || mDoodleView!!.size != finalSize) {
                            mDoodleView?.size = finalSize
                        }
                    }
                }
            })

            //初始化
            val mTDoodleColorAdapter = SignColorAdapter()
            mTDoodleColorAdapter.setOnItemClickListener { _, _, position: Int ->
                if (mTDoodleColorAdapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(position)))
                }
            }
            recycler_sign_arrows.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recycler_sign_arrows.adapter = mTDoodleColorAdapter
            (recycler_sign_arrows.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            arrows_tv_cancel.setOnClickListener {
                clt_arrows.visibility = View.GONE
                mTDoodleColorAdapter.updateCheckPosition(prearrowsPenColorIndex)
                mDoodleView?.setColor(DoodleColor(mTDoodleColorAdapter.getItem(prearrowsPenColorIndex)))
                mDoodleView?.isEditMode = true
            }
            arrows_tv_query.setOnClickListener {
                clt_arrows.visibility = View.GONE
                prearrowsPenColorIndex = mTDoodleColorAdapter.baseCheckPosition
                mDoodleView?.isEditMode = true
            }
            ib_graf_undo.setOnClickListener { mDoodleView?.undo() }
            this.hasInitarrowsLayout = true
        }
        clt_arrows.visibility = View.VISIBLE
        mDoodleView?.isEditMode = false
        mDoodleView?.pen = DoodlePen.BRUSH
        mDoodleView?.shape = DoodleShape.ARROW

        mDoodleView?.isEditMode = false
    }

    /**
     * Opens the text panel; the color and typeface lists restyle the selected text, and ib_right
     * creates or edits text.
     */
    private fun showSignText() {
        if (!hasInitFontData) {
            // Only one list is shown at a time; INVISIBLE rather than GONE keeps the panel's
            // height stable when switching.
            rg_type.setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == R.id.rb_color) {
                    rv_font_color.visibility = View.VISIBLE
                    rv_font.visibility = View.INVISIBLE
                } else {
                    rv_font_color.visibility = View.INVISIBLE
                    rv_font.visibility = View.VISIBLE
                }
            }
            val mTextColorAdapter = SignColorAdapter()
            mTextColorAdapter.setNewInstance(ThisUtils.getFontColor())
            mTextColorAdapter.setOnItemClickListener { _, _, position ->
                if (mTextColorAdapter.updateCheckPosition(position)) {
                    // The chosen color is stored before restyling, so text created later also
                    // starts with it.
                    textColor = mTextColorAdapter.getItem(position)
                    changeTextSticker()
                }
            }
            rv_font_color.adapter = mTextColorAdapter
            rv_font_color.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            rv_font.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            val mFontAdapter = FontAdapter(R.layout.item_textface, ThisUtils.getTypeface())

            mFontAdapter.setOnItemClickListener { _, _, position ->
                if (mFontAdapter.updateCheckPosition(position)) {
                    // The chosen typeface is stored and applied to the selected text;
                    // createDoodleText itself doesn't receive it.
                    mTypeFace = mFontAdapter.getItem(position)
                    changeTextSticker()
                }
            }
            rv_font.adapter = mFontAdapter
            ib_right.setOnClickListener {
                QMUIKeyboardHelper.hideKeyboard(tv_font)
                val query = tv_font.text.toString()
                // Empty input shows a toast and leaves the panel open; otherwise the panel closes
                // and the text is applied.
                if (query.isEmpty()) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
                } else {
                    clt_font.visibility = View.GONE
                    changeTextSticker(query)
                }
            }
            this.hasInitFontData = true
        }
        mDoodleView?.isEditMode = true
        mDoodleView?.pen = DoodlePen.BITMAP
        clt_font.visibility = View.VISIBLE
    }


    /**
     * Style defaults (default typeface, black) used until the user picks others in the text panel.
     */
    private var mTypeFace: Typeface = Typeface.DEFAULT
    private var textColor: Int = Color.BLACK

    /**
     * An empty query only restyles a selected DoodleText. A non-empty query replaces the selected
     * DoodleText's text; with no selection, or a non-text selection, it creates new text at size
     * 100 in textColor.
     */
    private fun changeTextSticker(query: String = "") {
        val selectableItem = mDoodleView?.selectItem
        if (query.isEmpty()) {
            if (selectableItem is DoodleText) {
                selectableItem.setTypefaceAndTextColor(mTypeFace, textColor)
            }
        } else {
            if (selectableItem != null) {
                if (selectableItem is DoodleText) {
                    selectableItem.text = query
                } else {
                    mDoodleView?.createDoodleText(query, 100f, textColor)
                }
            } else {
                mDoodleView?.createDoodleText(query, 100f, textColor)
            }
        }
    }

    /**
     * Runs ImgTailoring.getUserSignature on a non-daemon thread; a null or empty result shows a
     * failure toast, otherwise the returned path is stamped, and both branches hide the loading
     * view on the UI thread.
     */
    private fun addImgSign(imgPath: String) {
        showLoadingC()
        thread(isDaemon = false) {
            val app = App.getContext()
            val stickerPath = ImgTailoring.getUserSignature(imgPath, app)
            if (stickerPath.isNullOrEmpty()) {
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(app, "抠图失败~", Toast.LENGTH_SHORT).show()
                }
            } else {
                runOnUiThread {
                    hideLoading()
                    addImageSticker(stickerPath)
                }
            }
        }
    }

    /**
     * Selecting a text item loads its text into tv_font and opens the text panel; deselecting any
     * item closes the panel and hides the keyboard.
     */
    override fun selectItem(mSelectableItem: IDoodleSelectableItem, isSelect: Boolean) {
        if (isSelect) {
            val selectItem = mSelectableItem as? DoodleText
            if (selectItem != null) {
                tv_font.setText(selectItem.text)
                clt_font.visibility = View.VISIBLE
            }
        } else {
            clt_font.visibility = View.GONE
            QMUIKeyboardHelper.hideKeyboard(tv_font)
        }
    }

    /**
     * Removes the currently selected item; with no selection nothing happens.
     */
    override fun delItem() {
        if (mDoodleView?.selectItem != null) {
            mDoodleView?.removeItem(mDoodleView?.selectItem as IDoodleItem)
        }
    }

    /**
     * Redo availability isn't reflected in any view here.
     */
    override fun redo(canRedo: Boolean) {
    }

    private fun addImageSticker(imgPath: String) {
        // Decoding happens on the caller's thread; BitmapFactory.decodeFile returns null when the
        // file is missing or can't be decoded.
        val bitmap = BitmapFactory.decodeFile(imgPath)
        // The bitmap item is created on the UI thread, and the loading view is hidden on every
        // call, including ones that never showed it.
        runOnUiThread {
            hideLoading()
            mDoodleView?.createDoodleBitmap(bitmap)
        }

    }

    override fun onDestroy() {
        // When the caller asked for notification, the input file is deleted on a background thread
        // as the screen closes.
        if (needToSendEvent) {
            thread(isDaemon = false) {
                FileUtils.deleteFile(initPath)
            }
        }
        super.onDestroy()
    }

    /**
     * Builds the record from globalImgPath, returns it under "MODEL" with RESULT_OK, posts it on
     * EventBus for to_notify callers, then shows a toast and finishes.
     */
    private fun saveData() {
        val model = ThisUtils.generalRecord(globalImgPath)
        val intent = Intent()
        intent.putExtra("MODEL", model)
        setResult(RESULT_OK, intent)
        if (needToSendEvent)
            EventBus.getDefault().post(model)
        Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
        finish()
    }

}
