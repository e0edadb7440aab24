/*
 * Wraps a single name that can be reassigned after construction.
 */
package com.privebex.beetles.server

data class OtherState(
    var name: String
)
