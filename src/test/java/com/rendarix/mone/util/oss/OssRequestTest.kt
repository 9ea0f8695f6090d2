package com.rendarix.mone.util.oss

import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OssRequestTest {
    @get:Rule
    val server = StandInServerRule()

    private val oss = OssRequest.getInstance()
    private fun stored(key: String) = File(server.dir, "objects/sign-files/$key")

    private fun done(call: (OssCallBack) -> Unit): String {
        var result: String? = null
        call(object : OssCallBack {
            override fun onSuccess() { result = "ok" }
            override fun onFailure(msg: String) { result = "failed $msg" }
        })
        waitFor { result != null }
        return result!!
    }

    private fun records() = RxHttp.postForm("api/bsCloudFile/getUserFileList").add("userId", UserManager.getInstance().userId)
        .asClass(FileListModel::class.java).blockingFirst().data.records

    @Test
    fun aSavedFileIsReplacedKeepingItsUnchangedPagesThenRenamed() {
        val page = File(server.dir, "page.jpg").apply { writeText("page one") }
        val model = FileModel().apply {
            type = "pdf"; fileName = "合同.pdf"; fileId = "u/file/1.pdf"; filePath = page.path
            coverFileId = "u/file/1_cover.jpg"; coverPath = page.path
        }
        assertEquals("ok", done { oss.uploadFile(model, it) })
        assertEquals("page one", URL(oss.getFileUrl("u/file/1.pdf")).readText())
        assertTrue(stored("u/file/1_cover.jpg").isFile)
        var metadata: ObjectMetadata? = null
        oss.getFileMetadata("u/file/1.pdf", object : OssMetadataCallBack {
            override fun onSuccess(m: ObjectMetadata) { metadata = m }
            override fun onFailure(msg: String) {}
        })
        waitFor { metadata != null }
        assertEquals(8L, metadata!!.contentLength)

        val old = records().single()
        assertEquals(listOf("pdf", "合同.pdf", "u/file/1_cover.jpg"), listOf(old.type, old.fileName, old.coverFileId))
        assertEquals("ok", done { oss.uploadFile("u/file/2.jpg", page.path, it) })
        old.fileId = "u/file/1.pdf,u/file/2.jpg"
        assertEquals("ok", done { oss.delCloudFile(old, listOf("u/file/2.jpg"), it) })
        assertEquals(listOf(false, true, true), listOf("1.pdf", "2.jpg", "1_cover.jpg").map { stored("u/file/$it").isFile })
        assertTrue(records().isEmpty())

        model.fileId = "u/file/2.jpg"
        model.filePath = ""
        model.coverPath = ""
        assertEquals("ok", done { oss.addCloudFile(model, it) })
        val saved = records().single()
        assertEquals("ok", done { oss.renameFile(saved, "新合同.pdf", it) })
        assertEquals(listOf("新合同.pdf", "u/file/2.jpg"), records().single().let { listOf(it.fileName, it.fileId) })
        assertEquals("failed ", done { oss.renameFile(FileModel().apply { id = 999 }, "x", it) })
    }
}
