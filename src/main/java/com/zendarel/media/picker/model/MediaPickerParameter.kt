/*
 * Built by chaining requestCode and max, which return the same object; the setters are private,
 * and Serializable lets it travel in an intent.
 */
package com.zendarel.media.picker.model

import java.io.Serializable

/**
 * What the picker screen is opened with: how many images may be picked ([max], one unless set) and the caller's
 * [requestCode].
 */
class MediaPickerParameter : Serializable {
    var requestCode = 0
        private set
    var max = 1
        private set

    fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun max(max: Int) = apply { this.max = max }
}
