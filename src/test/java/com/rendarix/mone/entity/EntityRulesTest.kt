/*
 * Checks two entity contracts. FileModel must round-trip through a Parcel with every field but
 * select, and its equality and hashing rest on fileId alone. SignModel's style list and default
 * preview list must be the same length, with no repeated style type or preview.
 */
package com.rendarix.mone.entity

import android.os.Parcel
import com.dravetec.signmaker.entity.SignModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntityRulesTest {

    @Test
    fun fileModelSurvivesAParcelAndIsEqualByFileIdAlone() {
        val model = FileModel().apply {
            id = 7; wordToImageId = 9; size = 1234; type = "word"; status = "2"; fileId = "u/file/1_a.docx"
            fileName = "a"; updateTime = "2026-12-15"; coverFileId = "u/file/1cover_a.jpg"; filePath = "/x/a.docx"
            coverPath = "/x/c.jpg"; select = true
        }
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // The same Parcel is written and then read, so its position must go back to 0 or
        // createFromParcel would read past the data.
        parcel.setDataPosition(0)
        val back = FileModel.createFromParcel(parcel)
        parcel.recycle()

        // equals looks only at fileId, so comparing toString is what checks every printed field.
        assertEquals(model.toString(), back.toString())
        assertFalse("select is not parcelled", back.select)
        // Equal despite a different status, because only fileId counts.
        assertEquals(model, FileModel().apply { fileId = "u/file/1_a.docx"; status = "1" })
        assertNotEquals(model, FileModel().apply { fileId = "u/file/2_a.docx" })
        // The sets match only if hashCode agrees with equals for the parcelled copy.
        assertEquals(setOf(model), setOf(back))
    }

    @Test
    fun signStylesAndTheirPreviewsStayAligned() {
        val styles = SignModel.getSignModelList()
        val previews = SignModel.getDefaultSignList()
        assertEquals(styles.size, previews.size)
        assertEquals(styles.size, styles.map { it.type }.toSet().size)
        assertEquals(previews.size, previews.toSet().size)
    }
}
