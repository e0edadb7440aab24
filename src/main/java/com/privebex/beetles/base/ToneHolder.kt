/*
 * An open ViewHolder base that ToneAdapter requires as its holder type.
 */
package com.privebex.beetles.base

import android.support.v7.widget.RecyclerView
import android.view.View

open class ToneHolder(view: View) : RecyclerView.ViewHolder(view)
