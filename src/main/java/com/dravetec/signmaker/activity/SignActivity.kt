/*
 * Lets the user mark up an image file with signatures, freehand strokes, extra pictures and date
 * text, then writes the result back as a PNG. initViews reads the file path from the "Picture"
 * extra and loads it through Glide. Only when that bitmap arrives is the CustomDoodleView built,
 * so every panel handler reaches it through doodleView?. and a tap made before loading finishes
 * does nothing. Three bottom panels (sign, graffiti, date) slide in and out through animatePanel.
 * The date panel's choices sit in fields that are read only when the date is confirmed. On save,
 * onSaved deletes the source file, writes "$justName.png" on a worker thread, posts
 * RefreshAutographEvent with the old and new files, and finishes.
 */
package com.dravetec.signmaker.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.rendarix.mone.view.doodle.DoodleColor
import com.rendarix.mone.view.doodle.DoodlePen
import com.rendarix.mone.view.doodle.DoodleShape
import com.rendarix.mone.view.doodle.IDoodleListener
import com.rendarix.mone.view.doodle.core.IDoodle
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.dravetec.signmaker.R
import com.dravetec.signmaker.adapter.ColorAdapter
import com.dravetec.signmaker.adapter.SelectionAdapter
import com.dravetec.signmaker.adapter.SignAdapter
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.entity.RefreshAutographEvent
import com.dravetec.signmaker.util.BitmapCodec
import com.rendarix.mone.util.FileUtils
import com.dravetec.signmaker.util.PresetData
import com.dravetec.signmaker.view.CustomDoodleView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.concurrent.thread

/**
 * Editing screen that hosts the doodle view and receives its undo, redo and selection callbacks
 * through CustomDoodleView.Listener.
 */
@SuppressLint("SetTextI18n")
class SignActivity : BaseActivity(), CustomDoodleView.Listener {

    /**
     * Set in initViews from the "Picture" extra. It is never assigned when that extra is missing,
     * but the early return there also skips every handler that reads it.
     */
    private lateinit var picture: File
    /**
     * File name with its extension, e.g. "sig.v2.png".
     */
    private lateinit var allName: String
    /**
     * Name without the last extension. It is used as the top bar title and as the saved file's
     * base name.
     */
    private lateinit var justName: String
    private var doodleView: CustomDoodleView? = null
    private var selectedItem: IDoodleSelectableItem? = null
    /**
     * Formats the date text that is added to the doodle. Its pattern is replaced in place by
     * applyPattern when a pattern item is chosen in the date panel.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    /**
     * Starts at the current date, and the date picker writes into it. Only year, month and day are
     * used when the date is formatted on confirm.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Typeface, colour and size for the next date text. They change only through the date panel's
     * adapters and are read when the date is confirmed.
     */
    private var typeface: Typeface? = Typeface.DEFAULT
    private var color: Int = Color.BLACK
    /**
     * Default 17f equals the size formula 17f - position at position 0 of the size list.
     */
    private var textSize: Float = 17f

    override fun getLayoutId(): Int = R.layout.activity_sign_maker

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A null or empty path closes the screen before any file, name or panel is set up.
        val filePath = intent.getStringExtra("Picture")
        if (filePath.isNullOrEmpty()) {
            Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show()
            finish()
            // Returning here leaves the panels unwired and the lateinit fields unset. The activity
            // is already finishing.
            return
        }
        picture = File(filePath)
        allName = picture.name
        // justName is everything before the last dot, e.g. "sig.v2.png" gives "sig.v2"; a name
        // without a dot is kept whole.
        val lastDotIndex = allName.lastIndexOf(".")
        // Only the last dot is used, so a name with several dots keeps all but the final
        // extension.
        justName = if (lastDotIndex < 0) allName else allName.substring(0, lastDotIndex)
        findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar).setTitle(justName)
        findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar)
            .addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener {
                // doodleView stays null while the image is loading and after a failed load, so
                // there is nothing to save yet.
                if (doodleView == null) {
                    showTipOnView(findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar), "图片错误")
                    return@setOnClickListener
                }
                doodleView!!.let {
                    // Zero items means nothing was added to the image, so the tap only shows a tip
                    // and saves nothing.
                    if (it.itemCount == 0) {
                        showTipOnView(
                            findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar),
                            "未修改，无需保存"
                        )
                        return@setOnClickListener
                    }
                    requestSave()
                }
            }
        showLoading("")
        // Both Glide caches are skipped so the bytes currently on disk are decoded. A later save
        // can write "$justName.png" to the same path as an earlier one, so a cached copy could be
        // out of date.
        Glide.with(this)
            .asBitmap()
            .load(picture)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    showTipOnView(findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar), "图片错误")
                }

                // Nothing is released here, because the bitmap has already been handed to the
                // doodle view.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    hideLoading()
                    // The doodle view exists only from this point, and the Done button and every
                    // panel action depend on it.
                    setupDoodleView(resource)
                }

            })
        // The panels are wired before the bitmap arrives, and their handlers use doodleView?.
        // until it exists.
        initSignViews()
        initGraffitiViews()
        initDateViews()
        initMediaPicker()
        // After the doodle frame is attached, swipe-back is switched off, but only if the content
        // root's first child is a SwipeBackLayout. Otherwise nothing changes.
        attachContainer(findViewById<FrameLayout>(R.id.doodle_frame))
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            (it.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)
        }
    }

    /**
     * save() is posted to the top bar's message queue, so it runs after the current resume work
     * has finished. It does nothing if the image has not loaded yet.
     */
    override fun onResumeSave() {
        super.onResumeSave()
        findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar).post {
            doodleView?.save()
        }
    }

    /**
     * The redo button mirrors whatever the doodle view reports. It starts disabled in
     * initGraffitiViews.
     */
    override fun graffitiRedo(canRedo: Boolean) {
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_redo).isEnabled = canRedo
    }

    /**
     * The undo button starts disabled and is enabled only through this callback.
     */
    override fun graffitiUndo(canUndo: Boolean) {
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_undo).isEnabled = canUndo
    }

    /**
     * The reported item is stored even when selected is false, so the delete handler in
     * setupDoodleView always acts on the last reported item.
     */
    override fun selectItem(item: IDoodleSelectableItem?, selected: Boolean) {
        selectedItem = item
        // The delete button appears only when a non-null item is reported as selected. Clearing
        // the selection always hides it.
        findViewById<QMUIAlphaImageButton>(R.id.qib_delete).visibility =
            if (selectedItem != null && selected) View.VISIBLE else View.GONE
    }

    /**
     * Builds the doodle view over the loaded bitmap and adds it to the content frame. onReady sets
     * the starting tool: BITMAP pen, edit mode, hand-write shape, size 10 and black. The size 10
     * matches the graffiti seek bar's progress 0 plus 10.
     */
    private fun setupDoodleView(bitmap: Bitmap) {
        doodleView = CustomDoodleView(this, bitmap, object : IDoodleListener {
            override fun onReady(doodle: IDoodle) {
                doodleView?.run {
                    setPen(DoodlePen.BITMAP)
                    setEditMode(true)
                    shape = DoodleShape.HAND_WRITE
                    size = 10f
                    color = DoodleColor(Color.BLACK)
                }
            }

            // The source file is deleted before the PNG is written. A source already named
            // "$justName.png" is therefore replaced rather than clashing. File work runs on a
            // plain thread, and the UI steps go back to the main thread.
            override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap, callback: Runnable) {
                showLoading("正在保存")
                thread {
                    FileUtils.deleteFile(picture.path)
                    val path = BitmapCodec.saveBitmap(mContext, doodleBitmap,
                        App.getContext().getImgPath(), "$justName.png")
                    runOnUiThread {
                        hideLoading()
                        Toast.makeText(this@SignActivity, "保存成功", Toast.LENGTH_SHORT).show()
                        // The event carries both the old file and the file just written, so
                        // receivers can swap one for the other. The screen then closes.
                        EventBus.getDefault().post(RefreshAutographEvent(picture, File(path)))
                        finish()
                    }
                }
            }
        })
        // Routes undo, redo and selection callbacks from the doodle view to this activity's
        // overrides.
        doodleView?.setListener(this)
        findViewById<FrameLayout>(R.id.activity_doodle_content).addView(doodleView)
        // Deletes whatever item selectItem last stored, which may be null when nothing is
        // selected.
        findViewById<QMUIAlphaImageButton>(R.id.qib_delete).setOnClickListener {
            doodleView?.removeItem(selectedItem)
        }
    }

    /**
     * Wires the signature panel. Opening it turns edit mode on. Cancel and confirm only slide the
     * panel out, because a sign is added to the doodle as soon as its grid item is tapped.
     */
    private fun initSignViews() {
        findViewById<QMUIAlphaImageButton>(R.id.btn_print_sign).setOnClickListener {
            doodleView?.setEditMode(true)
            findViewById<ConstraintLayout>(R.id.cl_sign).run {
                animatePanel(this, true)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_sign).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_sign).run {
                animatePanel(this, false)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_confirm_sign).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_sign).run {
                animatePanel(this, false)
            }
        }
        // The grid starts with the write-style signs. The radio group below swaps the list between
        // write and art signs.
        val adapter = SignAdapter(R.layout.item_sign_lib, PresetData.getWriteSigns(true))
        // The returned MySignModel is inserted into this same adapter by activityResultCallback.
        val signLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            activityResultCallback(adapter)
        )
        // Position 0 is the entry that opens an editor. Any other position decodes that item's
        // sign with BitmapCodec and adds it to the doodle as a bitmap item.
        adapter.setOnItemClickListener { _, _, position ->
            // The first item opens the editor for the selected sign type
            if (position == 0) findViewById<RadioButton>(R.id.rb_sign_type1).run {
                // The checked sign-type radio button picks the editor: type1 opens
                // SignWriteActivity, and anything else opens SignArtActivity.
                if (isChecked) signLauncher.launch(Intent(this@SignActivity,
                    SignWriteActivity::class.java))
                else signLauncher.launch(Intent(this@SignActivity,
                    SignArtActivity::class.java))
            }
            else adapter.getItem(position).run {
                doodleView?.createDoodleBitmap(BitmapCodec.getBitmap(sign))
            }
        }
        findViewById<RecyclerView>(R.id.recycler_sign).run {
            layoutManager = GridLayoutManager(this@SignActivity, 3)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            this.adapter = adapter
        }
        // Switching the sign type replaces the whole list with the preset data for that type.
        findViewById<RadioGroup>(R.id.rg_sign_type).setOnCheckedChangeListener(
            signTypeListener(adapter))
    }

    /**
     * Wires the freehand panel. Opening it switches the pen to BRUSH and turns edit mode off.
     * Colour taps apply straight to the doodle view, the size applies when the seek bar is
     * released, and undo and redo start disabled until the doodle view reports otherwise.
     */
    private fun initGraffitiViews() {
        findViewById<QMUIAlphaImageButton>(R.id.btn_doodle_brush).setOnClickListener {
            doodleView?.pen = DoodlePen.BRUSH
            doodleView?.setEditMode(false)
            findViewById<ConstraintLayout>(R.id.cl_graffiti).run {
                animatePanel(this, true)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_brush_cancel).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_graffiti).run {
                animatePanel(this, false)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_brush_confirm).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_graffiti).run {
                animatePanel(this, false)
            }
        }
        val adapter = ColorAdapter(R.layout.item_graffiti_color)
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.select(position)) doodleView?.run {
                color = DoodleColor(adapter.getItem(position) as Int)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_graffiti_color).run {
            layoutManager = LinearLayoutManager(this@SignActivity, RecyclerView.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            this.adapter = adapter
        }
        findViewById<SeekBar>(R.id.seek_bar_graffiti_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<SeekBar>(R.id.seek_bar_graffiti_size).run {
                    // The seek bar progress is offset by 10, so progress 0 gives size 10 (the
                    // onReady default) and progress 25 gives 35.
                    val penSize = progress + 10f
                    // Skips the assignment when the size is unchanged.
                    if (doodleView?.size != penSize) {
                        doodleView?.size = penSize
                    }
                }
            }
        })
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_undo).run {
            isEnabled = false
            setOnClickListener { doodleView?.graffitiUndo() }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_graffiti_redo).run {
            isEnabled = false
            setOnClickListener { doodleView?.graffitiRedo() }
        }
    }

    /**
     * Wires the date panel. Confirm adds text built from the current dateFormat, textSize, color
     * and typeface at that moment. The radio group shows exactly one of its five sub-panels, and
     * the year, month and day labels plus the picker all share the calendar field.
     */
    private fun initDateViews() {
        findViewById<QMUIAlphaImageButton>(R.id.btn_doodle_date).setOnClickListener {
            doodleView?.setEditMode(true)
            findViewById<ConstraintLayout>(R.id.cl_date).run {
                animatePanel(this, true)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_cancel_date).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_date).run {
                animatePanel(this, false)
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_confirm_date).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_date).run {
                animatePanel(this, false)
            }
            // The date text is created on confirm only. Cancel leaves the doodle unchanged.
            doodleView?.createDoodleText(
                dateFormat.format(calendar.time), textSize, color, typeface
            )
        }
        findViewById<RadioGroup>(R.id.rg_date).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: RadioGroup?, checkedId: Int) {
                    // Each radio button shows its own sub-panel and hides the other four, so
                    // exactly one is visible. An unknown id leaves visibility as it was.
                    when (checkedId) {
                        R.id.rb_date_time -> {
                            findViewById<RecyclerView>(R.id.recycler_date_pattern).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_date_time).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_date_color).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_bold).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_size).visibility = View.GONE
                        }
                        R.id.rb_date_pattern -> {
                            findViewById<RecyclerView>(R.id.recycler_date_pattern).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_date_time).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_color).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_bold).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_size).visibility = View.GONE
                        }
                        R.id.rb_date_color -> {
                            findViewById<RecyclerView>(R.id.recycler_date_pattern).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_date_time).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_color).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_date_bold).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_size).visibility = View.GONE
                        }
                        R.id.rb_date_bold -> {
                            findViewById<RecyclerView>(R.id.recycler_date_pattern).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_date_time).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_color).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_bold).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_date_size).visibility = View.GONE
                        }
                        R.id.rb_date_size -> {
                            findViewById<RecyclerView>(R.id.recycler_date_pattern).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_date_time).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_color).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_bold).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.recycler_date_size).visibility = View.VISIBLE
                        }
                    }
                }
            }
        )
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_year).run {
            text = calendar.get(Calendar.YEAR).toString()
        }
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_month).run {
            // Calendar.MONTH counts from 0, so one is added for display; for example March is
            // stored as 2 and shown as 3.
            text = (calendar.get(Calendar.MONTH) + 1).toString()
        }
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_day).run {
            text = calendar.get(Calendar.DAY_OF_MONTH).toString()
        }
        // All three date labels open the same picker, preset to the calendar's current date.
        val dateClickListener = View.OnClickListener {
            DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    calendar.set(Calendar.YEAR, year)
                    // DatePickerDialog also reports months from 0, so the value is stored without
                    // adjustment and the +1 is applied only on display.
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_year).text =
                        calendar.get(Calendar.YEAR).toString()
                    findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_month).text =
                        (calendar.get(Calendar.MONTH) + 1).toString()
                    findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_day).text =
                        calendar.get(Calendar.DAY_OF_MONTH).toString()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_year).setOnClickListener(dateClickListener)
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_month).setOnClickListener(dateClickListener)
        findViewById<QMUIAlphaTextView>(R.id.qtv_date_time_day).setOnClickListener(dateClickListener)
        // Choosing a pattern changes only the format of date text created later. Text already on
        // the doodle keeps its format.
        val patternAdapter = SelectionAdapter(R.layout.item_date_pattern, PresetData.getDatePatterns())
        patternAdapter.setOnItemClickListener { _, _, position ->
            if (patternAdapter.select(position)) dateFormat.applyPattern(patternAdapter.getItem(position) as String)
        }
        findViewById<RecyclerView>(R.id.recycler_date_pattern).run {
            layoutManager = GridLayoutManager(this@SignActivity, 2)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = patternAdapter
        }
        // This colour list sets the date text colour only. It is separate from the graffiti colour
        // list.
        val colorAdapter = ColorAdapter(R.layout.item_date_color)
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.select(position)) color = colorAdapter.getItem(position) as Int
        }
        findViewById<RecyclerView>(R.id.recycler_date_color).run {
            layoutManager = LinearLayoutManager(this@SignActivity, RecyclerView.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = colorAdapter
        }
        val sizeAdapter = SelectionAdapter(R.layout.item_date_size, PresetData.getDateSizes())
        // The size comes from the item's position, not its label: position 0 gives 17f and
        // position 3 gives 14f.
        sizeAdapter.setOnItemClickListener { _, _, position ->
            if (sizeAdapter.select(position)) textSize = 17f - position
        }
        findViewById<RecyclerView>(R.id.recycler_date_size).run {
            layoutManager = GridLayoutManager(this@SignActivity, 3)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = sizeAdapter
        }
        // The typeface list and the bold-option list are matched by position, so both must be in
        // the same order.
        val typefaces = PresetData.getDateTypefaces()
        val bodyAdapter = SelectionAdapter(R.layout.item_date_bold, PresetData.getDateBolds())
        bodyAdapter.setOnItemClickListener { _, _, position ->
            if (bodyAdapter.select(position)) typeface = typefaces[position]
        }
        findViewById<RecyclerView>(R.id.recycler_date_bold).run {
            layoutManager = GridLayoutManager(this@SignActivity, 4)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = bodyAdapter
        }
    }

    /**
     * Registers the media picker. A chosen image is loaded through Glide and added to the doodle
     * as a bitmap item. Unlike the source image, this load uses Glide's caches. A result with
     * isPicker false does nothing.
     */
    private fun initMediaPicker() {
        val register = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            if (result.isPicker)
                this@SignActivity.run {
                    showLoading("")
                    Glide.with(this)
                        .asBitmap()
                        .load(result.firstPath)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                hideLoading()
                                showTipOnView(
                                    findViewById<QMUITopBarLayout>(R.id.sign_activity_topbar),
                                    "图片错误"
                                )
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                hideLoading()
                                // Adds the image only if the doodle view exists. Otherwise the
                                // loaded bitmap is dropped.
                                doodleView?.createDoodleBitmap(resource)
                            }
                        })
                }
        }
        findViewById<QMUIAlphaImageButton>(R.id.btn_add_picture).setOnClickListener {
            doodleView?.setEditMode(true)
            // Edit mode is turned on before the picker opens, so the added picture can be selected
            // and moved.
            register.launch(MediaPickerParameter())
        }
    }

    /**
     * Accepts only RESULT_OK results that carry a MySignModel under "SIGN". The sign is inserted
     * at index 1, right after the editor entry at index 0, so newer signs come first.
     */
    private fun activityResultCallback(adapter: SignAdapter) =
        ActivityResultCallback<ActivityResult> {
            if (it.resultCode == Activity.RESULT_OK) it.data?.let { intent ->
                intent.getParcelableExtra<MySignModel>("SIGN")?.run {
                    adapter.addData(1, this)
                }
            }
        }

    /**
     * Slides a panel in from the bottom or out downward over 200 ms.
     */
    private fun animatePanel(view: View, isIn: Boolean) {
        if (isIn)
            QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        else
            QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Rebuilds the sign list when the type changes. Any other checked id leaves the list
     * unchanged.
     */
    private fun signTypeListener(adapter: SignAdapter): RadioGroup.OnCheckedChangeListener {
        return object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_sign_type1 -> adapter.setNewInstance(PresetData.getWriteSigns(true))
                    R.id.rb_sign_type2 -> adapter.setNewInstance(PresetData.getArtSigns(true))
                }
            }
        }
    }

    companion object {

        /**
         * Does nothing when context is null. The path is passed under "Picture", the key initViews
         * reads.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<SignActivity>("Picture" to picture)
        }
    }
}
