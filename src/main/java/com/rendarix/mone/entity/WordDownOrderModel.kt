/*
 * data starts as an empty Data whose prices read "0", and imageSize starts at 0.
 */
package com.rendarix.mone.entity

/** A Word download order: the unit prices and the document's page count. */
class WordDownOrderModel {
    var data: Data = Data()
    var imageSize: Int = 0

    class Data {
        var memberPrice: String = "0"
        var normalPrice: String = "0"
    }
}
