/*
 * object needs backquotes because it is a Kotlin keyword; it starts as a Data with id 0 and an
 * empty image list.
 */
package com.rendarix.mone.entity

/** Reply of weboffice/getWordImageData: the page images of a converted Word file. */
class WordImagesModel {
    var code: Int = 0
    var `object`: Data = Data()

    class Data {
        var id: Long = 0
        var imageVoList: List<ImageVo> = arrayListOf()
    }
}
