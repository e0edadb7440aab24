/*
 * BasePopupWindow subclass whose content view is inflated from the data-overview layout;
 * DataOverviewConsumer creates it and attaches the callbacks.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.view.View
import com.privebex.beetles.R
import razerdp.basepopup.BasePopupWindow

internal class DataOverviewPopup(private val consumer : DataOverviewConsumer, context: Context) : BasePopupWindow(context){

		override fun onCreateContentView() : View = createPopupById(R.layout.pop_title_data_overview_parent)

}
