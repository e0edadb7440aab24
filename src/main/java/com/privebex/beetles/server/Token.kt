/*
 * A login token string as the server returns it.
 */
package com.privebex.beetles.server

data class Token(val token: String)
