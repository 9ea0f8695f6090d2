/*
 * Pairs a status code and message with one page of file data.
 */
package com.rendarix.mone.entity

class FileListModel {
    var code: Int = 0
    var msg: String = ""
    var data: FileDataModel = FileDataModel()

    override fun toString(): String {
        return "FileListModel(code=$code, msg='$msg', data=$data)"
    }
}
