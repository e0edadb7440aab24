/*
 * A popup window whose content view is inflated from the pop_title_room_parent layout.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.view.View
import com.privebex.beetles.R
import razerdp.basepopup.BasePopupWindow

class ParentInfoPopup(private val resultConsumer: ParentInfoResultConsumer, context: Context) : BasePopupWindow(context) {
    override fun onCreateContentView(): View = createPopupById(R.layout.pop_title_room_parent)
}
