package com.privebex.beetles.adapter

import android.support.annotation.DrawableRes

/**
 * One row of a toolbar popup menu: an icon and its title.
 */
data class MenuPopupBean(@DrawableRes val icon: Int, val title: String)
