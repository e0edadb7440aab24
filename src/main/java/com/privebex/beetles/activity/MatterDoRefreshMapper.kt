/*
 * Unwraps a MatterPage response into its Matter list; a null data field throws through the
 * non-null assertion.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Matter
import com.privebex.beetles.server.MatterPage
import io.reactivex.functions.Function

object MatterDoRefreshMapper: Function<Data<MatterPage>, List<Matter>> {
    override fun apply(it: Data<MatterPage>): List<Matter> = it.data!!.list
}
