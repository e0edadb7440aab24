/*
 * Maps a paged species response to its list. The !! on data throws NullPointerException when a
 * response carries null data.
 */
package com.privebex.beetles.fragment

import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Species
import com.privebex.beetles.server.SpeciesPage
import io.reactivex.functions.Function

internal object SpeciesAutoRefreshFunction : Function<Data<SpeciesPage>, List<Species>> {
    override fun apply(dataList: Data<SpeciesPage>): List<Species> {
        return dataList.data!!.list
    }

}
