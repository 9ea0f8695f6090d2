package com.zendarel.media.picker.result

import com.zendarel.media.picker.model.MediaModel

/** What the picker screen returns: [isPicker] when images were picked, and those images in picking order. */
class MediaPickerResult(val isPicker: Boolean, val data: ArrayList<MediaModel>) {
    /** The path of the first picked image, "" when none was picked. */
    val firstPath: String
        get() = if (data.isEmpty()) "" else data[0].path
}
