/*
 * Passes the parameter as a Serializable extra on launch and turns the screen's result extra into
 * a MediaPickerResult.
 */
package com.zendarel.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendarel.media.picker.activity.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult

/** Opens the picker screen ([MediaPickerActivity]) with a [MediaPickerParameter] and reads back what was picked. */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {
    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.EXTRA_PARAMETER, input)

    @Suppress("UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        // A Serializable extra loses its element type, so the cast checks only the list type; a
        // missing extra yields an empty list.
        val data = intent?.getSerializableExtra(MediaPickerActivity.EXTRA_DATA) as? ArrayList<MediaModel> ?: ArrayList()
        // isPicker is true only when the screen confirmed with at least one image.
        return MediaPickerResult(resultCode == Activity.RESULT_OK && data.isNotEmpty(), data)
    }
}
