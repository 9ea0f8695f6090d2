/*
 * Drives the image picker end to end under Robolectric. placeImages puts four JPEGs into the media
 * store before every test. Each test then launches MediaPickerContract from a bare host activity,
 * or calls the permission and loading helpers directly. openPicker turns the contract's launch
 * into a real MediaPickerActivity built from the recorded intent, and returnResult feeds that
 * screen's result back so the registered callback fills result. Permission answers and returns
 * from the settings page are delivered by hand, because Robolectric records requests but never
 * answers them. The main looper is idled after clicks so posted work runs before the asserts.
 */
package com.zendarel.media.picker

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore.Images.Media
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dravetec.signmaker.viewWithText
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.waitFor
import com.zendarel.media.picker.activity.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.zendarel.media.picker.widget.LoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Picking images through the contract, the picker screen and the media store (Robolectric's media provider). */
@RunWith(RobolectricTestRunner::class)
class MediaPickerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is the absolute DCIM/Camera folder under external storage; loadImage is given it as the
     * folder, so the image in Pictures/Other is left out there.
     */
    private val camera = Environment.getExternalStorageDirectory().path + "/DCIM/Camera"
    private val paths = HashMap<String, String>() // file name -> the path the media store gave it
    private lateinit var host: AppCompatActivity
    /**
     * Only the callback registered in openPicker fills this, once returnResult hands the picker's
     * result back; it stays null until then.
     */
    private var result: MediaPickerResult? = null

    @Before
    fun placeImages() {
        // Granted before any picker opens, so openPicker's default path can show the images; the
        // permission tests deny it again themselves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        listOf("DCIM/Camera/old.jpg", "Pictures/Other/other.jpg", "DCIM/Camera/mid.jpg", "DCIM/Camera/new.jpg")
            .forEachIndexed { i, file ->
                val uri = app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(Media.RELATIVE_PATH, file.substringBeforeLast('/') + "/")
                    put(Media.DISPLAY_NAME, file.substringAfterLast('/'))
                    put(Media.MIME_TYPE, "image/jpeg")
                    // 2048 bytes, which the first test expects to see as 2.0KB (2048 / 1024).
                    put(Media.SIZE, 2048L)
                    // Each file is one second newer than the one before (old +0, other +1, mid +2,
                    // new +3), which gives the newest-first order new, mid, other, old that the
                    // first test checks.
                    put(Media.DATE_MODIFIED, 1_700_000_000L + i)
                })!!
                // The media store picks the absolute path (DATA) itself, so it is read back and
                // kept under the file name, to compare with the paths the picker returns.
                app.contentResolver.query(uri, arrayOf(Media.DATA), null, null, null)!!
                    .use { it.moveToFirst(); paths[file.substringAfterLast('/')] = it.getString(0) }
            }
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** Launches the contract from [host] and opens the screen it asks for (with [granted], its images loaded). */
    private fun openPicker(parameter: MediaPickerParameter, granted: Boolean = true): MediaPickerActivity {
        // The callback only stores the result; launching records a startActivityForResult on the
        // host's shadow instead of opening the screen.
        host.activityResultRegistry.register("pick", MediaPickerContract()) { result = it }.launch(parameter)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        // Robolectric does not start the requested activity, so the picker is built from the very
        // intent the contract produced, extras included.
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, intent).setup().get()
        // Without the permission no rows can appear, so only the granted case waits for the first
        // item before returning.
        if (granted) waitFor { picker.findViewById<RecyclerView>(R.id.mediaPicker_recycler).childCount > 0 }
        return picker
    }

    private fun returnResult(picker: MediaPickerActivity): MediaPickerResult {
        // Both confirm and back must finish the screen; otherwise there is no result to hand back.
        assertTrue(picker.isFinishing)
        // The request intent matches the pending request on the host's shadow, which then delivers
        // the code and data to the registered callback; result!! fails if that callback never ran.
        shadowOf(host).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return result!!
    }

    @Test
    fun picksUpToTheMaxAndReturnsThePathsInPickingOrder() {
        val picker = openPicker(MediaPickerParameter().requestCode(1).max(2))
        val recycler = picker.findViewById<RecyclerView>(R.id.mediaPicker_recycler)
        assertEquals(listOf("new.jpg", "mid.jpg", "other.jpg", "old.jpg"),
            (recycler.adapter as BaseQuickAdapter<*, *>).data.map { (it as MediaModel).name })
        // Positions 3, 0 and 1 are old, new and mid. The third click goes past the max of 2, so
        // mid is refused with a toast.
        for (position in listOf(3, 0, 1)) {
            recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // Runs what the click posted to the main thread before the next click.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast())

        picker.findViewById<View>(R.id.mediaPicker_confirm).performClick()
        val picked = returnResult(picker)
        assertTrue(picked.isPicker)
        // Paths come back in picking order (old before new), not list order, and without the
        // refused mid.
        assertEquals(listOf(paths["old.jpg"], paths["new.jpg"]), picked.data.map { it.path })
        assertEquals(paths["old.jpg"], picked.firstPath)
        assertEquals("2.0KB", picked.data[0].sizeTransform)
    }

    @Test
    fun backReturnsNothingPicked() {
        val picker = openPicker(MediaPickerParameter())
        // One image is picked before going back, so the empty result shows that back discards the
        // picking.
        picker.findViewById<RecyclerView>(R.id.mediaPicker_recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        picker.onBackPressed()
        val back = returnResult(picker)
        assertFalse(back.isPicker)
        // When nothing is returned, firstPath is an empty string, not null.
        assertEquals("", back.firstPath)
    }

    @Test
    fun asksForThePhotoPermissionWithItsReasonThenShowsTheImages() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val picker = openPicker(MediaPickerParameter(), granted = false)
        val loading = picker.findViewById<LoadingView>(R.id.mediaPicker_loading)
        // Without the permission, the loading view stays up and shows the no-permission text.
        assertEquals(app.getString(R.string.mediaPicker_no_permission),
            loading.findViewById<TextView>(R.id.mediaPicker_loading_text).text.toString())
        // The reason popup is expected only after these 300 ms of main-thread time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val reason = shadowOf(app).latestPopupWindow
        assertTrue(reason.isShowing)
        assertEquals("照片权限", reason.contentView.findViewById<TextView>(R.id.mediaPicker_permission_title).text.toString())

        val request = shadowOf(picker).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Robolectric records the request but never answers it, so the grant is made and the
        // result delivered by hand.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { picker.findViewById<RecyclerView>(R.id.mediaPicker_recycler).childCount > 0 }
        assertEquals(View.GONE, loading.visibility)
        // Granting also takes the reason popup away.
        assertFalse(reason.isShowing)
    }

    @Test
    fun aPhotoPermissionRefusedForGoodLeadsToTheSettingsPage() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val picker = openPicker(MediaPickerParameter(), granted = false)
        val request = shadowOf(picker).lastRequestedPermission
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric shows no rationale: refused for good, the interceptor's dialog offers the settings page
        assertTrue(dialogTexts().contains("获取失败或被禁止，请手动授予权限。\n\n" + app.getString(R.string.mediaPicker_permission_description)))
        // The dialog's button for going to authorize must open the app's settings page.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "前往授权")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(picker).nextStartedActivityForResult.intent
        // This is the details page, not the all-files page, because XXPermissions.settingsIntent
        // only picks the latter for MANAGE_EXTERNAL_STORAGE.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The page returns RESULT_CANCELED, as leaving settings does, so the images must load
        // because of the grant made just before and not because of the result code.
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null)
        waitFor { picker.findViewById<RecyclerView>(R.id.mediaPicker_recycler).childCount > 0 }
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeThePhotoPermissionIsAskedForToo() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val picker = openPicker(MediaPickerParameter(), granted = false)
        // The same 300 ms as in portrait before the request is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(picker).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun theOtherPermissionsAreAskedForOnceAllFilesAccessIsGranted() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_DEFAULT leaves all-files access not granted, so MANAGE_EXTERNAL_STORAGE starts out
        // denied along with CAMERA.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        var granted = false
        MyPermissionsUtils.requestPermissionsTurn(host, "拍照", object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() { granted = true }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The dialog comes first; the all-files settings page opens only when its button for going
        // to authorize is clicked.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "前往授权")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // The page is left with all-files access now allowed, and the request goes on with what is
        // still missing.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // CAMERA is still denied, so the listener must not have run yet.
        assertFalse(granted)
        val camera = shadowOf(host).lastRequestedPermission
        // MANAGE_EXTERNAL_STORAGE is granted now, so the permission dialog asks for CAMERA alone.
        assertEquals(listOf(Manifest.permission.CAMERA), camera.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        host.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(granted)
    }

    @Test
    fun loadImagePagesTheImagesOfOneFolder() {
        val pages = ArrayList<List<String>>()
        // Two pages of two from the Camera folder. Its three images are new, mid and old, newest
        // first, so page 0 gives new and mid and page 1 only old; other.jpg is in another folder.
        for (page in 0..1) MediaUtils.loadImage(host, null, 0, 0, camera, 2, page, null) { pages.add(it.map { m -> m.name }) }
        waitFor { pages.size == 2 }
        // The pages are compared as a set because they need not arrive in the order they were
        // asked for.
        assertEquals(setOf(listOf("new.jpg", "mid.jpg"), listOf("old.jpg")), pages.toSet())
    }
}
