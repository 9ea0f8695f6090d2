/*
 * Gives fixed option lists for the date stamp, whose parallel lists share indexes, and reads saved
 * signs of one type from LitePal.
 */
package com.dravetec.signmaker.util

import android.graphics.Typeface
import com.dravetec.signmaker.entity.MySignModel
import org.litepal.LitePal

/** The date stamp's choices and the saved signs, as SignActivity and SignLibActivity list them. */
object PresetData {

    /**
     * Patterns in date-format syntax, with the form using Chinese units first.
     */
    fun getDatePatterns(): List<String> = listOf("yyyy年MM月dd日", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd")

    /** Text sizes 17, 16, 15 (SignActivity: 17 - position). */
    fun getDateSizes(): List<String> = listOf("大", "中", "小")

    /** The weights' names, in step with [getDateTypefaces]. */
    fun getDateBolds(): List<String> = listOf("常规", "加粗", "斜体", "粗斜体")

    fun getDateTypefaces(): List<Typeface?> = listOf(Typeface.DEFAULT, Typeface.DEFAULT_BOLD,
        Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC))

    /** The saved hand-written signs (type 1), newest first; [withAdd] puts the "new" tile (a model without a sign) first. */
    fun getWriteSigns(withAdd: Boolean) = signs(1, withAdd)

    /** The saved art signs (type 2), as [getWriteSigns]. */
    fun getArtSigns(withAdd: Boolean) = signs(2, withAdd)

    private fun signs(type: Int, withAdd: Boolean): MutableList<MySignModel> {
        // Every row is loaded and filtered here; reversing the load order gives the newest-first
        // list, e.g. rows 1, 2, 3 of type 1 come back as 3, 2, 1.
        val list = LitePal.findAll(MySignModel::class.java).filter { it.type == type }.reversed().toMutableList()
        // With withAdd the real signs start at index 1.
        if (withAdd) list.add(0, MySignModel())
        return list
    }
}
