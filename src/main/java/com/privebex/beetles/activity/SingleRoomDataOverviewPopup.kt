/*
 * A popup window whose content view is inflated from the pop_title_data_overview_parent layout;
 * DataOverviewResultConsumer creates it and shows it centred.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.view.View
import com.privebex.beetles.R
import razerdp.basepopup.BasePopupWindow

class SingleRoomDataOverviewPopup(
    private val resultConsumer: DataOverviewResultConsumer,
    context: Context
) : BasePopupWindow(context) {
    override fun onCreateContentView(): View = createPopupById(R.layout.pop_title_data_overview_parent)
}
