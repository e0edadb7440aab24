/*
 * Unwraps a page response into its item list; a null data makes !! throw, ending the stream with
 * an error.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Matter
import com.privebex.beetles.server.MatterPage
import io.reactivex.functions.Function

object MatterAutoRefreshMapper : Function<Data<MatterPage>, List<Matter>> {
  override fun apply(it: Data<MatterPage>): List<Matter> {
    return it.data!!.list
  }
}
