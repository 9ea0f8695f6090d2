/*
 * Every operation except getFileUrl goes through call. One task on RxJava's io scheduler does the
 * blocking OSS SDK and RxHttp work, then posts one result through a main-looper Handler. Steps
 * inside a task run in order and the first exception ends the task, so a failed upload skips the
 * steps after it. getFileUrl runs on the caller's thread and returns directly.
 */
package com.rendarix.mone.util.oss

import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import io.reactivex.rxjava3.schedulers.Schedulers
import rxhttp.wrapper.param.RxHttp
import java.io.IOException

/**
 * The user's cloud files: their objects in the OSS bucket (the OSS SDK, its endpoint the app's server setting,
 * the bucket and keys the settings in cloud.xml) and their records on the app's server. The work runs off the
 * main thread; the callbacks come on the main thread.
 */
class OssRequest private constructor() {

    private val main = Handler(Looper.getMainLooper())
    /**
     * A getter: the resource is read on each use, not cached.
     */
    private val bucket get() = App.getContext().getString(R.string.oss_bucket)
    /**
     * client and endpoint change together, only inside client().
     */
    private var client: OSS? = null
    private var endpoint = ""

    /** The SDK client of the current server setting (made again when the setting changes). */
    @Synchronized
    private fun client(): OSS {
        val url = App.getServerUrl().trimEnd('/')
        if (client == null || url != endpoint) {
            val ctx = App.getContext()
            val keys = OSSPlainTextAKSKCredentialProvider(
                ctx.getString(R.string.oss_access_key_id), ctx.getString(R.string.oss_access_key_secret)
            )
            client = OSSClient(ctx, url, keys, ClientConfiguration())
            endpoint = url
        }
        return client!!
    }

    /**
     * May build the client on the calling thread when none exists yet.
     */
    fun getFileUrl(objectKey: String): String = client().presignPublicObjectURL(bucket, objectKey)

    fun uploadFile(objectKey: String, localPath: String, cb: OssCallBack) = run(cb) { put(objectKey, localPath) }

    /** Uploads filePath to fileId and coverPath to coverFileId (each when set), then saves the record. */
    fun uploadFile(model: FileModel, cb: OssCallBack) = run(cb) {
        // The order is file, cover, record: if the file upload throws, neither the cover nor the
        // record is sent, and with both paths empty only the record is saved.
        if (model.filePath.isNotEmpty()) put(model.fileId, model.filePath)
        if (model.coverPath.isNotEmpty()) put(model.coverFileId, model.coverPath)
        addRecord(model)
    }

    fun deleteFile(objectKey: String, cb: OssCallBack?) = run(cb) { delete(objectKey) }

    fun getFileMetadata(objectKey: String, cb: OssMetadataCallBack) =
        call({ client().headObject(HeadObjectRequest(bucket, objectKey)).metadata }, cb::onSuccess, cb::onFailure)

    /** Removes [old]'s record and the objects of its fileId keys, but those in [excludeIds]. */
    fun delCloudFile(old: FileModel, excludeIds: List<String>, cb: OssCallBack) = run(cb) {
        // fileId may hold several keys joined by commas: "a,b,,c" with excludeIds ["b"] deletes a
        // and c. The record is then removed with the full fileId, but only after those deletes
        // succeed.
        old.fileId.split(",").filter { it.isNotEmpty() && it !in excludeIds }.forEach { delete(it) }
        record("api/bsCloudFile/delCloudFile", "id" to old.id, "fileId" to old.fileId)
    }

    /** Saves the record (a new one, or the user's record of that id). */
    fun addCloudFile(model: FileModel, cb: OssCallBack) = run(cb) { addRecord(model) }

    fun renameFile(model: FileModel, newName: String, cb: OssCallBack) = run(cb) {
        record("api/bsCloudFile/renameFile", "id" to model.id, "fileName" to newName)
    }

    private fun put(key: String, path: String) {
        client().putObject(PutObjectRequest(bucket, key, path))
    }

    private fun delete(key: String) {
        client().deleteObject(DeleteObjectRequest(bucket, key))
    }

    private fun addRecord(model: FileModel) = record(
        "api/bsCloudFile/addCloudFile", "id" to model.id, "wordToImageId" to model.wordToImageId,
        "size" to model.size, "type" to model.type, "status" to model.status, "fileId" to model.fileId,
        "fileName" to model.fileName, "coverFileId" to model.coverFileId
    )

    /** Posts the user's record call; a reply other than 200 is a failure. */
    private fun record(path: String, vararg fields: Pair<String, Any>) {
        // Every record call carries the user id from UserManager before its own fields.
        val form = RxHttp.postForm(path).add("userId", UserManager.getInstance().userId)
        fields.forEach { form.add(it.first, it.second) }
        // blockingFirst holds the io thread until the reply arrives; a non-200 code throws an
        // IOException with an empty message, which reaches the callback as "".
        if (form.asClass(BaseModel::class.java).blockingFirst().code != 200) throw IOException("")
    }

    /**
     * A null cb drops both outcomes, but the work still runs.
     */
    private fun run(cb: OssCallBack?, work: () -> Unit) = call(work, { cb?.onSuccess() }, { cb?.onFailure(it) })

    /** Does [work] off the main thread, then tells its result or its failure's message on the main thread. */
    private fun <T> call(work: () -> T, success: (T) -> Unit, failure: (String) -> Unit) {
        Schedulers.io().scheduleDirect {
            try {
                val result = work()
                main.post { success(result) }
            } catch (e: Exception) {
                // A null exception message becomes "" before it reaches failure.
                main.post { failure(e.message ?: "") }
            }
        }
    }

    companion object {
        /**
         * Created together with the companion object, and the private constructor keeps it the
         * only instance that getInstance hands out.
         */
        private val instance = OssRequest()

        @JvmStatic
        fun getInstance() = instance
    }
}
