/*
 * Value holder pairing a count with a specification name, compared by value.
 */
package com.privebex.beetles.server

data class AdultLength(val number: Int, val specificationName: String)
