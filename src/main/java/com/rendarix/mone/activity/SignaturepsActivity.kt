/*
 * Opens the image named by the "path" extra on a CustomDoodleView and lets the user add signature
 * and seal stickers, freehand strokes, arrows, hollow circles or rectangles and text before
 * saving. init checks the path, wires the bottom buttons and the result launchers, then loads the
 * bitmap with Glide; the canvas exists only after that load, so every canvas call goes through a
 * null-safe mDoodleView. Each bottom button opens one ConstraintLayout panel. Panel listeners are
 * set up once, guarded by the hasInit flags, and each panel's confirm or cancel hides it and puts
 * the canvas back in edit mode. Saving is gated by a "vipnum" counter and the ad callback, and
 * saveData runs once mPreViewLauncher returns RESULT_OK.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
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
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem

import java.io.File

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus

class SignaturepsActivity : AdActivity(), CustomDoodleView.Listener, View.OnClickListener {

    /**
     * Registered in init; when a picker result reports isPicker, its firstPath is decoded and
     * placed on the canvas as a bitmap sticker.
     */
    private lateinit var pickerImg: ActivityResultLauncher<MediaPickerParameter>

    //签名
    lateinit var mSignLibAdapter: SignLibAdapter

    /**
     * The list always starts with one empty SignModel at position 0, which acts as the "new seal"
     * entry rather than a real seal.
     */
    lateinit var mSealLibAdapter: SealLibAdapter

    //Activity 跳转签名
    lateinit var mSignature: ActivityResultLauncher<Intent>
    /**
     * Launches AddarrowaActivity from the first seal entry; on RESULT_OK the returned "path" is
     * added to the seal list and also placed on the canvas at once.
     */
    private lateinit var mSealature: ActivityResultLauncher<Intent>
    /**
     * Only a RESULT_OK result from this launcher leads to saveData, which sets the activity result
     * and finishes.
     */
    lateinit var mPreViewLauncher: ActivityResultLauncher<Intent>
    /**
     * Ensures the graffiti panel's adapter and listeners are built only on its first opening;
     * later openings only show the panel and switch the pen.
     */
    private var hasInitGraffitiLayout = false
    private var hasInitFontData = false

    //涂鸦画笔颜色
    private var prePenColorIndex = 0

    //箭头
    private var prearrowsPenColorIndex = 0
    /**
     * Same one-time setup guard as hasInitGraffitiLayout, but for the arrow panel.
     */
    private var hasInitarrowsLayout = false

    //框
    private var preframPenColorIndex = 0
    /**
     * One-time setup guard for the shape panel that both the circle and the rectangle buttons
     * share.
     */
    private var hasInitframLayout = false
    /**
     * Both the signature and seal panels read this flag: cancel removes the current selectable
     * item only while it is true, and confirm and cancel both reset it to false.
     */
    var hasChangeSign = false

    private var mDoodle: IDoodle? = null

    //画布
    var mDoodleView: CustomDoodleView? = null

    var initScale = 1f

    /**
     * Records which button started the ad-callback flow: 0 for the save button and 1 for adding a
     * signature; it is set before adCloseCallBack posts its task.
     */
    var clickpos = -1

    /**
     * Kept so that onDestroy can delete the source image when needToSendEvent is set.
     */
    private var initPath = ""

    //是否删除原文件并发送事件
    private var needToSendEvent = false

    /**
     * 0 while the shape type row is shown, 1 after the circle is chosen, 2 after the rectangle.
     */
    private var showtype = -1
    /**
     * Builds the whole screen; it returns early, before any listener or launcher is set up, when
     * the input file is unusable.
     */
    override fun init() {
        //顶部栏
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }//返回按钮
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addRightTextButton("保存", R.id.top_bar_right_text).apply {
                setTextColor(Color.parseColor("#71B6FF"))
                // The save button first refuses an empty canvas, then counts uses in the "vip"
                // preferences under "vipnum".
                setOnClickListener {
                    // An empty canvas, or one not loaded yet, has nothing to save, so the quota below
                    // is not touched.
                    if ((mDoodleView?.itemCount ?: 0) == 0) {
                        Toast.makeText(this@SignaturepsActivity, "未签名，无需保存~", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // With stored values 0, 1 or 2 the counter is raised by one and the save
                        // continues through adCloseCallBack; once the stored value is 3, every
                        // later tap goes to showVip and the counter stays at 3.
                        clickpos = 0
                        val shp = SharedPreferencesUtils("vip")
                        val value = shp.getValue("vipnum", 0)
                        if (value < 3) {
                            shp.putValue("vipnum", value + 1)
                            adCloseCallBack()
                        } else {
                            showVip()
                        }
                    }
                }
            }
        // The same flag controls two things: deleting the source file in onDestroy and posting the
        // saved model on EventBus in saveData.
        needToSendEvent = intent.getBooleanExtra("to_notify", false)
        val path = intent.getStringExtra("path")
        // An empty or missing path, or a file that no longer exists, shows a toast and finishes
        // the activity; the return stops init from reaching the Glide load or the launcher
        // registrations.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Toast.makeText(this, "文件错误或已删除！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        initPath = path
        val file = File(path)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(file.name)
        val contentView = findViewById<View>(android.R.id.content)
        // The first child of the content view is the layout root; when it is a SwipeBackLayout,
        // swipe-back is turned off so that edge swipes cannot close the editor.
        if (contentView is ViewGroup) {
            //根布局
            val rootLayout = contentView.getChildAt(0)
            //根布局为滑动返回布局时禁用滑动返回
            if (rootLayout is SwipeBackLayout) {
                rootLayout.setEnableSwipeBack(false)
            }
        }
        //初始化签名列表
        initSignData()
        //初始化印章列表
        initSealData()
        //底边项目Icon
        findViewById<QMUIAlphaImageButton>(R.id.qib1).setOnClickListener(this)
        // All of these buttons share onClick, which tells them apart by comparing the clicked view
        // with each button found by id.
        findViewById<QMUIAlphaImageButton>(R.id.qib2).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib3).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib5).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib6).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib7).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib4).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qibk).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qiby).setOnClickListener(this)
        findViewById<ImageView>(R.id.mc).setOnClickListener(this)
        //选择图片作为贴图
        pickerImg = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                addImageSticker(result.firstPath)
            }
        }
        //获取图片签名
        mSignature =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A new signature returned from the signature screen is added to the end of
                    // the signature list, so the list check in onClick sees the larger size next
                    // time, and it is also placed on the canvas.
                    val model = SignModel()
                    model.imgPath = result.data?.getStringExtra("path").toString()
                    model.name = File(model.imgPath).name
                    mSignLibAdapter.addData(model)
                    addImageSticker(model.imgPath)
                }
            }
        //获取印章签名
        mSealature =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Same handling as mSignature, but the entry goes into the seal list after the
                    // "new seal" placeholder.
                    val model = SignModel()
                    model.imgPath = result.data?.getStringExtra("path").toString()
                    model.name = File(model.imgPath).name
                    mSealLibAdapter.addData(model)
                    addImageSticker(model.imgPath)
                }
            }
        // The image is decoded asynchronously, and initDoodleView runs only in onResourceReady;
        // until then mDoodleView is null and all canvas actions do nothing.
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                initDoodleView(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        showSecondPageAd(findViewById(R.id.bannerView))
        //保存照片返回值
        mPreViewLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    saveData()
                }
            }
    }

    /**
     * Calls the base behaviour first, then posts AdCloseCallBackTask to the top bar, so the task
     * runs on the UI thread after the current click handling has finished.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        findViewById<QMUITopBarLayout>(R.id.topBar).post(AdCloseCallBackTask(this))
    }

    /**
     * Clicks are ignored while the signature, graffiti or text panel is open, so a second panel
     * cannot be opened on top of one of these.
     */
    override fun onClick(v: View) {
        //有控制台显示时不响应
        if (findViewById<ConstraintLayout>(R.id.clt_sign).visibility == View.VISIBLE ||
            findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility == View.VISIBLE ||
            findViewById<ConstraintLayout>(R.id.clt_font).visibility == View.VISIBLE
        ) return
        when (v) {
            //新增签名
            findViewById<QMUIAlphaImageButton>(R.id.qib1) -> {
                // The signature list is checked before a new signature is added: with 5 or fewer
                // entries the flow goes on through adCloseCallBack, and with 6 or more showVip is
                // called.
                clickpos = 1
                if (mSignLibAdapter.data.size>5){
                    showVip()
                }else{
                    adCloseCallBack()
                }
            }

            findViewById<QMUIAlphaImageButton>(R.id.qib2) -> showSignLib()//展示签名列表
            findViewById<QMUIAlphaImageButton>(R.id.qib3) -> showSealLib()//展示并添加印章列表
            findViewById<QMUIAlphaImageButton>(R.id.qib4) -> {
                //展示涂鸦选择条
                showSignGraffiti()
            }
            findViewById<QMUIAlphaImageButton>(R.id.qib5) -> {
                //添加文字
                showSignText()
            }
            // Opens the shape type row and the mc overlay; the circle and rectangle buttons then
            // hide both again and open the shared shape panel.
            findViewById<QMUIAlphaImageButton>(R.id.qib6) -> {
                //显示类型选择
                findViewById<LinearLayout>(R.id.type).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mc).visibility = View.VISIBLE
                showtype = 0
            }
            findViewById<QMUIAlphaImageButton>(R.id.qib7) -> {
                //箭头
                showSignarrows()
            }
            findViewById<QMUIAlphaImageButton>(R.id.qiby) -> {
                //圆形
                showSignfram(0)
                findViewById<LinearLayout>(R.id.type).visibility = View.GONE
                findViewById<ImageView>(R.id.mc).visibility = View.GONE
                showtype = 1
            }
            findViewById<QMUIAlphaImageButton>(R.id.qibk) -> {
                //矩形
                showSignfram(1)
                findViewById<LinearLayout>(R.id.type).visibility = View.GONE
                findViewById<ImageView>(R.id.mc).visibility = View.GONE
                showtype = 2
            }
            findViewById<ImageView>(R.id.mc) -> {
            }
        }
    }

    /**
     * 初始化涂鸦图
     */
    private fun initDoodleView(resource: Bitmap) {
        // The canvas is built around the loaded bitmap and registered as this activity's
        // CustomDoodleView.Listener, so the undo, redo, delItem and selectItem overrides receive
        // its events.
        mDoodleView = CustomDoodleView(this, resource, InitDoodleViewListener(this))
        mDoodleView!!.setListener(this)
        //添加画布
        findViewById<FrameLayout>(R.id.fl_signature).addView(mDoodleView)
        // Undo starts disabled; the undo callback later enables or disables it as the canvas
        // reports whether undo is possible.
        findViewById<QMUIAlphaImageButton>(R.id.ib_graf_undo).apply { isEnabled = false }
    }

    /**
     * Back closes the first open panel in the order signature, graffiti, text; the activity's
     * normal back handling runs only when none of these three is showing.
     */
    override fun doOnBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.clt_sign).visibility == View.VISIBLE) {
            //隐藏签名控制台
            findViewById<ConstraintLayout>(R.id.clt_sign).visibility = View.GONE
        } else if (findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility == View.VISIBLE) {
            //隐藏涂鸦控制台
            findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility = View.GONE
            // Closing the graffiti panel by back turns edit mode back on, which matches what the
            // graffiti panel's confirm and cancel buttons do.
            mDoodleView?.setEditMode(true)
        } else if (findViewById<ConstraintLayout>(R.id.clt_font).visibility == View.VISIBLE) {
            //隐藏文字控制台
            findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.GONE
        } else {
            super.doOnBackPressed()
        }
    }

    /**
     * 添加图片签名
     */
    private fun addImgSign(imgPath: String) {
        // Shows the loading indicator, then decodes the file on a worker thread; addImageSticker
        // hides the indicator again on the UI thread.
        showLoadingC()
        thread {
            addImageSticker(imgPath)
        }
    }

    override fun redo(canRedo: Boolean) {

    }

    /**
     * The undo button state follows whatever the canvas reports, so it stays disabled when there
     * is nothing to undo.
     */
    override fun undo(canUndo: Boolean) {
        findViewById<QMUIAlphaImageButton>(R.id.ib_graf_undo).apply {
            isEnabled = canUndo
        }
    }

    /**
     * Does nothing when no item is selected; otherwise the selected item is removed from the
     * canvas.
     */
    override fun delItem() {
        if (mDoodleView?.selectItem != null) {
            mDoodleView?.removeItem(mDoodleView?.selectItem)
        }
    }

    /**
     * Selecting a DoodleText fills the text field with its current text and opens the text panel
     * for editing; other item types do not change any panel. Deselecting any item closes the text
     * panel and hides the keyboard.
     */
    override fun selectItem(selectableItem: IDoodleSelectableItem, isSelect: Boolean) {
        if (isSelect) {
            when (selectableItem) {
                is DoodleText -> {
                    findViewById<EditText>(R.id.tv_font).setText(selectableItem.text)
                    findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.GONE
            QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.tv_font))
        }
    }

    /*********************************             签名台Start           ********************************/
    private fun initSignData() {
        //完成事件
        findViewById<TextView>(R.id.sign_tv_query).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_sign).visibility = View.GONE
            hasChangeSign = false
        }
        //取消事件
        findViewById<TextView>(R.id.sign_tv_cancel).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_sign).visibility = View.GONE
            if (hasChangeSign) {
                mDoodleView?.removeSelectableItem()
            }
            hasChangeSign = false
        }
        mSignLibAdapter = SignLibAdapter()
        // The adapter starts with an empty list; InitSignDataLambda is then run on a worker
        // thread.
        mSignLibAdapter.setNewInstance(mutableListOf())
        // Tapping a saved signature decodes its file and adds it to the canvas as a new bitmap
        // sticker.
        mSignLibAdapter.setOnItemClickListener { _, _, position ->
            val imgPath = mSignLibAdapter.getItem(position).imgPath
            addImageSticker(imgPath)
        }
        findViewById<RecyclerView>(R.id.recycler_sign_lib).apply {
            layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mSignLibAdapter
        }
        thread { InitSignDataLambda(this).invoke() }
    }

    private fun initSealData() {
        //完成事件
        findViewById<TextView>(R.id.seal_tv_query).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_seal).visibility = View.GONE
            hasChangeSign = false
        }
        //取消事件
        findViewById<TextView>(R.id.seal_tv_cancel).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clt_seal).visibility = View.GONE
            if (hasChangeSign) {
                mDoodleView?.removeSelectableItem()
            }
            hasChangeSign = false
        }
        mSealLibAdapter = SealLibAdapter()
        // The placeholder SignModel at index 0 makes position 0 the "new seal" entry, so real
        // seals start at position 1.
        mSealLibAdapter.setNewInstance(mutableListOf(SignModel()))
        mSealLibAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                //首项为新建印章
                val intent = Intent(mContext, AddarrowaActivity::class.java)
                mSealature.launch(intent)
            } else {
                val imgPath = mSealLibAdapter.getItem(position).imgPath
                addImageSticker(imgPath)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_seal_lib).apply {
            layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mSealLibAdapter
        }
        thread { InitSealDataLambda(this).invoke() }
    }

    /**
     * 展示签名列表
     */
    private fun showSignLib() {
        // Signature and seal stickers are placed with edit mode on and the BITMAP pen, unlike the
        // drawing panels, which turn edit mode off.
        findViewById<ConstraintLayout>(R.id.clt_sign).visibility = View.VISIBLE
        mDoodleView?.setEditMode(true)
        mDoodleView?.setPen(DoodlePen.BITMAP)
    }

    /**
     * 展示印章列表
     */
    private fun showSealLib() {
        findViewById<ConstraintLayout>(R.id.clt_seal).visibility = View.VISIBLE
        mDoodleView?.setEditMode(true)
        mDoodleView?.setPen(DoodlePen.BITMAP)
    }
    /*********************************            签名台END            ********************************/


    /*********************************            涂鸦条Start            ********************************/
    /**
     * 展示涂鸦弹窗
     */
    private fun showSignGraffiti() {
        // The color list, size bar and buttons are wired only on the first call; the lambdas
        // capture this local adapter, so it lives on after the method returns.
        if (!hasInitGraffitiLayout) {
            //初始化列表数据
            val adapter = SignColorAdapter()
            adapter.setOnItemClickListener { _, _, position ->
                if (adapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(adapter.getItem(position)))
                }
            }
            findViewById<RecyclerView>(R.id.recycler_sign_graffiti).apply {
                layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
                // Turning off change animations stops the checked-item refresh from cross-fading
                // the color swatches.
                this.adapter = adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
            //线条粗细
            findViewById<GradientHeightSeekBar>(R.id.sb_sign_graffiti_size).setListener { size ->
                if (mDoodleView!=null){
                    // The bar value is mapped to a stroke width of 5 plus 30 times the value: 0
                    // gives 5, 0.5 gives 20 and 1 gives 35. The width is only assigned when it
                    // differs from the current one.
                    var realSize = 5f + size * 30
                    if (mDoodleView!!.size != realSize) {
                        mDoodleView!!.size = realSize
                    }
                }
            }
            //取消事件
            findViewById<TextView>(R.id.graffiti_tv_cancel).setOnClickListener {
                // Cancel moves the check and the pen color back to the last confirmed index: if 2
                // was confirmed and the user then tapped 5, cancelling restores color 2.
                findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility = View.GONE
                adapter.updateCheckPosition(prePenColorIndex)
                mDoodleView?.apply { setColor(DoodleColor(adapter.getItem(prePenColorIndex))) }
                mDoodleView?.setEditMode(true)
            }
            //完成事件
            findViewById<TextView>(R.id.graffiti_tv_query).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility = View.GONE
                // Confirm stores the adapter's checked position as the index that a later cancel
                // will go back to.
                prePenColorIndex = adapter.getBaseCheckPosition()
                mDoodleView?.setEditMode(true)
            }
            //撤销按钮
            findViewById<QMUIAlphaImageButton>(R.id.ib_graf_undo).setOnClickListener { mDoodleView?.undo() }
            hasInitGraffitiLayout = true
        }
        findViewById<ConstraintLayout>(R.id.clt_graffiti).visibility = View.VISIBLE
        // Opening the panel turns edit mode off and switches to the brush pen with the hand-write
        // shape, so touches draw freehand strokes.
        mDoodleView?.setEditMode(false)
        mDoodleView?.setPen(DoodlePen.BRUSH)
        mDoodleView?.shape = DoodleShape.HAND_WRITE
        mDoodleView?.setEditMode(false)
    }
    /**
     * 展示箭头弹窗
     */
    private fun showSignarrows() {
        if (!hasInitarrowsLayout) {
            findViewById<GradientHeightSeekBar>(R.id.sb_sign_arrows_size).setListener { size ->
                if (mDoodleView!=null){
                    // Arrows use a steeper mapping than the other brushes, 5 plus 60 times the
                    // value: 0.5 gives 35 and 1 gives 65.
                    var realSize = 5f + size * 60
                    if (mDoodleView!!.size != realSize) {
                        mDoodleView!!.size = realSize
                    }
                }
            }

            //初始化列表数据
            val adapter = SignColorAdapter()
            adapter.setOnItemClickListener { _, _, position ->
                if (adapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(adapter.getItem(position)))
                }
            }
            findViewById<RecyclerView>(R.id.recycler_sign_arrows).apply {
                layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
            //取消事件
            findViewById<TextView>(R.id.arrows_tv_cancel).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.clt_arrows).visibility = View.GONE
                // Cancel and confirm work like the graffiti panel's, but they use
                // prearrowsPenColorIndex, so the arrow color is restored separately from the
                // freehand color.
                adapter.updateCheckPosition(prearrowsPenColorIndex)
                mDoodleView?.apply { setColor(DoodleColor(adapter.getItem(prearrowsPenColorIndex))) }
                mDoodleView?.setEditMode(true)
            }
            //完成事件
            findViewById<TextView>(R.id.arrows_tv_query).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.clt_arrows).visibility = View.GONE
                prearrowsPenColorIndex = adapter.getBaseCheckPosition()
                mDoodleView?.setEditMode(true)
            }
            //撤销按钮
            findViewById<QMUIAlphaImageButton>(R.id.ib_graf_undo).setOnClickListener { mDoodleView?.undo() }
            hasInitarrowsLayout = true
        }
        findViewById<ConstraintLayout>(R.id.clt_arrows).visibility = View.VISIBLE
        mDoodleView?.setEditMode(false)
        mDoodleView?.setPen(DoodlePen.BRUSH)
        // The brush pen with the ARROW shape makes each stroke draw an arrow.
        mDoodleView?.shape = DoodleShape.ARROW
        mDoodleView?.setEditMode(false)
    }
    /**
     * 展示图形弹窗
     */
    private fun showSignfram(type: Int) {
        // The circle and rectangle share this one panel, its color index and its size mapping;
        // only the shape that is set further down differs.
        if (!hasInitframLayout) {
            //初始化列表数据
            val adapter = SignColorAdapter()
            adapter.setOnItemClickListener { _, _, position ->
                if (adapter.updateCheckPosition(position)) {
                    mDoodleView?.setColor(DoodleColor(adapter.getItem(position)))
                }
            }
            findViewById<RecyclerView>(R.id.recycler_sign_fram).apply {
                layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
            //线条粗细
            findViewById<GradientHeightSeekBar>(R.id.sb_sign_fram_size).setListener { size ->
                if (mDoodleView!=null){
                    // Same stroke mapping as freehand drawing: 5 plus 30 times the bar value, so 1
                    // gives 35.
                    var realSize = 5f + size * 30
                    if (mDoodleView!!.size != realSize) {
                        mDoodleView!!.size = realSize
                    }
                }
            }
            //取消事件
            findViewById<TextView>(R.id.fram_tv_cancel).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.clt_fram).visibility = View.GONE
                adapter.updateCheckPosition(preframPenColorIndex)
                mDoodleView?.apply { setColor(DoodleColor(adapter.getItem(preframPenColorIndex))) }
                mDoodleView?.setEditMode(true)
            }
            //完成事件
            findViewById<TextView>(R.id.fram_tv_query).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.clt_fram).visibility = View.GONE
                preframPenColorIndex = adapter.getBaseCheckPosition()
                mDoodleView?.setEditMode(true)
            }
            //撤销按钮
            findViewById<QMUIAlphaImageButton>(R.id.ib_graf_undo).setOnClickListener { mDoodleView?.undo() }
            hasInitframLayout = true
        }
        findViewById<ConstraintLayout>(R.id.clt_fram).visibility = View.VISIBLE
        mDoodleView?.setEditMode(false)
        mDoodleView?.setPen(DoodlePen.BRUSH)
        // Type 0, from the circle button, draws a hollow circle; any other value, such as the 1
        // from the rectangle button, draws a hollow rectangle.
        if (type==0){
            mDoodleView?.shape = DoodleShape.HOLLOW_CIRCLE
        }else{
            mDoodleView?.shape = DoodleShape.HOLLOW_RECT
        }
        mDoodleView?.setEditMode(false)
    }
    /*********************************             涂鸦条End             ********************************/


    /*********************************            文字条Start            ********************************/
    /**
     * 展示文字列表
     */
    private var textColor: Int = Color.BLACK
    private var mTypeFace: Typeface = Typeface.DEFAULT
    private fun showSignText() {
        if (!hasInitFontData) {
            // The radio group switches between the color list and the font list; INVISIBLE rather
            // than GONE keeps the panel height the same for both.
            findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.rb_color) {
                    findViewById<RecyclerView>(R.id.rv_font_color).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_font).visibility = View.INVISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.rv_font_color).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.rv_font).visibility = View.VISIBLE
                }
            }
            //初始化字体颜色
            val colorAdapter = SignColorAdapter()
            colorAdapter.setNewInstance(ThisUtils.getFontColor())
            // A color or font tap calls changeTextSticker with no text, so it only restyles a
            // DoodleText that is currently selected; with no such selection the choice is just
            // stored for later.
            colorAdapter.setOnItemClickListener { _, _, position ->
                if (colorAdapter.updateCheckPosition(position)) {
                    textColor = colorAdapter.getItem(position)
                    changeTextSticker()
                }
            }
            findViewById<RecyclerView>(R.id.rv_font_color).apply {
                adapter = colorAdapter
                layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
            }
            //初始字体
            findViewById<RecyclerView>(R.id.rv_font).apply {
                layoutManager = LinearLayoutManager(this@SignaturepsActivity, LinearLayoutManager.HORIZONTAL, false)
            }
            //初始化字体
            val fontAdapter = FontAdapter(R.layout.item_textface, ThisUtils.getTypeface())
            fontAdapter.setOnItemClickListener { _, _, position ->
                if (fontAdapter.updateCheckPosition(position)) {
                    mTypeFace = fontAdapter.getItem(position)
                    changeTextSticker()
                }
            }
            findViewById<RecyclerView>(R.id.rv_font).adapter = fontAdapter
            //确认进入
            findViewById<QMUIAlphaImageButton>(R.id.ib_right).setOnClickListener {
                // An empty entry shows a toast and closes the panel without touching the canvas;
                // non-empty text either replaces the selected text item's text or creates a new
                // one.
                QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.tv_font))
                val text = findViewById<EditText>(R.id.tv_font).text.toString()
                if (text.isEmpty()) {
                    Toast.makeText(this@SignaturepsActivity, "您未输入文字", Toast.LENGTH_SHORT).show()
                    findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.GONE
                    return@setOnClickListener
                }
                findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.GONE
                changeTextSticker(text)
            }
            hasInitFontData = true
        }
        // The text panel works on items with edit mode on and the BITMAP pen, so text items can be
        // selected and moved instead of drawn over.
        mDoodleView?.setEditMode(true)
        mDoodleView?.setPen(DoodlePen.BITMAP)
        findViewById<ConstraintLayout>(R.id.clt_font).visibility = View.VISIBLE
    }

    /**
     * The empty default means "restyle only". Tracing the cases: no text with a selected
     * DoodleText applies mTypeFace and textColor to it; no text and any other selection does
     * nothing. Text with a selected DoodleText replaces its text; text with no selection or a
     * non-text selection creates a new text item.
     */
    private fun changeTextSticker(text: String = "") {
        val doodleItem = mDoodleView?.selectItem
        if (text.isEmpty()) {
            if (doodleItem is DoodleText) {
                doodleItem.setTypefaceAndTextColor(mTypeFace, textColor)
                return
            }
            return
        }
        if (doodleItem != null) {
            if (doodleItem is DoodleText) {
                doodleItem.setText(text)
                return
            }
            // A new text item is created with size 100 and the current textColor.
            mDoodleView?.createDoodleText(text, 100f, textColor)
        } else {
            //创建一个
            mDoodleView?.createDoodleText(text, 100f, textColor)
        }
    }

    /*********************************            文字条END              ********************************/

    /**
     * 新增贴图
     */
    private fun addImageSticker(imgPath: String) {
        // The file is decoded on the calling thread, which is a worker thread when called from
        // addImgSign, and only handing the bitmap to the canvas and hiding the loader run on the
        // UI thread.
        val bitmap = BitmapFactory.decodeFile(imgPath)
        runOnUiThread {
            hideLoading()
            mDoodleView?.createDoodleBitmap(bitmap)
        }
    }

    /**
     * When the activity was opened with "to_notify", the source image at initPath is deleted on a
     * worker thread as the activity is destroyed.
     */
    override fun onDestroy() {
        //是否删除
        if (needToSendEvent) {
            thread { FileUtils.deleteFile(initPath) }
        }
        super.onDestroy()
    }

    /**
     * saveData passes this path to ThisUtils.generalRecord to build the record that it returns.
     */
    var globalImgPath = ""

    /**
     * Sets RESULT_OK with the record under "MODEL"; only when needToSendEvent is set is the same
     * model also posted on EventBus, and then the activity finishes.
     */
    private fun saveData() {
        //生成文件记录
        val model = ThisUtils.generalRecord(globalImgPath)
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("MODEL", model)
        })
        if (needToSendEvent) {
            EventBus.getDefault().post(model)
        }
        Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Supplies the layout that holds all the panels, lists and the fl_signature container that
     * receives the canvas.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_signature
    }
}
