/*
 * When the input dialog is confirmed, opens SignatureWriteActivity with the entered name through
 * the activity's mSignature launcher, then closes the dialog.
 */
package com.rendarix.mone.activity

import android.content.Intent

import com.rendarix.mone.view.InputDialog

internal class AdCloseCallBackSureListener(val outer: AdCloseCallBackTask, val dialog: InputDialog) : InputDialog.Listener {
    override fun onSure(name: String) {
        val intent = Intent(outer.activity.mContext, SignatureWriteActivity::class.java)
        // The entered text travels under the extra key "name".
        intent.putExtra("name", name)
        outer.activity.mSignature.launch(intent)
        dialog.dismiss()
        dialog.dismiss()
    }

}
