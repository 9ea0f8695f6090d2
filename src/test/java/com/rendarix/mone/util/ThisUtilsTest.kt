/*
 * Creates a folder under signFileImgPath with three pictures and a hidden file, then reads
 * getsaveimag's single entry back from its Parcel field by field. After a leading long and four
 * strings come the count, which must be 3, so the hidden file is not counted.
 */
package com.rendarix.mone.util

import android.os.Parcel
import com.rendarix.mone.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ThisUtilsTest {

    @Test
    fun aSavedFolderIsRecordedWithItsFirstFileAndTheCountOfItsVisibleFiles() {
        val folder = File(App.getContext().signFileImgPath, "contract").apply { mkdirs() }
        listOf("p1.jpg", "p2.jpg", "p3.jpg", ".hidden").forEach { File(folder, it).writeText(it) }
        val parcel = Parcel.obtain()
        ThisUtils.getsaveimag().single().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        parcel.readLong()
        // The second string is the folder path, the third its name, and the fourth a file inside
        // it.
        val (_, path, name, first) = List(4) { parcel.readString() }
        assertEquals(listOf(folder.path, "contract"), listOf(path, name))
        assertEquals(folder, File(first!!).parentFile)
        assertEquals(3, parcel.readInt())
    }
}
