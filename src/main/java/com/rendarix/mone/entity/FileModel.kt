/*
 * Represents one converted document: its record ids, size, format, conversion status, server file
 * ids, and local file and cover paths. It can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. select is not in that set, so it resets to false after parceling, and copy also leaves it
 * false. Equality and hashing use only fileId.
 */
package com.rendarix.mone.entity

import android.os.Parcel
import android.os.Parcelable

class FileModel() : Parcelable {
    var id: Long = 0  //转换文档的记录id
    var wordToImageId: Long = 0
    var size: Long = 0 //文件大小(单位字节)
    var type: String = "" //文件的格式
    var status: String = "" //文件转换的状态
    var fileId: String = ""  //文件fileId
    var fileName: String = "" //文件名字
    var updateTime: String = "" //文件更新时间
    var coverFileId: String = "" //	封面fileId
    var filePath: String = "" //本地文件路径
    var coverPath: String = "" //本地封面图路径
    var select: Boolean = false

    /**
     * Reads three longs and then eight strings, in the exact order writeToParcel writes them. A
     * null string falls back to an empty string so the non-null properties stay valid.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        wordToImageId = parcel.readLong()
        size = parcel.readLong()
        type = parcel.readString() ?: ""
        status = parcel.readString() ?: ""
        fileId = parcel.readString() ?: ""
        fileName = parcel.readString() ?: ""
        updateTime = parcel.readString() ?: ""
        coverFileId = parcel.readString() ?: ""
        filePath = parcel.readString() ?: ""
        coverPath = parcel.readString() ?: ""
    }

    /**
     * Records with the same fileId count as equal even when their id, name or status differ, so
     * lists and sets treat them as the same file.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FileModel) {
            return false
        }
        // 判断主键是否相同
        return fileId == (other).fileId
    }

    /**
     * Hashes the same field equals compares, so equal models always land in the same hash bucket.
     */
    override fun hashCode(): Int {
        //根据fileId进行hashcode
        return fileId.hashCode()
    }

    /**
     * Adding or reordering a field here needs the matching change in the Parcel constructor, or
     * every later field is read wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(wordToImageId)
        parcel.writeLong(size)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(fileId)
        parcel.writeString(fileName)
        parcel.writeString(updateTime)
        parcel.writeString(coverFileId)
        parcel.writeString(filePath)
        parcel.writeString(coverPath)
    }

    /**
     * Copies every field except select, so the copy always starts unselected.
     */
    fun copy(): FileModel {
        val fileModel = FileModel()
        fileModel.id = id
        fileModel.wordToImageId = wordToImageId
        fileModel.size = size
        fileModel.type = type
        fileModel.status = status
        fileModel.fileId = fileId
        fileModel.fileName = fileName
        fileModel.updateTime = updateTime
        fileModel.coverFileId = coverFileId
        fileModel.filePath = filePath
        fileModel.coverPath = coverPath
        return fileModel
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("FileModel(")
        sb.append("id=").append(id).append(",")
        sb.append("wordToImageId=").append(wordToImageId).append(", ")
        sb.append("size=").append(size).append(", ")
        sb.append("type='").append(type).append("', ")
        sb.append("status='").append(status).append("', ")
        sb.append("fileId='").append(fileId).append("', ")
        sb.append("fileName='").append(fileName).append("', ")
        sb.append("updateTime='").append(updateTime).append("', ")
        sb.append("coverFileId='").append(coverFileId).append("', ")
        sb.append("filePath='").append(filePath).append("', ")
        sb.append("coverPath='").append(coverPath).append("'")
        sb.append(")")
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }
}
