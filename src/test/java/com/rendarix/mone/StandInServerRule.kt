/*
 * Gives each test a fresh server. before() makes an empty temporary directory, starts
 * StandInServer on it and points the app at its URL, and after() stops it. The helpers then call
 * that server through RxHttp for the current UserManager user, the same way the app does, and
 * block on the reply. A test can therefore seed records and read them back synchronously, and can
 * look at stored objects directly on disk.
 */
package com.rendarix.mone

import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import rxhttp.wrapper.param.RxHttp
import server.StandInServer
import java.io.File
import java.nio.file.Files

/** The stand-in server, started in-process for one test on a free port, with the app's server setting pointed at it. */
class StandInServerRule : ExternalResource() {
    /**
     * Set only in before(), so reading it outside a running test throws.
     */
    lateinit var dir: File
    lateinit var server: StandInServer

    override fun before() {
        dir = Files.createTempDirectory("stand-in").toFile()
        // Port 0 lets the system choose a free port, which is why the URL is read back from the
        // server and not built from a number.
        server = StandInServer.start(0, dir)
        // Must happen before any request, because the helpers below post relative paths such as
        // api/bsCloudFile/addCloudFile.
        App.setServerUrl(server.url())
    }

    override fun after() = server.stop()

    /** Saves a cloud-file record of this user on the server, as the app's record call does. */
    fun addRecord(type: String, fileId: String, fileName: String) = assertEquals(200,
        RxHttp.postForm("api/bsCloudFile/addCloudFile").add("userId", UserManager.getInstance().userId)
            .add("type", type).add("fileId", fileId).add("fileName", fileName).add("status", "1")
            .asClass(BaseModel::class.java).blockingFirst().code)

    /** Where the server keeps the stored object [key]. */
    fun stored(key: String) = File(dir, "objects/sign-files/$key")

    /** This user's cloud-file records on the server, newest first. */
    fun records(): List<FileModel> = RxHttp.postForm("api/bsCloudFile/getUserFileList").add("userId", UserManager.getInstance().userId)
        .asClass(FileListModel::class.java).blockingFirst().data.records
}
