/*
 * Unwraps a Data<SpeciesPage> response into the page's species list for an RxJava mapping step; a
 * null data field throws.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Species
import com.privebex.beetles.server.SpeciesPage
import io.reactivex.functions.Function

internal object SingleSpeciesDoRefreshMapper : Function<Data<SpeciesPage>, List<Species>> {
    override fun apply(response: Data<SpeciesPage>): List<Species> {
        return response.data!!.list
    }
}
