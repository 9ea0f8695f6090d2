/*
 * Holds one page of file records along with the counters that place that page within the full
 * result.
 */
package com.rendarix.mone.entity

import java.util.ArrayList

class FileDataModel {
    var size: Int = 0  //总数量
    var pages: Int = 0  //总页数
    var current: Int = 0  //当前页
    var records: ArrayList<FileModel> = arrayListOf() //当前页的数据

    override fun toString(): String {
        return "FileDataModel(size=$size, pages=$pages, current=$current, records=$records)"
    }
}
