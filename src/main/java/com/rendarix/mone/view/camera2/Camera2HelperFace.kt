/*
 * Runs the camera2 steps in order on one HandlerThread. The constructor waits for the
 * TextureView's surface, openCamera chooses the camera and sizes, the device callback builds the
 * preview session with the TextureView and ImageReader as targets, and the session callback starts
 * the repeating request. takePic sends one capture to the ImageReader, whose callback writes the
 * file. Face counts and save results are posted to the UI thread. releaseCamera closes what
 * openCamera made; releaseThread ends the thread.
 */
package com.rendarix.mone.view.camera2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import com.rendarix.mone.App
import com.rendarix.mone.util.FileUtils
import java.io.File

/**
 * The back camera (android.hardware.camera2): preview on [textureView] once it is ready, [takePic] writes a JPEG
 * into the app's temp folder and reports its path, [flash] keeps the light on, faces are counted where the camera
 * can. Listeners are called on the main thread; the camera works on its own thread.
 */
class Camera2HelperFace(private val activity: Activity, private val textureView: TextureView) {

    interface FaceDetectListener {
        fun onFaceDetect(supportFaceDetect: Boolean, faceSize: Int)
    }

    interface SavePictureListner {
        fun onSavePictureSuccess(path: String)
        fun onSavePictureFail()
    }

    private val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val thread = HandlerThread("Camera2HelperFace").apply { start() }
    private val handler = Handler(thread.looper)
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null
    private var preview: CaptureRequest.Builder? = null
    private var faceListener: FaceDetectListener? = null
    private var saveListener: SavePictureListner? = null
    private var flashOn = false
    /**
     * Stays OFF unless the camera lists a face-detect mode; OFF turns face counting off.
     */
    private var faceMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
    /**
     * Starting at -1 makes the first frame's count, even 0, differ and be reported.
     */
    private var faces = -1
    private var orientation = 0

    init {
        // Opens now if the surface exists, else when it becomes available; returning true from
        // onSurfaceTextureDestroyed lets the TextureView release its SurfaceTexture.
        if (textureView.isAvailable) openCamera()
        else textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    fun setFaceDetectListener(listener: FaceDetectListener) {
        faceListener = listener
    }

    fun setSavePictureListner(listener: SavePictureListner) {
        saveListener = listener
    }

    /**
     * CameraManager.openCamera throws a SecurityException without the camera permission, so it
     * must be granted before this class is built.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val ids = manager.cameraIdList
        val id = ids.firstOrNull {
            manager.getCameraCharacteristics(it)[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_BACK
        } ?: ids.firstOrNull() ?: return
        val info = manager.getCameraCharacteristics(id)
        orientation = info[CameraCharacteristics.SENSOR_ORIENTATION] ?: 0
        // maxOrNull takes the highest mode listed, FULL over SIMPLE; a camera listing only OFF
        // keeps OFF.
        faceMode = info[CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES]?.maxOrNull() ?: faceMode
        // where the camera lists no sizes, pictures and preview take the view's size
        val map = info[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
        val picture = map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height }
            ?: Size(textureView.width, textureView.height)
        // Preview sizes must match the picture's aspect ratio exactly (cross-multiplied, no
        // division) and be at most 1920 wide; the widest wins, else the picture size. Example: for
        // 4000×3000, 1440×1080 passes but 1920×1080 does not.
        val previewSize = map?.getOutputSizes(SurfaceTexture::class.java)
            ?.filter { it.width <= 1920 && it.width * picture.height == it.height * picture.width }
            ?.maxByOrNull { it.width } ?: picture
        // Holds at most two images; savePicture closes each after writing it.
        reader = ImageReader.newInstance(picture.width, picture.height, ImageFormat.JPEG, 2).apply {
            setOnImageAvailableListener({ savePicture(it) }, handler)
        }
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
                startPreview(camera, previewSize)
            }

            override fun onDisconnected(camera: CameraDevice) = camera.close()

            override fun onError(camera: CameraDevice, error: Int) = camera.close()
        }, handler)
        // Without face detection the listener hears false once here; with it, counts come from
        // repeatPreview.
        if (faceMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
            activity.runOnUiThread { faceListener?.onFaceDetect(false, 0) }
        }
    }

    private fun startPreview(camera: CameraDevice, size: Size) {
        val texture = textureView.surfaceTexture ?: return
        texture.setDefaultBufferSize(size.width, size.height)
        val surface = Surface(texture)
        preview = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(surface)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceMode)
        }
        // The ImageReader must be in the session for takePic's capture to target it.
        camera.createCaptureSession(listOf(surface, reader!!.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {
                session = s
                repeatPreview()
            }

            // A failed configuration leaves session null, so repeatPreview, takePic and
            // stopPreview then do nothing.
            override fun onConfigureFailed(s: CameraCaptureSession) {}
        }, handler)
    }

    /** (Re)starts the preview with the flash setting of now; counts the faces of each frame where it can. */
    private fun repeatPreview() {
        val builder = preview ?: return
        builder.set(CaptureRequest.FLASH_MODE, if (flashOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
        session?.setRepeatingRequest(builder.build(), object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(s: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                val count = result[CaptureResult.STATISTICS_FACES]?.size ?: 0
                // Only a change is posted, so the UI thread hears once per change, not once per
                // frame.
                if (faceMode != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF && count != faces) {
                    faces = count
                    activity.runOnUiThread { faceListener?.onFaceDetect(true, count) }
                }
            }
        }, handler)
    }

    fun flash(on: Boolean) {
        flashOn = on
        // Posted so the request is rebuilt on the camera thread, with the other camera callbacks.
        handler.post { repeatPreview() }
    }

    /** Takes a picture; [SavePictureListner] hears of it once it is written. */
    fun takePic() {
        val camera = device ?: return
        val target = reader ?: return
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            addTarget(target.surface)
            set(CaptureRequest.FLASH_MODE, if (flashOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
            set(CaptureRequest.JPEG_ORIENTATION, orientation)
        }
        session?.capture(request.build(), null, handler)
    }

    private fun savePicture(imageReader: ImageReader) {
        val file = File(App.getContext().cacheTempPath, FileUtils.getRandomFileName() + ".jpg")
        val saved = try {
            // use closes the image after writing, freeing its place in the reader; any exception
            // while reading or writing becomes a failed save.
            imageReader.acquireNextImage().use { image ->
                val buffer = image.planes[0].buffer
                file.writeBytes(ByteArray(buffer.remaining()).also { buffer.get(it) })
            }
            true
        } catch (e: Exception) {
            false
        }
        activity.runOnUiThread {
            if (saved) saveListener?.onSavePictureSuccess(file.path) else saveListener?.onSavePictureFail()
        }
    }

    fun stopPreview() {
        // Only the repeating preview stops; the session stays open, and flash() starts it again.
        session?.stopRepeating()
    }

    fun releaseCamera() {
        // Closes session, device, then reader, and clears the fields so later takePic and flash
        // calls find nothing to use.
        session?.close()
        device?.close()
        reader?.close()
        session = null
        device = null
        reader = null
    }

    fun releaseThread() {
        // quitSafely runs work already queued, then ends the looper; later posts are not run.
        thread.quitSafely()
    }
}
