/*
 * A single-choice callback that accepts every selection by returning true, so the dialog marks the
 * tapped item as chosen. One shared object serves every dialog that uses it.
 */
package com.privebex.beetles.activity

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

object SingleChoiceAlwaysTrue : MaterialDialog.ListCallbackSingleChoice {
    override fun onSelection(materialDialog: MaterialDialog?, view: View?, i: Int, charSequence: CharSequence?): Boolean {
        return true
    }
}
